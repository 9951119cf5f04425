/*
 * Reads characters from a reader and tracks a 1-based line and column for each, with one character
 * of pushback so a parser can look ahead and give a character back. backup restores only the
 * position before the last read, and a second backup before the next read overwrites the saved
 * character.
 */
package sqlj.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import oracle.jpub.JpubErrorLog;

/** The character source of the INTYPE parser; keeps the line and column of each character. */
public class UCode_CharStream
{
  private Reader m_in;
  private JpubErrorLog m_log;
  private int m_line = 1;
  private int m_column = 0;
  private int m_beginLine = 1;
  private int m_beginColumn = 0;
  /**
   * -1 means nothing is pushed back; any char value, being non-negative, marks one waiting.
   */
  private int m_pushback = -1;
  private int m_pushLine, m_pushColumn, m_prevLine, m_prevColumn;

  public UCode_CharStream(InputStream in, String encoding, JpubErrorLog log)
  {
    m_log = log;
    if (encoding != null) {
      try {
        m_in = new InputStreamReader(in, encoding);
      }
      catch (UnsupportedEncodingException e) {
        // After this warning the stream still opens, with the platform encoding, through the null
        // check below.
        log.addEntry("WARNING: unknown encoding " + encoding + "; the platform encoding is used.");
      }
    }
    if (m_in == null)
      m_in = new InputStreamReader(in);
  }

  public UCode_CharStream(Reader in, JpubErrorLog log)
  {
    m_in = in;
    m_log = log;
  }

  /** the next character; IOException at the end */
  public char readChar() throws IOException
  {
    int c;
    m_prevLine = m_line;
    m_prevColumn = m_column;
    if (m_pushback >= 0) {
      c = m_pushback;
      m_pushback = -1;
      m_line = m_pushLine;
      m_column = m_pushColumn;
    }
    else {
      try {
        c = m_in.read();
      }
      catch (IOException e) {
        m_log.addEntry("ERROR: reading input: " + e.getMessage());
        throw e;
      }
      // End of input is signalled by an exception, not a sentinel, so callers must catch it to
      // stop.
      if (c < 0)
        throw new IOException("end of input");
      // The line advances only when the character after a newline is read, so the newline keeps a
      // position at the end of its own line: for "a\nb", a is at 1:1, the newline at 1:2 and b at
      // 2:1.
      if (m_column > 0 && m_lastWasNewline) {
        m_line++;
        m_column = 0;
      }
      m_column++;
      m_lastWasNewline = (c == '\n');
    }
    m_beginLine = m_line;
    m_beginColumn = m_column;
    return (char) c;
  }

  private boolean m_lastWasNewline = false;

  /** gives back the last character read; it is read again next */
  public void backup(char c)
  {
    // The current position becomes the one the character gets when reread; the newline flag is
    // left alone, so reading past a pushed-back newline still starts a new line.
    m_pushback = c;
    m_pushLine = m_line;
    m_pushColumn = m_column;
    m_line = m_prevLine;
    m_column = m_prevColumn;
  }

  public int getBeginLine()
  {
    return m_beginLine;
  }

  public int getBeginColumn()
  {
    return m_beginColumn;
  }
}

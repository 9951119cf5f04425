/*
 * Stand-in for the target database driver's CLOB: character data held in a string.
 */
package oracle.sql;

public class CLOB
{
  private String m_text;

  public CLOB(String text)
  {
    m_text = text;
  }

  /** length characters from pos (1-based) */
  public String getSubString(long pos, int length)
  {
    // A pos below 1 throws StringIndexOutOfBoundsException here, not JDBC's SQLException.
    int start = (int) pos - 1;
    return m_text.substring(start, Math.min(m_text.length(), start + length));
  }

  public long length()
  {
    return m_text.length();
  }
}

/*
 * Filter stream that turns line ends into LF, reading one byte ahead after a CR; for example, CR
 * CR LF becomes two LFs.
 */
package oracle.jpub;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Turns "\r\n" and a lone "\r" into "\n". */
public class LFInputStream extends FilterInputStream
{
  /**
   * Holds the byte read ahead after a CR; -2 means none, so -1 (end of stream) can still be held.
   */
  private int m_next = -2;

  public LFInputStream(InputStream in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    int c = (m_next != -2) ? m_next : in.read();
    m_next = -2;
    if (c == '\r') {
      int d = in.read();
      if (d != '\n')
        m_next = d;
      c = '\n';
    }
    return c;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    int n = 0;
    int c;
    while (n < len && (c = read()) != -1) {
      b[off + n++] = (byte) c;
      // Returns early when nothing is held and the source reports no bytes ready, so the call
      // doesn't wait for more input.
      if (m_next == -2 && in.available() <= 0)
        break;
    }
    return (n == 0) ? -1 : n;
  }
}

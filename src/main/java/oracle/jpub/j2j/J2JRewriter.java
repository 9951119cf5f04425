package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;

/** Writes wrapper classes whose methods take and return the style-mapped types (-j2jclasses). */
public class J2JRewriter
{
  private Options m_options;
  private Messages m_mesg;

  public J2JRewriter(Options options, Messages mesg)
  {
    m_options = options;
    m_mesg = mesg;
  }

  public String[] generate()
  {
    throw new UnsupportedOperationException("Style maps and Java-to-Java rewriting");
  }
}

/*
 * Lets code that logs errors print each added entry as an error through the Messages it was built
 * with.
 */
package oracle.jpub;

import oracle.jpub.mesg.Messages;

/** The error log of the parser's character source: prints through the messages. */
public class JpubErrorLog
{
  private Messages m_msgs;

  public JpubErrorLog(Messages msgs)
  {
    m_msgs = msgs;
  }

  public void addEntry(String text)
  {
    m_msgs.printError(text);
  }
}

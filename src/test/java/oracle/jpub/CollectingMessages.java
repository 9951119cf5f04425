package oracle.jpub;

import oracle.jpub.mesg.AbstractMessages;

/** Test messages: keeps every error text. */
public class CollectingMessages extends AbstractMessages
{
  public final StringBuffer text = new StringBuffer();

  public void printError(String s)
  {
    text.append(s).append('\n');
  }

  public void handleException(Exception ex)
  {
    text.append(ex).append('\n');
  }
}

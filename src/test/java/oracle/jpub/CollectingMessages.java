/*
 * Captures everything the program reports, so tests can compare it as one string.
 */
package oracle.jpub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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

  /** runs Doit.main; what it printed through the messages, then to System.out */
  public static String run(String[] argv)
  {
    // System.out is swapped for a buffer and restored in finally even when Doit.main throws; the
    // result puts message text before standard output, so their interleaving is lost.
    CollectingMessages m = new CollectingMessages();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      Doit.main(argv, m);
    }
    finally {
      System.setOut(old);
    }
    return m.text + out.toString();
  }
}

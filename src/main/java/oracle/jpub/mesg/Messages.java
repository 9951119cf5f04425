/*
 * Holds one process-wide messages object behind static get and set methods, prints errors to
 * standard error, and supplies error texts that callers print themselves. A subclass that
 * overrides printError redirects all output, since handleException prints only through printError.
 */
package oracle.jpub.mesg;

import oracle.jpub.JPubException;
import oracle.jpub.util.Util;

/** The messages of the run: prints errors to System.err and holds the texts. */
public class Messages extends AbstractMessages
{
  /**
   * Null until setMessages is called; getMessages returns whatever was set last.
   */
  private static Messages m_messages = null;

  public static void setMessages(Messages messages)
  {
    m_messages = messages;
  }

  public static Messages getMessages()
  {
    return m_messages;
  }

  public void printError(String text)
  {
    // Null or empty text prints nothing.
    if (text != null && text.length() > 0)
      System.err.println(text);
  }

  public void handleException(Exception ex)
  {
    // A JPubException message is printed bare; any other exception is prefixed with its class
    // name, as in java.io.IOException: x.
    if (ex instanceof JPubException)
      printError(ex.getMessage());
    else
      printError(ex.getClass().getName() + ": " + ex.getMessage());
    if (Util.DEBUG())
      ex.printStackTrace();
  }

  public String noUser()
  {
    return "ERROR: A user name is required to connect to the database; use -user=name/password.";
  }

  public String cantConnect(String user)
  {
    return "ERROR: Unable to connect to the database as " + user + ".";
  }

  public String noSQLData()
  {
    return "ERROR: The JDBC driver does not support SQLData; objectjdbc mapping of user types is not available.";
  }

  public String noLobTypes()
  {
    return "ERROR: The JDBC driver does not support the JDBC LOB types.";
  }

  public String inputfileNotFound(String file)
  {
    return "ERROR: The input file " + file + " was not found.";
  }

  public String internalError(Exception ex)
  {
    return "ERROR: internal error: " + ex;
  }
}

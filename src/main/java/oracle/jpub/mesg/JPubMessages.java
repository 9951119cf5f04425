/*
 * Extends the base messages with generator texts and, when built with an outer messages object,
 * sends printError and handleException to it instead of to System.err.
 */
package oracle.jpub.mesg;

/** The generator's own texts; with an outer messages object, errors print through it. */
public class JPubMessages extends Messages
{
  /**
   * Null means the inherited printing is used.
   */
  private AbstractMessages m_outer = null;

  public JPubMessages()
  {
  }

  public JPubMessages(AbstractMessages outer)
  {
    m_outer = outer;
  }

  public void printError(String text)
  {
    if (m_outer != null)
      m_outer.printError(text);
    else
      super.printError(text);
  }

  public void handleException(Exception ex)
  {
    if (m_outer != null)
      m_outer.handleException(ex);
    else
      super.handleException(ex);
  }

  public String cantOpenForOutput(String file)
  {
    return "ERROR: Unable to open " + file + " for output.";
  }

  public String badArrayEltType(String type)
  {
    return "ERROR: Unsupported collection element type " + type + ".";
  }

  /**
   * Static, so it can be called without an instance; type NUMBER and text x give "No getter for
   * type NUMBER: x".
   */
  public static String getterOutError(String type, String text)
  {
    return "No getter for type " + type + ": " + text;
  }

  public static String setterInError(String type, String text)
  {
    return "No setter for type " + type + ": " + text;
  }
}

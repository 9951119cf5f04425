/*
 * Declares the two error outlets that every messages object must implement.
 */
package oracle.jpub.mesg;

/** Where the generator sends its errors. */
public abstract class AbstractMessages
{
  public abstract void printError(String text);

  public abstract void handleException(Exception ex);
}

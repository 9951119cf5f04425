/*
 * Checked exception for generator errors; it carries only the message given to it.
 */
package oracle.jpub;

/** An error of the generator, reported with its message as it is. */
public class JPubException extends Exception
{
  public JPubException(String message)
  {
    super(message);
  }
}

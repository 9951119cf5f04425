/*
 * Carries the message of an error found while reading INTYPE text.
 */
package oracle.jpub.publish;

/** An error in INTYPE text: "line L, column C: ...". */
public class ParseException extends Exception
{
  public ParseException(String message)
  {
    super(message);
  }
}

/*
 * Offers an empty reset hook for run-level static state.
 */
package oracle.jpub.publish;

/** The writer of methods in translator form; only its static state is kept. */
public class SqljMethodWriter
{
  public static void initStaticVariables()
  {
  }
}

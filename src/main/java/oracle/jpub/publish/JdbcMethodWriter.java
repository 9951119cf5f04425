package oracle.jpub.publish;

/** Writes the JDBC text of one method of a package or statements class. */
public class JdbcMethodWriter
{
  public static void initStaticVariables()
  {
  }
}

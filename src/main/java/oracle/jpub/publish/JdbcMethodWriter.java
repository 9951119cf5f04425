package oracle.jpub.publish;

/** Writes the JDBC text of one method of a package or statements class. */
public class JdbcMethodWriter
{
  // Java typecode -> the type part of the get/set (read/write) method of a statement or stream
  static final String[] ACCESS = {
    null, null, "Double", "Float", "Int", "Short", null, null, null, null, null, null, null, null,
    null, "BigDecimal", "String", "Bytes", "Timestamp", null, null, null, null, null, null, null,
    null, "Blob", "Clob"
  };
  // the primitive typecode of the wrapper typecodes 23 to 26
  static final int[] PRIMITIVE = { 4, 2, 3, 5 };

  public static void initStaticVariables()
  {
  }
}

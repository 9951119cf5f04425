/*
 * Keeps the SQL type it is given, while on the database's Java side its value is a byte array.
 */
package oracle.jpub.genproxy;

import oracle.jpub.sqlrefl.SqlType;

/** A serializable Java class, kept in SQL as RAW and converted with Java serialization. */
public class JSPSerializable extends JSPClass
{
  JSPSerializable(String javaName, SqlType sqlType)
  {
    super(javaName, sqlType);
  }

  String getOSType()
  {
    return "byte[]";
  }
}

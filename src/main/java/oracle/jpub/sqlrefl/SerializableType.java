/*
 * Represents a Java class kept as bytes. It always carries an unquoted RAW name and the VARBINARY
 * code, which Map turns into byte[], and it is never registered as a user type.
 */
package oracle.jpub.sqlrefl;

import java.sql.Types;

/** A serializable Java class kept in SQL as its serialized bytes (RAW). */
public class SerializableType extends SqlType
{
  public SerializableType(String javaName, SqlReflector reflector)
  {
    super(new SqlName(null, "RAW", false, reflector), Types.VARBINARY);
  }
}

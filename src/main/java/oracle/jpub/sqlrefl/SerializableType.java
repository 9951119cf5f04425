package oracle.jpub.sqlrefl;

/** A serializable Java class kept in SQL as its serialized bytes (RAW). */
public class SerializableType extends SqlType
{
  public SerializableType(String javaName, SqlReflector reflector)
  {
    super("RAW", java.sql.Types.VARBINARY);
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

package oracle.jpub.sqlrefl;

import java.sql.Types;

/** A SQL collection type (VARRAY or TABLE) and its element type. */
public class SqlCollectionType extends SqlType
{
  public SqlCollectionType(SqlName sqlName, SqlReflector reflector)
  {
    super(sqlName, Types.ARRAY);
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }
}

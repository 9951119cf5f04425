/*
 * Keeps a collection's element type and registers itself with the reflector, so noUserTypes turns
 * false; its ARRAY code makes Map publish it under its SqlName's Java class.
 */
package oracle.jpub.sqlrefl;

import java.sql.Types;

/** A SQL collection type (VARRAY or TABLE) and its element type. */
public class SqlCollectionType extends SqlType
{
  private Type m_elementType;

  public SqlCollectionType(SqlName sqlName, Type elementType, SqlReflector reflector)
  {
    super(sqlName, Types.ARRAY);
    m_elementType = elementType;
    if (reflector != null)
      reflector.addUserType(this);
  }

  public Type getElementType()
  {
    return m_elementType;
  }
}

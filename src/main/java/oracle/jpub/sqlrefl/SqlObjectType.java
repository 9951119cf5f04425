/*
 * An object type with its attribute list. It registers itself with the reflector, and its fields
 * may be null until setFields is called, which SqlReflector does after caching the instance.
 */
package oracle.jpub.sqlrefl;

import java.sql.Types;

/** A SQL object type and its attributes. */
public class SqlObjectType extends SqlType
{
  private Field[] m_fields;

  public SqlObjectType(SqlName sqlName, Field[] fields, SqlReflector reflector)
  {
    super(sqlName, Types.STRUCT);
    m_fields = fields;
    if (reflector != null)
      reflector.addUserType(this);
  }

  public Field[] getFields()
  {
    return m_fields;
  }

  public void setFields(Field[] fields)
  {
    m_fields = fields;
  }
}

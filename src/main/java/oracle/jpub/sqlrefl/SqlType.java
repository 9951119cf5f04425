/*
 * Pairs a SqlName with a java.sql.Types code. The public constructor builds a quoted name with no
 * schema and no reflector, so a built-in type keeps its name as written and is never registered as
 * a user type.
 */
package oracle.jpub.sqlrefl;

/** A SQL type: a built-in one, or the base of the user-defined ones. */
public class SqlType implements Type
{
  protected SqlName m_sqlName;
  protected int m_typecode;

  public SqlType(String name, int typecode)
  {
    this(new SqlName(null, name, true, null), typecode);
  }

  protected SqlType(SqlName sqlName, int typecode)
  {
    m_sqlName = sqlName;
    m_typecode = typecode;
  }

  public int getTypecode()
  {
    return m_typecode;
  }

  public SqlName getSqlName()
  {
    return m_sqlName;
  }

  public String getName()
  {
    return m_sqlName.getSimpleName();
  }

  public String toString()
  {
    return m_sqlName.getFullName();
  }
}

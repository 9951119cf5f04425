/*
 * Holds one attribute of an object type as SqlReflector builds it from an ALL_TYPE_ATTRS row: the
 * attribute name, its resolved type, and its length, precision and scale, where a null column
 * arrives as 0.
 */
package oracle.jpub.sqlrefl;

/** An attribute of an object type. */
public class Field
{
  private String m_name;
  private Type m_type;
  private int m_length, m_precision, m_scale;

  public Field(String name, Type type, int length, int precision, int scale, SqlReflector reflector)
  {
    m_name = name;
    m_type = type;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
  }

  public String getName()
  {
    return m_name;
  }

  public Type getType()
  {
    return m_type;
  }

  public String toString()
  {
    return m_name;
  }
}

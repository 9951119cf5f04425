package oracle.jpub.sqlrefl;

/** The SQL name of a type, and the Java names it is published under. */
public class SqlName extends Name
{
  private String m_schema;
  private String m_name;

  public SqlName(String schema, String name, boolean quoted, SqlReflector reflector)
  {
    m_schema = (schema == null || quoted) ? schema : schema.toUpperCase();
    m_name = quoted ? name : name.toUpperCase();
  }

  public static void initStaticVariables()
  {
  }

  public String getSchema()
  {
    return m_schema;
  }

  public String getSimpleName()
  {
    return m_name;
  }

  public String getFullName()
  {
    return (m_schema == null) ? m_name : m_schema + "." + m_name;
  }

  public void setLangName(String usePackage, String useClass, String declPackage, String declClass,
                          String useIntfPackage, String useIntf, String declIntfPackage,
                          String declIntf, boolean quoted)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public JavaName getDeclClass()
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public JavaName getUseClass()
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public static String determineSqlName(String schema, String[] names, String suffix,
                                        boolean[] quoted, SqlReflector reflector)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public String toString()
  {
    return getFullName();
  }
}

package oracle.jpub.sqlrefl;

import oracle.jpub.Options;

/** Maps SQL types to Java types. */
public class Map
{
  private Options m_options;

  public Map(Options options, SqlReflector reflector)
  {
    m_options = options;
  }

  public int getMapping()
  {
    return m_options.getMapping();
  }

  public int getJavaTypecode(int sqlTypecode)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public String writeTypeName(Type type)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public String getMemberName(String attr, Name owner)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public String getMemberNameAsSuffix(String attr)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }
}

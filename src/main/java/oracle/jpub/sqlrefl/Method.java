/*
 * Describes one procedure or function overload as SqlReflector.getMethods builds it from
 * ALL_ARGUMENTS rows. Parameter names, types and modes are parallel arrays in argument position
 * order, so index i of each array describes the same parameter. The return type is kept apart and
 * is null when no position 0 row was read.
 */
package oracle.jpub.sqlrefl;

/** One SQL procedure or function of a package. */
public class Method
{
  public static final int ALL = 0;
  public static final int RETURN = 4;

  private String m_name;
  private String[] m_paramNames;
  private SqlType[] m_paramTypes;
  private int[] m_paramModes;
  private SqlType m_returnType;

  /** paramModes: 1 IN, 2 OUT, 3 IN OUT; returnType null for a procedure */
  public Method(String name, String[] paramNames, SqlType[] paramTypes,
                int[] paramModes, SqlType returnType)
  {
    m_name = name;
    m_paramNames = paramNames;
    m_paramTypes = paramTypes;
    m_paramModes = paramModes;
    m_returnType = returnType;
  }

  public String getName() { return m_name; }
  public String[] getParamNames() { return m_paramNames; }
  public SqlType[] getParamTypes() { return m_paramTypes; }
  public int[] getParamModes() { return m_paramModes; }
  public SqlType getReturnType() { return m_returnType; }
}

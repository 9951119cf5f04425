/*
 * Filters methods by the SQL type names of their parameters and result, and rejects a method when
 * any one of them is refused.
 */
package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlType;

/**
 * Accepts a method by the SQL types of its parameters and result: an entry matches a type name
 * (case-insensitive) when its mode is Method.ALL or the mode of the parameter (Method.RETURN for
 * the result).
 */
public class MethodTypeFilter implements MethodFilter
{
  private String[] m_types;
  private boolean[] m_on;
  private int[] m_modes;
  private Boolean m_default;

  /** a matched type is accepted by its on; an unmatched one by dflt (null: accepted) */
  public MethodTypeFilter(String[] types, boolean[] on, int[] modes, Boolean dflt)
  {
    m_types = types;
    m_on = on;
    m_modes = modes;
    m_default = dflt;
  }

  public boolean accept(Method m)
  {
    SqlType[] types = m.getParamTypes();
    for (int i = 0; i < types.length; i++)
      if (!accept(types[i], m.getParamModes()[i]))
        return false;
    // The result is checked under Method.RETURN, so entries given for that mode apply to it.
    return m.getReturnType() == null || accept(m.getReturnType(), Method.RETURN);
  }

  private boolean accept(SqlType type, int mode)
  {
    // The first entry matching both name and mode decides; an entry whose mode is neither
    // Method.ALL nor the parameter's mode is skipped, and that type falls through to the default.
    for (int i = 0; i < m_types.length; i++)
      if (m_types[i].equalsIgnoreCase(type.getName()) &&
          (m_modes[i] == Method.ALL || m_modes[i] == mode))
        return m_on[i];
    return m_default == null || m_default.booleanValue();
  }
}

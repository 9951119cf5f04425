/*
 * Filters methods by the modes of their parameters and result, and rejects a method as soon as one
 * mode is refused.
 */
package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/** Accepts a method by the modes of its parameters (in, out, inout) and its result (return). */
public class MethodModeFilter implements MethodFilter
{
  private static final String[] MODE_NAMES = { null, "in", "out", "inout", "return" };

  private String[] m_modes;
  private boolean[] m_on;
  private Boolean m_default;

  /** a listed mode is accepted by its on; an unlisted one by dflt (null: accepted) */
  public MethodModeFilter(String[] modes, boolean[] on, Boolean dflt)
  {
    m_modes = modes;
    m_on = on;
    m_default = dflt;
  }

  public boolean accept(Method m)
  {
    int[] modes = m.getParamModes();
    for (int i = 0; i < modes.length; i++)
      if (!accept(modes[i]))
        return false;
    // A method with no return type is judged by its parameters alone.
    return m.getReturnType() == null || accept(Method.RETURN);
  }

  /**
   * mode indexes MODE_NAMES, so it must be 1 to 4; the first listed name that matches
   * case-insensitively decides, and unlisted modes fall back to the default.
   */
  private boolean accept(int mode)
  {
    for (int i = 0; i < m_modes.length; i++)
      if (MODE_NAMES[mode].equalsIgnoreCase(m_modes[i]))
        return m_on[i];
    return m_default == null || m_default.booleanValue();
  }
}

/*
 * Holds one constructor's parameter type names; the array is stored as given, not copied.
 */
package oracle.jpub.genproxy;

/** A constructor of an SClass; type names in source form. */
public class SConstructor
{
  private String[] m_parameterTypes;

  SConstructor(String[] parameterTypes)
  {
    m_parameterTypes = parameterTypes;
  }

  public String[] getParameterTypes()
  {
    return m_parameterTypes;
  }
}

/*
 * Holds a method's name, reflection modifier bits, return type and parameter types, all stored as
 * given. SClass tests the modifier bits with java.lang.reflect.Modifier for public and static.
 */
package oracle.jpub.genproxy;

/** A method of an SClass; type names in source form. */
public class SMethod
{
  private String m_name;
  private int m_modifiers;
  private String m_returnType;
  private String[] m_parameterTypes;

  SMethod(String name, int modifiers, String returnType, String[] parameterTypes)
  {
    m_name = name;
    m_modifiers = modifiers;
    m_returnType = returnType;
    m_parameterTypes = parameterTypes;
  }

  public String getName()
  {
    return m_name;
  }

  public int getModifiers()
  {
    return m_modifiers;
  }

  public String getReturnType()
  {
    return m_returnType;
  }

  public String[] getParameterTypes()
  {
    return m_parameterTypes;
  }
}

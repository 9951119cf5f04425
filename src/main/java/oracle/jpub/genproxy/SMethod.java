package oracle.jpub.genproxy;

/** A method of an SClass; type names in source form. */
public class SMethod
{
  public String getName()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public int getModifiers()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String getReturnType()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String[] getParameterTypes()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String[] getExceptionTypes()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

package oracle.jpub.genproxy;

/** A class to wrap, made from a java.lang.Class or from reflection text. */
public class SClass
{
  public String getName()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public SMethod[] getDeclaredMethods()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public SConstructor[] getDeclaredConstructors()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public boolean isSerializable()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String getEnumTypeName()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String[] getBeanPropNames()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String[] getBeanPropTypes()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public boolean isAssignableTo(String className)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String getDeclName()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void setDeclName(String declName)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String getUseName()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void assignNames(SClass other)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

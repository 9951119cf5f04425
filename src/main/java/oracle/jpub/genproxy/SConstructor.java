package oracle.jpub.genproxy;

/** A constructor of an SClass; type names in source form. */
public class SConstructor
{
  public String[] getParameterTypes()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/** Accepts a method by the modes of its parameters (in, out, inout) and its result (return). */
public class MethodModeFilter implements MethodFilter
{
  public MethodModeFilter(String[] modes, boolean[] on, Boolean dflt)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }

  public boolean accept(Method m)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }
}

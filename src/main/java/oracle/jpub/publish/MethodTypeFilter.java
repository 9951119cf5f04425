package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/** Accepts a method by the SQL types of its parameters and result. */
public class MethodTypeFilter implements MethodFilter
{
  public MethodTypeFilter(String[] types, boolean[] on, int[] modes, Boolean dflt)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }

  public boolean accept(Method m)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }
}

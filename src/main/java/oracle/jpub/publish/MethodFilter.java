/*
 * Defines the one test that every publishing filter implements.
 */
package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/** Decides whether a SQL method is published. */
public interface MethodFilter
{
  boolean accept(Method m);
}

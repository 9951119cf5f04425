/*
 * One step that reshapes a SqlJavaMethod, given the connScope flag.
 */
package oracle.jpub.j2j;

import oracle.jpub.javarefl.SqlJavaMethod;

/** Rewrites a method that calls SQL; null leaves it out. */
public interface SqlMethodRewriter
{
  SqlJavaMethod rewrite(SqlJavaMethod m, boolean connScope);
}

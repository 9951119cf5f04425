/*
 * One step that reshapes a JavaMethod, given the connScope flag.
 */
package oracle.jpub.j2j;

import oracle.jpub.javarefl.JavaMethod;

/** Rewrites a Java method; null leaves it out. */
public interface JavaMethodRewriter
{
  JavaMethod rewrite(JavaMethod m, boolean connScope);
}

/*
 * Looks up SClass descriptions by name, or returns all of them.
 */
package oracle.jpub.genproxy;

/** Finds the classes to wrap. */
public interface Resolver
{
  SClass getClass(String name);

  SClass[] getClassList();
}

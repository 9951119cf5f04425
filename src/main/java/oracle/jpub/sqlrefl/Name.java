/*
 * Base for published type names; it carries the user-subclass flag and derives from that flag a
 * prefix for renamed Java methods.
 */
package oracle.jpub.sqlrefl;

import oracle.jpub.publish.StyleMap;

/** A name of a published type. */
public abstract class Name
{
  // true when the type is published with a user subclass (GENERATE ... AS ...)
  protected boolean m_userSubclass = false;

  /** "_" when the type is published with a user subclass and a JDBC-to-subclass style map is given */
  public String renameJavaMethodPrefix()
  {
    // Example: a type given a use class by SqlName.setLangName, with a non-empty JDBC_TO_SUBCLASS
    // map, gets "_"; any other type gets "".
    return (m_userSubclass && !StyleMap.JDBC_TO_SUBCLASS().isEmpty()) ? "_" : "";
  }
}

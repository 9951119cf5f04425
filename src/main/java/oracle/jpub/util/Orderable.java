/*
 * Lets the writer ask whether one item depends on another, passing a Hashtable through the check.
 */
package oracle.jpub.util;

import java.util.Hashtable;

/** Something that is written after the things it depends on. */
public interface Orderable
{
  boolean dependsOn(Orderable other, Hashtable checked);
}

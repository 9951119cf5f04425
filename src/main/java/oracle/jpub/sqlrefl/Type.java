/*
 * Exposes the java.sql.Types code that Map.getJavaTypecode switches on.
 */
package oracle.jpub.sqlrefl;

/** A type with a java.sql.Types code. */
public interface Type
{
  int getTypecode();
}

package oracle.jpub.sqlrefl;

/** A name of a published type. */
public abstract class Name
{
  /** "_" when the type is published with a user subclass and a JDBC-to-subclass style map is given */
  public String renameJavaMethodPrefix()
  {
    throw new UnsupportedOperationException("Style maps and Java-to-Java rewriting");
  }
}

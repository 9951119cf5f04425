package oracle.jpub.genproxy;

import oracle.jpub.sqlrefl.SqlType;

/** A serializable Java class, kept in SQL as RAW. */
public class JSPSerializable extends JSPClass
{
  JSPSerializable(String javaName, SqlType sqlType)
  {
    super(javaName, sqlType);
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

package oracle.jpub.genproxy;

import java.sql.SQLException;

/** A Java array as a SQL TABLE OF its element type. */
public class JSPArray extends JSPClass
{
  JSPArray(String javaName, JSPClass element, JSPWriterContext context) throws SQLException
  {
    super(javaName, null);
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

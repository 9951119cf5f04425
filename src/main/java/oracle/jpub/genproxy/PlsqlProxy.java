package oracle.jpub.genproxy;

import java.sql.SQLException;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.SqlReflector;

/** Generates the Java proxy, the SQL types and the PL/SQL package of a class. */
public class PlsqlProxy
{
  public static void initStaticVariables()
  {
  }

  public PlsqlProxy(AbstractMessages mesg, String plsqlPackage, boolean overwrite,
                    SqlReflector reflector, Options options, JSPWriterContext context)
    throws ClassNotFoundException, SQLException
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public StringBuffer getJavaCode()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void getSqlCode(StringBuffer decl, StringBuffer drop)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void getPlsqlCode(StringBuffer decl, StringBuffer body)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

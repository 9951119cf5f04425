package oracle.jpub.sqlrefl;

import java.sql.Connection;
import java.sql.Types;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;

/** Reads SQL types and packages from the database dictionary. */
public class SqlReflector
{
  public static final SqlType NUMBER_TYPE = new SqlType("NUMBER", Types.NUMERIC);
  public static final SqlType VARCHAR2_TYPE = new SqlType("VARCHAR2", Types.VARCHAR);
  public static final SqlType RAW_TYPE = new SqlType("RAW", Types.VARBINARY);
  public static final SqlType BLOB_TYPE = new SqlType("BLOB", Types.BLOB);
  public static final SqlType CLOB_TYPE = new SqlType("CLOB", Types.CLOB);
  public static final SqlType DATE_TYPE = new SqlType("DATE", Types.DATE);
  public static final SqlType TIMESTAMP_TYPE = new SqlType("TIMESTAMP", Types.TIMESTAMP);
  public static final SqlType TIMESTAMPTZ_TYPE =
    new SqlType("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE);
  public static final SqlType TIMESTAMPLTZ_TYPE =
    new SqlType("TIMESTAMP WITH LOCAL TIME ZONE", -102);
  public static final SqlType UNKNOWN_TYPE = new SqlType("UNKNOWN", Types.OTHER);

  private Connection m_conn;
  private Options m_options;
  private Messages m_msgs;
  private boolean m_transitive = true;
  private boolean m_dmlBatch = false;
  private Vector m_userTypes = new Vector();

  public SqlReflector(Connection conn, Options options, Messages msgs)
  {
    m_conn = conn;
    m_options = options;
    m_msgs = msgs;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public Options getOptions()
  {
    return m_options;
  }

  public void setTransitive(boolean transitive)
  {
    m_transitive = transitive;
  }

  public boolean getTransitive()
  {
    return m_transitive;
  }

  public void setDMLBatch(boolean dmlBatch)
  {
    m_dmlBatch = dmlBatch;
  }

  public boolean getDMLBatch()
  {
    return m_dmlBatch;
  }

  public boolean noUserTypes()
  {
    return m_userTypes.size() == 0;
  }

  void addUserType(SqlType type)
  {
    m_userTypes.addElement(type);
  }

  public Vector getUserTypes()
  {
    return m_userTypes;
  }

  /** a built-in type by name, or a user type read from the dictionary; null when none */
  public SqlType findType(String name)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  /** the names of the user's types */
  public String[] getTypeNames()
  {
    if (m_conn == null)
      return new String[0];
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  /** the names of the user's packages */
  public String[] getPackageNames()
  {
    if (m_conn == null)
      return new String[0];
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }

  public Method[] getMethods(String pkg)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }

  /** closes the statements of the reflector, not its connection */
  public void close()
  {
  }
}

/*
 * Opens one JDBC connection per instance, loading each driver class by name only the first time
 * any instance sees that name. close and supportsJdbc2 absorb SQLException instead of passing it
 * on.
 */
package oracle.jpub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

/** The database connection of a run; loads each driver class once. */
public class Konnection
{
  /**
   * Driver names already loaded, shared by all instances; resetRegisteredDrivers empties it so the
   * next constructor loads the driver again.
   */
  private static Hashtable m_registeredDrivers = new Hashtable();

  private Connection m_conn;

  public Konnection(String url, String user, String password, String driver)
    throws SQLException, ClassNotFoundException
  {
    if (m_registeredDrivers.get(driver) == null) {
      // Loading the class runs its static initializer, which is how JDBC drivers register with
      // DriverManager.
      Class.forName(driver);
      m_registeredDrivers.put(driver, Boolean.TRUE);
    }
    m_conn = DriverManager.getConnection(url, user, password);
  }

  public static void resetRegisteredDrivers()
  {
    m_registeredDrivers.clear();
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public void close()
  {
    try {
      m_conn.close();
    }
    catch (SQLException e) {
      // nothing left to do with a connection that cannot close
    }
  }

  public boolean supportsJdbc2()
  {
    try {
      // A failure to read the metadata counts as not JDBC 2.
      return m_conn.getMetaData().getJDBCMajorVersion() >= 2;
    }
    catch (SQLException e) {
      return false;
    }
  }
}

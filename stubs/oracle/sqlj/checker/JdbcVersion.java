/*
 * Stand-in for the translator's JDBC version check: describes the drivers registered with
 * DriverManager.
 */
package oracle.sqlj.checker;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;

public class JdbcVersion
{
  /** name and version of each registered JDBC driver */
  public static String to_string()
  {
    StringBuffer text = new StringBuffer();
    Enumeration drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
      Driver driver = (Driver) drivers.nextElement();
      if (text.length() > 0)
        text.append(", ");
      text.append(driver.getClass().getName() + " " + driver.getMajorVersion() + "."
                  + driver.getMinorVersion());
    }
    return text.toString();
  }

  /** the jar or folder that holds the translator's classes */
  public static String getRecommendedRuntimeZip()
  {
    return sqlj.tools.Sqlj.class.getProtectionDomain().getCodeSource().getLocation().getPath();
  }
}

/*
 * Stand-in for the target database driver's descriptor of a SQL collection type: holds the type
 * name.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor
{
  private String m_name;

  private ArrayDescriptor(String name)
  {
    m_name = name;
  }

  public static ArrayDescriptor createDescriptor(String name, Connection conn)
    throws SQLException
  {
    // The connection is ignored and the name never checked, while the driver looks the type up in
    // the database and throws SQLException for an unknown one.
    return new ArrayDescriptor(name);
  }
}

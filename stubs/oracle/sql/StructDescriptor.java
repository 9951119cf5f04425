/*
 * Stand-in for the target database driver's descriptor of a SQL object type: holds the type name.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class StructDescriptor
{
  private String m_name;

  private StructDescriptor(String name)
  {
    m_name = name;
  }

  public static StructDescriptor createDescriptor(String name, Connection conn)
    throws SQLException
  {
    // Accepts any name; the driver rejects unknown types.
    return new StructDescriptor(name);
  }
}

/*
 * Stand-in for the target database driver's SQL object value: holds its descriptor and attributes.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class STRUCT
{
  private StructDescriptor m_descriptor;
  private Object[] m_attributes;

  public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes)
    throws SQLException
  {
    m_descriptor = descriptor;
    // Stored unconverted; the driver converts attributes to SQL types.
    m_attributes = attributes;
  }

  public Object[] getAttributes() throws SQLException
  {
    return m_attributes;
  }
}

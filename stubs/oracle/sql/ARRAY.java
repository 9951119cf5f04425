/*
 * Stand-in for the target database driver's SQL collection value: holds its descriptor and the
 * Java array it was made from.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ARRAY
{
  private ArrayDescriptor m_descriptor;
  private Object m_array;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object array)
    throws SQLException
  {
    // The connection is ignored and the array kept as given, while the driver's ARRAY converts the
    // elements for the database through it.
    m_descriptor = descriptor;
    m_array = array;
  }

  public Object getArray() throws SQLException
  {
    return m_array;
  }
}

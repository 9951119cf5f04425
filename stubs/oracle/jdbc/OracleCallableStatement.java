/*
 * Stand-in for the target database driver's callable statement: a CallableStatement that also
 * returns CLOB results.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CLOB;

public interface OracleCallableStatement extends CallableStatement
{
  /**
   * Only getCLOB is added in this stub; the driver's own interface declares many more
   * Oracle-specific methods.
   */
  CLOB getCLOB(int parameterIndex) throws SQLException;
}

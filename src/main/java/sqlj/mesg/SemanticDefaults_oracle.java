/*
 * Supplies a fixed table of key/value settings through the standard ListResourceBundle lookup, so
 * callers read them by key. The table is built once when the class initializes. Three entries (the
 * banner, the JDBC version and the expected runtime) are computed there by static helpers that
 * catch failures and fall back to fixed text.
 */
package sqlj.mesg;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.ListResourceBundle;

public class SemanticDefaults_oracle extends ListResourceBundle
{
  /**
   * Keys with an "@" suffix each name a code generator factory, and the value of "codegen" matches
   * one of those suffixes.
   */
  static final Object[][] contents= {
      { "warn",                     "all,noverbose,noportable" },
      { "default-url-prefix",       "jdbc:oracle:thin:@" },
      { "online",                   "oracle.sqlj.checker.OracleChecker" },
      { "offline",                  "oracle.sqlj.checker.OracleChecker" },
      { "parse",                    "both" },
      { "driver",                   "oracle.jdbc.driver.OracleDriver" },
      { "url",                      "jdbc:oracle:oci8:@" },
      { "codegen",                  "oracle" },
      { "codegen@oracle",           "oracle.sqlj.codegen.CodeGenFactory" },
      { "codegen@oraclejdbc",       "oracle.sqlj.codegen.OracleJDBCCodeGenFactory" },
      { "codegen@jdbc",             "oracle.sqlj.codegen.JDBCCodeGenFactory" },
      { "db-version",               "10.2.0.2.0" },
      { "banner",                   new StringBuffer("Oracle SQLJ Release 10.2.0.2.0 Production\n" +
                                             "Copyright ").
                                    append(getCopyright()). 
                                    append(" 1997, 2005, Oracle Corporation. All Rights Reserved.").toString() },
      { "jdbc-version",             getJdbcVersion() }, 
      { "expected-runtime-version", getRecommendedRuntimeZip() },
      { "bind-by-identifier",       "false" }
   };

  public Object[][] getContents()
  {
    return contents;
  }

  // generate copyright string: if we are running in a suitable character set, 
  // we will get the copyright symbol, otherwise "(c)".
  private static String m_copyright = null;
  private static String getCopyright()
  {
    // Static initializers run in text order, so the field's null initializer runs after contents
    // is built, and a later call computes the string again.
    if (m_copyright == null)
    {
      // Preset to "?" so that an IOException leaves the same marker as an encoder substitution,
      // and both cases end as "(c)".
      m_copyright = "?";
      try
      {
        ByteArrayOutputStream copyrightBytes= new ByteArrayOutputStream(3);
        OutputStreamWriter w = new OutputStreamWriter(copyrightBytes);
        // Encoded with the platform default charset. Decoding it back with toString yields the
        // symbol only when that charset can represent it.
        w.write('\u00a9');
        w.flush();
        w.close();
        m_copyright= copyrightBytes.toString();
        copyrightBytes.close();
      }
      catch (java.io.IOException ignore) {}
      if (m_copyright.equals("?"))
      {
        m_copyright = "(c)" ;
      }
    }
    return m_copyright ;
  }

  /* Gets the JDBC driver version description from the JdbcVersion class,
   * or a fallback message if it cannot be determined.
   */
  private static String getJdbcVersion() {
      String result = "unable to determine JDBC driver version" ;
      try {
          // Catching Throwable also covers linkage errors when the checker class cannot be loaded,
          // which leaves the fallback text.
          result = oracle.sqlj.checker.JdbcVersion.to_string() ;
      } catch ( Throwable e ) {
      } 
      return result ;
  }

  private static String getRecommendedRuntimeZip() {
      String result = "unable to determine suggested runtime library" ;
      try {
          result = oracle.sqlj.checker.JdbcVersion.getRecommendedRuntimeZip();
      } catch ( Throwable e ) {
      }
      return result ;
  }

}

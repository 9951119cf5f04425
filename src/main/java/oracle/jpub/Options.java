/*
 * Holds the generator's settings as protected fields with their defaults, which the rest of the
 * code reads through getters. m_dir and m_d are static, so every instance in the process sees the
 * same values; the other fields belong to one instance. Code with protected access sets the fields
 * directly; the only setters here are disableViewCache and setIntypeFatal. getSqlStatements and
 * printTypeWithLength work out values instead of returning a field.
 */
package oracle.jpub;

import java.util.Vector;

/**
 * The values of the command line options, with their defaults. JavaOptions parses the command
 * line into them.
 */
public class Options
{
  // -mapping kinds; every mapping also sets MAPPING_LOB and MAPPING_SQLDATA
  public static final int MAPPING_JDBC       = 1;
  /**
   * The kinds are separate bits meant to be combined with | and tested with &, for example
   * (getMapping() & MAPPING_LOB) != 0.
   */
  public static final int MAPPING_OBJECTJDBC = 2;
  public static final int MAPPING_BIGDECIMAL = 8;
  public static final int MAPPING_LOB        = 4;
  public static final int MAPPING_SQLDATA    = 0x10;

  protected static String m_dir = null;
  protected static String m_d = null;

  protected String m_user = "";
  protected String m_password = "";
  protected String m_url = "jdbc:oracle:oci:@";
  protected String m_driver = "oracle.jdbc.OracleDriver";
  protected String m_database = "";
  protected String m_sql = "";
  protected String m_types = "";
  /**
   * Used as the type name in the SQLSTATEMENTS_TYPE line that getSqlStatements writes.
   */
  protected String m_sqlStatementsClass = "SqlStatements";
  /**
   * Parallel to m_sqlStatementTexts: the name at index i belongs to the text at index i, so both
   * must grow together.
   */
  protected Vector m_sqlStatementNames = new Vector();
  protected Vector m_sqlStatementTexts = new Vector();
  protected String m_inputfile = null;
  protected String m_package = null;
  protected String m_encoding = null;
  /**
   * Defaults to 2 | 4 | 0x10 = 22: the object JDBC mapping plus LOB and SQLData.
   */
  protected int m_mapping = MAPPING_OBJECTJDBC | MAPPING_LOB | MAPPING_SQLDATA;
  protected boolean m_transitive = true;
  protected boolean m_dmlBatch = false;
  protected boolean m_viewCache = true;
  protected String m_filterTypes = null;
  protected String m_filterModes = null;
  protected String m_j2jClasses = null;
  protected String m_style = null;
  protected boolean m_generateBean = false;
  protected int m_generateSubclass = 1;
  /**
   * The trailing space lets the value go directly before a declaration; getJavaUserAccess returns
   * this same field.
   */
  protected String m_javaAccess = "public ";
  protected String m_proxyClasses = null;
  protected String m_proxyClassesAtServer = null;
  protected String m_javaClasses = null;
  protected String m_dbJava = null;
  protected String m_proxyWsdl = null;
  protected String m_proxyOptions = null;
  protected String m_endpoint = null;
  protected String m_httpProxy = null;
  protected String m_httpProxyHost = null;
  protected String m_httpProxyPort = null;
  protected String m_sysUser = null;
  protected String m_sysPassword = null;
  protected String m_plsqlWrapperFile = "plsql_wrapper.sql";
  protected String m_plsqlDropperFile = "plsql_dropper.sql";
  protected String m_plsqlGrantFile = "plsql_grant.sql";
  protected String m_plsqlWrapperPackage = "PLSQL_WRAPPER";
  protected String m_wsdl = null;
  protected boolean m_noTranslate = false;
  protected boolean m_noCompile = false;
  protected boolean m_doCompile = false;
  protected boolean m_8i = false;
  protected boolean m_9i = false;
  protected boolean m_sqljCompatible = false;
  protected String m_compilerExecutable = "javac";
  /**
   * sqljArgs() returns this vector itself, so anything added through it changes these options.
   */
  protected Vector m_sqljArgs = new Vector();
  protected boolean m_fatal = false;
  protected boolean m_intypeFatal = false;

  public String getUser() { return m_user; }
  public String getPassword() { return m_password; }
  public String getUrl() { return m_url; }
  public String getDriver() { return m_driver; }
  public String getDatabase() { return m_database; }
  public String getSql() { return m_sql; }
  public String getTypes() { return m_types; }

  /** the -sqlstatements options as INTYPE text */
  public String getSqlStatements()
  {
    // With no statements the result is an empty string, not a bare type line.
    if (m_sqlStatementNames.size() == 0)
      return "";
    StringBuffer text = new StringBuffer("SQLSTATEMENTS_TYPE " + m_sqlStatementsClass + "\n");
    for (int i = 0; i < m_sqlStatementNames.size(); i++) {
      String sql = (String) m_sqlStatementTexts.elementAt(i);
      // Double quotes inside the SQL are doubled; for name q and text say "x" the line is
      // SQLSTATEMENTS_METHOD q AS "say ""x""".
      text.append("SQLSTATEMENTS_METHOD " + m_sqlStatementNames.elementAt(i) + " AS \"" +
                  sql.replace("\"", "\"\"") + "\"\n");
    }
    return text.toString();
  }

  public String getInputfile() { return m_inputfile; }
  public String getPackage() { return m_package; }
  public static String getDir() { return m_dir; }
  public static String getD() { return m_d; }
  public String getEncoding() { return m_encoding; }
  public int getMapping() { return m_mapping; }
  public boolean getTransitive() { return m_transitive; }
  public boolean getDMLBatch() { return m_dmlBatch; }
  /**
   * The field stores whether the cache is enabled, so isViewCacheDisabled returns its negation;
   * nothing here enables it again once disabled.
   */
  public void disableViewCache() { m_viewCache = false; }
  public boolean isViewCacheDisabled() { return !m_viewCache; }
  public String getFilterTypes() { return m_filterTypes; }
  public String getFilterModes() { return m_filterModes; }
  public String getJ2JClasses() { return m_j2jClasses; }
  public String getStyle() { return m_style; }
  public boolean getGenerateBean() { return m_generateBean; }
  public int getGenerateSubclass() { return m_generateSubclass; }
  public String getJavaAccess() { return m_javaAccess; }
  public String getJavaUserAccess() { return m_javaAccess; }

  /** adds the default length to a bare VARCHAR2, CHAR or RAW */
  public String printTypeWithLength(String sqlType)
  {
    if ("VARCHAR2".equals(sqlType))
      return "VARCHAR2(4000)";
    if ("CHAR".equals(sqlType))
      return "CHAR(1)";
    if ("RAW".equals(sqlType))
      return "RAW(2000)";
    return sqlType;
  }

  public String getProxyClasses() { return m_proxyClasses; }
  public String getProxyClassesAtServer() { return m_proxyClassesAtServer; }
  public String getJavaClasses() { return m_javaClasses; }
  public String getDBJava() { return m_dbJava; }
  public String getProxyWsdl() { return m_proxyWsdl; }
  public String getProxyOptions() { return m_proxyOptions; }
  public String getEndpoint() { return m_endpoint; }
  public String getHttpProxy() { return m_httpProxy; }
  public String getHttpProxyHost() { return m_httpProxyHost; }
  public String getHttpProxyPort() { return m_httpProxyPort; }
  public String getSysUser() { return m_sysUser; }
  public String getSysPassword() { return m_sysPassword; }
  public String getPlsqlWrapperFile() { return m_plsqlWrapperFile; }
  public String getPlsqlDropperFile() { return m_plsqlDropperFile; }
  public String getPlsqlGrantFile() { return m_plsqlGrantFile; }
  public String getPlsqlWrapperPackage() { return m_plsqlWrapperPackage; }
  public String getWsdl() { return m_wsdl; }
  public boolean noTranslate() { return m_noTranslate; }
  public boolean noCompile() { return m_noCompile; }
  public boolean doCompile() { return m_doCompile; }
  public boolean is8iCompatible() { return m_8i; }
  public boolean is9iCompatible() { return m_9i; }
  public boolean isSqljCompatible() { return m_sqljCompatible; }
  public String getCompilerExecutable() { return m_compilerExecutable; }
  public Vector sqljArgs() { return m_sqljArgs; }
  public boolean isFatal() { return m_fatal; }
  public boolean isIntypeFatal() { return m_intypeFatal; }
  /**
   * There is no matching clear, so the flag stays set for this instance.
   */
  public void setIntypeFatal() { m_intypeFatal = true; }
}

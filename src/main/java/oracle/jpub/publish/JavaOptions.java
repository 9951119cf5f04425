/*
 * Turns the command-line arguments into the option fields inherited from Options in one pass in
 * argument order, so a repeated option overwrites the earlier value, except -sql, -types and
 * -sqlstatements.<method>, which accumulate. Errors are printed through the given messages object
 * and set m_fatal, but parsing continues so every bad argument is reported. Source file names and
 * everything after -sqlj are collected for the translator.
 */
package oracle.jpub.publish;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.JavaName;

/** Parses the command line into the option values. */
public class JavaOptions extends Options
{
  private static final String[] USAGE = {
    "usage: java -jar backend.jar <option>=<value> ... [files.java ...] [-sqlj <translator arguments>]",
    "  -user=name/password     database user (-u); -password= (-p)",
    "  -url=<JDBC URL>         default jdbc:oracle:oci:@; -database= is appended to it",
    "  -driver=<class>         default oracle.jdbc.OracleDriver",
    "  -sql=A[:B[:C]],...      SQL types or packages to publish (-types= for types only)",
    "  -sqlstatements.class=C  class for -sqlstatements.<method>=<SQL>",
    "  -input=<file>           INTYPE file (-i)",
    "  -package=<name>  -dir=<source folder>  -d=<class folder>  -encoding=<charset>",
    "  -mapping=jdbc|objectjdbc|bigdecimal  -transitive=true|false  -dmlbatch=true|false",
    "  -filtertypes=<list>  -filtermodes=<list>",
    "  -j2jclasses=Cls[:NewName],...  -style=<file>[,<file>]  -generatebean=true|false",
    "  -gensubclass=false|true|force|call-super  -access=public|protected|package",
    "  -proxyclasses=<classes, folders, jars>  -proxyclasses@server=<classes>",
    "  -java=<classes>  -dbjava=<classes>  -proxywsdl=<WSDL>  -wsdl=<WSDL>",
    "  -proxyopts=<list>  -endpoint=<URL>  -httpproxy=host:port  -sysuser=name/password",
    "  -plsqlfile=wrapper[,dropper[,grant]]  -plsqlpackage=<name>",
    "  -compile=notranslate|false|true  -compatible=8i|9i|sqlj  -compiler-executable=<javac>",
  };

  private AbstractMessages m_msgs;

  public JavaOptions(String[] argv, AbstractMessages msgs)
  {
    m_msgs = msgs;
    // Without arguments only the usage is printed and the run is marked fatal.
    if (argv == null || argv.length == 0) {
      for (int i = 0; i < USAGE.length; i++)
        msgs.printError(USAGE[i]);
      m_fatal = true;
      return;
    }
    boolean sqlj = false;
    for (int i = 0; i < argv.length; i++) {
      String arg = argv[i];
      // Once -sqlj is seen, every later argument, even one that looks like an option, goes to the
      // translator unchanged. An option needs at least one name character before the =, so -=x is
      // rejected; its value is everything after the first =, so -sqlstatements.q=a=b keeps a=b.
      if (sqlj)
        m_sqljArgs.addElement(arg);
      else if (arg.equals("-sqlj"))
        sqlj = true;
      else if (arg.endsWith(".java") || arg.endsWith(".sqlj"))
        m_sqljArgs.addElement(arg);
      else if (arg.startsWith("-") && arg.indexOf('=') > 1)
        setOption(arg.substring(1, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1), arg);
      else
        error("ERROR: Unknown option: " + arg);
    }
  }

  public static void initStaticVariables()
  {
    // These fields are static, so they outlive an instance and are cleared here before a new run.
    m_dir = null;
    m_d = null;
  }

  private void setOption(String name, String value, String arg)
  {
    // Keys match ignoring case, but the original name supplies statement method names; each -sql
    // or -types appends INTYPE lines to those collected so far instead of replacing them.
    String key = name.toLowerCase();
    if (key.equals("user") || key.equals("u")) {
      // -user=scott/tiger sets both user and password; without a slash only the user changes.
      int slash = value.indexOf('/');
      if (slash < 0)
        m_user = value;
      else {
        m_user = value.substring(0, slash);
        m_password = value.substring(slash + 1);
      }
    }
    else if (key.equals("password") || key.equals("p"))
      m_password = value;
    else if (key.equals("url"))
      m_url = value;
    else if (key.equals("driver"))
      m_driver = value;
    else if (key.equals("database"))
      m_database = value;
    else if (key.equals("sql"))
      m_sql += intype("SQL", value);
    else if (key.equals("types"))
      m_types += intype("TYPE", value);
    else if (key.equals("sqlstatements.class"))
      m_sqlStatementsClass = value;
    else if (key.startsWith("sqlstatements.") && key.length() > "sqlstatements.".length()) {
      // -sqlstatements.getEmp=... adds method getEmp, keeping the case from the argument, paired
      // by index with its SQL text.
      m_sqlStatementNames.addElement(name.substring("sqlstatements.".length()));
      m_sqlStatementTexts.addElement(value);
    }
    else if (key.equals("input") || key.equals("i"))
      m_inputfile = value;
    else if (key.equals("package")) {
      m_package = value;
      // Also sets the default package used by JavaName.
      JavaName.setDefaultPackage(value);
    }
    else if (key.equals("dir"))
      m_dir = value;
    else if (key.equals("d")) {
      // The class folder, like the encoding below, is also forwarded to the translator.
      m_d = value;
      m_sqljArgs.addElement("-d=" + value);
    }
    else if (key.equals("encoding")) {
      m_encoding = value;
      m_sqljArgs.addElement("-encoding=" + value);
    }
    else if (key.equals("mapping")) {
      int kind = choice(arg, value, new String[] { "jdbc", "objectjdbc", "bigdecimal" },
                        new int[] { MAPPING_JDBC, MAPPING_OBJECTJDBC, MAPPING_BIGDECIMAL });
      // choice returns -1 for an unknown value, so a bad -mapping leaves the mapping as it was.
      if (kind >= 0)
        m_mapping = kind | MAPPING_LOB | MAPPING_SQLDATA;
    }
    else if (key.equals("transitive"))
      m_transitive = bool(arg, value, m_transitive);
    else if (key.equals("dmlbatch"))
      m_dmlBatch = bool(arg, value, m_dmlBatch);
    else if (key.equals("filtertypes"))
      m_filterTypes = value;
    else if (key.equals("filtermodes"))
      m_filterModes = value;
    else if (key.equals("j2jclasses"))
      m_j2jClasses = value;
    else if (key.equals("style"))
      m_style = value;
    else if (key.equals("generatebean"))
      m_generateBean = bool(arg, value, m_generateBean);
    else if (key.equals("gensubclass")) {
      int sub = choice(arg, value, new String[] { "false", "true", "force", "call-super" },
                       new int[] { 0, 1, 2, 4 });
      if (sub >= 0)
        m_generateSubclass = sub;
    }
    else if (key.equals("access")) {
      int access = choice(arg, value, new String[] { "public", "protected", "package" },
                          new int[] { 0, 1, 2 });
      if (access >= 0)
        m_javaAccess = new String[] { "public ", "protected ", "" }[access];
    }
    else if (key.equals("proxyclasses"))
      m_proxyClasses = value;
    else if (key.equals("proxyclasses@server"))
      m_proxyClassesAtServer = value;
    else if (key.equals("java"))
      m_javaClasses = value;
    else if (key.equals("dbjava")) {
      m_javaClasses = value;
      m_dbJava = value;
    }
    else if (key.equals("proxywsdl"))
      m_proxyWsdl = value;
    else if (key.equals("proxyopts"))
      m_proxyOptions = value;
    else if (key.equals("endpoint"))
      m_endpoint = value;
    else if (key.equals("httpproxy")) {
      // The last colon splits host from port, so proxy:8080 gives host proxy and port 8080.
      int colon = value.lastIndexOf(':');
      if (colon < 0)
        error("ERROR: Bad value in " + arg + ": expected host:port");
      else {
        m_httpProxy = value;
        m_httpProxyHost = value.substring(0, colon);
        m_httpProxyPort = value.substring(colon + 1);
      }
    }
    else if (key.equals("sysuser")) {
      int slash = value.indexOf('/');
      m_sysUser = (slash < 0) ? value : value.substring(0, slash);
      // Without a slash the system password is null.
      m_sysPassword = (slash < 0) ? null : value.substring(slash + 1);
    }
    else if (key.equals("plsqlfile")) {
      // Up to three comma-separated files: wrapper, then dropper, then grant; extra entries are
      // ignored.
      String[] files = value.split(",");
      m_plsqlWrapperFile = files[0];
      if (files.length > 1)
        m_plsqlDropperFile = files[1];
      if (files.length > 2)
        m_plsqlGrantFile = files[2];
    }
    else if (key.equals("plsqlpackage"))
      m_plsqlWrapperPackage = value;
    else if (key.equals("wsdl"))
      m_wsdl = value;
    else if (key.equals("compile")) {
      int compile = choice(arg, value, new String[] { "notranslate", "false", "true" },
                           new int[] { 0, 1, 2 });
      // An unknown value gives -1, which leaves all three flags false.
      m_noTranslate = (compile == 0);
      m_noCompile = (compile == 1);
      m_doCompile = (compile == 2);
    }
    else if (key.equals("compatible")) {
      int compatible = choice(arg, value, new String[] { "8i", "9i", "sqlj" },
                              new int[] { 0, 1, 2 });
      // Likewise at most one of the three is set, and none for an unknown value.
      m_8i = (compatible == 0);
      m_9i = (compatible == 1);
      m_sqljCompatible = (compatible == 2);
    }
    else if (key.equals("compiler-executable"))
      m_compilerExecutable = value;
    else
      error("ERROR: Unknown option: " + arg);
  }

  /** A, A:B and A:B:C as INTYPE lines, one per comma-separated name */
  private static String intype(String keyword, String value)
  {
    StringBuffer text = new StringBuffer();
    String[] names = value.split(",");
    for (int i = 0; i < names.length; i++) {
      // -sql=A:B:C,D yields SQL A GENERATE B AS C and SQL D, each on its own line; two parts give
      // A AS B, and parts after the third are ignored.
      String[] parts = names[i].trim().split(":");
      // Empty names, such as one after a trailing comma, are skipped.
      if (parts[0].length() == 0)
        continue;
      text.append(keyword + " " + parts[0]);
      if (parts.length == 2)
        text.append(" AS " + parts[1]);
      else if (parts.length > 2)
        text.append(" GENERATE " + parts[1] + " AS " + parts[2]);
      text.append("\n");
    }
    return text.toString();
  }

  private boolean bool(String arg, String value, boolean old)
  {
    int b = choice(arg, value, new String[] { "true", "false" }, new int[] { 1, 0 });
    // A bad boolean keeps the earlier value after reporting the error.
    return (b < 0) ? old : (b == 1);
  }

  private int choice(String arg, String value, String[] names, int[] values)
  {
    // Names match ignoring case, and the first match wins.
    for (int i = 0; i < names.length; i++)
      if (names[i].equalsIgnoreCase(value))
        return values[i];
    error("ERROR: Bad value in " + arg + ": expected one of " + String.join(", ", names));
    return -1;
  }

  private void error(String text)
  {
    m_msgs.printError(text);
    // Only marks the run as failed; the caller keeps parsing.
    m_fatal = true;
  }
}

/*
 * Stand-in for the target database's JDBC driver: jdbc:oracle: URLs connect to PostgreSQL
 * (jdbc:oracle:thin:@host:port:db and @//host:port/db go to jdbc:postgresql://host:port/db; a URL
 * with no host goes to localhost and the database of the system property standin.database, default
 * test). SQL passes to PostgreSQL unchanged, except what only the target database's PL/SQL engine
 * and Java VM could run: SYS.SQLJUTL2.REFLECT2/REFLECT calls are answered by reflecting the named
 * classes that this process can load, and anonymous blocks, CREATE PACKAGE|TYPE|FUNCTION|PROCEDURE
 * and DROP PACKAGE|TYPE are accepted without effect. A collection argument (setArray) goes to
 * PostgreSQL as an array of the PostgreSQL type that its element type names.
 */
package oracle.jdbc;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.JarURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.logging.Logger;

import oracle.sql.CLOB;

public class OracleDriver implements Driver
{
  /** the type names of stubs/dictionary.sql, each before the PostgreSQL type it stands for */
  private static final String[] TYPES = {
    "NUMBER", "numeric", "INTEGER", "int4", "REAL", "float4", "FLOAT", "float8",
    "VARCHAR2", "varchar", "CHAR", "bpchar", "RAW", "bytea", "DATE", "date",
    "TIMESTAMP", "timestamp", "TIMESTAMP WITH TIME ZONE", "timestamptz" };

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String target = url.substring(url.indexOf('@') + 1);
    if (url.indexOf('@') < 0 || target.length() == 0)
      target = "//localhost/" + System.getProperty("standin.database", "test");
    else if (!target.startsWith("//")) {
      String[] hostPortDb = target.split(":");
      // Only host:port:sid is taken after @ here; a TNS alias or descriptor, which the driver
      // resolves, throws instead.
      if (hostPortDb.length != 3)
        throw new SQLException("The driver stand-in cannot connect to " + url);
      target = "//" + hostPortDb[0] + ":" + hostPortDb[1] + "/" + hostPortDb[2];
    }
    // Only user and password reach the connection in this stub; every other property in info is
    // dropped, while the driver reads many more of them.
    Properties props = new Properties();
    if (info.getProperty("user") != null)
      props.setProperty("user", info.getProperty("user"));
    if (info.getProperty("password") != null)
      props.setProperty("password", info.getProperty("password"));
    return (Connection) wrap(new Handler(DriverManager.getConnection("jdbc:postgresql:" + target,
                                                                     props)),
                             Connection.class);
  }

  private static Object wrap(Handler h, Class type)
  {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, h);
  }

  /** what only the target database runs: anonymous blocks and PL/SQL units */
  static boolean isPlsql(String sql)
  {
    return sql.trim().toUpperCase().matches(
      "(?s)(BEGIN|DECLARE)\\b.*|CREATE\\s+(OR\\s+REPLACE\\s+)?(PACKAGE|TYPE|FUNCTION|PROCEDURE)\\b.*"
      + "|DROP\\s+(PACKAGE|TYPE)\\b.*");
  }

  /**
   * Over a PostgreSQL connection or statement, or (m_target null) a PL/SQL statement run here: a
   * reflection call keeps its class list (parameter 2) and flags (parameter 3) and answers with
   * the reflection text; any other block does nothing.
   */
  private static class Handler implements InvocationHandler
  {
    private Object m_target;
    private String m_classes;
    private int m_flags;
    private String m_text;

    Handler(Object target)
    {
      m_target = target;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      String name = m.getName();
      if (m_target == null) {
        if (name.equals("setString") && ((Integer) args[0]).intValue() == 2)
          m_classes = (String) args[1];
        else if (name.equals("setInt") && ((Integer) args[0]).intValue() == 3)
          m_flags = ((Integer) args[1]).intValue();
        else if (name.startsWith("execute") && m_classes != null)
          m_text = reflect(m_classes, m_flags);
        else if (name.equals("getCLOB"))
          return (m_text == null) ? null : new CLOB(m_text);
        else if (name.equals("getString"))
          return m_text;
        else if (name.equals("equals"))
          return Boolean.valueOf(proxy == args[0]);
        else if (name.equals("hashCode"))
          return Integer.valueOf(System.identityHashCode(proxy));
        else if (name.equals("toString"))
          return "PL/SQL statement of the driver stand-in";
        // the default value of the result type
        Class type = m.getReturnType();
        // Any other call on a PL/SQL statement here, such as registerOutParameter, other setters
        // or close, does nothing and gives zero, false or null, where the driver binds the values
        // and runs the block in the database.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0)
                                                        : null;
      }
      if ((name.equals("prepareCall") || name.equals("prepareStatement"))
          && isPlsql((String) args[0])) {
        Handler h = new Handler(null);
        h.m_classes = ((String) args[0]).toUpperCase().indexOf("SQLJUTL2.REFLECT") < 0 ? null : "";
        return wrap(h, OracleCallableStatement.class);
      }
      if (m_target instanceof Statement && args != null && args.length > 0
          && args[0] instanceof String && (name.startsWith("execute") || name.equals("addBatch"))
          && isPlsql((String) args[0])) {
        Class type = m.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0)
                                                        : null;
      }
      if (name.equals("setArray") && args[1] != null)
        args[1] = pgArray(((Statement) m_target).getConnection(), (java.sql.Array) args[1]);
      // the target database commits with autocommit on without complaint
      if (name.equals("commit") && ((Connection) m_target).getAutoCommit())
        return null;
      try {
        Object result = m.invoke(m_target, args);
        if (name.equals("createStatement"))
          return wrap(new Handler(result), Statement.class);
        if (name.equals("prepareCall") || name.equals("prepareStatement"))
          return wrap(new Handler(result), m.getReturnType());
        return result;
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }

  /** the elements of a as a PostgreSQL array of the type that its base type name stands for */
  private static java.sql.Array pgArray(Connection c, java.sql.Array a) throws SQLException
  {
    String type = a.getBaseTypeName();
    for (int i = 0; i < TYPES.length; i += 2)
      if (TYPES[i].equals(type))
        type = TYPES[i + 1];
    Object elements = a.getArray();
    Object[] boxed = new Object[Array.getLength(elements)];
    for (int i = 0; i < boxed.length; i++)
      boxed[i] = Array.get(elements, i);
    return c.createArrayOf(type, boxed);
  }

  /** the reflection text of the comma-separated classes; pkg.* is every class of the package */
  static String reflect(String list, int flags)
  {
    LinkedHashSet names = new LinkedHashSet();
    String[] items = list.split(",");
    for (int i = 0; i < items.length; i++) {
      String item = items[i].trim();
      if (item.endsWith(".*"))
        names.addAll(packageClasses(item.substring(0, item.length() - 2)));
      else if (item.length() > 0)
        names.add(item);
    }
    boolean declared = (flags & 2) != 0;
    StringBuffer text = new StringBuffer();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    for (Object n : names) {
      Class c;
      try {
        c = Class.forName((String) n, false, loader);
      }
      catch (Throwable e) {
        continue;
      }
      StringBuffer t = new StringBuffer("class " + c.getName() + " " + c.getModifiers() + "\n");
      LinkedHashSet interfaces = new LinkedHashSet();
      for (Class s = c; s != null; s = s.getSuperclass()) {
        if (s != c)
          t.append("super " + s.getName() + "\n");
        addInterfaces(s, interfaces);
      }
      for (Object in : interfaces)
        t.append("interface " + in + "\n");
      try {
        Constructor[] cs = declared ? c.getDeclaredConstructors() : c.getConstructors();
        for (int i = 0; i < cs.length; i++)
          t.append("constructor " + cs[i].getModifiers() + " " + types(cs[i].getParameterTypes())
                   + "\n");
        Method[] ms = declared ? c.getDeclaredMethods() : c.getMethods();
        for (int i = 0; i < ms.length; i++)
          if (!ms[i].isSynthetic())
            t.append("method " + ms[i].getModifiers() + " " + ms[i].getReturnType().getTypeName()
                     + " " + ms[i].getName() + " " + types(ms[i].getParameterTypes()) + "\n");
      }
      catch (Throwable e) {
        continue;   // a class that cannot be linked
      }
      text.append(t).append("end\n");
    }
    return text.toString();
  }

  private static void addInterfaces(Class c, LinkedHashSet names)
  {
    Class[] is = c.getInterfaces();
    for (int i = 0; i < is.length; i++) {
      names.add(is[i].getName());
      addInterfaces(is[i], names);
    }
  }

  private static String types(Class[] types)
  {
    StringBuffer t = new StringBuffer();
    for (int i = 0; i < types.length; i++)
      t.append((i > 0 ? "," : "") + types[i].getTypeName());
    return t.toString();
  }

  /** the top-level classes of the package in the folders and jars of the class path */
  private static TreeSet packageClasses(String pkg)
  {
    TreeSet names = new TreeSet();
    String path = pkg.replace('.', '/');
    try {
      Enumeration urls = Thread.currentThread().getContextClassLoader().getResources(path);
      while (urls.hasMoreElements()) {
        URL url = (URL) urls.nextElement();
        if (url.getProtocol().equals("file")) {
          String[] files = new File(url.toURI()).list();
          for (int i = 0; files != null && i < files.length; i++)
            if (files[i].endsWith(".class") && files[i].indexOf('$') < 0)
              names.add(pkg + "." + files[i].substring(0, files[i].length() - 6));
        }
        else if (url.getProtocol().equals("jar")) {
          Enumeration entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
          while (entries.hasMoreElements()) {
            String e = ((JarEntry) entries.nextElement()).getName();
            if (e.startsWith(path + "/") && e.endsWith(".class") && e.indexOf('$') < 0
                && e.indexOf('/', path.length() + 1) < 0)
              names.add(e.substring(0, e.length() - 6).replace('/', '.'));
          }
        }
      }
    }
    catch (Exception e) {
      // a class path entry that cannot be listed adds nothing
    }
    return names;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // This stub reports fixed version numbers, while the driver reports those of its own release.
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}

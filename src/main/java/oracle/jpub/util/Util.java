/*
 * Static helpers for the generator, with no shared state besides the debug flag read from the
 * oracle.jpub.debug system property. They convert between class-name forms and primitive names
 * through the parallel PRIMITIVES and PRIMITIVE_CLASSES tables, and derive output folders from the
 * -dir option. They also write files, open JDBC connections from the options, and run SQL scripts
 * statement by statement over one connection.
 */
package oracle.jpub.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.jpub.Options;

/** Helpers shared by the generator: traces, class names, files, connections and scripts. */
public class Util
{
  /**
   * Read at class load; initStaticVariables rereads it, so a new run sees a changed property.
   */
  private static boolean m_debug = Boolean.getBoolean("oracle.jpub.debug");

  public static void initStaticVariables()
  {
    m_debug = Boolean.getBoolean("oracle.jpub.debug");
  }

  /**
   * Callers test this before building a trace message, so the string concatenation is skipped when
   * tracing is off.
   */
  public static boolean DEBUG()
  {
    return m_debug;
  }

  public static void DEBUG(String text)
  {
    if (m_debug)
      System.out.println(text);
  }

  /** every file below dir, recursively */
  public static File[] listFiles(String dir)
  {
    Vector files = new Vector();
    // A null dir gives an empty array. Only files are listed and folders are descended; a folder
    // whose listFiles returns null contributes nothing.
    if (dir != null)
      addFiles(new File(dir), files);
    File[] result = new File[files.size()];
    files.copyInto(result);
    return result;
  }

  private static void addFiles(File dir, Vector files)
  {
    File[] list = dir.listFiles();
    for (int i = 0; list != null && i < list.length; i++) {
      if (list[i].isDirectory())
        addFiles(list[i], files);
      else
        files.addElement(list[i]);
    }
  }

  public static String getPackage(String name)
  {
    int pos = name.lastIndexOf('.');
    // Example: a.b.C gives a.b here and C from getClassName; a name without a dot gives "" and the
    // name itself.
    return (pos < 0) ? "" : name.substring(0, pos);
  }

  public static String getClassName(String name)
  {
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * Each row holds the source name, the Class.getName letter for array elements, the wrapper
   * class, and the default value as source text; PRIMITIVE_CLASSES must stay in the same order.
   */
  private static final String[][] PRIMITIVES = {
    { "int", "I", "java.lang.Integer", "0" },
    { "long", "J", "java.lang.Long", "0" },
    { "short", "S", "java.lang.Short", "(short)0" },
    { "byte", "B", "java.lang.Byte", "(byte)0" },
    { "char", "C", "java.lang.Character", "(char)0" },
    { "float", "F", "java.lang.Float", "0" },
    { "double", "D", "java.lang.Double", "0" },
    { "boolean", "Z", "java.lang.Boolean", "false" },
    { "void", "V", null, null },
  };
  private static final Class[] PRIMITIVE_CLASSES = {
    int.class, long.class, short.class, byte.class, char.class, float.class, double.class,
    boolean.class, void.class
  };

  /** turns the Class.getName() form of a type into its source form */
  public static String printClass(String name)
  {
    if (name == null)
      return null;
    String dims = "";
    while (name.startsWith("[")) {
      dims += "[]";
      name = name.substring(1);
    }
    if (dims.length() > 0) {
      if (name.startsWith("L") && name.endsWith(";"))
        name = name.substring(1, name.length() - 1);
      else
        for (int i = 0; i < PRIMITIVES.length; i++)
          if (PRIMITIVES[i][1].equals(name))
            name = PRIMITIVES[i][0];
    }
    return name.replace('$', '.') + dims;
  }

  /** the class of a type given in source or Class.getName() form, primitives and arrays included */
  public static Class classForName(String name)
    throws ClassNotFoundException
  {
    // Source-form arrays recurse once per [] pair: int[][] resolves int, then int[], then int[][]
    // through Array.newInstance.
    if (name.endsWith("[]")) {
      Class elem = classForName(name.substring(0, name.length() - 2));
      return java.lang.reflect.Array.newInstance(elem, 0).getClass();
    }
    for (int i = 0; i < PRIMITIVES.length; i++)
      if (PRIMITIVES[i][0].equals(name))
        return PRIMITIVE_CLASSES[i];
    // Classes are looked up in the context class loader without being initialized.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    while (true) {
      try {
        return Class.forName(name, false, loader);
      }
      catch (ClassNotFoundException e) {
        // a nested class in source form: a.B.C is a.B$C
        int pos = name.lastIndexOf('.');
        if (pos < 0)
          throw e;
        // Each failure turns the last remaining dot into $: a.B.C is tried as a.B.C, then a.B$C,
        // then a$B$C, and the last ClassNotFoundException is rethrown once no dot is left.
        name = name.substring(0, pos) + "$" + name.substring(pos + 1);
      }
    }
  }

  public static String getObjectWrapper(String type)
  {
    // Only primitive names have wrappers; void and all other names give null.
    for (int i = 0; i < PRIMITIVES.length; i++)
      if (PRIMITIVES[i][0].equals(type))
        return PRIMITIVES[i][2];
    return null;
  }

  /** the default value of type as source text */
  public static String nullify(String type)
  {
    // Example: short gives (short)0 and boolean gives false; any reference type gives the text
    // "null", while void gives null itself.
    for (int i = 0; i < PRIMITIVES.length; i++)
      if (PRIMITIVES[i][0].equals(type))
        return PRIMITIVES[i][3];
    return "null";
  }

  /** the folder of the sources of package pkg: below -dir, or below the current folder */
  public static String sourceDir(String pkg)
  {
    // Example: -dir out with package a.b gives out/a/b, using the platform separator; with no -dir
    // it gives ./a/b, and an empty package gives just the base folder.
    String dir = (Options.getDir() == null || Options.getDir().length() == 0) ? "." : Options.getDir();
    if (pkg != null && pkg.length() > 0)
      dir += File.separator + pkg.replace('.', File.separatorChar);
    return dir;
  }

  /** writes text to file in encoding (null: the platform's), making its folder */
  public static void writeFile(File file, String text, String encoding)
    throws IOException
  {
    // Missing folders are made first, so nested output paths can be written directly.
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    Writer w = (encoding == null) ? new OutputStreamWriter(out)
                                  : new OutputStreamWriter(out, encoding);
    w.write(text);
    // Closing the writer also flushes and closes the underlying file stream.
    w.close();
  }

  /** a new connection made from the options */
  public static Connection getInstantConn(Options options)
    throws SQLException
  {
    try {
      // Loading the driver class by name lets it register with DriverManager; a missing class is
      // rethrown as SQLException, so callers handle one exception type.
      Class.forName(options.getDriver());
    }
    catch (ClassNotFoundException e) {
      throw new SQLException("JDBC driver not found: " + options.getDriver());
    }
    // The URL is getUrl() followed directly by getDatabase(), so any separator must be part of one
    // of them.
    return DriverManager.getConnection(options.getUrl() + options.getDatabase(),
                                       options.getUser(), options.getPassword());
  }

  /**
   * Runs a SQL*Plus style script. A CREATE of a PL/SQL unit or an anonymous block runs to a line
   * holding only "/", any other statement ends at ";". Prints each failure; true when all ran.
   */
  public static boolean loadsql(String file, Options options)
  {
    boolean ok = true;
    Connection conn = null;
    try {
      conn = getInstantConn(options);
      BufferedReader in = new BufferedReader(new FileReader(file));
      try {
        StringBuffer stmt = new StringBuffer();
        boolean block = false;
        String line;
        while ((line = in.readLine()) != null) {
          String trimmed = line.trim();
          // This is decided only at the start of a statement: blank lines, -- comments, SHOW
          // ERRORS and stray / lines are skipped there, and the first real line fixes whether the
          // statement is a block.
          if (stmt.length() == 0) {
            String upper = trimmed.toUpperCase();
            if (trimmed.length() == 0 || trimmed.startsWith("--") ||
                upper.startsWith("SHOW ERRORS") || trimmed.equals("/"))
              continue;
            // Matched on the upper-cased line, so case does not matter; PACKAGE BODY and TYPE BODY
            // also match through the \b after the keyword.
            block = upper.startsWith("BEGIN") || upper.startsWith("DECLARE") ||
              upper.matches("CREATE\\s+(OR\\s+REPLACE\\s+)?(PACKAGE|TYPE|FUNCTION|PROCEDURE)\\b.*");
          }
          if (block) {
            // A block runs, with its inner semicolons and comment lines, up to a line holding only
            // /, which is not sent.
            if (trimmed.equals("/")) {
              // ok &= keeps going after a failure so every statement is tried; the result turns
              // false once any statement fails.
              ok &= execute(conn, stmt.toString());
              stmt.setLength(0);
            }
            else
              stmt.append(line).append('\n');
          }
          else if (!trimmed.startsWith("--")) {
            // Outside blocks, -- lines are dropped and other lines accumulate until one ends with
            // ;. Example: CREATE TABLE t (x NUMBER); is sent as CREATE TABLE t (x NUMBER).
            stmt.append(line).append('\n');
            if (trimmed.endsWith(";")) {
              String text = stmt.toString().trim();
              // Only the final ; is cut, after trimming.
              ok &= execute(conn, text.substring(0, text.length() - 1));
              stmt.setLength(0);
            }
          }
        }
        // Text left when the file ends, such as a block without a closing /, still runs as it
        // stands.
        if (stmt.toString().trim().length() > 0)
          ok &= execute(conn, stmt.toString());
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      // Read and connection errors are also printed and give false rather than throwing.
      System.out.println("Error reading " + file + ": " + e.getMessage());
      ok = false;
    }
    catch (SQLException e) {
      System.out.println("Error connecting to run " + file + ": " + e.getMessage());
      ok = false;
    }
    finally {
      try {
        // The connection is closed on every path, and errors on close are ignored.
        if (conn != null)
          conn.close();
      }
      catch (SQLException e) {}
    }
    return ok;
  }

  private static boolean execute(Connection conn, String sql)
  {
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(sql);
      }
      finally {
        stmt.close();
      }
      return true;
    }
    catch (SQLException e) {
      // Each failure prints the trimmed SQL with the driver's message; the statement is closed
      // either way by the inner finally.
      System.out.println("Error executing " + sql.trim() + ": " + e.getMessage());
      return false;
    }
  }
}

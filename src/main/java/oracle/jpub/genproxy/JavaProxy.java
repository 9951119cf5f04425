/*
 * Publishes the public static methods of classes described in reflection text. Each method whose
 * return and parameter types all appear in TYPES gets a PL/SQL function and Java call spec in one
 * shared package, plus a method of a client class that calls that function over JDBC. generate
 * writes one client class per source class as it goes, and all the PL/SQL once at the end, through
 * the given WriteFile.
 */
package oracle.jpub.genproxy;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

import oracle.jpub.mesg.AbstractMessages;

/** Writes call specs and a client class for the public static methods of server-side classes. */
public class JavaProxy
{
  // the Java types published, with the JDBC accessor, SQL type and java.sql.Types name of each
  private static final String[][] TYPES = {
    { "int", "Int", "NUMBER", "NUMERIC" },
    { "long", "Long", "NUMBER", "NUMERIC" },
    { "short", "Short", "NUMBER", "NUMERIC" },
    { "byte", "Byte", "NUMBER", "NUMERIC" },
    { "float", "Float", "NUMBER", "NUMERIC" },
    { "double", "Double", "NUMBER", "NUMERIC" },
    { "java.math.BigDecimal", "BigDecimal", "NUMBER", "NUMERIC" },
    { "java.lang.String", "String", "VARCHAR2", "VARCHAR" },
    { "java.sql.Timestamp", "Timestamp", "TIMESTAMP", "TIMESTAMP" },
  };

  private SClass[] m_classes;
  private String m_pkg;
  private boolean m_overwrite;

  public JavaProxy(String reflectionText, String pkg, boolean overwrite, AbstractMessages mesg)
  {
    DbResolver resolver = new DbResolver(mesg);
    resolver.addResolution(reflectionText);
    m_classes = resolver.getClassList();
    m_pkg = pkg;
    m_overwrite = overwrite;
  }

  /**
   * Names must match exactly; null marks a type that cannot be published, such as
   * java.lang.Integer or void.
   */
  private static String[] type(String javaType)
  {
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i][0].equals(javaType))
        return TYPES[i];
    return null;
  }

  /** true when anything was written */
  public boolean generate(WriteFile writer)
  {
    StringBuffer decl = new StringBuffer();
    StringBuffer body = new StringBuffer();
    // Shared by all classes, since their functions go into one PL/SQL package and must not clash
    // there.
    Hashtable sigs = new Hashtable();
    String plsqlPackage = writer.getPlsqlPackage();
    for (int c = 0; c < m_classes.length; c++) {
      // Takes the text after the last dot; a name without dots is used whole.
      String simpleName = m_classes[c].getName().substring(m_classes[c].getName().lastIndexOf('.') + 1);
      StringBuffer java = new StringBuffer();
      SMethod[] methods = m_classes[c].getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        SMethod m = methods[i];
        String[] result = type(m.getReturnType());
        String[] params = m.getParameterTypes();
        boolean ok = result != null && Modifier.isPublic(m.getModifiers())
                       && Modifier.isStatic(m.getModifiers());
        for (int j = 0; ok && j < params.length; j++)
          ok = type(params[j]) != null;
        if (!ok)
          continue;
        StringBuffer plsqlParams = new StringBuffer();
        StringBuffer javaParams = new StringBuffer();
        StringBuffer sig = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        StringBuffer sets = new StringBuffer();
        for (int j = 0; j < params.length; j++) {
          String sep = (j > 0) ? ", " : "";
          String[] t = type(params[j]);
          plsqlParams.append(sep + "p" + j + " " + t[2]);
          javaParams.append(sep + params[j] + " p" + j);
          sig.append(sep + params[j]);
          marks.append(sep + "?");
          // Index 1 holds the returned value, so parameter j binds at j + 2.
          sets.append("      st.set" + t[1] + "(" + (j + 2) + ", p" + j + ");\n");
        }
        // PL/SQL cannot tell apart signatures that map to the same SQL types
        String name = m.getName();
        // For example, add(int,int) and then add(long,long) both give ADD(p0 NUMBER, p1 NUMBER),
        // so the second is published as add2. Its call spec still names add with its own Java
        // types.
        for (int n = 2; sigs.get(name.toUpperCase() + "(" + plsqlParams + ")") != null; n++)
          name = m.getName() + n;
        sigs.put(name.toUpperCase() + "(" + plsqlParams + ")", name);
        String head = PlsqlProxy.plsqlHead(name, plsqlParams.toString(), result[2]);
        decl.append("   " + head + ";\n");
        body.append(PlsqlProxy.callSpec(head, m_classes[c].getName() + "." + m.getName() + "(" + sig
                                              + ") return " + m.getReturnType()));
        // For add(int,int) in package P this calls {? = call P.add(?, ?)} with setInt(2, p0) and
        // setInt(3, p1); a method without parameters leaves out the parentheses. The statement is
        // closed whether the call succeeds or fails.
        java.append("  public " + m.getReturnType() + " " + name + "(" + javaParams
                    + ") throws java.sql.SQLException\n  {\n"
                    + "    java.sql.CallableStatement st = m_conn.prepareCall(\"{? = call "
                    + plsqlPackage + "." + name + (params.length == 0 ? "" : "(" + marks + ")")
                    + "}\");\n    try\n    {\n"
                    + "      st.registerOutParameter(1, java.sql.Types." + result[3] + ");\n" + sets
                    + "      st.execute();\n      return st.get" + result[1] + "(1);\n"
                    + "    }\n    finally\n    {\n      st.close();\n    }\n  }\n\n");
      }
      // A class with no published method gets no client file.
      if (java.length() > 0) {
        String pack = (m_pkg == null || m_pkg.length() == 0) ? "" : "package " + m_pkg + ";\n\n";
        writer.writeJavaFile((pack.length() == 0 ? "" : m_pkg + ".") + simpleName,
                             new StringBuffer(pack + "public class " + simpleName + "\n{\n"
                                              + "  private java.sql.Connection m_conn;\n\n"
                                              + "  public " + simpleName
                                              + "(java.sql.Connection conn)\n  {\n"
                                              + "    m_conn = conn;\n  }\n\n" + java + "}\n"),
                             null, null, m_overwrite);
      }
    }
    if (decl.length() > 0)
      writer.writePlsql(decl, body);
    return decl.length() > 0;
  }
}

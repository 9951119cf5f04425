/*
 * Builds, for one implementation class, a proxy class of static Java wrappers, the PL/SQL
 * declarations and call specs that reach them, the SQL types they need and, when asked, pipelined
 * table functions, all collected in the shared JSPWriterContext. The constructor works in order: a
 * wrapper per public method and array mode through addSpec, then the instance-keeping header and
 * web-service helpers, then the conversion helpers that fromOS and toOS requested, and last the
 * SQL types in dependency order. The header is prepended at the end because which parts it needs
 * is known only after the wrappers.
 */
package oracle.jpub.genproxy;

import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlReflector;

/**
 * Generates the Java proxy, the SQL types and the PL/SQL package of a class. Each wrapper is a
 * public static method of the proxy that takes and returns the types the database hands to Java
 * (getOSType()), and a PL/SQL function or procedure whose call spec names it.
 */
public class PlsqlProxy
{
  private JSPWriterContext m_context;
  private GenProxy m_genProxy;
  private Options m_options;
  private String m_implName;
  private String m_proxyName;                 // the proxy class, with its package
  private Vector m_used = new Vector();       // the classes the wrappers take and return
  private boolean m_single;                   // the shared instance is used
  private boolean m_multiple;                 // instances are kept by handle

  public static void initStaticVariables()
  {
  }

  public PlsqlProxy(AbstractMessages mesg, String plsqlPackage, boolean overwrite,
                    SqlReflector reflector, Options options, JSPWriterContext context)
    throws ClassNotFoundException, SQLException
  {
    m_context = context;
    m_genProxy = context.getGenProxy();
    m_options = options;
    m_implName = context.getImplClass().getName();
    String pack = context.getPackage();
    String simpleName = context.getGeneratedName() + context.getSuffix();
    m_proxyName = (pack == null || pack.length() == 0) ? simpleName : pack + "." + simpleName;
    // In JAX-RPC or SOAP mode the shared instance is always written, since the endpoint is set on
    // it.
    boolean ws = m_genProxy.modeJaxrpc() || m_genProxy.modeSoap();
    m_single = ws;

    SMethod[] methods = context.getImplClass().getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      SMethod m = methods[i];
      String name = m.getName();
      boolean isStatic = Modifier.isStatic(m.getModifiers());
      // Skips non-public methods, instance methods unless instance mode is on, and in web-service
      // modes the client's endpoint and transport methods; generated code sets the endpoint
      // instead.
      if (!Modifier.isPublic(m.getModifiers()) || (!isStatic && !m_genProxy.modeInstance())
          || (ws && (name.equals("setEndpoint") || name.equals("getClientTransport")
                     || name.equals("_setSoapURL"))))
        continue;
      // A void method has no result class, which makes its wrapper a PROCEDURE.
      JSPClass result = m.getReturnType().equals("void") ? null
                          : JSPClass.addClass(m.getReturnType(), context);
      String[] types = m.getParameterTypes();
      JSPClass[] params = new JSPClass[types.length];
      boolean supported = (result == null || !result.unsupported());
      boolean hasArray = false;
      for (int j = 0; j < types.length; j++) {
        params[j] = JSPClass.addClass(types[j], context);
        supported &= !params[j].unsupported();
        hasArray |= params[j] instanceof JSPArray;
      }
      // One unsupported parameter or result keeps the whole method out.
      if (!supported) {
        mesg.printError("WARNING: Method " + m_implName + "." + name
                        + " is not published: it uses an unsupported type.");
        continue;
      }
      // one wrapper per array mode when the method takes arrays
      for (int mode = GenProxy.ARRAY_IN; mode <= GenProxy.ARRAY_INOUT; mode <<= 1) {
        // A method without arrays gets one wrapper, in the ARRAY_IN pass only; with arrays it gets
        // one per mode bit set in arrayMode(), named with that mode's postfix.
        if (hasArray ? (m_genProxy.arrayMode() & mode) == 0 : mode != GenProxy.ARRAY_IN)
          continue;
        String wrapper = name + (hasArray ? m_genProxy.arrayPostfix(mode) : "");
        if (isStatic)
          addWrapper(wrapper, m_implName, false, name, params, result, mode);
        // Single and multiple modes can both apply; their wrappers normally share a name and
        // differ in PL/SQL signature by the leading handle NUMBER.
        if (!isStatic && m_genProxy.modeSingle()) {
          m_single = true;
          addWrapper(wrapper, "_getInstance()", false, name, params, result, mode);
        }
        if (!isStatic && m_genProxy.modeMultiple()) {
          m_multiple = true;
          addWrapper(wrapper, "_getInstance(handle)", true, name, params, result, mode);
        }
      }
    }

    StringBuffer head = new StringBuffer();
    if (pack != null && pack.length() > 0)
      head.append("package " + pack + ";\n\n");
    head.append("public class " + simpleName + "\n{\n");
    // The shared instance is created on first use, and its endpoint is set then, once.
    if (m_single) {
      head.append("  private static " + m_implName + " _instance;\n\n"
                  + "  private static " + m_implName
                  + " _getInstance() throws java.lang.Exception\n  {\n"
                  + "    if (_instance == null)\n    {\n"
                  + "      _instance = new " + m_implName + "();\n");
      String endpoint = m_genProxy.getEndpoint();
      if (ws && endpoint != null && endpoint.length() > 0)
        head.append("      _instance." + (m_genProxy.modeSoap() ? "_setSoapURL" : "setEndpoint")
                    + "(\"" + endpoint + "\");\n");
      head.append("    }\n    return _instance;\n  }\n\n");
    }
    if (m_multiple) {
      // Handles come from a counter starting at 1 and are never reused; an unknown or released
      // handle makes _getInstance return null.
      head.append("  private static java.util.Hashtable<Integer, " + m_implName + "> _instances"
                  + " = new java.util.Hashtable<Integer, " + m_implName + ">();\n"
                  + "  private static int _handles = 0;\n\n"
                  + "  private static " + m_implName
                  + " _getInstance(java.math.BigDecimal handle)\n  {\n"
                  + "    return _instances.get(Integer.valueOf(handle.intValue()));\n  }\n\n");
      Vector none = new Vector();
      Vector handle = new Vector();
      handle.addElement("handle");
      // Wrappers were named first, so if the class has a parameterless newInstance it already
      // holds NEWINSTANCE() and this one becomes newInstance2.
      addSpec(uniqueName("newInstance", ""), none, none, none, "NUMBER", "java.math.BigDecimal",
              "    _instances.put(Integer.valueOf(++_handles), new " + m_implName + "());\n"
              + "    return java.math.BigDecimal.valueOf(_handles);\n");
      Vector number = new Vector();
      number.addElement("NUMBER");
      Vector bigDecimal = new Vector();
      bigDecimal.addElement("java.math.BigDecimal");
      // The ",NUMBER" signature is written the way addWrapper writes a handle parameter, so these
      // names are checked against the wrappers' names.
      addSpec(uniqueName("releaseInstance", ",NUMBER"), handle, number, bigDecimal, null, "void",
              "    _instances.remove(Integer.valueOf(handle.intValue()));\n");
    }
    if (m_genProxy.modeSoap())
      m_context.appendJavaCode("  public static void setEndpoint(java.lang.String endpoint)"
                               + " throws java.lang.Exception\n  {\n"
                               + "    _getInstance()._setSoapURL(endpoint);\n  }\n\n");
    // Sets JVM-wide system properties rather than anything held by an instance.
    if (ws)
      m_context.appendJavaCode("  public static void setHttpProxy(java.lang.String host,"
                               + " java.lang.Integer port)\n  {\n"
                               + "    System.setProperty(\"http.proxyHost\", host);\n"
                               + "    System.setProperty(\"http.proxyPort\", \"\" + port);\n  }\n\n");

    // conversion helpers; making one may ask for more, which the enumerations still reach
    for (Enumeration e = m_context.getOSParamInMappings(); e.hasMoreElements(); )
      fromOSHelper((JSPClass) e.nextElement());
    for (Enumeration e = m_context.getOSParamOutMappings(); e.hasMoreElements(); )
      toOSHelper((JSPClass) e.nextElement());
    // The class is closed before the header goes in front, giving header, wrappers, helpers, then
    // the closing brace.
    m_context.appendJavaCode("}\n");
    m_context.prependJavaCode(head);

    // SQL types, each after the types it depends on
    Vector all = new Vector();
    // Gathers every non-built-in class the wrappers use, including array elements and struct
    // attribute types.
    for (int i = 0; i < m_used.size(); i++)
      collect((JSPClass) m_used.elementAt(i), all);
    while (!all.isEmpty()) {
      int next = 0;
      // Scanning down, next ends at the lowest index whose class depends on no other remaining
      // class. If a cycle leaves none free, index 0 is taken, so the loop always ends. For [array
      // of S, S], S is written first, then the array.
      for (int i = all.size() - 1; i >= 0; i--) {
        boolean free = true;
        for (int j = 0; free && j < all.size(); j++)
          free = (i == j) || !((JSPClass) all.elementAt(i)).dependsOn((JSPClass) all.elementAt(j),
                                                                       new Hashtable());
        if (free)
          next = i;
      }
      JSPClass cls = (JSPClass) all.elementAt(next);
      all.removeElementAt(next);
      // Classes already declared, for instance an element written by its array's generate, are
      // skipped.
      if (!m_context.isDeclared(cls))
        cls.generate(m_context);
    }
  }

  private void collect(JSPClass cls, Vector all)
  {
    // A holder is replaced by the class it holds and is not listed itself.
    if (cls instanceof JSPHolder)
      collect(((JSPHolder) cls).m_held, all);
    else if (!cls.isBuiltin() && !all.contains(cls)) {
      // Added before recursing, so struct types that refer back to each other are visited once;
      // built-in classes never get here, since they need no SQL type.
      all.addElement(cls);
      if (cls instanceof JSPArray)
        collect(((JSPArray) cls).m_element, all);
      for (int i = 0; cls instanceof JSPStruct && i < ((JSPStruct) cls).getAttrTypes().length; i++)
        collect(((JSPStruct) cls).getAttrTypes()[i], all);
    }
  }

  /**
   * One wrapper of method, called on target (the class, or an instance). Arrays that the mode
   * passes OUT or IN OUT, and holders, pass as one-element arrays.
   */
  private void addWrapper(String base, String target, boolean handle, String method,
                          JSPClass[] params, JSPClass result, int mode)
  {
    Vector names = new Vector();
    Vector sqlTypes = new Vector();
    Vector osTypes = new Vector();
    StringBuffer sig = new StringBuffer();
    StringBuffer args = new StringBuffer();
    StringBuffer pre = new StringBuffer();
    StringBuffer post = new StringBuffer();
    // scalar stays true only if the result and every parameter are built-in and passed by value;
    // it decides whether a table function is made.
    boolean scalar = (result != null && result.isBuiltin());
    // The handle comes first in the PL/SQL, Java and signature lists.
    if (handle) {
      names.addElement("handle");
      sqlTypes.addElement("NUMBER");
      osTypes.addElement("java.math.BigDecimal");
      sig.append(",NUMBER");
    }
    for (int j = 0; j < params.length; j++) {
      JSPClass c = params[j];
      boolean holder = c instanceof JSPHolder;
      JSPClass v = holder ? ((JSPHolder) c).m_held : c;
      // An empty mode string after trimming means the parameter passes by value; otherwise the
      // text is put before the SQL type name.
      String inout = m_genProxy.arrayPLSQL(mode, c instanceof JSPArray, holder).trim();
      String p = "p" + j;
      String local = "j" + j;
      names.addElement(p);
      sqlTypes.addElement((inout.length() > 0 ? inout + " " : "") + c.getSqlTypeName());
      // The signature keeps type names only, not modes.
      sig.append("," + c.getSqlTypeName());
      scalar &= inout.length() == 0 && c.isBuiltin();
      if (!m_used.contains(c))
        m_used.addElement(c);
      if (j > 0)
        args.append(", ");
      // By-value parameters are converted inline in the call's argument list.
      if (inout.length() == 0) {
        osTypes.addElement(c.getOSType());
        args.append(fromOS(c, p));
        continue;
      }
      // pre converts p0[0] into local j0 before the call, and post writes j0, or j0.value for a
      // holder, back into p0[0] afterwards.
      osTypes.addElement(v.getOSType() + "[]");
      args.append(local);
      if (holder) {
        pre.append("    " + c.getJavaName() + " " + local + " = new " + c.getJavaName() + "();\n"
                   + "    " + local + ".value = " + fromOS(v, p + "[0]") + ";\n");
        post.append("    " + p + "[0] = " + toOS(v, local + ".value") + ";\n");
      }
      else {
        pre.append("    " + c.getJavaName() + " " + local + " = " + fromOS(c, p + "[0]") + ";\n");
        post.append("    " + p + "[0] = " + toOS(c, local) + ";\n");
      }
    }
    String name = uniqueName(base, sig.toString());
    String call = target + "." + method + "(" + args + ")";
    // The copies back run after the call and, for a function, before the return, so OUT values are
    // set when the caller reads them.
    if (result == null)
      pre.append("    " + call + ";\n").append(post);
    else {
      if (!m_used.contains(result))
        m_used.addElement(result);
      pre.append("    " + result.getJavaName() + " _r = " + call + ";\n").append(post)
         .append("    return " + toOS(result, "_r") + ";\n");
    }
    addSpec(name, names, sqlTypes, osTypes, result == null ? null : result.getSqlTypeName(),
            result == null ? "void" : result.getOSType(), pre.toString());
    // Needs at least one parameter, because the table function fetches the parameters from a
    // cursor.
    if (scalar && m_genProxy.genTabfun() && names.size() > 0)
      tabfun(name, names, sqlTypes, result.getSqlTypeName());
  }

  /** base, or base2, base3, ... when a wrapper of that PL/SQL signature exists */
  private String uniqueName(String base, String sqlTypes)
  {
    String name = base;
    // The check ignores case, as PL/SQL names do; for base f and ",NUMBER", when F(,NUMBER) is
    // taken it tries f2, then f3.
    for (int n = 2; m_context.getMethodSig(name.toUpperCase() + "(" + sqlTypes + ")") != null; n++)
      name = base + n;
    // Recorded so that the next wrapper with this signature gets the next number.
    m_context.putMethodSig(name.toUpperCase() + "(" + sqlTypes + ")", name);
    return name;
  }

  /** the PL/SQL declaration, the call spec and the Java method of a wrapper */
  private void addSpec(String name, Vector names, Vector sqlTypes, Vector osTypes,
                       String resultSql, String resultOs, String body)
  {
    StringBuffer params = new StringBuffer();
    StringBuffer javaParams = new StringBuffer();
    StringBuffer os = new StringBuffer();
    // The three vectors run in parallel, one entry per parameter.
    for (int i = 0; i < names.size(); i++) {
      String sep = (i > 0) ? ", " : "";
      params.append(sep + names.elementAt(i) + " " + sqlTypes.elementAt(i));
      javaParams.append(sep + osTypes.elementAt(i) + " " + names.elementAt(i));
      os.append(sep + osTypes.elementAt(i));
    }
    String head = plsqlHead(name, params.toString(), resultSql);
    m_context.appendPlsqlDecl("   " + head + ";\n");
    // For f taking p0 NUMBER as java.math.BigDecimal and returning NUMBER, this gives FUNCTION
    // f(p0 NUMBER) RETURN NUMBER with call spec NAME 'pkg.Proxy.f(java.math.BigDecimal) return
    // java.math.BigDecimal'; procedures get no return part.
    m_context.appendPlsqlBody(callSpec(head, m_proxyName + "." + name + "(" + os + ")"
                                       + (resultSql == null ? "" : " return " + resultOs)));
    m_context.appendJavaCode("  public static " + resultOs + " " + name + "(" + javaParams
                             + ") throws java.lang.Exception\n  {\n" + body + "  }\n\n");
  }

  static String plsqlHead(String name, String params, String resultSql)
  {
    // With no parameters the parentheses are left out, giving for example PROCEDURE p or FUNCTION
    // f RETURN NUMBER.
    return (resultSql == null ? "PROCEDURE " : "FUNCTION ") + name
      + (params.length() == 0 ? "" : "(" + params + ")")
      + (resultSql == null ? "" : " RETURN " + resultSql);
  }

  static String callSpec(String head, String javaSignature)
  {
    // The Java signature goes between the single quotes as it is.
    return "   " + head + "\n   AS LANGUAGE JAVA\n   NAME '" + javaSignature + "';\n";
  }

  /** the object types GRAPH_fn and GRAPH_TAB_fn, and TO_TABLE_fn piping each row of a cursor
   *  with the function's result */
  private void tabfun(String fn, Vector names, Vector sqlTypes, String resultSql)
  {
    String graph = SqlName.determineSqlName(null, new String[] { "GRAPH_" + fn }, null,
                                            new boolean[] { false }, m_context.getReflector());
    String tab = SqlName.determineSqlName(null, new String[] { "GRAPH_TAB_" + fn }, null,
                                          new boolean[] { false }, m_context.getReflector());
    StringBuffer attrs = new StringBuffer();
    StringBuffer vars = new StringBuffer();
    StringBuffer list = new StringBuffer();
    // The scalar check keeps these types free of mode words, so they serve as both attribute and
    // variable declarations; printTypeWithLength gives bare VARCHAR2, CHAR and RAW a length.
    for (int i = 0; i < names.size(); i++) {
      String type = m_options.printTypeWithLength((String) sqlTypes.elementAt(i));
      attrs.append(names.elementAt(i) + " " + type + ", ");
      vars.append("      " + names.elementAt(i) + " " + type + ";\n");
      list.append((i > 0 ? ", " : "") + names.elementAt(i));
    }
    // Each row type has one attribute per parameter, plus RES for the result.
    m_context.appendTabGraphDecl("CREATE OR REPLACE TYPE " + graph + " AS OBJECT (" + attrs + "RES "
                                 + m_options.printTypeWithLength(resultSql) + ");\n/\nshow errors\n"
                                 + "CREATE OR REPLACE TYPE " + tab + " AS TABLE OF " + graph
                                 + ";\n/\nshow errors\n");
    m_context.appendTabGraphDrop("DROP TYPE " + graph + " FORCE;\nDROP TYPE " + tab + " FORCE;\n");
    String head = "FUNCTION TO_TABLE_" + fn + "(cur SYS_REFCURSOR) RETURN " + tab + " PIPELINED";
    m_context.appendTabfunDecl("   " + head + ";\n");
    // The cursor's columns are fetched into the parameters in order, so it must return one column
    // per parameter, in that order and of matching types. Each row is piped with the function's
    // result, and the cursor is closed at the end.
    m_context.appendTabfunBody("   " + head + " IS\n" + vars + "   BEGIN\n      LOOP\n"
                               + "         FETCH cur INTO " + list + ";\n"
                               + "         EXIT WHEN cur%NOTFOUND;\n"
                               + "         PIPE ROW(" + graph + "(" + list + ", " + fn + "(" + list
                               + ")));\n      END LOOP;\n      CLOSE cur;\n      RETURN;\n   END;\n");
  }

  /** true for the classes converted by helper methods (structs, arrays, serializables) */
  private boolean hasHelper(JSPClass cls)
  {
    if (!(cls instanceof JSPStruct || cls instanceof JSPArray || cls instanceof JSPSerializable))
      return false;
    // The helper name is set once and cached on the class: a.b.C[] gives a_b_C_A, and int[][]
    // gives int_A_A.
    if (cls.getMapOSParamHelper() == null)
      cls.setMapOSParamHelper(cls.getJavaName().replace('.', '_').replace("[]", "_A"));
    return true;
  }

  /** the Java value of the OS value v */
  private String fromOS(JSPClass cls, String v)
  {
    // Other classes convert inline with their own getter expression.
    if (!hasHelper(cls))
      return cls.getter(v);
    // Records the class so the constructor later writes its _fromOS_ helper.
    m_context.addOSParamInMapping(cls, cls.getMapOSParamHelper());
    return "_fromOS_" + cls.getMapOSParamHelper() + "(" + v + ")";
  }

  /** the OS value of the Java value v */
  private String toOS(JSPClass cls, String v)
  {
    if (!hasHelper(cls))
      return cls.toOS(v);
    // Likewise recorded so a _toOS_ helper is written.
    m_context.addOSParamOutMapping(cls, cls.getMapOSParamHelper());
    return "_toOS_" + cls.getMapOSParamHelper() + "(" + v + ")";
  }

  private void fromOSHelper(JSPClass cls)
  {
    String type = cls.getJavaName();
    // A null database value maps to null.
    StringBuffer b = new StringBuffer("  private static " + type + " _fromOS_"
                                      + cls.getMapOSParamHelper() + "(" + cls.getOSType()
                                      + " s) throws java.lang.Exception\n  {\n"
                                      + "    if (s == null) return null;\n");
    if (cls instanceof JSPStruct) {
      JSPStruct st = (JSPStruct) cls;
      JSPClass[] attrs = st.getAttrTypes();
      b.append("    Object[] a = s.getAttributes();\n    " + type + " o = " + st.constructor(type)
               + ";\n");
      // Attributes are read by position; reference attributes are skipped and keep whatever the
      // constructor gave them.
      for (int i = 0; i < attrs.length; i++)
        if (!st.isRefAttr(i))
          b.append("    " + st.setter(type, "o", i, fromOS(attrs[i], "((" + attrs[i].getOSType()
                                                            + ") a[" + i + "])")) + ";\n");
      b.append("    return o;\n");
    }
    else if (cls instanceof JSPArray) {
      JSPClass elem = ((JSPArray) cls).m_element;
      String e = elem.getJavaName();
      int dims = e.indexOf("[]");
      // The length goes in the first bracket pair: an int[] element gives new int[a.length][].
      b.append("    Object[] a = (Object[]) s.getArray();\n    " + type + " o = new "
               + (dims < 0 ? e + "[a.length]" : e.substring(0, dims) + "[a.length]" + e.substring(dims))
               + ";\n    for (int i = 0; i < a.length; i++)\n      o[i] = "
               + fromOS(elem, "((" + elem.getOSType() + ") a[i])") + ";\n    return o;\n");
    }
    else
      b.append("    return (" + type + ") new java.io.ObjectInputStream("
               + "new java.io.ByteArrayInputStream(s)).readObject();\n");
    m_context.appendJavaCode(b.append("  }\n\n"));
  }

  private void toOSHelper(JSPClass cls)
  {
    StringBuffer b = new StringBuffer("  private static " + cls.getOSType() + " _toOS_"
                                      + cls.getMapOSParamHelper() + "(" + cls.getJavaName()
                                      + " o) throws java.lang.Exception\n  {\n"
                                      + "    if (o == null) return null;\n");
    // The helpers run in the database, so they use its default server-side connection to build
    // descriptors.
    String conn = "    java.sql.Connection conn = "
      + "java.sql.DriverManager.getConnection(\"jdbc:default:connection:\");\n";
    if (cls instanceof JSPStruct) {
      JSPStruct st = (JSPStruct) cls;
      JSPClass[] attrs = st.getAttrTypes();
      // The slots of reference attributes stay null.
      b.append(conn + "    Object[] a = new Object[" + attrs.length + "];\n");
      for (int i = 0; i < attrs.length; i++)
        if (!st.isRefAttr(i))
          b.append("    a[" + i + "] = " + toOS(attrs[i], st.getter("o", i)) + ";\n");
      // The descriptor is looked up by the class's SQL type name.
      b.append("    return new oracle.sql.STRUCT(oracle.sql.StructDescriptor.createDescriptor(\""
               + cls.getSqlTypeName() + "\", conn), conn, a);\n");
    }
    else if (cls instanceof JSPArray) {
      b.append(conn + "    Object[] a = new Object[o.length];\n"
               + "    for (int i = 0; i < o.length; i++)\n      a[i] = "
               + toOS(((JSPArray) cls).m_element, "o[i]") + ";\n"
               + "    return new oracle.sql.ARRAY(oracle.sql.ArrayDescriptor.createDescriptor(\""
               + cls.getSqlTypeName() + "\", conn), conn, a);\n");
    }
    else
      b.append("    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();\n"
               + "    java.io.ObjectOutputStream s = new java.io.ObjectOutputStream(b);\n"
               + "    s.writeObject(o);\n    s.close();\n    return b.toByteArray();\n");
    m_context.appendJavaCode(b.append("  }\n\n"));
  }

  public StringBuffer getJavaCode()
  {
    return m_context.getJavaCode();
  }

  public void getSqlCode(StringBuffer decl, StringBuffer drop)
  {
    m_context.getSqlCode(decl, drop);
  }

  public void getPlsqlCode(StringBuffer decl, StringBuffer body)
  {
    m_context.getPlsqlCode(decl, body);
    // Table-function declarations and bodies follow the wrappers in the same package code.
    decl.append(m_context.getTabfunDecl());
    body.append(m_context.getTabfunBody());
  }
}

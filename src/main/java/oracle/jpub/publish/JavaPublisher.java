/*
 * Collects publishing items from addSql, addSqlStatements and the addAll methods, then publish
 * turns each into generated Java source: object types into SQLData classes with an optional user
 * subclass, collection types into MutableArray wrappers, and packages and statement lists into
 * classes holding a JDBC connection whose methods come from JdbcMethodWriter. Every writer reports
 * the user types it touches in a used vector, which publish adds to its queue when the reflector's
 * transitive flag is set. All files go through writeFile, which chooses the path and whether an
 * existing file is kept.
 */
package oracle.jpub.publish;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jpub.Options;
import oracle.jpub.j2j.ParamMethodRewriter;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.Accessor;
import oracle.jpub.sqlrefl.Field;
import oracle.jpub.sqlrefl.JavaName;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

/**
 * Publishes SQL types, packages and statements as Java classes. The items to publish are user
 * types (SqlType), packages (their SqlName) and statement classes (Object[] of the class name,
 * the method names and the SQL texts).
 */
public class JavaPublisher extends Publisher
{
  /**
   * Every generated SQL method declares this exception list.
   */
  private static final String[] THROWS = { "java.sql.SQLException" };
  // a host variable :{name TYPE} of a SQL statement
  private static final Pattern HOST_VARIABLE = Pattern.compile(":\\{\\s*(\\w+)\\s+([^}]*?)\\s*\\}");

  /**
   * Static and replaced by each new publisher, so getGenerateSubclass reflects the one made last
   * until initStaticVariables clears it.
   */
  private static Options m_lastOptions = null;

  private Options m_options;
  private SqlReflector m_reflector;
  private Map m_map;
  /**
   * Items in the order added: SqlType for user types, SqlName for packages, Object[] for statement
   * classes.
   */
  private Vector m_items = new Vector();
  /**
   * Paths of existing files that writeFile left untouched.
   */
  private Vector m_unOverwritten = new Vector();

  public JavaPublisher(Options options, SqlReflector reflector, Messages msgs)
  {
    super(msgs);
    m_options = options;
    m_reflector = reflector;
    m_map = new Map(options, reflector);
    m_lastOptions = options;
  }

  public static void initStaticVariables()
  {
    m_lastOptions = null;
  }

  /** -gensubclass of the last publisher made: 0, 1, 2 or 4 */
  public static int getGenerateSubclass()
  {
    // With no publisher made yet this gives 1.
    return (m_lastOptions == null) ? 1 : m_lastOptions.getGenerateSubclass();
  }

  public void addSql(String sqlName, String generateName, String asName, boolean typeOnly)
  {
    SqlType type = m_reflector.findType(sqlName);
    SqlName name;
    // Object and collection types win over a package of the same name; a package is only
    // considered for SQL entries, not TYPE ones.
    if (type instanceof SqlObjectType || type instanceof SqlCollectionType)
      name = type.getSqlName();
    else if (!typeOnly && isPackage(sqlName))
      name = new SqlName(m_reflector.getUser(), sqlName, false, m_reflector);
    else {
      // An unknown name, or a package given as TYPE, is reported and setIntypeFatal is called on
      // the options; nothing is queued.
      m_msgs.printError("ERROR: " + (typeOnly && isPackage(sqlName)
                                       ? sqlName + " is a package, not a type."
                                       : "The type or package " + sqlName
                                         + " was not found in the database."));
      m_options.setIntypeFatal();
      return;
    }
    // With GENERATE X AS Y the generated class is X and Y is the user class; with AS Y alone, Y is
    // the generated class. GENERATE EmpBase AS my.Emp gives class EmpBase with no package and user
    // class Emp in package my.
    String decl = (generateName != null) ? generateName : asName;
    String use = (generateName != null) ? asName : null;
    if (decl != null)
      name.setLangName(javaPackage(use), (use == null) ? null : Util.getClassName(use),
                       javaPackage(decl), Util.getClassName(decl), null, null, null, null, false);
    Object item = (type == null) ? name : type;
    // A type counts as queued when the same object is already there, a package when an item prints
    // the same name.
    for (int i = 0; i < m_items.size(); i++)
      if (m_items.elementAt(i) == item ||
          (item instanceof SqlName && item.toString().equals(m_items.elementAt(i).toString())))
        return;
    m_items.addElement(item);
  }

  /** the package part of a Java name, null when none */
  private static String javaPackage(String name)
  {
    // A name without a dot yields null without calling Util.getPackage.
    return (name == null || name.indexOf('.') < 0) ? null : Util.getPackage(name);
  }

  private boolean isPackage(String name)
  {
    String[] packages = m_reflector.getPackageNames();
    // Compared ignoring case against every package name, fetched from the reflector on each call.
    for (int i = 0; i < packages.length; i++)
      if (packages[i].equalsIgnoreCase(name))
        return true;
    return false;
  }

  public void addSqlStatements(String className, Vector methodNames, Vector sqlTexts)
  {
    // Statement classes are not checked for duplicates.
    m_items.addElement(new Object[] { className, methodNames, sqlTexts });
  }

  public void addAllTypes()
  {
    String[] names = m_reflector.getTypeNames();
    for (int i = 0; i < names.length; i++)
      addSql(names[i], null, null, true);
  }

  public void addAllPackages()
  {
    String[] names = m_reflector.getPackageNames();
    for (int i = 0; i < names.length; i++)
      addSql(names[i], null, null, false);
  }

  /**
   * Writes every item, and with the reflector's transitive flag the user types that they use;
   * returns the paths of the files written.
   */
  public String[] publish(boolean printNames)
  {
    Vector files = new Vector();
    // A copy, so transitive additions leave m_items alone; the loop rereads the size, so types
    // appended during the loop are published too.
    Vector queue = new Vector(m_items);
    for (int i = 0; i < queue.size(); i++) {
      Object item = queue.elementAt(i);
      Vector used = new Vector();
      try {
        if (item instanceof SqlObjectType)
          writeObjectType((SqlObjectType) item, used, files);
        else if (item instanceof SqlCollectionType)
          writeCollectionType((SqlCollectionType) item, used, files);
        else if (item instanceof SqlName)
          writePackage((SqlName) item, used, files);
        else
          writeStatements((Object[]) item, used, files);
      }
      catch (Exception e) {
        // A failing item is reported and publishing goes on with the next; the types gathered
        // before the failure are still followed.
        handleException(e);
      }
      // Statement items print their class name; the others print through toString.
      if (printNames)
        System.out.println((item instanceof Object[]) ? ((Object[]) item)[0] : item);
      // The contains check queues each type once, which also ends the walk when types refer to
      // each other.
      for (int j = 0; m_reflector.getTransitive() && j < used.size(); j++)
        if ((used.elementAt(j) instanceof SqlObjectType ||
             used.elementAt(j) instanceof SqlCollectionType) &&
            !queue.contains(used.elementAt(j)))
          queue.addElement(used.elementAt(j));
    }
    // Paths in write order; kept existing files are not included.
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  public String[] getUnOverwrittenFiles()
  {
    String[] files = new String[m_unOverwritten.size()];
    m_unOverwritten.copyInto(files);
    return files;
  }

  public SqlReflector getReflector()
  {
    return m_reflector;
  }

  /**
   * Writes <dir>/<package path>/<Class>.java; an existing file is kept (and remembered) unless
   * overwrite.
   */
  private void writeFile(JavaName cls, String body, boolean overwrite, Vector files)
  {
    String pkg = cls.getPackage();
    String dir = Options.getDir();
    // With dir src, package a.b and class C the file is src/a/b/C.java, using the platform
    // separator; a null or empty dir makes the path relative to the working directory.
    File file = new File((dir == null || dir.length() == 0) ? null : dir,
                         ((pkg == null || pkg.length() == 0) ? ""
                          : pkg.replace('.', File.separatorChar) + File.separator)
                         + cls.getClassName() + ".java");
    // A kept file is neither written nor listed in files, only recorded in m_unOverwritten.
    if (!overwrite && file.exists()) {
      m_unOverwritten.addElement(file.getPath());
      return;
    }
    try {
      Util.writeFile(file, ((pkg == null || pkg.length() == 0) ? "" : "package " + pkg + ";\n\n")
                     + body, m_options.getEncoding());
      files.addElement(file.getPath());
    }
    catch (IOException e) {
      // Needs the global messages object to be a JPubMessages.
      m_msgs.printError(((JPubMessages) Messages.getMessages()).cantOpenForOutput(file.getPath()));
    }
  }

  /** the class of an object type, and its user subclass */
  private void writeObjectType(SqlObjectType type, Vector used, Vector files) throws Exception
  {
    SqlName name = type.getSqlName();
    Vector kept = new Vector();
    // Fields whose type has no Java name are dropped with a warning, but their type is still
    // reported as used.
    for (int i = 0; i < type.getFields().length; i++) {
      Field f = type.getFields()[i];
      if (m_map.writeTypeName(f.getType()) == null)
        m_msgs.printError("WARNING: " + name + "." + f.getName() + ": the type " + f.getType()
                          + " is not supported; the attribute is left out.");
      else
        kept.addElement(f);
      used.addElement(f.getType());
    }
    Field[] fields = new Field[kept.size()];
    kept.copyInto(fields);
    Accessor[] accs = new Accessor[fields.length];
    // The loop below reads accs[i] as the accessor of fields[i].
    new SqlAccessor(m_options).setAccessors(m_map, fields, accs, 1, name, m_options);

    String access = m_options.getJavaAccess();
    JavaName decl = name.getDeclClass();
    StringBuffer members = new StringBuffer(), read = new StringBuffer(),
      write = new StringBuffer(), sets = new StringBuffer(), accessors = new StringBuffer(),
      subAccessors = new StringBuffer(), helpers = new StringBuffer();
    String params = "", args = "";
    // A member named ename yields the field m_ename, the constructor parameter ename and the
    // assignment m_ename = ename, plus its readSQL and writeSQL lines.
    for (int i = 0; i < fields.length; i++) {
      String member = m_map.getMemberName(fields[i].getName(), name);
      String javaType = accs[i].getJavaTypeName();
      int tc = accs[i].getTypecode();
      String m = "m_" + member;
      members.append("  private " + javaType + " " + m + ";\n");
      params += (i > 0 ? ", " : "") + javaType + " " + member;
      args += (i > 0 ? ", " : "") + member;
      sets.append("    " + m + " = " + member + ";\n");
      // Typecode 22 on a collection attribute goes through the generated collection class: built
      // from readArray and written through toArray, with null staying null.
      if (tc == 22 && fields[i].getType() instanceof SqlCollectionType) {
        read.append("    " + m + " = new " + javaType + "(stream.readArray());\n");
        write.append("    stream.writeArray(" + m + " == null ? null : " + m + ".toArray());\n");
      }
      else if (tc == 22) {
        read.append("    " + m + " = (" + javaType + ") stream.readObject();\n");
        write.append("    stream.writeObject(" + m + ");\n");
      }
      else if (tc >= 23 && tc <= 26) {
        // Typecodes 23 to 26 read a primitive, box it with valueOf and reset it to null when
        // wasNull reports a SQL null; a null member is written as a null BigDecimal.
        String prim = JdbcMethodWriter.ACCESS[JdbcMethodWriter.PRIMITIVE[tc - 23]];
        read.append("    " + m + " = " + javaType + ".valueOf(stream.read" + prim + "());\n"
                    + "    if (stream.wasNull()) " + m + " = null;\n");
        write.append("    if (" + m + " == null) stream.writeBigDecimal(null);\n"
                     + "    else stream.write" + prim + "(" + m + ");\n");
      }
      else {
        // Any other typecode reads and writes through the stream method named by ACCESS[tc].
        read.append("    " + m + " = stream.read" + JdbcMethodWriter.ACCESS[tc] + "();\n");
        write.append("    stream.write" + JdbcMethodWriter.ACCESS[tc] + "(" + m + ");\n");
      }
      accessors.append(accs[i].getDeclaration(false));
      subAccessors.append(accs[i].getDeclaration2(false));
      helpers.append(accs[i].getUserSetterHelper());
    }
    // The generated class is always overwritten; the no-argument constructor is always present,
    // the all-fields one only when a field is kept.
    writeFile(decl, "public class " + decl.getClassName() + " implements java.sql.SQLData\n{\n"
              + "  public static final String _SQL_NAME = \"" + name.getFullName() + "\";\n\n"
              + members + "\n"
              + constructors(access, decl.getClassName(), "", "", "")
              + (fields.length == 0 ? "" : constructors(access, decl.getClassName(), params,
                                                         "", sets.toString()))
              + "  public String getSQLTypeName() throws java.sql.SQLException\n  {\n"
              + "    return _SQL_NAME;\n  }\n\n"
              + "  public void readSQL(java.sql.SQLInput stream, String type)"
              + " throws java.sql.SQLException\n  {\n" + read + "  }\n\n"
              + "  public void writeSQL(java.sql.SQLOutput stream) throws java.sql.SQLException\n"
              + "  {\n" + write + "  }\n\n" + accessors + "}\n", true, files);

    JavaName use = name.getUseClass();
    int sub = m_options.getGenerateSubclass();
    // No user subclass when the user class is the generated one, or with -gensubclass=false, which
    // gives 0.
    if (use == decl || sub == 0)
      return;
    // The subclass file is overwritten only with -gensubclass=force, which gives 2; otherwise an
    // existing one is kept. Its writeSQL override runs the setter helpers before the inherited
    // writeSQL and is left out when there are none.
    writeFile(use, "public class " + use.getClassName() + " extends " + decl.getFullName()
              + "\n{\n"
              + constructors(access, use.getClassName(), "", "", "    super();\n")
              + (fields.length == 0 ? "" : constructors(access, use.getClassName(), params, "",
                                                         "    super(" + args + ");\n"))
              + subAccessors
              + (helpers.length() == 0 ? ""
                 : "  public void writeSQL(java.sql.SQLOutput stream)"
                   + " throws java.sql.SQLException\n  {\n" + helpers
                   + "    super.writeSQL(stream);\n  }\n")
              + "}\n", sub == 2, files);
  }

  private static String constructors(String access, String cls, String params, String throwz,
                                     String body)
  {
    // access carries its trailing space and throwz its leading space, so ("public ", "C", "int a",
    // "", body) gives public C(int a) around body.
    return "  " + access + cls + "(" + params + ")" + throwz + "\n  {\n" + body + "  }\n\n";
  }

  /** the class of a collection type */
  private void writeCollectionType(SqlCollectionType type, Vector used, Vector files)
  {
    Type elt = type.getElementType();
    used.addElement(elt);
    int tc = m_map.getJavaTypecode(elt.getTypecode());
    String eltType = m_map.writeTypeName(elt);
    // An element type with no Java name falls back to java.lang.Object.
    if (eltType == null)
      eltType = "java.lang.Object";
    JavaName decl = type.getSqlName().getDeclClass();
    String access = m_options.getJavaAccess();
    String cls = decl.getClassName();
    // Generates three constructors: empty, from a Java array, and from a java.sql.Array, where
    // null leaves the array empty. MutableArray gets the Java typecode, the element class only for
    // typecode 22, the element's SQL name and its SQL typecode; reading that name casts the
    // element, so it must be a SqlType.
    writeFile(decl, "import java.sql.SQLException;\n"
              + "import oracle.jpub.runtime.MutableArray;\n\n"
              + "public class " + cls + "\n{\n"
              + "  public static final String _SQL_NAME = \"" + type.getSqlName().getFullName()
              + "\";\n\n"
              + "  MutableArray _array = new MutableArray(" + tc + ", "
              + (tc == 22 ? eltType + ".class" : "null") + ", \""
              + ((SqlType) elt).getSqlName().getFullName() + "\", " + elt.getTypecode() + ");\n\n"
              + constructors(access, cls, "", "", "")
              + constructors(access, cls, eltType + "[] a", "", "    _array.setArray(a);\n")
              + constructors(access, cls, "java.sql.Array a", " throws SQLException",
                             "    if (a != null)\n      _array.setArray(a.getArray());\n")
              + "  " + access + "int length()\n  {\n    return _array.length();\n  }\n\n"
              + "  " + access + "java.sql.Array toArray()\n  {\n    return _array;\n  }\n\n"
              + new ArrayAccessor(m_options).newAccessor(eltType, tc, null, null,
                                                          m_map.getMapping(), 0, "", m_options)
                  .getDeclaration(false)
              + "}\n", true, files);
  }

  /** a class with a connection, its constructor and the methods */
  private void writeConnectionClass(JavaName cls, String methods, Vector files)
  {
    String access = m_options.getJavaAccess();
    // The connection is given to the constructor and read back by _getConnection; being protected,
    // it is also reachable from subclasses.
    writeFile(cls, "public class " + cls.getClassName() + "\n{\n"
              + "  protected java.sql.Connection _conn;\n\n"
              + constructors(access, cls.getClassName(), "java.sql.Connection conn", "",
                             "    _conn = conn;\n")
              + "  " + access + "java.sql.Connection _getConnection()\n  {\n"
              + "    return _conn;\n  }\n\n" + methods + "}\n", true, files);
  }

  /**
   * The methods as text: overloads that map to one Java signature get 1, 2, ... appended; each
   * method is rewritten by a ParamMethodRewriter (null leaves it out).
   */
  private String writeMethods(Vector methods)
  {
    Hashtable count = new Hashtable();
    String[] sigs = new String[methods.size()];
    for (int i = 0; i < sigs.length; i++) {
      SqlJavaMethod m = (SqlJavaMethod) methods.elementAt(i);
      // The key uses Java parameter types, so SQL overloads that map to the same Java types
      // collide.
      sigs[i] = m.getName() + "(" + String.join(",", m.getParamTypes()) + ")";
      count.put(sigs[i], Integer.valueOf(count.containsKey(sigs[i])
                                         ? ((Integer) count.get(sigs[i])).intValue() + 1 : 1));
    }
    Hashtable seen = new Hashtable();
    ParamMethodRewriter rewriter = new ParamMethodRewriter(m_options, (Messages) m_msgs);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < sigs.length; i++) {
      SqlJavaMethod m = (SqlJavaMethod) methods.elementAt(i);
      // Two methods get(int) become get1 and get2, numbered in list order, while a signature met
      // once keeps its name.
      if (((Integer) count.get(sigs[i])).intValue() > 1) {
        int n = seen.containsKey(sigs[i]) ? ((Integer) seen.get(sigs[i])).intValue() + 1 : 1;
        seen.put(sigs[i], Integer.valueOf(n));
        // The rename happens before the rewriter sees the method.
        m.setName(m.getName() + n);
      }
      m = rewriter.rewrite(m, false);
      if (m != null)
        text.append(JdbcMethodWriter.write(m, m_map, m_options.getJavaAccess(),
                                           m_reflector.getDMLBatch()));
    }
    return text.toString();
  }

  /** the class of a package: one method per procedure or function the filters accept */
  private void writePackage(SqlName name, Vector used, Vector files)
  {
    // Methods are looked up by the package's simple name, which also prefixes the SQL name, as in
    // PKG.PROC.
    Method[] methods = m_reflector.getMethods(name.getSimpleName());
    Vector javaMethods = new Vector();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      // Methods rejected by the filters are skipped before their types are counted as used.
      if (!Publisher.acceptMethod(m))
        continue;
      String sqlName = name.getSimpleName() + "." + m.getName();
      SqlType[] types = m.getParamTypes();
      String[] javaTypes = new String[types.length];
      String[] names = new String[types.length];
      for (int j = 0; j < types.length; j++) {
        javaTypes[j] = m_map.writeTypeName(types[j]);
        // Unnamed parameters become p0, p1 and so on by position.
        names[j] = (m.getParamNames()[j] == null) ? "p" + j
          : m_map.getMemberName(m.getParamNames()[j], name);
        used.addElement(types[j]);
      }
      // A procedure returns the text void, which is never null, so only functions can fail the
      // return check below.
      String returnType = (m.getReturnType() == null) ? "void"
        : m_map.writeTypeName(m.getReturnType());
      if (m.getReturnType() != null)
        used.addElement(m.getReturnType());
      // Types are recorded as used even when the method is then left out.
      if (supported(sqlName, javaTypes, types) &&
          supported(sqlName, new String[] { returnType }, new SqlType[] { m.getReturnType() }))
        javaMethods.addElement(new SqlJavaMethod(m_map.getMemberName(m.getName(), name),
                                                 returnType, javaTypes, names, m.getParamModes(),
                                                 THROWS, false, sqlName, types,
                                                 m.getReturnType(), null));
    }
    // The class is written even when no method survives.
    writeConnectionClass(name.getDeclClass(), writeMethods(javaMethods), files);
  }

  /** false, with a warning, when a type has no Java type */
  private boolean supported(String method, String[] javaTypes, SqlType[] types)
  {
    for (int i = 0; i < javaTypes.length; i++)
      if (javaTypes[i] == null) {
        m_msgs.printError("WARNING: " + method + ": the type " + types[i]
                          + " is not supported; the method is left out.");
        return false;
      }
    return true;
  }

  /** the class of SQL statements; host variables :{name TYPE} become parameters */
  private void writeStatements(Object[] item, Vector used, Vector files)
  {
    Vector names = (Vector) item[1], texts = (Vector) item[2];
    Vector javaMethods = new Vector();
    for (int i = 0; i < names.size(); i++) {
      String sql = (String) texts.elementAt(i);
      Vector params = new Vector(), types = new Vector();
      StringBuffer text = new StringBuffer();
      Matcher hv = HOST_VARIABLE.matcher(sql);
      // For select * from emp where id = :{ id NUMBER(10) } the parameter is id, NUMBER is looked
      // up and the SQL becomes select * from emp where id = ?; a type not found becomes
      // UNKNOWN_TYPE.
      while (hv.find()) {
        params.addElement(hv.group(1));
        // Everything from the first parenthesis on is dropped, so VARCHAR2(20) is looked up as
        // VARCHAR2.
        SqlType type = m_reflector.findType(hv.group(2).replaceAll("\\(.*", "").trim());
        types.addElement(type == null ? SqlReflector.UNKNOWN_TYPE : type);
        hv.appendReplacement(text, "?");
      }
      hv.appendTail(text);
      boolean select = JdbcMethodWriter.isSelect(sql);
      // Non-select statements with -dmlbatch and at least one parameter take arrays and return
      // int[]; selects return a ResultSet, other statements int.
      boolean batch = !select && m_reflector.getDMLBatch() && params.size() > 0;
      String[] paramNames = new String[params.size()];
      int[] modes = new int[params.size()];
      java.util.Arrays.fill(modes, 1);
      String[] javaTypes = new String[params.size()];
      SqlType[] sqlTypes = new SqlType[params.size()];
      params.copyInto(paramNames);
      types.copyInto(sqlTypes);
      used.addAll(types);
      for (int j = 0; j < javaTypes.length; j++) {
        javaTypes[j] = m_map.writeTypeName(sqlTypes[j]);
        if (batch && javaTypes[j] != null)
          javaTypes[j] += "[]";
      }
      // The method name serves as both the Java and the SQL method name; the SQL text is the
      // statement with ? in place of each host variable.
      if (supported((String) names.elementAt(i), javaTypes, sqlTypes))
        javaMethods.addElement(new SqlJavaMethod((String) names.elementAt(i),
                                                 select ? "java.sql.ResultSet"
                                                 : batch ? "int[]" : "int",
                                                 javaTypes, paramNames, modes,
                                                 THROWS, false, (String) names.elementAt(i),
                                                 sqlTypes, null, text.toString()));
    }
    String cls = (String) item[0];
    // A class name without a dot gets no package.
    writeConnectionClass(new JavaName(javaPackage(cls), Util.getClassName(cls)),
                         writeMethods(javaMethods), files);
  }
}

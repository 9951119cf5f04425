/*
 * Builds the Java source text of one generated method, which either calls a SQL procedure or
 * function through a CallableStatement or runs the method's SQL text through a PreparedStatement.
 * write puts together the signature, the body pieces the SqlJavaMethod supplies, the statement
 * creation, the binding, the execution, the reading back of values and the return. set and get
 * each produce one line that binds or reads a single parameter. They turn the SQL typecode into a
 * Java typecode through the Map and take the accessor name from ACCESS, falling back to setObject
 * or getObject.
 */
package oracle.jpub.publish;

import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlType;

/** Writes the JDBC text of one method of a package or statements class. */
public class JdbcMethodWriter
{
  // Java typecode -> the type part of the get/set (read/write) method of a statement or stream
  static final String[] ACCESS = {
    null, null, "Double", "Float", "Int", "Short", null, null, null, null, null, null, null, null,
    null, "BigDecimal", "String", "Bytes", "Timestamp", null, null, null, null, null, null, null,
    null, "Blob", "Clob"
  };
  // the primitive typecode of the wrapper typecodes 23 to 26
  static final int[] PRIMITIVE = { 4, 2, 3, 5 };

  public static void initStaticVariables()
  {
  }

  /**
   * Only the leading word decides, after outer blanks are trimmed and case is ignored.
   */
  static boolean isSelect(String sql)
  {
    return sql.trim().toUpperCase().startsWith("SELECT");
  }

  /**
   * The text of m, a method of a class with _getConnection(): a call of the SQL procedure or
   * function, or a run of the SQL statement (with dmlBatch, a DML statement with parameters runs
   * as a batch over the parameter arrays).
   */
  public static String write(SqlJavaMethod m, Map map, String access, boolean dmlBatch)
  {
    String[] types = m.getParamTypes();
    String[] names = m.getParamNames();
    String[] call = m.getBodyCallParamNames();
    int[] modes = m.getParamModes();
    SqlType[] sqlTypes = m.getParamSqlTypes();
    String sql = m.getSqlText();
    // A null SQL text means a stored procedure or function call; any other text runs as given.
    boolean select = sql != null && isSelect(sql);
    // Batching needs a non-select statement, the dmlBatch flag and at least one parameter, because
    // the generated loop runs over the length of the first parameter array.
    boolean batch = sql != null && !select && dmlBatch && types.length > 0;

    StringBuffer t = new StringBuffer("  " + access + m.getReturnTypeName() + " " + m.getName()
                                      + "(");
    for (int i = 0; i < types.length; i++)
      t.append((i > 0 ? ", " : "") + types[i] + " " + names[i]);
    t.append(") throws java.sql.SQLException\n  {"
             + (m.getBodyDeclReturn().length() == 0 ? "\n" : m.getBodyDeclReturn())
             + m.getBodyBeforeCall());

    // first is the JDBC position of the first Java parameter; a function's result takes position
    // 1, so first moves to 2.
    int first = 1;
    if (sql == null) {
      boolean function = m.getReturnSqlType() != null;
      StringBuffer marks = new StringBuffer();
      for (int i = 0; i < types.length; i++)
        marks.append(i > 0 ? ", ?" : "?");
      // For a function with two parameters this gives "{? = call NAME(?, ?)}", with one mark per
      // Java parameter.
      t.append("    java.sql.CallableStatement __sJT_st = _getConnection().prepareCall(\"{"
               + (function ? "? = " : "") + "call " + m.getSqlMethodName() + "(" + marks + ")}\");\n");
      if (function) {
        t.append("    __sJT_st.registerOutParameter(1, " + m.getReturnSqlType().getTypecode()
                 + ");\n");
        first = 2;
      }
    }
    else
      t.append("    java.sql.PreparedStatement __sJT_st = _getConnection().prepareStatement(\""
               + sql.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\");\n");
    // A select leaves its statement open for the returned ResultSet, so only the other kinds get a
    // try/finally that closes it.
    if (!select)
      t.append("    try\n    {\n");
    String indent = select ? "    " : batch ? "        " : "      ";
    if (batch)
      t.append("      for (int __i = 0; __i < " + call[0] + ".length; __i++)\n      {\n");
    for (int i = 0; i < types.length; i++) {
      String pos = String.valueOf(first + i);
      // Mode 1 is only set, mode 2 is only registered, and every other mode is both set and
      // registered.
      if (modes[i] != 1)
        t.append(indent + "__sJT_st.registerOutParameter(" + pos + ", "
                 + sqlTypes[i].getTypecode() + ");\n");
      // A batch binds element __i of each parameter array; any other non-1 mode goes through
      // element 0 of a holder array, which get later writes back into.
      if (modes[i] != 2)
        t.append(indent + set(pos, sqlTypes[i], map,
                              call[i] + (batch ? "[__i]" : modes[i] == 1 ? "" : "[0]")));
    }
    if (batch)
      t.append("        __sJT_st.addBatch();\n      }\n      " + m.getCallResultName()
               + " = __sJT_st.executeBatch();\n");
    else if (select)
      t.append("    __sJT_st.closeOnCompletion();\n    " + m.getCallResultName()
               + " = __sJT_st.executeQuery();\n");
    else if (sql != null)
      t.append("      " + m.getCallResultName() + " = __sJT_st.executeUpdate();\n");
    else {
      // After execute, the function result is read from position 1 and each registered parameter
      // from its own position, so a function's second parameter comes from position 3.
      t.append("      __sJT_st.execute();\n");
      if (first == 2)
        t.append("      " + get("1", m.getReturnSqlType(), map, m.getCallResultName()));
      for (int i = 0; i < types.length; i++)
        if (modes[i] != 1)
          t.append("      " + get(String.valueOf(first + i), sqlTypes[i], map, call[i] + "[0]"));
    }
    if (!select)
      t.append("    }\n    finally\n    {\n      __sJT_st.close();\n    }\n");
    t.append(m.getBodyAfterCall() + m.getBodyBeforeReturn());
    if (!m.getReturnTypeName().equals("void"))
      t.append("    return " + m.getReturnName() + ";\n");
    return t.append("  }\n\n").toString();
  }

  /** the statement setting parameter pos of a SQL type to value */
  private static String set(String pos, SqlType type, Map map, String value)
  {
    int tc = map.getJavaTypecode(type.getTypecode());
    if (tc == 22 && type instanceof SqlCollectionType)
      return "__sJT_st.setArray(" + pos + ", " + value + " == null ? null : " + value
        + ".toArray());\n";
    // Typecodes with no accessor name, including the wrapper typecodes 23 to 26, bind through
    // setObject with the SQL typecode.
    if (ACCESS[tc] == null)
      return "__sJT_st.setObject(" + pos + ", " + value + ", " + type.getTypecode() + ");\n";
    return "__sJT_st.set" + ACCESS[tc] + "(" + pos + ", " + value + ");\n";
  }

  /** the statement reading parameter pos of a SQL type into target */
  private static String get(String pos, SqlType type, Map map, String target)
  {
    int tc = map.getJavaTypecode(type.getTypecode());
    String javaType = map.writeTypeName(type);
    // For typecode 22, a collection is rebuilt by passing the java.sql.Array to its class's
    // constructor; other types are cast from getObject.
    if (tc == 22)
      return target + " = " + ((type instanceof SqlCollectionType)
                                 ? "new " + javaType + "(__sJT_st.getArray(" + pos + "));\n"
                                 : "(" + javaType + ") __sJT_st.getObject(" + pos + ");\n");
    // Wrapper typecodes read the primitive and then set the target to null if the value was NULL;
    // for example, tc 23 gives PRIMITIVE[0] = 4 and ACCESS[4] = "Int", so getInt is used.
    if (tc >= 23 && tc <= 26)
      return target + " = " + javaType + ".valueOf(__sJT_st.get" + ACCESS[PRIMITIVE[tc - 23]]
        + "(" + pos + ")); if (__sJT_st.wasNull()) " + target + " = null;\n";
    return target + " = __sJT_st.get" + ACCESS[tc] + "(" + pos + ");\n";
  }
}

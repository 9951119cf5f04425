/*
 * Tests the rules publishing rests on, without a database. It covers Map's conversion of SQL names
 * to Java member names and of JDBC typecodes under each mapping option, the INTYPE grammar as
 * IntypeParser turns it into calls on a recording Publisher, and the mode and type filters that
 * decide which methods are published. Each Map is built from JavaOptions holding only a -mapping
 * option. The parse helper overrides the two add methods to record their arguments as text lines
 * and leaves the rest as empty stubs.
 */
package oracle.jpub.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Types;
import java.util.Vector;

import oracle.jpub.CollectingMessages;
import oracle.jpub.JpubErrorLog;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;

import org.junit.Test;

import sqlj.util.io.UCode_CharStream;

/** The rules publishing rests on: name mapping, the typecode table, the INTYPE grammar. */
public class RulesTest
{
  private static Map map(String mapping)
  {
    // Each call builds fresh options, so one test can compare several mappings.
    return new Map(new JavaOptions(new String[] { "-mapping=" + mapping }, new CollectingMessages()),
                   null);
  }

  @Test
  public void namesAndTypecodes()
  {
    Map map = map("objectjdbc");
    // Underscored upper-case names become camel case, and the suffix form also capitalizes the
    // first letter.
    assertEquals("firstName", map.getMemberName("FIRST_NAME", null));
    assertEquals("FirstName", map.getMemberNameAsSuffix("FIRST_NAME"));
    // A name that is a Java keyword gets a trailing underscore.
    assertEquals("class_", map.getMemberName("CLASS", null));
    // The same SQL type gives different Java typecodes under different mapping options; the
    // expected numbers are compared as they stand, and OTHER gives 0.
    assertEquals(23, map.getJavaTypecode(Types.INTEGER));
    assertEquals(4, map("jdbc").getJavaTypecode(Types.INTEGER));
    assertEquals(15, map("bigdecimal").getJavaTypecode(Types.DOUBLE));
    assertEquals(2, map("jdbc").getJavaTypecode(Types.DOUBLE));
    assertEquals(18, map.getJavaTypecode(-102));
    assertEquals(0, map.getJavaTypecode(Types.OTHER));
    // The reflector, built with all-null arguments, is used here only to look up a built-in type
    // by name.
    assertEquals("java.lang.Short", map.writeTypeName(new SqlReflector(null, null, null).findType("SMALLINT")));
    assertEquals("java.sql.Timestamp", map.writeTypeName(SqlReflector.DATE_TYPE));
  }

  private static String parse(String text) throws ParseException
  {
    final StringBuffer calls = new StringBuffer();
    Publisher p = new Publisher(new JPubMessages()) {
      // Each override records its arguments as one line, so the parse result can be compared as
      // plain text.
      public void addSql(String sqlName, String generateName, String asName, boolean typeOnly)
      {
        calls.append(sqlName + " " + generateName + " " + asName + " " + typeOnly + "\n");
      }
      public void addSqlStatements(String className, Vector methodNames, Vector sqlTexts)
      {
        calls.append(className + " " + methodNames + " " + sqlTexts + "\n");
      }
      public void addAllTypes() {}
      public void addAllPackages() {}
      public String[] publish(boolean printNames) { return null; }
      public String[] getUnOverwrittenFiles() { return null; }
      public SqlReflector getReflector() { return null; }
    };
    // The parser reads the whole text and reports each entry through the given Publisher.
    new IntypeParser(new UCode_CharStream(new StringReader(text), new JpubErrorLog(null)))
      .CompilationUnit(p);
    return calls.toString();
  }

  @Test
  public void intypeGrammar() throws Exception
  {
    // A quoted name keeps its quotes, missing generate and as parts come back null, TYPE sets the
    // type-only flag, and a doubled quote inside a string becomes one quote.
    assertEquals("scott.\"Odd\" a.Base a.Sub false\nT null null true\n"
                 + "S [m, n] [select \"x\" from t, delete]\n",
                 parse("sql scott.\"Odd\" generate a.Base as a.Sub\nTYPE T -- comment\n"
                       + "sqlstatements_type S SQLSTATEMENTS_METHOD m AS \"select \"\"x\"\" from t\"\n"
                       + "  SQLSTATEMENTS_METHOD n AS \"delete\""));
    // Each bad input is paired with its exact message; lines and columns count from 1, so column
    // 10 in the last case is the opening quote.
    String[][] errors = {
      { "SQL", "line 1, column 1: expected an identifier, found end of input" },
      { "SQL A\nAS 1.", "line 2, column 5: expected an identifier, found end of input" },
      { "SQL A;", "line 1, column 6: unexpected character ';'" },
      { "SQLSTATEMENTS_TYPE S SQLSTATEMENTS_METHOD m \"x\"", "line 1, column 45: expected AS, found \"x\"" },
      { "SQLSTATEMENTS_TYPE S SQLSTATEMENTS_METHOD m AS x", "line 1, column 48: expected a string, found \"x\"" },
      { "SQL A AS \"B", "line 1, column 10: unterminated string" },
    };
    for (String[] e : errors) {
      try {
        parse(e[0]);
        // Reaching this line means bad input parsed without an error.
        fail(e[0]);
      }
      catch (ParseException ex) {
        assertEquals(e[0], e[1], ex.getMessage());
      }
    }
  }

  @Test
  public void methodFilters()
  {
    SqlType n = SqlReflector.NUMBER_TYPE, v = SqlReflector.VARCHAR2_TYPE;
    // A Method is built from a name, parameter names, parameter types, one mode code per
    // parameter, and a return type that is null for a procedure.
    Method inNumber = new Method("F", new String[] { "A" }, new SqlType[] { n }, new int[] { 1 }, v);
    Method outNumber = new Method("P", new String[] { "A", "B" }, new SqlType[] { v, n },
                                  new int[] { 1, 2 }, null);
    MethodFilter modes = new MethodModeFilter(new String[] { "out" }, new boolean[] { false }, null);
    assertTrue(modes.accept(inNumber));
    assertFalse(modes.accept(outNumber));
    modes = new MethodModeFilter(new String[] { "in" }, new boolean[] { true }, Boolean.FALSE);
    assertFalse(modes.accept(inNumber));
    // A procedure with no parameters passes a filter that rejects the function above.
    assertTrue(modes.accept(new Method("P", new String[0], new SqlType[0], new int[0], null)));

    MethodFilter types = new MethodTypeFilter(new String[] { "number" }, new boolean[] { false },
                                              new int[] { 2 }, null);
    assertTrue(types.accept(inNumber));
    assertFalse(types.accept(outNumber));
    types = new MethodTypeFilter(new String[] { "VARCHAR2", "NUMBER" }, new boolean[] { false, true },
                                 new int[] { Method.RETURN, Method.ALL }, Boolean.FALSE);
    assertFalse(types.accept(inNumber));
    assertFalse(types.accept(outNumber));
    // A procedure whose one NUMBER parameter has mode code 3 passes where the two earlier methods
    // do not.
    assertTrue(types.accept(new Method("P", new String[] { "A" }, new SqlType[] { n }, new int[] { 3 }, null)));
  }
}

package oracle.jpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.jpub.publish.JavaOptions;

/** The rules of the command line. */
public class OptionsTest
{
  private static JavaOptions parse(CollectingMessages m, String... argv)
  {
    JavaOptions.initStaticVariables();
    return new JavaOptions(argv, m);
  }

  @Test
  public void sqlNamesBecomeIntypeText()
  {
    CollectingMessages m = new CollectingMessages();
    JavaOptions o = parse(m, "-sql=A,B:Bj,C:Cb:Cu", "-types=T");
    assertEquals("SQL A\nSQL B AS Bj\nSQL C GENERATE Cb AS Cu\n", o.getSql());
    assertEquals("TYPE T\n", o.getTypes());
    assertFalse(o.isFatal());
  }

  @Test
  public void sqlStatementsKeepTheirOrderAndQuotes()
  {
    JavaOptions o = parse(new CollectingMessages(), "-sqlstatements.b=select \"x\" from t",
                          "-sqlstatements.class=Stmts", "-sqlstatements.a=delete from t");
    assertEquals("SQLSTATEMENTS_TYPE Stmts\n"
                 + "SQLSTATEMENTS_METHOD b AS \"select \"\"x\"\" from t\"\n"
                 + "SQLSTATEMENTS_METHOD a AS \"delete from t\"\n", o.getSqlStatements());
  }

  @Test
  public void valuesAndDefaults()
  {
    JavaOptions o = parse(new CollectingMessages(), "-U=scott/tiger", "-MAPPING=jdbc",
                          "-access=package", "-gensubclass=call-super", "-dir=out",
                          "-plsqlfile=w.sql,d.sql", "-httpproxy=proxy:8080", "-dbjava=a.B",
                          "-compile=false", "X.java", "-sqlj", "-d", "cls");
    assertEquals("scott", o.getUser());
    assertEquals("tiger", o.getPassword());
    assertEquals(Options.MAPPING_JDBC | 4 | 0x10, o.getMapping());
    assertEquals("", o.getJavaAccess());
    assertEquals(4, o.getGenerateSubclass());
    assertEquals("out", Options.getDir());
    assertEquals("d.sql", o.getPlsqlDropperFile());
    assertEquals("plsql_grant.sql", o.getPlsqlGrantFile());
    assertEquals("8080", o.getHttpProxyPort());
    assertEquals("a.B", o.getJavaClasses());
    assertTrue(o.noCompile());
    assertFalse(o.doCompile());
    assertEquals("[X.java, -d, cls]", o.sqljArgs().toString());
    assertEquals("VARCHAR2(4000)", o.printTypeWithLength("VARCHAR2"));
    assertEquals("NUMBER", o.printTypeWithLength("NUMBER"));

    o = parse(new CollectingMessages(), "-user=scott");
    assertEquals("", o.getPassword());
    assertEquals("jdbc:oracle:oci:@", o.getUrl());
    assertNull(Options.getDir());
    assertTrue(o.getTransitive());
    assertEquals(Options.MAPPING_OBJECTJDBC | 4 | 0x10, o.getMapping());
  }

  @Test
  public void plainArgumentIsAnError()
  {
    CollectingMessages m = new CollectingMessages();
    assertTrue(parse(m, "scott").isFatal());
    assertEquals("ERROR: Unknown option: scott\n", m.text.toString());
  }
}

/*
 * Checks how JavaOptions turns command-line arguments into text lines and split values that the
 * rest of the program reads.
 */
package oracle.jpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.jpub.publish.JavaOptions;

/** The rules of the command line. */
public class OptionsTest
{
  private static JavaOptions parse(CollectingMessages m, String... argv)
  {
    // The option state is static, so it is reset before each parse; otherwise values from an
    // earlier test would carry into the next.
    JavaOptions.initStaticVariables();
    return new JavaOptions(argv, m);
  }

  @Test
  public void sqlNamesBecomeIntypeText()
  {
    CollectingMessages m = new CollectingMessages();
    JavaOptions o = parse(m, "-sql=A,B:Bj,C:Cb:Cu", "-types=T");
    // A bare name gives SQL A, name:java gives an AS clause, and name:generate:java gives both
    // GENERATE and AS.
    assertEquals("SQL A\nSQL B AS Bj\nSQL C GENERATE Cb AS Cu\n", o.getSql());
    assertEquals("TYPE T\n", o.getTypes());
    assertFalse(o.isFatal());
  }

  @Test
  public void sqlStatementsKeepTheirOrderAndQuotes()
  {
    JavaOptions o = parse(new CollectingMessages(), "-sqlstatements.b=select \"x\" from t",
                          "-sqlstatements.class=Stmts", "-sqlstatements.a=delete from t");
    // Statements keep the order given, not the order of their method names, and inner double
    // quotes are doubled.
    assertEquals("SQLSTATEMENTS_TYPE Stmts\n"
                 + "SQLSTATEMENTS_METHOD b AS \"select \"\"x\"\" from t\"\n"
                 + "SQLSTATEMENTS_METHOD a AS \"delete from t\"\n", o.getSqlStatements());
  }

  @Test
  public void valuesAreSplitAndNamesIgnoreCase()
  {
    JavaOptions o = parse(new CollectingMessages(), "-U=scott/tiger", "-PlsqlFile=w.sql,d.sql",
                          "-httpproxy=proxy:8080");
    // -U takes user/password split at the slash, and option names match regardless of case, as
    // -PlsqlFile shows.
    assertEquals("scott", o.getUser());
    assertEquals("tiger", o.getPassword());
    assertEquals("w.sql", o.getPlsqlWrapperFile());
    assertEquals("d.sql", o.getPlsqlDropperFile());
    // With only two files named, the grant file keeps its default name.
    assertEquals("plsql_grant.sql", o.getPlsqlGrantFile());
    assertEquals("proxy", o.getHttpProxyHost());
    assertEquals("8080", o.getHttpProxyPort());
    // A user without a slash gets an empty password rather than null.
    assertEquals("", parse(new CollectingMessages(), "-user=scott").getPassword());
  }

  @Test
  public void plainArgumentIsAnError()
  {
    CollectingMessages m = new CollectingMessages();
    assertTrue(parse(m, "scott").isFatal());
    assertEquals("ERROR: Unknown option: scott\n", m.text.toString());
  }
}

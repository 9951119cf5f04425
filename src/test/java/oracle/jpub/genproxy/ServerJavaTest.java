/*
 * Drives the publisher through ProxyClassesTest.run with a user and an Oracle-style URL, and
 * checks four things. Server-side proxy generation must write the same SQL scripts and wrapper
 * source as a client-side run and then load the wrapper. -java must write a PL/SQL call-spec
 * package and a compiled client, and DbResolver must turn a line-based reflection text into class
 * descriptions. -sql jobs must succeed over that URL. One temporary folder serves all tests, a
 * class-level setup makes sure the login role exists in PostgreSQL, and each test puts demo
 * classes on the context class loader before it runs and sets the loader back afterwards.
 */
package oracle.jpub.genproxy;

import static oracle.jpub.genproxy.ProxyClassesTest.read;
import static oracle.jpub.genproxy.ProxyClassesTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;
import oracle.jpub.ScottDb;

/** Server-side Java (-proxyclasses@server, -java) and loading, through the jdbc:oracle: stand-in. */
public class ServerJavaTest
{
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static final String USER = "-user=scott/tiger";
  private static final String URL = "-url=jdbc:oracle:thin:@localhost:5432:test";
  /**
   * Loader returned by useDemoClasses before each test; it is set back as the context class loader
   * after the test.
   */
  private ClassLoader m_loader;

  @BeforeClass
  public static void scott() throws Exception
  {
    Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/test", "postgres", "");
    // The DO block checks pg_roles first, so running the suite again against the same database
    // does not fail on an existing role.
    c.createStatement().execute("DO $$BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'scott')"
                                + " THEN CREATE ROLE scott LOGIN PASSWORD 'tiger'; END IF; END$$");
    c.close();
  }

  @Before
  public void demoClassesOnTheClassPath() throws Exception
  {
    m_loader = ProxyClassesTest.useDemoClasses(tmp);
  }

  @After
  public void restoreClassPath()
  {
    Thread.currentThread().setContextClassLoader(m_loader);
  }

  @Test
  public void serverClassesGiveTheClientSideFilesAndAreLoaded() throws Exception
  {
    File client = tmp.newFolder();
    // A plain client-side run, with compilation skipped, gives the reference files that each
    // server-side run below must match exactly.
    String text = run(client, USER, URL, "-proxyclasses=demo.Calc", "-compile=notranslate");
    // Both scripts must be executed, d.sql directly before w.sql, with nothing reported between
    // them.
    assertTrue(text, text.contains("Executing " + client + "/d.sql\nExecuting " + client + "/w.sql\n"));
    // An exact class name and a package wildcard must both select demo.Calc and give identical
    // output.
    String[] lists = { "demo.Calc", "demo.*" };
    for (int i = 0; i < lists.length; i++) {
      File d = tmp.newFolder();
      // Each run gets a fresh folder, so the comparison cannot pass on files left by an earlier
      // run.
      text = run(d, USER, URL, "-proxyclasses@server=" + lists[i]);
      assertTrue(text, text.contains("Executing " + d + "/d.sql\nExecuting " + d + "/w.sql\n"
                                     + "Loading CalcJPub.java\n"));
      assertFalse(text, text.contains("Error"));
      assertEquals(read(client, "w.sql"), read(d, "w.sql"));
      assertEquals(read(client, "d.sql"), read(d, "d.sql"));
      assertEquals(read(client, "out/demo/CalcJPub.java"), read(d, "out/demo/CalcJPub.java"));
    }
    // An unknown class does not throw; its name comes back in the collected text instead.
    text = run(tmp.newFolder(), USER, URL, "-proxyclasses@server=demo.Nope");
    assertTrue(text, text.contains("Should publish static methods of class: demo.Nope"));
  }

  @Test
  public void javaWritesCallSpecsAndACompiledClient() throws Exception
  {
    File d = tmp.newFolder();
    run(d, USER, URL, "-java=demo.Calc", "-package=gen");
    assertTrue(new File(d, "out/gen/Calc.class").exists());
    // The wrapper function takes and returns NUMBER for the Java int parameters, names them p0 and
    // p1 by position, and its NAME clause points at the static Java method.
    assertEquals("CREATE OR REPLACE PACKAGE PLSQL_WRAPPER AS\n"
                 + "   FUNCTION add(p0 NUMBER, p1 NUMBER) RETURN NUMBER;\nEND PLSQL_WRAPPER;\n/\n"
                 + "show errors\nCREATE OR REPLACE PACKAGE BODY PLSQL_WRAPPER AS\n"
                 + "   FUNCTION add(p0 NUMBER, p1 NUMBER) RETURN NUMBER\n   AS LANGUAGE JAVA\n"
                 + "   NAME 'demo.Calc.add(int, int) return int';\nEND PLSQL_WRAPPER;\n/\nshow errors\n",
                 read(d, "w.sql"));
    // The client class reaches the wrapper through a callable statement whose first placeholder
    // receives the return value.
    assertTrue(read(d, "out/gen/Calc.java").contains("prepareCall(\"{? = call PLSQL_WRAPPER.add(?, ?)}\")"));
  }

  @Test
  public void reflectionTextParsing()
  {
    CollectingMessages m = new CollectingMessages();
    DbResolver r = new DbResolver(m);
    // Each record runs from a class line to end, and each method line carries a number, a return
    // type, a name and comma-separated parameter types. The trailing bogus line lies outside any
    // record.
    r.addResolution("class a.B 1\nsuper java.lang.Object\ninterface java.io.Serializable\n"
                    + "constructor 1 \nmethod 1 int getX \nmethod 1 void setX int\n"
                    + "method 1 boolean isOn \nmethod 1 void setOn boolean\nmethod 1 void setY int\n"
                    + "method 1 java.lang.String getValue \n"
                    + "method 9 a.B$C fromValue java.lang.String\nmethod 9 void m int[],a.B$C\nend\n"
                    + "class a.B$C 1\nmethod 1 java.lang.String getValue \n"
                    + "method 9 a.B$C fromValue java.lang.String\nend\nbogus\n");
    SClass b = r.getClass("a.B");
    // Only getX/setX and isOn/setOn form getter-setter pairs, so setY and the read-only getValue
    // are not properties.
    assertEquals("[on, x]", Arrays.toString(b.getBeanPropNames()));
    assertEquals("[boolean, int]", Arrays.toString(b.getBeanPropTypes()));
    assertTrue(b.isSerializable() && b.isAssignableTo("java.lang.Object"));
    assertNull(b.getEnumTypeName());
    // Index 7 is the eighth declared method, m, and the nested class written with $ comes back
    // with a dot.
    assertEquals("[int[], a.B.C]", Arrays.toString(b.getDeclaredMethods()[7].getParameterTypes()));
    assertEquals(1, b.getDeclaredConstructors().length);
    // The nested class is found by its dotted name. Its getValue, together with a static
    // fromValue(String) that returns that same class, makes it report String, while a.B, whose
    // fromValue returns another class, gave null above.
    assertEquals("java.lang.String", r.getClass("a.B.C").getEnumTypeName());
    // Only the two well-formed records become classes, and the bogus line shows up in the
    // messages.
    assertEquals(2, r.getClassList().length);
    assertTrue(m.text.toString(), m.text.toString().contains("bogus"));
  }

  @Test
  public void sqlJobsRunThroughTheStandIn() throws Exception
  {
    ScottDb.load("scott.sql", "emp_pkg.sql");
    File out = tmp.newFolder();
    CollectingMessages m = new CollectingMessages();
    Doit.main(new String[] { USER, URL, "-sql=PERSON,EMP_PKG:EmpPkg", "-dir=" + out }, m);
    // Empty text means the whole job, both the type and the package, ran without any reported
    // message.
    assertEquals("", m.text.toString());
    assertTrue(new File(out, "Person.class").exists());
    assertTrue(new File(out, "EmpPkg.class").exists());
  }
}

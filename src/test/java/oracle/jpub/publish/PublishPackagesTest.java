/*
 * Publishes the EMP_PKG package and SQL statements from the scott schema through Doit, loads the
 * written classes from the temporary folder with a scott Connection, and calls their methods by
 * reflection against PostgreSQL. run joins the shared connection options, the output folder and
 * the test's own arguments, fails at once on any collected message, and returns the written file
 * names in order. make and call handle the loading and the reflective calls. The schema and
 * package are loaded once, before any test runs.
 */
package oracle.jpub.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;
import oracle.jpub.ScottDb;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Publishing the package EMP_PKG and SQL statements of scott, and calling what is written. */
public class PublishPackagesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * One collector is shared by every run in a test, and run asserts that it stays empty, so one
   * message fails all later runs in that test.
   */
  private CollectingMessages m = new CollectingMessages();

  @BeforeClass
  public static void load() throws Exception
  {
    ScottDb.load("scott.sql", "emp_pkg.sql");
  }

  private String run(String... args) throws Exception
  {
    List<String> argv = new ArrayList<String>(Arrays.asList(ScottDb.CONNECT));
    argv.add("-dir=" + tmp.getRoot());
    argv.addAll(Arrays.asList(args));
    StringBuffer s = new StringBuffer();
    // Only base names are kept, each followed by a single space, so the expected strings end with
    // a trailing space.
    for (String f : Doit.main(argv.toArray(new String[0]), m))
      s.append(new File(f).getName()).append(' ');
    assertEquals("", m.text.toString());
    return s.toString();
  }

  private String read(String file) throws Exception
  {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), file).toPath()));
  }

  /** an instance of a written class, made with a connection as scott */
  private Object make(String cls) throws Exception
  {
    return make(cls, "jdbc:postgresql://localhost/test");
  }

  private Object make(String cls, String url) throws Exception
  {
    Connection c = DriverManager.getConnection(url, "scott", "tiger");
    // Each call builds a new loader with the test's loader as parent, so a class rewritten by a
    // later run in the same folder is picked up fresh.
    return new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, getClass().getClassLoader())
      .loadClass(cls).getConstructor(Connection.class).newInstance(c);
  }

  private static Object call(Object o, String name, Class<?>[] types, Object... args)
    throws Exception
  {
    // getMethod needs the exact parameter classes, so overloads such as describe are chosen by the
    // types array and not by the runtime arguments.
    return o.getClass().getMethod(name, types).invoke(o, args);
  }

  @Test
  public void packageMethodsCallPostgres() throws Exception
  {
    assertEquals("EmpPkg.java NumList.java ", run("-sql=EMP_PKG:EmpPkg"));
    Object pkg = make("EmpPkg");
    Class<?>[] two = { BigDecimal.class, BigDecimal.class };
    // compareTo ignores scale where BigDecimal.equals would not; 800 and 10 must give 880.
    assertEquals(0, new BigDecimal(880).compareTo(
                      (BigDecimal) call(pkg, "raise", two, new BigDecimal(800), BigDecimal.TEN)));
    assertEquals("number 5", call(pkg, "describe", new Class<?>[] { BigDecimal.class }, BigDecimal.valueOf(5)));
    assertEquals("integer 5", call(pkg, "describe", new Class<?>[] { Integer.class }, 5));
    assertEquals("text x", call(pkg, "describe", new Class<?>[] { String.class }, "x"));
    // Out parameters are passed as one-element arrays that the called method fills.
    String[] first = new String[1], last = new String[1];
    call(pkg, "split", new Class<?>[] { String.class, String[].class, String[].class }, "John Smith",
         first, last);
    assertEquals("John Smith", first[0] + " " + last[0]);
    // An in-out parameter uses the same one-element holder: 5 goes in and 5 + 2 = 7 comes back.
    Integer[] counter = { 5 };
    call(pkg, "bump", new Class<?>[] { Integer[].class, Integer.class }, counter, 2);
    assertEquals(Integer.valueOf(7), counter[0]);

    // a collection argument goes through the target database's driver (its jdbc:oracle: stand-in)
    Class.forName("oracle.jdbc.OracleDriver");
    // The same class, now built on a connection from the Oracle-style URL, whose driver is loaded
    // just above.
    pkg = make("EmpPkg", "jdbc:oracle:thin:@localhost:5432:test");
    Class<?> list = pkg.getClass().getClassLoader().loadClass("NumList");
    // The cast keeps the BigDecimal array from being spread as varargs; the list 5, 6 must total
    // 11.
    Object five6 = list.getConstructor(BigDecimal[].class)
      .newInstance((Object) new BigDecimal[] { new BigDecimal(5), new BigDecimal(6) });
    assertEquals(new BigDecimal(11), call(pkg, "total", new Class<?>[] { list }, five6));

    // overloads with one Java signature are numbered
    run("-sql=EMP_PKG:EmpPkg", "-mapping=bigdecimal", "-compile=notranslate");
    assertTrue(read("EmpPkg.java").contains("describe1(java.math.BigDecimal "));
    assertTrue(read("EmpPkg.java").contains("describe2(java.math.BigDecimal "));
  }

  @Test
  public void filtersLeaveMethodsOut() throws Exception
  {
    // This filter keeps raise and describe and drops split and bump, the methods whose calls above
    // use out or in-out holders.
    run("-sql=EMP_PKG:EmpPkg", "-filtermodes=0,in+,return+", "-compile=notranslate");
    String text = read("EmpPkg.java");
    assertTrue(text.contains(" raise(") && text.contains(" describe("));
    assertFalse(text.contains(" split(") || text.contains(" bump("));

    // Excluding NUMBER drops every method with a NUMBER in its signature, which leaves split and
    // only the String overload of describe.
    run("-sql=EMP_PKG:EmpPkg", "-filtertypes=NUMBER-", "-compile=notranslate");
    text = read("EmpPkg.java");
    assertTrue(text.contains(" split(") && text.contains(" describe(java.lang.String s)"));
    assertFalse(text.contains(" raise(") || text.contains("describe(java.math.BigDecimal"));
  }

  @Test
  public void onlyUserPublishesTypesAndPackages() throws Exception
  {
    // With no -sql option, every type and package of the user is published, and the files come
    // back in this order.
    assertEquals("Address.java NumList.java Person.java EmpPkg.java ", run());
  }

  @Test
  public void sqlStatementsRunOnPostgres() throws Exception
  {
    // Each :{name TYPE} marker becomes a parameter of the generated method, and the class name
    // comes from the .class option.
    String[] stmts = { "-sqlstatements.class=Stmts",
                       "-sqlstatements.byName=select id from scott.emp where name = :{name VARCHAR2}",
                       "-sqlstatements.rename=update scott.emp set name = :{newName VARCHAR2(30)}"
                       + " where id = :{id INTEGER}" };
    assertEquals("Stmts.java ", run(stmts));
    Object s = make("Stmts");
    // The update returns its row count of 1, and the query that follows finds row 1 under the new
    // name.
    assertEquals(1, call(s, "rename", new Class<?>[] { String.class, Integer.class }, "ADAMS", 1));
    ResultSet rs = (ResultSet) call(s, "byName", new Class<?>[] { String.class }, "ADAMS");
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));

    List<String> batch = new ArrayList<String>(Arrays.asList(stmts));
    // With batching on, rename takes parallel arrays and returns one count per row, here renaming
    // rows 1 and 2.
    batch.add("-dmlbatch=true");
    run(batch.toArray(new String[0]));
    // run has just rewritten Stmts, so a new loader and instance are needed to see the batched
    // version.
    s = make("Stmts");
    assertArrayEquals(new int[] { 1, 1 },
                      (int[]) call(s, "rename", new Class<?>[] { String[].class, Integer[].class },
                                   new String[] { "A", "B" }, new Integer[] { 1, 2 }));
    rs = (ResultSet) call(s, "byName", new Class<?>[] { String.class }, "B");
    assertTrue(rs.next());
    assertEquals(2, rs.getInt(1));
  }
}

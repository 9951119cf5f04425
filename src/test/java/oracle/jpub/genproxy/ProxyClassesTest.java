/*
 * Compiles the demo classes Calc, Point and Misc, then runs the program with -proxyclasses and
 * checks the generated PL/SQL wrapper and dropper scripts and the Java proxy classes. The compiled
 * classes live in a class-wide temporary folder and are put on the thread's context class loader
 * before each test, then taken off after it. Every run appends the output folder, the two script
 * paths, -sqlj and the compile class path, so each test passes only the options it checks.
 */
package oracle.jpub.genproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.jpub.CollectingMessages;

/** -proxyclasses: PL/SQL wrappers and Java proxies for the demo classes of src/test/resources. */
public class ProxyClassesTest
{
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Shared by all tests and by other callers of useDemoClasses, so the demo classes are compiled
   * once while the folder exists.
   */
  static File classes;
  private ClassLoader m_loader;

  /** compiles the demo classes (once) and puts them on the context class path; the old loader */
  static ClassLoader useDemoClasses(TemporaryFolder tmp) throws Exception
  {
    // If the folder is gone, for instance because the rule that made it has finished, the classes
    // are compiled again into the given rule's folder.
    if (classes == null || !classes.exists()) {
      classes = tmp.newFolder();
      // The sources are found beside the Calc.java test resource, so all three must stay in that
      // resource folder.
      String src = new File(ProxyClassesTest.class.getResource("/demo/Calc.java").toURI()).getParent();
      ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                                               src + "/Calc.java", src + "/Point.java",
                                               src + "/Misc.java");
    }
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    // The new loader delegates to the old one, and the old one is returned so the After method can
    // put it back.
    Thread.currentThread().setContextClassLoader(
      new URLClassLoader(new URL[] { classes.toURI().toURL() }, old));
    return old;
  }

  @Before
  public void demoClassesOnTheClassPath() throws Exception
  {
    m_loader = useDemoClasses(tmp);
  }

  @After
  public void restoreClassPath()
  {
    Thread.currentThread().setContextClassLoader(m_loader);
  }

  /** runs the program writing below dir; the messages and what it printed */
  static String run(File dir, String... args)
  {
    // Four slots follow the test's own arguments: the output folder, the wrapper and dropper
    // script paths, -sqlj, and the demo classes folder as -C-classpath.
    String[] argv = new String[args.length + 4];
    System.arraycopy(args, 0, argv, 0, args.length);
    argv[args.length] = "-dir=" + dir + "/out";
    argv[args.length + 1] = "-plsqlfile=" + dir + "/w.sql," + dir + "/d.sql";
    argv[args.length + 2] = "-sqlj";
    argv[args.length + 3] = "-C-classpath=" + classes;
    return CollectingMessages.run(argv);
  }

  static String read(File dir, String file) throws Exception
  {
    return new String(Files.readAllBytes(new File(dir, file).toPath()));
  }

  @Test
  public void calcGetsWrapperDropperAndCompiledProxy() throws Exception
  {
    File d = tmp.newFolder();
    String text = run(d, "-proxyclasses=demo.Calc", "-package=gen");
    assertTrue(new File(d, "out/gen/CalcJPub.class").exists());
    // Files are printed in this order: proxy source, then wrapper script, then dropper script.
    assertTrue(text, text.contains(d + "/out/gen/CalcJPub.java\n" + d + "/w.sql\n" + d + "/d.sql"));
    assertTrue(text, text.contains("Please run " + d + "/w.sql in the user schema"));
    String w = read(d, "w.sql");
    // int[] becomes the collection type TABLE_NUMBER, created first in the wrapper script.
    assertTrue(w, w.startsWith("-- Create SQL type for int[]\n"
                               + "CREATE OR REPLACE TYPE TABLE_NUMBER AS TABLE OF NUMBER;\n/\n"));
    // Point becomes an object type whose attribute names take a trailing underscore.
    assertTrue(w, w.contains("CREATE OR REPLACE TYPE OBJ_POINT AS OBJECT (\nx_ NUMBER, \ny_ NUMBER)"));
    assertTrue(w, w.contains("CREATE OR REPLACE PACKAGE PLSQL_WRAPPER AS\n"));
    assertTrue(w, w.contains("   FUNCTION move(p0 OBJ_POINT, p1 NUMBER) RETURN OBJ_POINT;\n"));
    assertTrue(w, w.contains("CREATE OR REPLACE PACKAGE BODY PLSQL_WRAPPER AS\n"));
    assertTrue(w, w.contains("   FUNCTION add(p0 NUMBER, p1 NUMBER) RETURN NUMBER\n"
                             + "   AS LANGUAGE JAVA\n   NAME 'gen.CalcJPub.add(java.math.BigDecimal,"
                             + " java.math.BigDecimal) return java.math.BigDecimal';\n"));
    // Array parameters reach Java as oracle.sql.ARRAY, and BigDecimal results are declared as
    // NUMBER.
    assertTrue(w, w.contains("NAME 'gen.CalcJPub.sum(oracle.sql.ARRAY) return java.math.BigDecimal'"));
    assertTrue(w, w.contains("NAME 'gen.CalcJPub.greet(java.lang.String) return java.lang.String'"));
    // The dropper removes objects in reverse order of creation: package, then object type, then
    // table type, with FORCE on the types.
    assertEquals("DROP PACKAGE PLSQL_WRAPPER;\nDROP TYPE OBJ_POINT FORCE;\nDROP TYPE TABLE_NUMBER FORCE;\n",
                 read(d, "d.sql"));
  }

  @Test
  public void folderAndJarWithFilterGiveTheSameFiles() throws Exception
  {
    // The same class is named three ways: by class name, by a folder holding its class file under
    // calc/demo, and by a jar with the class chosen in parentheses. All three must give identical
    // wrapper and proxy text; notranslate skips compiling, since only the text is compared.
    File byName = tmp.newFolder();
    run(byName, "-proxyclasses=demo.Calc", "-compile=notranslate");
    File folder = tmp.newFolder();
    new File(folder, "calc/demo").mkdirs();
    Files.copy(new File(classes, "demo/Calc.class").toPath(), new File(folder, "calc/demo/Calc.class").toPath());
    run(folder, "-proxyclasses=" + folder + "/calc", "-compile=notranslate");
    File jar = tmp.newFolder();
    java.util.spi.ToolProvider.findFirst("jar").get()
      .run(System.out, System.err, "cf", jar + "/demo.jar", "-C", classes.getPath(), "demo");
    run(jar, "-proxyclasses=" + jar + "/demo.jar(demo.Calc)", "-compile=notranslate");
    File[] dirs = { folder, jar };
    for (int i = 0; i < dirs.length; i++) {
      assertEquals(read(byName, "w.sql"), read(dirs[i], "w.sql"));
      assertEquals(read(byName, "out/demo/CalcJPub.java"), read(dirs[i], "out/demo/CalcJPub.java"));
    }
  }

  @Test
  public void proxyOptions() throws Exception
  {
    File d = tmp.newFolder();
    // multiple makes methods take an instance handle, arrayall adds OUT and IN OUT variants of
    // array methods, tabfun adds pipelined table functions, and an unknown setting only warns.
    String text = run(d, "-proxyclasses=demo.Calc", "-proxyopts=multiple,arrayall,tabfun,bogus");
    assertTrue(text, text.contains("WARNING: Unrecognized setting in -proxyopts: bogus"));
    assertTrue(new File(d, "out/demo/CalcJPub.class").exists());
    String w = read(d, "w.sql");
    assertTrue(w, w.contains("   FUNCTION newInstance RETURN NUMBER;\n"
                             + "   PROCEDURE releaseInstance(handle NUMBER);\n"));
    assertTrue(w, w.contains("   FUNCTION greet(handle NUMBER, p0 VARCHAR2) RETURN VARCHAR2;\n"));
    assertTrue(w, w.contains("   FUNCTION sum(handle NUMBER, p0 TABLE_NUMBER) RETURN NUMBER;\n"
                             + "   FUNCTION sum_o(handle NUMBER, p0 OUT TABLE_NUMBER) RETURN NUMBER;\n"
                             + "   FUNCTION sum_io(handle NUMBER, p0 IN OUT TABLE_NUMBER) RETURN NUMBER;\n"));
    assertTrue(w, w.contains("NAME 'demo.CalcJPub.sum_o(java.math.BigDecimal, oracle.sql.ARRAY[])"));
    assertTrue(w, w.contains("CREATE OR REPLACE TYPE GRAPH_ADD AS OBJECT (p0 NUMBER, p1 NUMBER, RES NUMBER);"));
    assertTrue(w, w.contains("CREATE OR REPLACE TYPE GRAPH_TAB_ADD AS TABLE OF GRAPH_ADD;"));
    assertTrue(w, w.contains("   FUNCTION TO_TABLE_add(cur SYS_REFCURSOR) RETURN GRAPH_TAB_ADD PIPELINED IS\n"
                             + "      p0 NUMBER;\n      p1 NUMBER;\n   BEGIN\n"));
    assertTrue(w, w.contains("PIPE ROW(GRAPH_ADD(p0, p1, add(p0, p1)));"));
    // No table function type is expected for sum, whose parameter is an array.
    assertFalse(w, w.contains("GRAPH_SUM"));

    // Rerunning into the same folder overwrites w.sql; with static only static methods such as add
    // remain, so greet and sum are absent.
    run(d, "-proxyclasses=demo.Calc", "-proxyopts=static", "-compile=notranslate");
    w = read(d, "w.sql");
    assertTrue(w, w.contains("FUNCTION add(") && !w.contains("greet") && !w.contains("sum"));

    // An empty class list is rejected with an error.
    text = run(d, "-proxyclasses=", "-compile=notranslate");
    assertTrue(text, text.contains("ERROR: Must provide a non-empty list in the -proxyclasses option setting."));
  }

  @Test
  public void clashesEnumsSerializablesAndTypeOrder() throws Exception
  {
    File d = tmp.newFolder();
    // Misc gathers special cases: methods with unmappable types are skipped with a warning, an
    // overloaded name gets a numeric suffix, an enum becomes an object with one string attribute,
    // and tag maps to RAW.
    String text = run(d, "-proxyclasses=demo.Misc", "-proxyopts=static");
    assertTrue(new File(d, "out/demo/MiscJPub.class").exists());
    assertTrue(text, text.contains("WARNING: Method demo.Misc.unsupported is not published"));
    assertTrue(text, text.contains("WARNING: Method demo.Misc.box is not published")
                     && text.contains("WARNING: Method demo.Misc.unbox is not published"));
    String w = read(d, "w.sql");
    assertTrue(w, w.contains("FUNCTION twice(p0 NUMBER) RETURN NUMBER;\n")
                  && w.contains("FUNCTION twice2(p0 NUMBER) RETURN NUMBER;\n"));
    assertTrue(w, w.contains("CREATE OR REPLACE TYPE OBJ_COLOR AS OBJECT (\nvalue_ VARCHAR2(4000))"));
    assertTrue(w, w.contains("FUNCTION paint(p0 OBJ_COLOR) RETURN OBJ_COLOR;"));
    assertTrue(w, w.contains("FUNCTION tag(p0 RAW) RETURN RAW;"));
    // Types must be created after the types they use: OBJ_POINT before OBJ_LINE, which holds two
    // points, before the table of lines.
    int point = w.indexOf("TYPE OBJ_POINT AS OBJECT");
    int line = w.indexOf("TYPE OBJ_LINE AS OBJECT (\na_ OBJ_POINT, \nb_ OBJ_POINT)");
    int lines = w.indexOf("TYPE TABLE_OBJ_LINE AS TABLE OF OBJ_LINE;");
    assertTrue(w, 0 <= point && point < line && line < lines);
  }
}

/*
 * Loads a small style file before each test and checks the lookup rules on it: findProp's
 * placeholder substitution, target types and suffixes per direction, and how
 * AbstractSqlMethodRewriter.errorCheck decides and reports errors. Setup goes through
 * StyleMap.initStaticVariables after resetting the shared messages and JavaOptions statics.
 * Because the style state is static, that order matters: messages first, then options, then the
 * style map. The last two tests publish types from scott with a style file and load the results to
 * check that accessors convert through it.
 */
package oracle.jpub.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;
import oracle.jpub.ScottDb;
import oracle.jpub.j2j.AbstractSqlMethodRewriter;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of findProp and errorCheck on a loaded style file; a style map on published types. */
public class StyleMapTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private CollectingMessages m = new CollectingMessages();

  @Before
  public void load() throws Exception
  {
    File f = tmp.newFile("t.style");
    FileWriter w = new FileWriter(f);
    // The first MAP holds two transforms, A with IN code and IN_ERROR text and C with only
    // OUT_ERROR text; the second MAP holds E with IN code only.
    w.write("MAP JDBC_TO_SUBCLASS\nTRANSFORM A B SUFFIX Sfx\nIN\n%1 = f(%2, %3, %c); // 5%\n"
            + "END_IN\nIN_ERROR\n  no A in\nEND_IN_ERROR\nEND_TRANSFORM\nTRANSFORM C D\n"
            + "OUT_ERROR\nno C out\nEND_OUT_ERROR\nEND_TRANSFORM\n"
            + "MAP JAVA_TO_JDBC\nTRANSFORM E F\nIN\nx\nEND_IN\nEND_TRANSFORM\n");
    w.close();
    // Messages go to the test's collector, so errorCheck's reports can be compared as text.
    Messages.setMessages(new JPubMessages(m));
    JavaOptions.initStaticVariables();
    StyleMap.initStaticVariables(new JavaOptions(new String[] { "-style=" + f }, m));
  }

  @Test
  public void findPropRules()
  {
    StyleMap map = StyleMap.JDBC_TO_SUBCLASS();
    // %1, %2 and %3 take the three name arguments and %c takes the connection call; a % not
    // followed by any of these, as in the trailing 5%, is left as it is.
    assertEquals("a = f(b, c, _getConnection()); // 5%\n",
                 map.findProp("A", StyleMap.IN, "a", "b", "c", false));
    // A null third name is written as null, and a true last flag switches %c to the connection
    // context call.
    assertEquals("a = f(b, null, _getConnectionContext()); // 5%\n",
                 map.findProp("A", StyleMap.IN, "a", "b", null, true));
    // A type with no entry for the direction, or one found only in another MAP, gives null rather
    // than an error.
    assertNull(map.findProp("A", StyleMap.OUT, "a", "b", "c", false));
    assertNull(map.findProp("E", StyleMap.IN, "a", "b", "c", false));
    assertEquals("B", map.getTargetType("A", StyleMap.IN));
    // With no OUT entry, the OUT target type is the type itself.
    assertEquals("A", map.getTargetType("A", StyleMap.OUT));
    assertEquals("Sfx", map.getEntry("A", StyleMap.IN).getTargetSuffix());
    // Without a SUFFIX clause the suffix is empty, not null.
    assertEquals("", map.getEntry("C", StyleMap.OUT_ERROR).getTargetSuffix());
    assertEquals("F", StyleMap.JAVA_TO_JDBC().getTargetType("E", StyleMap.IN));
    assertEquals("", m.text.toString());
  }

  @Test
  public void errorCheckRules()
  {
    // A has only an IN_ERROR block and C only an OUT_ERROR block; the expected results per
    // direction code differ for 1 and 2 and are true for both at 3, while E, with no error block,
    // gives false.
    assertTrue(AbstractSqlMethodRewriter.errorCheck("m", "A", 1, false, false));
    assertFalse(AbstractSqlMethodRewriter.errorCheck("m", "A", 2, false, false));
    assertTrue(AbstractSqlMethodRewriter.errorCheck("m", "A", 3, false, false));
    assertFalse(AbstractSqlMethodRewriter.errorCheck("m", "C", 1, false, false));
    assertTrue(AbstractSqlMethodRewriter.errorCheck("m", "C", 2, false, false));
    assertTrue(AbstractSqlMethodRewriter.errorCheck("m", "C", 3, false, false));
    assertFalse(AbstractSqlMethodRewriter.errorCheck("m", "A", false, false));
    assertFalse(AbstractSqlMethodRewriter.errorCheck("m", "E", 1, false, false));
    assertEquals("", m.text.toString());
    // With the fourth argument true, the error text is reported with the method name and a colon
    // in front and its leading spaces trimmed.
    assertTrue(AbstractSqlMethodRewriter.errorCheck("g", "A", 3, true, false));
    assertTrue(AbstractSqlMethodRewriter.errorCheck("f", "C", true, false));
    assertEquals("g: no A in\nf: no C out\n", m.text.toString());
  }

  @Test
  public void publishedTypesGetConvertingAccessors() throws Exception
  {
    ScottDb.load("scott.sql");
    CollectingMessages m2 = new CollectingMessages();
    String style = new File(getClass().getResource("/j2j/bigint.style").toURI()).getPath();
    // Only the three connection options come from ScottDb.CONNECT, and the output folder is given
    // explicitly.
    Doit.main(new String[] { ScottDb.CONNECT[0], ScottDb.CONNECT[1], ScottDb.CONNECT[2],
                             "-sql=ADDRESS:AddressBase:Address,NUM_LIST:NumList",
                             "-mapping=bigdecimal", "-gensubclass=call-super", "-generatebean=true",
                             "-style=" + style, "-dir=" + tmp.getRoot() }, m2);
    assertEquals("", m2.text.toString());
    ClassLoader l = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() },
                                       getClass().getClassLoader());
    Class a = l.loadClass("Address");
    Object o = a.newInstance();
    a.getMethod("setZip", int.class).invoke(o, 7);
    assertEquals(7, a.getMethod("getZip").invoke(o));
    // The user subclass exposes an int through the style, while the base class's underscored
    // getter returns the BigDecimal; both read 7.
    assertEquals(new BigDecimal(7), l.loadClass("AddressBase").getMethod("_getZip").invoke(o));
    Class n = l.loadClass("NumList");
    o = n.newInstance();
    n.getMethod("setArray", int[].class).invoke(o, new int[] { 3, 4 });
    // Element 2 of the array set through the int view reads back from the underscored getter as
    // BigDecimal 4.
    assertEquals(new BigDecimal(4), n.getMethod("_getElement", long.class).invoke(o, 2L));
  }

  @Test
  public void collectionElementsAreReadThroughOutOfJdbcType() throws Exception
  {
    ScottDb.load("scott.sql");
    File f = tmp.newFile("out.style");
    FileWriter w = new FileWriter(f);
    // A TRANSFORM outside any MAP, with an OUTOF_JDBC_TYPE block that negates its value.
    w.write("TRANSFORM java.math.BigDecimal java.math.BigDecimal\nOUTOF_JDBC_TYPE\n%1 = %2.negate();\n"
            + "END_OUTOF_JDBC_TYPE\nEND_TRANSFORM\n");
    w.close();
    Doit.main(new String[] { ScottDb.CONNECT[0], ScottDb.CONNECT[1], ScottDb.CONNECT[2],
                             "-sql=NUM_LIST:NumList", "-mapping=bigdecimal", "-style=" + f,
                             "-dir=" + tmp.getRoot() }, m);
    assertEquals("", m.text.toString());
    Class n = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() },
                                 getClass().getClassLoader()).loadClass("NumList");
    Object o = n.newInstance();
    n.getMethod("setArray", BigDecimal[].class).invoke(o, (Object) new BigDecimal[] { BigDecimal.ONE });
    // Storing 1 and reading element 1 gives -1, so getElement applies the block to each element it
    // reads.
    assertEquals(new BigDecimal(-1), n.getMethod("getElement", long.class).invoke(o, 1L));
  }
}

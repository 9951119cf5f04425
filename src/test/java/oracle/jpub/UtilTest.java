/*
 * Checks how Util converts between JVM class names and source form, and that LFInputStream
 * rewrites both CR LF and a lone CR to LF.
 */
package oracle.jpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import oracle.jpub.util.Util;

/** The name rules of Util and the line ends of LFInputStream. */
public class UtilTest
{
  @Test
  public void classNamesInSourceForm() throws Exception
  {
    assertEquals("int[]", Util.printClass("[I"));
    assertEquals("java.lang.String[][]", Util.printClass("[[Ljava.lang.String;"));
    // Nested classes use a dot in source form, and classForName resolves the dotted form back, as
    // with Map.Entry.
    assertEquals("a.B.C", Util.printClass("a.B$C"));
    assertNull(Util.printClass(null));
    assertEquals(int[].class, Util.classForName("int[]"));
    assertEquals(int.class, Util.classForName("int"));
    assertEquals(java.util.Map.Entry.class, Util.classForName("java.util.Map.Entry"));
    assertEquals("java.lang.Integer", Util.getObjectWrapper("int"));
    assertNull(Util.getObjectWrapper("java.lang.String"));
    // The default value is a literal cast to the primitive type, while arrays and other reference
    // types give null.
    assertEquals("(short)0", Util.nullify("short"));
    assertEquals("null", Util.nullify("int[]"));
    assertEquals("", Util.getPackage("Cls"));
    assertEquals("Cls", Util.getClassName("a.b.Cls"));
  }

  @Test
  public void lineEndsBecomeNewlines() throws Exception
  {
    LFInputStream in = new LFInputStream(new ByteArrayInputStream("a\r\nb\rc\n".getBytes()));
    assertEquals("a\nb\nc\n", new String(in.readAllBytes()));
  }
}

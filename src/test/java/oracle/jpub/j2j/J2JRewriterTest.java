/*
 * Runs -j2jclasses on bigcalc.BigCalc with a style file, then loads the written CalcInt wrapper
 * from the temporary folder. Reflective calls confirm that each method converts its int, int[] and
 * StringBuffer[] arguments and results through the style's mapping to the wrapped class. A second
 * test passes one missing and one malformed style file and checks the exact error list, which
 * names the file and line of each bad entry.
 */
package oracle.jpub.j2j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** -j2jclasses with -style: the wrapper class and bad style files. */
public class J2JRewriterTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String style() throws Exception
  {
    // The style file is a test resource, and turning its URL into a File path gives the plain file
    // name that -style takes.
    return new File(getClass().getResource("/j2j/bigint.style").toURI()).getPath();
  }

  private String[] run(CollectingMessages m, String style) throws Exception
  {
    return Doit.main(new String[] { "-j2jclasses=bigcalc.BigCalc:CalcInt", "-style=" + style,
                                    "-dir=" + tmp.getRoot() }, m);
  }

  @Test
  public void wrapperConvertsThroughTheStyleMap() throws Exception
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = run(m, style());
    assertEquals("", m.text.toString());
    assertArrayEquals(new String[] { new File(tmp.getRoot(), "CalcInt.java").getPath() }, files);
    // The parent is the test's own loader, so the wrapper's reference to bigcalc.BigCalc resolves
    // to the same class that is passed to its constructor below.
    Class cls = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() },
                                   getClass().getClassLoader()).loadClass("CalcInt");
    Object w = cls.getConstructor(bigcalc.BigCalc.class).newInstance(new bigcalc.BigCalc());
    assertEquals(42, cls.getMethod("twice", int.class).invoke(w, 21));
    assertArrayEquals(new int[] { 1, 10 }, (int[]) cls.getMethod("all").invoke(w));
    assertEquals(5, cls.getMethod("sum", int[].class).invoke(w, new int[] { 2, 3 }));
    StringBuffer[] a = { new StringBuffer("a") };
    // The cast to Object passes the array as one argument rather than as the varargs list. The
    // buffer is changed in place, and the caller sees the change.
    assertEquals(1, cls.getMethod("count", StringBuffer[].class).invoke(w, (Object) a));
    assertEquals("a!", a[0].toString());
  }

  @Test
  public void missingAndMalformedStyleFilesAreReported() throws Exception
  {
    File f = tmp.newFile("bad.style");
    FileWriter w = new FileWriter(f);
    w.write("# bad\nMAP NOWHERE\nTRANSFORM int\nTRANSFORM int long\nIN\n%2 = %1;\n");
    w.close();
    CollectingMessages m = new CollectingMessages();
    // Style files are separated by commas; the missing one is reported and the next one is still
    // read.
    run(m, "nosuch.style," + f.getPath());
    assertEquals("ERROR: style file nosuch.style not found\n"
                 + "ERROR: " + f + ":2: bad line in style file: MAP NOWHERE\n"
                 + "ERROR: " + f + ":3: bad line in style file: TRANSFORM int\n"
                 + "ERROR: " + f + ":6: END_IN missing\n", m.text.toString());
  }
}

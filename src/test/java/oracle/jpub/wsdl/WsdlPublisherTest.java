/*
 * Runs the publisher's command entry Doit.main with -wsdl and checks both outcomes: a readable
 * WSDL gives exactly one file, ws/Calc.java, holding an interface with one method per operation
 * and no messages, while a missing WSDL gives no files and an ERROR message naming its path.
 */
package oracle.jpub.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** -wsdl: one interface per port type. */
public class WsdlPublisherTest
{
  /**
   * A fresh empty folder for each test serves as -dir, so files written by one test never reach
   * the other.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void interfacePerPortType() throws Exception
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = Doit.main(new String[] { "-wsdl=src/test/resources/wsdl/calc.wsdl", "-package=ws",
                                              "-dir=" + tmp.getRoot() }, m);
    assertEquals("", m.text.toString());
    assertEquals(1, files.length);
    String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "ws/Calc.java").toPath()));
    assertTrue(text, text.startsWith("package ws;"));
    // The exact text is compared, down to newlines and the two-space indent, so any change in the
    // generator's layout fails this check.
    assertTrue(text, text.contains("public interface Calc\n{\n  int add(int a, int b);\n  String greet(String name);\n}"));
  }

  @Test
  public void missingWsdlIsReported()
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = Doit.main(new String[] { "-wsdl=" + tmp.getRoot() + "/none.wsdl", "-dir=" + tmp.getRoot() }, m);
    assertEquals(0, files.length);
    assertTrue(m.text.toString(), m.text.toString().startsWith("ERROR: Unable to publish the WSDL " + tmp.getRoot() + "/none.wsdl"));
  }
}

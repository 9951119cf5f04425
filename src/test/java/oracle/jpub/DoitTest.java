/*
 * Drives Doit.main with argument arrays and checks its messages, the files it returns and what
 * appears in a temporary folder. Each test gets a fresh folder from the rule, so the empty-folder
 * checks show that a rejected command line writes nothing.
 */
package oracle.jpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start of the program: usage, option errors and the translator step. */
public class DoitTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes a source file into the temporary folder with the platform encoding and returns it,
   * ready to pass as a plain argument.
   */
  private File write(String name, String text) throws Exception
  {
    File f = new File(tmp.getRoot(), name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  @Test
  public void noArgumentsPrintsUsage()
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = Doit.main(new String[0], m);
    assertEquals(0, files.length);
    assertTrue(m.text.toString().startsWith("usage:"));
    assertTrue(m.text.toString().contains("-proxyclasses="));
  }

  @Test
  public void unknownOptionIsNamedAndNothingIsWritten() throws Exception
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = Doit.main(new String[] { "-nosuchoption=1", "-dir=" + tmp.getRoot() }, m);
    assertEquals(0, files.length);
    // The whole output must be this one line, so no usage text or other message may follow an
    // unknown option.
    assertEquals("ERROR: Unknown option: -nosuchoption=1\n", m.text.toString());
    assertEquals(0, tmp.getRoot().list().length);
  }

  @Test
  public void badValueIsFatal()
  {
    CollectingMessages m = new CollectingMessages();
    String[] files = Doit.main(new String[] { "-mapping=oracle", "-transitive=maybe",
                                              "-j2jclasses=bigcalc.BigCalc", "-dir=" + tmp.getRoot() }, m);
    // Both bad values must be named, so option checking goes on after the first bad value rather
    // than stopping there.
    assertTrue(m.text.toString().contains("-mapping=oracle"));
    assertTrue(m.text.toString().contains("-transitive=maybe"));
    assertEquals(0, files.length);
    assertEquals(0, tmp.getRoot().list().length);
  }

  @Test
  public void javaFileIsCompiledByTheTranslator() throws Exception
  {
    CollectingMessages m = new CollectingMessages();
    File hello = write("Hello.java", "public class Hello { int f() { return 1; } }\n");
    // No -dir is given, so the test expects the class file beside its source in the temporary
    // folder, and no message at all.
    Doit.main(new String[] { hello.getPath() }, m);
    assertEquals("", m.text.toString());
    assertTrue(new File(tmp.getRoot(), "Hello.class").exists());
  }

  @Test
  public void notranslateCompilesNothing() throws Exception
  {
    File hello = write("Hello.java", "public class Hello {}\n");
    Doit.main(new String[] { "-compile=notranslate", hello.getPath() }, new CollectingMessages());
    assertFalse(new File(tmp.getRoot(), "Hello.class").exists());
  }

  @Test
  public void compileErrorGivesTheCompilerMessage() throws Exception
  {
    File bad = write("Bad.java", "public class Bad { int x = \"s\"; }\n");
    // Compiler diagnostics go to System.err rather than to the messages, so that stream is
    // captured here and restored in finally.
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      Doit.main(new String[] { bad.getPath() }, new CollectingMessages());
    }
    finally {
      System.setErr(old);
    }
    assertTrue(err.toString(), err.toString().contains("incompatible types"));
    assertFalse(new File(tmp.getRoot(), "Bad.class").exists());
  }
}

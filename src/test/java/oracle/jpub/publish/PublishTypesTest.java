/*
 * Publishes the SQL types ADDRESS, NUM_LIST and PERSON of the scott schema through Doit and checks
 * the written Java sources, the compiled classes, and the behaviour of the collection class at run
 * time. run builds the argument list from the shared connection options, the temporary output
 * folder and the test's own arguments, and returns the written file paths; names reduces them to
 * base names. The schema is loaded once for the class. run does not check messages, so each test
 * checks the collector itself.
 */
package oracle.jpub.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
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

/** Publishing SQL object and collection types of scott through Doit. */
public class PublishTypesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private CollectingMessages m = new CollectingMessages();

  @BeforeClass
  public static void load() throws Exception
  {
    ScottDb.load("scott.sql");
  }

  private String[] run(String... args)
  {
    List<String> argv = new ArrayList<String>(Arrays.asList(ScottDb.CONNECT));
    argv.add("-dir=" + tmp.getRoot());
    argv.addAll(Arrays.asList(args));
    return Doit.main(argv.toArray(new String[0]), m);
  }

  private String read(String file) throws Exception
  {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), file).toPath()));
  }

  private static String names(String[] files)
  {
    StringBuffer s = new StringBuffer();
    for (String f : files)
      s.append(new File(f).getName()).append(' ');
    return s.toString();
  }

  @Test
  public void typesArePublishedCompiledAndUsable() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Published type names are printed to standard output, so output is captured here and restored
    // in the finally block even if the run throws.
    System.setOut(new PrintStream(out, true));
    String[] files;
    try {
      // -d sends compiled classes to a separate cls folder, while the sources stay in the hr
      // folder under the output root.
      files = run("-sql=ADDRESS:Address,NUM_LIST,PERSON", "-package=hr", "-d=" + tmp.getRoot() + "/cls");
    }
    finally {
      System.setOut(old);
    }
    assertEquals("", m.text.toString());
    // Names are printed in upper case with the schema prefix, in the order given on the command
    // line.
    assertEquals("SCOTT.ADDRESS\nSCOTT.NUM_LIST\nSCOTT.PERSON\n", out.toString());
    assertEquals("Address.java NumList.java Person.java ", names(files));
    for (String c : new String[] { "Address", "NumList", "Person" })
      assertTrue(c, new File(tmp.getRoot(), "cls/hr/" + c + ".class").exists());
    String person = read("hr/Person.java");
    assertTrue(person.contains("public hr.Address getHome()"));
    assertTrue(person.contains("public void setLucky(hr.NumList lucky)"));
    // The collection attribute is read from the stream as an array and wrapped in the generated
    // collection class.
    assertTrue(person.contains("m_lucky = new hr.NumList(stream.readArray());"));

    // the collection class over oracle.jpub.runtime.MutableArray
    URLClassLoader loader = new URLClassLoader(new URL[] { new File(tmp.getRoot(), "cls").toURI().toURL() },
                                               getClass().getClassLoader());
    Class<?> c = loader.loadClass("hr.NumList");
    Object list = c.getConstructor(BigDecimal[].class)
      .newInstance((Object) new BigDecimal[] { BigDecimal.ONE, BigDecimal.TEN });
    // Indexes count from 1, so setting element 3 on a two-element list adds a third element and
    // the length becomes 3.
    c.getMethod("setElement", BigDecimal.class, long.class).invoke(list, new BigDecimal(3), 3L);
    assertEquals(3, c.getMethod("length").invoke(list));
    assertEquals("[1, 10, 3]", Arrays.toString((Object[]) c.getMethod("getArray").invoke(list)));
    // The slice starts at index 2 and asks for 5 elements, but only the two that exist come back.
    assertEquals("[10, 3]", Arrays.toString(
      (Object[]) c.getMethod("getArray", long.class, int.class).invoke(list, 2L, 5)));
    assertEquals(BigDecimal.TEN, c.getMethod("getElement", long.class).invoke(list, 2L));
  }

  @Test
  public void inputFileGivesTheSameFilesAndItsErrors() throws Exception
  {
    File in = tmp.newFile("in.txt");
    // Keywords are matched in any case, -- starts a comment that runs to end of line, and a name
    // without as gets a Java name made from the SQL name.
    Files.write(in.toPath(), "sql ADDRESS as Address\nSQL num_list -- a comment\nSQL PERSON\n".getBytes());
    assertEquals("Address.java NumList.java Person.java ",
                 names(run("-input=" + in, "-package=hr")));
    assertEquals("", m.text.toString());

    File bad = tmp.newFile("bad.txt");
    Files.write(bad.toPath(), "SQL ADDRESS\n  SQLL PERSON\n".getBytes());
    assertEquals(0, run("-input=" + bad, "-package=bad").length);
    // Lines and columns count from 1, so column 3 is the first character after the two leading
    // spaces.
    assertEquals(bad + ": line 2, column 3: expected SQL, TYPE or SQLSTATEMENTS_TYPE, found \"SQLL\"\n",
                 m.text.toString());

    // The collector is cleared between cases, so each check sees only the current run's message.
    m.text.setLength(0);
    assertEquals(0, run("-input=" + tmp.getRoot() + "/none.txt", "-package=bad").length);
    assertEquals("ERROR: The input file " + tmp.getRoot() + "/none.txt was not found.\n",
                 m.text.toString());

    m.text.setLength(0);
    // One unknown name fails the whole run: no files are returned, even for the valid ADDRESS.
    assertEquals(0, run("-sql=ADDRESS,NO_SUCH_TYPE", "-package=bad").length);
    assertEquals("ERROR: The type or package NO_SUCH_TYPE was not found in the database.\n",
                 m.text.toString());
    // None of the failed runs created their bad package folder.
    assertFalse(new File(tmp.getRoot(), "bad").exists());
  }

  @Test
  public void userSubclassIsKeptMappingAndTransitive() throws Exception
  {
    // The three-part name writes a base class and a user subclass, plus the Address and NumList
    // types that PERSON refers to.
    assertEquals("PersonBase.java Person.java Address.java NumList.java ",
                 names(run("-sql=PERSON:PersonBase:Person")));
    assertTrue(read("Person.java").contains("public class Person extends PersonBase"));
    File person = new File(tmp.getRoot(), "Person.java");
    Files.write(person.toPath(), (read("Person.java") + "// mine\n").getBytes());
    // Once the user subclass is edited, it is neither overwritten nor listed, yet deleting its
    // class file shows that the next run still compiles it.
    new File(tmp.getRoot(), "Person.class").delete();
    assertEquals("PersonBase.java Address.java NumList.java ",
                 names(run("-sql=PERSON:PersonBase:Person")));
    assertTrue(read("Person.java").endsWith("// mine\n"));
    assertTrue(new File(tmp.getRoot(), "Person.class").exists());

    // The jdbc mapping gives the zip attribute a primitive int accessor, read with readInt.
    run("-sql=ADDRESS", "-mapping=jdbc");
    assertTrue(read("Address.java").contains("public int getZip()"));
    assertTrue(read("Address.java").contains("m_zip = stream.readInt();"));
    // Without transitive publishing only PERSON is written, not the types it uses.
    assertEquals("Person.java ", names(run("-sql=PERSON", "-transitive=false", "-compile=notranslate")));
    assertEquals("", m.text.toString());
  }
}

/*
 * Parses line-based reflection text into SClass descriptions held by class name. addResolution may
 * be called several times, and each complete class block adds or replaces one entry. getClassList
 * returns entries in the order their names were first completed.
 */
package oracle.jpub.genproxy;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.util.Util;

/** Resolves the classes described by the database's reflection text. */
public class DbResolver implements Resolver
{
  private AbstractMessages m_mesg;
  private Hashtable m_classes = new Hashtable();   // class name -> SClass
  private Vector m_names = new Vector();           // in the order first described

  public DbResolver(AbstractMessages mesg)
  {
    m_mesg = mesg;
  }

  /**
   * Adds the classes of the text: per class "class NAME MODIFIERS", "super NAME" and
   * "interface NAME" lines, "constructor MODIFIERS TYPES", "method MODIFIERS RETURN NAME TYPES"
   * (TYPES comma-separated) and "end". A class described again replaces the earlier one.
   */
  public void addResolution(String text)
  {
    // A non-null name means a class block is open; the three vectors collect its members until
    // "end".
    String name = null;
    Vector supers = null, methods = null, constructors = null;
    StringTokenizer lines = new StringTokenizer(text, "\r\n");
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken().trim();
      String[] f = line.split(" ");
      if (line.length() == 0)
        continue;
      // A class line opens a block with empty collections and drops any block that never reached
      // "end". Inside a block, super and interface names share one list, and a constructor's types
      // come from its third field. A line such as "method 9 int add int,int" gives add with
      // modifiers 9, return type int and parameters int, int. Other lines, and member lines
      // outside a block, are reported as warnings and skipped.
      if (f[0].equals("class") && f.length > 1) {
        name = Util.printClass(f[1]);
        supers = new Vector();
        methods = new Vector();
        constructors = new Vector();
      }
      else if (name != null && (f[0].equals("super") || f[0].equals("interface")) && f.length > 1)
        supers.addElement(Util.printClass(f[1]));
      else if (name != null && f[0].equals("constructor") && f.length > 1)
        constructors.addElement(new SConstructor(types(f, 2)));
      else if (name != null && f[0].equals("method") && f.length > 3)
        methods.addElement(new SMethod(f[3], Integer.parseInt(f[1]), Util.printClass(f[2]),
                                       types(f, 4)));
      else if (name != null && f[0].equals("end")) {
        // A class completed again keeps its first position in m_names while its description is
        // replaced.
        if (!m_names.contains(name))
          m_names.addElement(name);
        m_classes.put(name, new SClass(name, supers, methods, constructors));
        // Closing the block makes later member lines warnings until the next class line.
        name = null;
      }
      else
        m_mesg.printError("WARNING: Unrecognized line in the reflection of server-side classes: "
                          + line);
    }
  }

  private static String[] types(String[] f, int i)
  {
    // A missing field means no parameters; otherwise the comma list is split, so
    // "int,java.lang.String" gives two names, each passed through Util.printClass.
    String[] types = (i < f.length) ? f[i].split(",") : new String[0];
    for (int j = 0; j < types.length; j++)
      types[j] = Util.printClass(types[j]);
    return types;
  }

  public SClass getClass(String name)
  {
    // Null for a name never completed with "end".
    return (SClass) m_classes.get(name);
  }

  public SClass[] getClassList()
  {
    SClass[] list = new SClass[m_names.size()];
    for (int i = 0; i < list.length; i++)
      list[i] = (SClass) m_classes.get(m_names.elementAt(i));
    return list;
  }
}

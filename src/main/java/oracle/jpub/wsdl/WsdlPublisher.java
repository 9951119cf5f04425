/*
 * Turns the portType elements of a WSDL document into Java interface source files, one file per
 * port type, and acts as a Publisher that answers every SQL-oriented request with a warning.
 * publish parses the document once and walks its port types. For each operation, method resolves
 * the input and output messages through message and maps part types through javaType to build the
 * signature text. No state is kept beyond the options given at construction. A parse or write
 * failure ends the run with one error but still returns the files already written.
 */
package oracle.jpub.wsdl;

import java.io.File;
import java.util.Vector;

import javax.lang.model.SourceVersion;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.publish.Publisher;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Publishes the port types of the WSDL of -wsdl as Java interfaces in -package under -dir. */
public class WsdlPublisher extends Publisher
{
  /**
   * Elements are matched by this namespace URI, which works only because the factory is namespace
   * aware; a WSDL using another namespace yields no port types and no files.
   */
  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

  private Options m_options;

  public WsdlPublisher(Options options, AbstractMessages msgs)
  {
    super(msgs);
    m_options = options;
  }

  /** writes one interface per portType, a method per operation; returns the files written */
  public String[] publish(boolean printNames)
  {
    String wsdl = m_options.getWsdl();
    Vector files = new Vector();
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Element defs = f.newDocumentBuilder()
        .parse(wsdl.indexOf("://") < 0 ? new File(wsdl).toURI().toString() : wsdl).getDocumentElement();
      String pkg = m_options.getPackage();
      String dir = Util.sourceDir(pkg);
      NodeList types = defs.getElementsByTagNameNS(WSDL, "portType");
      for (int i = 0; i < types.getLength(); i++) {
        Element type = (Element) types.item(i);
        // Every non-word character becomes an underscore, so a port type "Calc-Port" is written as
        // interface and file Calc_Port; two port types differing only in such characters write the
        // same file.
        String name = type.getAttribute("name").replaceAll("\\W", "_");
        StringBuffer b = new StringBuffer();
        // With no package, or an empty one, the interface goes in the default package.
        if (pkg != null && pkg.length() > 0)
          b.append("package " + pkg + ";\n\n");
        b.append("/** The port type " + type.getAttribute("name") + " of " + wsdl + ". */\n");
        b.append("public interface " + name + "\n{\n");
        NodeList ops = type.getElementsByTagNameNS(WSDL, "operation");
        for (int j = 0; j < ops.getLength(); j++)
          b.append("  " + method(defs, (Element) ops.item(j)) + ";\n");
        b.append("}\n");
        String file = dir + File.separator + name + ".java";
        Util.writeFile(new File(file), b.toString(), m_options.getEncoding());
        if (Util.DEBUG()) Util.DEBUG("wsdl.publisher.write: " + file);
        if (printNames)
          System.out.println(file);
        files.addElement(file);
      }
    }
    catch (Exception e) {
      // Any failure, a parse error or a failed write alike, ends the loop; files written before it
      // are still returned.
      m_msgs.printError("ERROR: Unable to publish the WSDL " + wsdl + ": " + e.getMessage());
    }
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  /** the signature of an operation: input parts in, first output part out */
  private String method(Element defs, Element op)
  {
    // Stays void when the operation has no output element, or its message cannot be found or has
    // no parts.
    String result = "void";
    StringBuffer params = new StringBuffer();
    NodeList io = op.getChildNodes();
    for (int i = 0; i < io.getLength(); i++) {
      if (!(io.item(i) instanceof Element))
        continue;
      Element e = (Element) io.item(i);
      NodeList parts = message(defs, e.getAttribute("message"));
      // A message attribute naming no message, or a missing attribute, skips the element; fault
      // and other children are resolved the same way but otherwise ignored.
      if (parts == null)
        continue;
      if (e.getLocalName().equals("output") && parts.getLength() > 0)
        result = javaType((Element) parts.item(0));
      for (int j = 0; e.getLocalName().equals("input") && j < parts.getLength(); j++) {
        String p = ((Element) parts.item(j)).getAttribute("name");
        // Part names that are not legal Java names, keywords included, are replaced by their
        // position: a second input part named "class" becomes p1.
        params.append((j == 0 ? "" : ", ") + javaType((Element) parts.item(j)) + " "
                      + (SourceVersion.isName(p) ? p : "p" + j));
      }
    }
    return result + " " + op.getAttribute("name") + "(" + params + ")";
  }

  /** the parts of the message named by qname, or null */
  private NodeList message(Element defs, String qname)
  {
    NodeList l = defs.getElementsByTagNameNS(WSDL, "message");
    // Only the local name is compared, so "tns:addRequest" finds the message named addRequest
    // whatever its namespace; a name without a colon is used whole, and the first match wins.
    for (int i = 0; i < l.getLength(); i++)
      if (((Element) l.item(i)).getAttribute("name").equals(qname.substring(qname.indexOf(':') + 1)))
        return ((Element) l.item(i)).getElementsByTagNameNS(WSDL, "part");
    return null;
  }

  /** xsd string, int, double, boolean: String, int, double, boolean; any other type: String */
  private String javaType(Element part)
  {
    String t = part.getAttribute("type");
    // The prefix is dropped, so "xsd:int" gives int, while "xsd:long" or a part with only an
    // element attribute, whose type is empty, gives String.
    t = t.substring(t.indexOf(':') + 1);
    return (t.equals("int") || t.equals("double") || t.equals("boolean")) ? t : "String";
  }

  /**
   * These SQL entry points only print a warning and record nothing.
   */
  public void addSql(String sqlName, String generateName, String asName, boolean typeOnly)
  {
    notApplicable("SQL names");
  }

  public void addSqlStatements(String className, Vector methodNames, Vector sqlTexts)
  {
    notApplicable("SQL statements");
  }

  public void addAllTypes()
  {
    notApplicable("SQL types");
  }

  public void addAllPackages()
  {
    notApplicable("PL/SQL packages");
  }

  public String[] getUnOverwrittenFiles()
  {
    // Nothing is ever withheld from overwriting, so the list is always empty.
    return new String[0];
  }

  public SqlReflector getReflector()
  {
    notApplicable("a database reflector");
    // Callers get null after the warning, so code asking this publisher for a reflector must
    // handle a null result.
    return null;
  }

  private void notApplicable(String what)
  {
    m_msgs.printError("WARNING: -wsdl does not publish " + what + ".");
  }
}

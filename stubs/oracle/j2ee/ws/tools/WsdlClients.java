/*
 * Part of the stand-in for the web services tool (used by wsa.Main and WsAssmProxyGenerator):
 * reads a WSDL 1.1 document with the JDK's DOM, writes a client class <Port>Client for each SOAP
 * 1.1 port that posts its requests with HttpURLConnection, and compiles with javax.tools.
 */
package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.lang.model.SourceVersion;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsdlClients
{
  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
  private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

  /** parses an XML file or URL, through httpProxy ("host:port") when not null */
  public static Document parse(String location, String httpProxy) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    if (location.indexOf("://") < 0)
      return f.newDocumentBuilder().parse(new File(location));
    URLConnection c;
    if (httpProxy == null)
      c = new URL(location).openConnection();
    else {
      int colon = httpProxy.lastIndexOf(':');
      c = new URL(location).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
            httpProxy.substring(0, colon), Integer.parseInt(httpProxy.substring(colon + 1)))));
    }
    InputStream in = c.getInputStream();
    try {
      return f.newDocumentBuilder().parse(in, location);
    }
    finally {
      in.close();
    }
  }

  /** the trimmed text of the first element with this local name under e, or null */
  public static String text(Element e, String name)
  {
    NodeList l = e.getElementsByTagNameNS("*", name);
    return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
  }

  /** xsd string, int, double, boolean: String, int, double, boolean; any other type: String */
  private static String javaType(String xsdType)
  {
    String t = xsdType.substring(xsdType.indexOf(':') + 1);
    return (t.equals("int") || t.equals("double") || t.equals("boolean")) ? t : "String";
  }

  /** the child of defs with this local name and the name of qname (prefix dropped), or null */
  private static Element named(Element defs, String tag, String qname)
  {
    NodeList l = defs.getElementsByTagNameNS(WSDL, tag);
    for (int i = 0; i < l.getLength(); i++)
      if (((Element) l.item(i)).getAttribute("name").equals(qname.substring(qname.indexOf(':') + 1)))
        return (Element) l.item(i);
    return null;
  }

  private static Element first(Element e, String ns, String tag)
  {
    NodeList l = e.getElementsByTagNameNS(ns, tag);
    return l.getLength() == 0 ? null : (Element) l.item(0);
  }

  /**
   * Writes <Port>Client.java for each SOAP port of the WSDL into the folder src (under the package
   * pkg when not null). soap: the client has _setSoapURL(String), else setEndpoint(String) and
   * getClientTransport(). Returns the files written.
   */
  public static Vector write(Document wsdl, String pkg, String src, boolean soap) throws Exception
  {
    Element defs = wsdl.getDocumentElement();
    Vector files = new Vector();
    File dir = (pkg == null || pkg.length() == 0) ? new File(src)
                                                  : new File(src, pkg.replace('.', File.separatorChar));
    NodeList ports = defs.getElementsByTagNameNS(WSDL, "port");
    for (int i = 0; i < ports.getLength(); i++) {
      Element port = (Element) ports.item(i);
      Element binding = named(defs, "binding", port.getAttribute("binding"));
      Element address = first(port, SOAP, "address");
      if (binding == null || address == null)
        continue;
      String cls = port.getAttribute("name").replaceAll("\\W", "_") + "Client";
      StringBuffer b = new StringBuffer();
      if (pkg != null && pkg.length() > 0)
        b.append("package " + pkg + ";\n\n");
      b.append("/** Client of the port " + port.getAttribute("name") + ", written from the WSDL. */\n"
               + "public class " + cls + "\n{\n"
               + "  private static final String ENV = \"http://schemas.xmlsoap.org/soap/envelope/\";\n"
               + "  private String m_endpoint = \"" + address.getAttribute("location") + "\";\n\n");
      if (soap)
        b.append("  public void _setSoapURL(String url)\n  { m_endpoint = url; }\n\n  private");
      else
        b.append("  public void setEndpoint(String endpoint)\n  { m_endpoint = endpoint; }\n\n  public");
      b.append(" java.net.HttpURLConnection getClientTransport() throws java.io.IOException\n"
               + "  { return (java.net.HttpURLConnection) new java.net.URL(m_endpoint).openConnection(); }\n");
      NodeList ops = named(defs, "portType", binding.getAttribute("type")).getElementsByTagNameNS(WSDL, "operation");
      for (int j = 0; j < ops.getLength(); j++)
        writeOperation(b, defs, binding, (Element) ops.item(j));
      b.append(CALL + "}\n");
      dir.mkdirs();
      File f = new File(dir, cls + ".java");
      Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
      w.write(b.toString());
      w.close();
      files.addElement(f);
    }
    return files;
  }

  /** one method: the parts of the input message in, the first part of the output message out */
  private static void writeOperation(StringBuffer b, Element defs, Element binding, Element op)
  {
    String name = op.getAttribute("name");
    Element in = first(op, WSDL, "input");
    Element out = first(op, WSDL, "output");
    NodeList params = (in == null) ? null : named(defs, "message", in.getAttribute("message")).getElementsByTagNameNS(WSDL, "part");
    NodeList results = (out == null) ? null : named(defs, "message", out.getAttribute("message")).getElementsByTagNameNS(WSDL, "part");
    String result = (results == null || results.getLength() == 0) ? "void"
                    : javaType(((Element) results.item(0)).getAttribute("type"));
    String ns = defs.getAttribute("targetNamespace");
    String action = "";
    NodeList bops = binding.getElementsByTagNameNS(WSDL, "operation");
    for (int i = 0; i < bops.getLength(); i++) {
      Element bop = (Element) bops.item(i);
      if (bop.getAttribute("name").equals(name)) {
        Element so = first(bop, SOAP, "operation");
        Element body = first(bop, SOAP, "body");
        if (so != null)
          action = so.getAttribute("soapAction");
        if (body != null && body.hasAttribute("namespace"))
          ns = body.getAttribute("namespace");
      }
    }
    StringBuffer sig = new StringBuffer();
    StringBuffer xml = new StringBuffer();
    for (int i = 0; params != null && i < params.getLength(); i++) {
      Element part = (Element) params.item(i);
      String p = part.getAttribute("name");
      String v = SourceVersion.isName(p) ? p : "p" + i;
      sig.append((i == 0 ? "" : ", ") + javaType(part.getAttribute("type")) + " " + v);
      xml.append(" + \"<" + p + ">\" + esc(String.valueOf(" + v + ")) + \"</" + p + ">\"");
    }
    b.append("\n  public " + result + " " + name + "(" + sig + ")\n  {\n    ");
    String call = "call(\"" + action + "\", \"<m:" + name + " xmlns:m=\\\"" + ns + "\\\">\"" + xml
                  + " + \"</m:" + name + ">\")";
    if (result.equals("void"))
      b.append(call + ";\n  }\n");
    else if (result.equals("String"))
      b.append("return " + call + ";\n  }\n");
    else
      b.append("return " + (result.equals("int") ? "Integer.parseInt" : result.equals("double")
                            ? "Double.parseDouble" : "Boolean.parseBoolean") + "(" + call + ");\n  }\n");
  }

  /** compiles the files into dir, on this process's class path and dir */
  public static void compile(Vector files, String dir) throws Exception
  {
    Vector args = new Vector();
    args.addElement("-d");
    args.addElement(dir);
    args.addElement("-cp");
    args.addElement(System.getProperty("java.class.path") + File.pathSeparator + dir);
    for (int i = 0; i < files.size(); i++)
      args.addElement(((File) files.elementAt(i)).getPath());
    String[] a = new String[args.size()];
    args.copyInto(a);
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, a) != 0)
      throw new Exception("Compilation of the web service clients failed");
  }

  /** the members every client shares: posting a request and reading the result element */
  private static final String CALL = """

      private String call(String action, String body)
      {
        try {
          java.net.HttpURLConnection c = getClientTransport();
          c.setRequestMethod("POST");
          c.setDoOutput(true);
          c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
          c.setRequestProperty("SOAPAction", "\\"" + action + "\\"");
          java.io.OutputStream out = c.getOutputStream();
          out.write(("<?xml version=\\"1.0\\" encoding=\\"UTF-8\\"?>\\n<env:Envelope xmlns:env=\\"" + ENV
                     + "\\"><env:Body>" + body + "</env:Body></env:Envelope>").getBytes("UTF-8"));
          out.close();
          java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
          javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
          f.setNamespaceAware(true);
          org.w3c.dom.Document d = f.newDocumentBuilder().parse(in);
          in.close();
          org.w3c.dom.NodeList fault = d.getElementsByTagNameNS(ENV, "Fault");
          if (fault.getLength() > 0)
            throw new RuntimeException("SOAP fault from " + m_endpoint + ": " + fault.item(0).getTextContent().trim());
          org.w3c.dom.Node n = d.getElementsByTagNameNS(ENV, "Body").item(0);
          for (int i = 0; i < 2 && n != null; i++) {
            n = n.getFirstChild();
            while (n != null && n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
              n = n.getNextSibling();
          }
          return n == null ? null : n.getTextContent();
        }
        catch (java.io.IOException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
          throw new RuntimeException("Web service call to " + m_endpoint + " failed: " + e, e);
        }
      }

      private static String esc(String s)
      { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    """;
}

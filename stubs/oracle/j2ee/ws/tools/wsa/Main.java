/*
 * Stand-in for the web services assembler's command line. It knows -genProxy (mainNoSystemExit:
 * writes the client sources of a WSDL) and -config (main: writes and compiles the clients of each
 * web-service entry of a configuration file).
 */
package oracle.j2ee.ws.tools.wsa;

import java.util.Hashtable;

import oracle.j2ee.ws.tools.WsdlClients;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Main
{
  /** -genProxy -wsdl W -output SRC -packageName P [-httpProxyHost H -httpProxyPort N]; other options are ignored */
  public static void mainNoSystemExit(String[] args) throws Exception
  {
    Hashtable opts = new Hashtable();
    for (int i = 0; i < args.length; i++)
      opts.put(args[i], (i + 1 < args.length && !args[i + 1].startsWith("-")) ? args[++i] : "");
    if (opts.get("-genProxy") == null || opts.get("-wsdl") == null || opts.get("-output") == null)
      throw new IllegalArgumentException("usage: -genProxy -wsdl <WSDL> -output <folder> [-packageName <package>]");
    String host = (String) opts.get("-httpProxyHost");
    WsdlClients.write(WsdlClients.parse((String) opts.get("-wsdl"),
                                        host == null ? null : host + ":" + opts.get("-httpProxyPort")),
                      (String) opts.get("-packageName"), (String) opts.get("-output"), false);
  }

  /** -config F: for each web-service of F, the clients of wsdl-input in source-output-dir, compiled into proxy-gen/output */
  public static void main(String[] args) throws Exception
  {
    if (args.length != 2 || !args[0].equals("-config"))
      throw new IllegalArgumentException("usage: -config <file>");
    NodeList services = WsdlClients.parse(args[1], null).getElementsByTagName("web-service");
    for (int i = 0; i < services.getLength(); i++) {
      Element s = (Element) services.item(i);
      String wsdl = ((Element) s.getElementsByTagName("wsdl-input").item(0)).getAttribute("url");
      WsdlClients.compile(WsdlClients.write(WsdlClients.parse(wsdl, WsdlClients.text(s, "http-proxy")),
                                            WsdlClients.text(s, "package-name"),
                                            WsdlClients.text(s, "source-output-dir"), false),
                          WsdlClients.text(s, "output"));
    }
  }
}

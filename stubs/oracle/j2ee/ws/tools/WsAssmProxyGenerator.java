/*
 * Stand-in for the web services assembler's SOAP client generator: from a configuration document
 * (proxy-gen: proxy-dir, wsdl-location, http-proxy) it writes the clients of the WSDL, with no
 * package, into proxy-dir and compiles them there.
 */
package oracle.j2ee.ws.tools;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class WsAssmProxyGenerator
{
  private Element m_config;

  public WsAssmProxyGenerator(XMLDocument config)
  {
    m_config = config.getDocumentElement();
  }

  public void clientGenerate() throws Exception
  {
    String dir = WsdlClients.text(m_config, "proxy-dir");
    WsdlClients.compile(WsdlClients.write(WsdlClients.parse(WsdlClients.text(m_config, "wsdl-location"),
                                                            WsdlClients.text(m_config, "http-proxy")),
                                          null, dir, true), dir);
  }
}

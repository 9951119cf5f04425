/*
 * Stand-in for the XML parser's DOM parser: parses with the JDK's DOM (namespace aware).
 */
package oracle.xml.parser.v2;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMParser
{
  private XMLDocument m_document;

  public void parse(InputStream in) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    m_document = new XMLDocument(f.newDocumentBuilder().parse(in));
  }

  public XMLDocument getDocument()
  {
    return m_document;
  }
}

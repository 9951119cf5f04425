/*
 * Stand-in for the XML parser's document: holds a JDK DOM document.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDocument
{
  private Document m_document;

  XMLDocument(Document document)
  {
    m_document = document;
  }

  public Element getDocumentElement()
  {
    return m_document.getDocumentElement();
  }
}

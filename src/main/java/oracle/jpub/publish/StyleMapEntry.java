/*
 * Holds one TRANSFORM's target type, an optional suffix and the section texts by key, and expands
 * a section's placeholders when asked.
 */
package oracle.jpub.publish;

import java.util.Hashtable;

/** One TRANSFORM of a style map: the target type and a text per section key. */
public class StyleMapEntry
{
  private String m_targetType;
  private String m_targetSuffix;
  private Hashtable m_props = new Hashtable();

  public StyleMapEntry(String targetType, String targetSuffix)
  {
    m_targetType = targetType;
    // A missing suffix becomes the empty string, so callers can append it directly.
    m_targetSuffix = (targetSuffix == null) ? "" : targetSuffix;
  }

  /**
   * The source argument is ignored, so every source gets the same target.
   */
  public String getTargetType(String source)
  {
    return m_targetType;
  }

  public String getTargetSuffix()
  {
    return m_targetSuffix;
  }

  public void putProp(String key, String text)
  {
    m_props.put(key, text);
  }

  boolean hasProp(String key)
  {
    return m_props.get(key) != null;
  }

  /**
   * The section of key with %1, %2, %3 replaced by the arguments and %c by the connection
   * expression, ending in a newline; null when the entry has no such section.
   */
  public String getProp(String type, String key, String a1, String a2, String a3, boolean connScope)
  {
    String text = (String) m_props.get(key);
    if (text == null)
      return null;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // At the last character next is 0, so a trailing % is copied as it is.
      char next = (i + 1 < text.length()) ? text.charAt(i + 1) : 0;
      if (c == '%' && (next == '1' || next == '2' || next == '3' || next == 'c')) {
        // %c becomes _getConnectionContext() when connScope is set and _getConnection() otherwise;
        // a null argument is appended by StringBuffer as "null".
        String value = (next == '1') ? a1 : (next == '2') ? a2 : (next == '3') ? a3
          : (connScope ? "_getConnectionContext()" : "_getConnection()");
        result.append(value);
        // Skips the placeholder letter; for example, "%1.close()" with a1 "x" gives "x.close()".
        i++;
      }
      else
        result.append(c);
    }
    // A missing final newline is added, so even an empty section yields one line break.
    if (result.length() == 0 || result.charAt(result.length() - 1) != '\n')
      result.append('\n');
    return result.toString();
  }

  public String toString()
  {
    return "StyleMapEntry<" + m_targetType + ", " + m_props.keySet() + ">";
  }
}

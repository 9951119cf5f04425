package oracle.jpub.publish;

import java.util.Hashtable;

import oracle.jpub.Options;

/**
 * The style maps of the run: JAVA_TO_JDBC (Java types as the database sees them) and
 * JDBC_TO_SUBCLASS (JDBC types as the generated code hands them to the user), loaded from the
 * -style files.
 */
public class StyleMap
{
  public static final String IN = "IN";
  public static final String OUT = "OUT";
  public static final String IN_AFTER_CALL = "IN_AFTER_CALL";
  public static final String INOUT_BEFORE_CALL = "INOUT_BEFORE_CALL";
  public static final String OUT_BEFORE_CALL = "OUT_BEFORE_CALL";
  public static final String INOUT_AFTER_CALL = "INOUT_AFTER_CALL";
  public static final String RETURN = "RETURN";
  public static final String INTO_JDBC_TYPE = "INTO_JDBC_TYPE";
  public static final String OUTOF_JDBC_TYPE = "OUTOF_JDBC_TYPE";
  public static final String IN_ERROR = "IN_ERROR";
  public static final String OUT_ERROR = "OUT_ERROR";

  private static StyleMap m_javaToJdbc = new StyleMap();
  private static StyleMap m_jdbcToSubclass = new StyleMap();
  private static boolean m_generateBean = false;

  // source type -> StyleMapEntry
  private Hashtable m_entries = new Hashtable();

  public static StyleMap JAVA_TO_JDBC()
  {
    return m_javaToJdbc;
  }

  public static StyleMap JDBC_TO_SUBCLASS()
  {
    return m_jdbcToSubclass;
  }

  public static boolean getGenerateBean()
  {
    return m_generateBean;
  }

  public static void initStaticVariables()
  {
    m_javaToJdbc = new StyleMap();
    m_jdbcToSubclass = new StyleMap();
    m_generateBean = false;
  }

  /** loads the -style files of the options (which may be null) */
  public static void initStaticVariables(Options options)
  {
    initStaticVariables();
    if (options == null)
      return;
    m_generateBean = options.getGenerateBean();
    if (options.getStyle() != null)
      throw new UnsupportedOperationException("Style maps and Java-to-Java rewriting");
  }

  public boolean isEmpty()
  {
    return m_entries.isEmpty();
  }

  /** the entry of type when it has a section for key, else null */
  public StyleMapEntry getEntry(String type, String key)
  {
    StyleMapEntry entry = (type == null) ? null : (StyleMapEntry) m_entries.get(type);
    return (entry != null && entry.hasProp(key)) ? entry : null;
  }

  /** the target type of the entry of type for key, or type itself */
  public String getTargetType(String type, String key)
  {
    StyleMapEntry entry = getEntry(type, key);
    return (entry == null) ? type : entry.getTargetType(type);
  }

  public String findProp(String type, String key, String a1, String a2, String a3,
                         boolean connScope)
  {
    StyleMapEntry entry = getEntry(type, key);
    return (entry == null) ? null : entry.getProp(type, key, a1, a2, a3, connScope);
  }

  public String toString()
  {
    return "StyleMap" + m_entries.keySet();
  }
}

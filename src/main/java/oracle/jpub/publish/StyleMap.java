/*
 * Holds two static style maps, each keyed by source type name and holding StyleMapEntry values,
 * and fills them by parsing the comma-separated style files named in the options.
 * initStaticVariables(Options) first resets both maps and the bean flag, then loads each file in
 * order, so a later file can add entries or replace earlier ones. Lookups go through getEntry,
 * which returns an entry only when it has the requested section. getTargetType and findProp are
 * built on getEntry.
 */
package oracle.jpub.publish;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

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
  /**
   * These are the only section keys that load accepts inside a TRANSFORM block.
   */
  private static final String[] KEYS = { IN, OUT, IN_AFTER_CALL, INOUT_BEFORE_CALL,
    OUT_BEFORE_CALL, INOUT_AFTER_CALL, RETURN, INTO_JDBC_TYPE, OUTOF_JDBC_TYPE, IN_ERROR, OUT_ERROR };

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
    // Resetting first means a run with no options or no style setting ends with empty maps.
    initStaticVariables();
    if (options == null)
      return;
    m_generateBean = options.getGenerateBean();
    if (options.getStyle() == null)
      return;
    // Names are trimmed, so "a.txt, b.txt" loads both files.
    StringTokenizer st = new StringTokenizer(options.getStyle(), ",");
    while (st.hasMoreTokens())
      load(st.nextToken().trim());
  }

  /**
   * Reads one style file: MAP lines choose the map (JDBC_TO_SUBCLASS until one is given), each
   * TRANSFORM ... END_TRANSFORM block is an entry, each KEY ... END_KEY block inside it a section.
   */
  private static void load(String file)
  {
    Messages mesg = Messages.getMessages();
    // A missing file is reported and skipped, and the remaining files still load.
    if (!new File(file).isFile()) {
      mesg.printError("ERROR: style file " + file + " not found");
      return;
    }
    if (Util.DEBUG())
      Util.DEBUG("style.map.load: " + file);
    // Entries go to JDBC_TO_SUBCLASS until a MAP line switches the target, and that choice holds
    // for the later TRANSFORM blocks of the same file.
    StyleMap map = m_jdbcToSubclass;
    String source = null;
    StyleMapEntry entry = null;
    String key = null;
    StringBuffer text = null;
    int lineNo = 0;
    try {
      BufferedReader in = new BufferedReader(new FileReader(file));
      try {
        for (String line; (line = in.readLine()) != null; ) {
          lineNo++;
          String t = line.trim();
          // Inside a section, every line up to its END_ marker is kept untrimmed with a newline,
          // including blank and # lines.
          if (key != null) {
            if (t.equals("END_" + key)) {
              entry.putProp(key, text.toString());
              key = null;
            }
            else
              text.append(line).append('\n');
            continue;
          }
          // Blank and # lines are skipped only outside sections.
          if (t.length() == 0 || t.startsWith("#"))
            continue;
          String[] w = t.split("\\s+");
          boolean ok = false;
          // Outside a TRANSFORM, only MAP and TRANSFORM lines are valid; inside one, only
          // END_TRANSFORM and a section key are, so a nested TRANSFORM or MAP line is reported as
          // bad.
          if (entry == null) {
            if (w.length == 2 && w[0].equals("MAP")) {
              ok = w[1].equals("JAVA_TO_JDBC") || w[1].equals("JDBC_TO_SUBCLASS");
              if (ok)
                map = w[1].equals("JAVA_TO_JDBC") ? m_javaToJdbc : m_jdbcToSubclass;
            }
            else if (w[0].equals("TRANSFORM") &&
                     (w.length == 3 || (w.length == 5 && w[3].equals("SUFFIX")))) {
              ok = true;
              source = w[1];
              // For example, "TRANSFORM A B SUFFIX S" maps source A to target B with suffix S; the
              // three-word form has no suffix.
              entry = new StyleMapEntry(w[2], (w.length == 5) ? w[4] : null);
            }
          }
          else if (t.equals("END_TRANSFORM")) {
            ok = true;
            // The entry is stored only at END_TRANSFORM, and a later block for the same source
            // replaces it.
            map.m_entries.put(source, entry);
            entry = null;
          }
          else
            for (int i = 0; i < KEYS.length; i++)
              if (t.equals(KEYS[i])) {
                ok = true;
                key = t;
                text = new StringBuffer();
              }
          // A bad line is reported and reading goes on with the next line.
          if (!ok)
            mesg.printError("ERROR: " + file + ":" + lineNo + ": bad line in style file: " + t);
        }
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      // The error goes to the message stream, and the maps keep whatever was stored before the
      // failure.
      mesg.printError("ERROR: " + file + ":" + lineNo + ": " + e.getMessage());
      return;
    }
    // An unclosed block at end of file is reported and its entry is never stored; since key is set
    // only inside an entry, naming END_ plus key covers an unfinished section.
    if (entry != null)
      mesg.printError("ERROR: " + file + ":" + lineNo + ": " +
                      ((key == null) ? "END_TRANSFORM" : "END_" + key) + " missing");
  }

  public boolean isEmpty()
  {
    return m_entries.isEmpty();
  }

  /** the entry of type when it has a section for key, else null */
  public StyleMapEntry getEntry(String type, String key)
  {
    StyleMapEntry entry = (type == null) ? null : (StyleMapEntry) m_entries.get(type);
    // A type whose entry lacks the key counts as unmapped, so callers get null.
    return (entry != null && entry.hasProp(key)) ? entry : null;
  }

  /** the target type of the entry of type for key, or type itself */
  public String getTargetType(String type, String key)
  {
    StyleMapEntry entry = getEntry(type, key);
    // Unmapped types pass through unchanged.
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

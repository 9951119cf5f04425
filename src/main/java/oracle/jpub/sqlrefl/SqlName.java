/*
 * Holds the schema and name of a SQL type, upper-cased unless quoted, together with the Java class
 * it is generated as and the class it is used as. setLangName replaces the derived default class
 * and sets the inherited user-subclass flag. determineSqlName hands out unique legal SQL names
 * across the whole run through a static table, which initStaticVariables empties for a new run.
 */
package oracle.jpub.sqlrefl;

import java.util.Hashtable;

/** The SQL name of a type, and the Java names it is published under. */
public class SqlName extends Name
{
  // SQL names taken by the types of this run
  private static Hashtable m_takenNames = new Hashtable();

  private String m_schema;
  private String m_name;
  private JavaName m_declClass;
  private JavaName m_useClass;

  public SqlName(String schema, String name, boolean quoted, SqlReflector reflector)
  {
    // Quoted names keep their case; a null schema stays null, and getFullName then prints the bare
    // name.
    m_schema = (schema == null || quoted) ? schema : schema.toUpperCase();
    m_name = quoted ? name : name.toUpperCase();
    // The default declared class comes from the normalized name and JavaName's default package;
    // for example, EMP_ADDRESS gives EmpAddress.
    m_declClass = new JavaName(null, javaClassName(m_name));
  }

  public static void initStaticVariables()
  {
    m_takenNames = new Hashtable();
  }

  /** EMP_ADDRESS becomes EmpAddress */
  private static String javaClassName(String sqlName)
  {
    StringBuffer javaName = new StringBuffer();
    boolean upper = true;
    for (int i = 0; i < sqlName.length(); i++) {
      char c = sqlName.charAt(i);
      // Any character that is not a letter or digit, including _ and $, is dropped and capitalizes
      // the next kept character; the other letters are lowered.
      if (!Character.isLetterOrDigit(c))
        upper = true;
      else {
        javaName.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
        upper = false;
      }
    }
    return javaName.toString();
  }

  public String getSimpleName()
  {
    return m_name;
  }

  public String getFullName()
  {
    return (m_schema == null) ? m_name : m_schema + "." + m_name;
  }

  /**
   * decl is the generated class, use the user subclass (null: the generated class itself); the
   * interface names are kept by the caller, not used here.
   */
  public void setLangName(String usePackage, String useClass, String declPackage, String declClass,
                          String useIntfPackage, String useIntf, String declIntfPackage,
                          String declIntf, boolean quoted)
  {
    // A null declClass keeps the class derived in the constructor, while a null useClass clears
    // any earlier use class and the user-subclass flag.
    if (declClass != null)
      m_declClass = new JavaName(declPackage, declClass);
    m_useClass = (useClass == null) ? null : new JavaName(usePackage, useClass);
    m_userSubclass = (m_useClass != null);
  }

  public JavaName getDeclClass()
  {
    return m_declClass;
  }

  public JavaName getUseClass()
  {
    // Falls back to the declared class, which is never null, so callers such as Map.writeTypeName
    // always get a class.
    return (m_useClass == null) ? m_declClass : m_useClass;
  }

  /**
   * The first of names made a legal SQL name (upper case unless quoted, at most 30 characters,
   * suffix appended) that no other type of this run has taken; it is taken now.
   */
  public static String determineSqlName(String schema, String[] names, String suffix,
                                        boolean[] quoted, SqlReflector reflector)
  {
    String first = null;
    // First pass: the names are tried in order and the first free one is taken; first remembers
    // the legal form of names[0] for the numbered fallback.
    for (int i = 0; i < names.length; i++) {
      String name = legalName(names[i], suffix, quoted[i]);
      if (first == null)
        first = name;
      if (m_takenNames.get(name) == null) {
        m_takenNames.put(name, name);
        return name;
      }
    }
    // Second pass: inserts 2, 3, ... before the suffix of that first name, passing quoted as true
    // because the name is already normalized. Example: names {"emp"}, suffix "_T", unquoted, with
    // EMP_T taken, gives EMP2_T.
    for (int n = 2; ; n++) {
      String name = legalName(first, n + (suffix == null ? "" : suffix), true);
      if (m_takenNames.get(name) == null) {
        m_takenNames.put(name, name);
        return name;
      }
    }
  }

  private static String legalName(String name, String suffix, boolean quoted)
  {
    StringBuffer legal = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Every character other than a letter, a digit, _, $ or # becomes _.
      legal.append((Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') ? c : '_');
    }
    String s = quoted ? legal.toString() : legal.toString().toUpperCase();
    if (suffix == null)
      suffix = "";
    // Truncation keeps the suffix whole: a 29-character name with suffix _T becomes its first 28
    // characters plus _T, 30 in all.
    if (s.length() + suffix.length() > 30)
      s = s.substring(0, 30 - suffix.length());
    return s + suffix;
  }

  public String toString()
  {
    return getFullName();
  }
}

/*
 * Translates SQL types into Java source type names, and SQL attribute names into Java member
 * names, for the generated code. getJavaTypecode picks an internal Java typecode from a
 * java.sql.Types code and the -mapping option. writeTypeName turns that code into a type name
 * through JAVA_TYPES, but for user object and collection types it looks up the Java class that
 * their SqlName is published under. getMemberNameAsSuffix camel-cases an attribute name, and
 * getMemberName lowers its first letter and escapes Java keywords.
 */
package oracle.jpub.sqlrefl;

import java.sql.Types;

import oracle.jpub.Options;

/** Maps SQL types to Java types. */
public class Map
{
  // Java typecode -> Java type name (null: none; 22 is the class of the user type)
  private static final String[] JAVA_TYPES = {
    null, null, "double", "float", "int", "short", null, null, null, null, null, null, null, null,
    null, "java.math.BigDecimal", "java.lang.String", "byte[]", "java.sql.Timestamp", null, null,
    null, null, "java.lang.Integer", "java.lang.Double", "java.lang.Float", "java.lang.Short",
    "java.sql.Blob", "java.sql.Clob"
  };

  /**
   * Holds the keywords and the literals true, false and null, which getMemberName must not emit
   * bare as a member name.
   */
  private static final String[] KEYWORDS = (
    "abstract assert boolean break byte case catch char class const continue default do double "
    + "else enum extends final finally float for goto if implements import instanceof int "
    + "interface long native new package private protected public return short static strictfp "
    + "super switch synchronized this throw throws transient try void volatile while true false "
    + "null").split(" ");

  /**
   * Read on each getMapping call rather than copied, so the current -mapping setting always
   * applies.
   */
  private Options m_options;

  public Map(Options options, SqlReflector reflector)
  {
    m_options = options;
  }

  public int getMapping()
  {
    return m_options.getMapping();
  }

  /** the Java typecode of a java.sql.Types code under the -mapping; 0 when not supported */
  public int getJavaTypecode(int sqlTypecode)
  {
    // The JDBC bit wins over the BIGDECIMAL bit, and with neither set the middle column applies.
    // Example: INTEGER with only BIGDECIMAL set gives kind 2, hence 15, which writeTypeName turns
    // into java.math.BigDecimal; with JDBC set it gives 4, which becomes int.
    int mapping = getMapping();
    // column: jdbc, objectjdbc, bigdecimal
    int kind = ((mapping & Options.MAPPING_JDBC) != 0) ? 0
      : ((mapping & Options.MAPPING_BIGDECIMAL) != 0) ? 2 : 1;
    // NUMERIC maps to 15 whatever the mapping; every code not listed, such as the Types.OTHER of
    // UNKNOWN_TYPE, gives 0, whose JAVA_TYPES entry is null.
    switch (sqlTypecode) {
      case Types.INTEGER:  return new int[] { 4, 23, 15 }[kind];
      case Types.SMALLINT: return new int[] { 5, 26, 15 }[kind];
      case Types.REAL:     return new int[] { 3, 25, 15 }[kind];
      case Types.DOUBLE:   return new int[] { 2, 24, 15 }[kind];
      case Types.NUMERIC:  return 15;
      case Types.VARCHAR:
      case Types.CHAR:     return 16;
      case Types.VARBINARY: return 17;
      case Types.DATE:
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
      // -102 is the code that SqlReflector's TIMESTAMPLTZ_TYPE carries; all date and timestamp
      // kinds become java.sql.Timestamp.
      case -102:           return 18;
      case Types.BLOB:     return 27;
      case Types.CLOB:     return 28;
      case Types.STRUCT:
      // User object and collection types share 22, which writeTypeName resolves through the type's
      // SqlName rather than through JAVA_TYPES.
      case Types.ARRAY:    return 22;
      default:             return 0;
    }
  }

  /** the Java type of a SQL type; for a user type the Java class of its name; null: none */
  public String writeTypeName(Type type)
  {
    // For code 22, getUseClass gives the user subclass set through setLangName, or the generated
    // class when there is none; every other code indexes JAVA_TYPES directly.
    int typecode = getJavaTypecode(type.getTypecode());
    if (typecode == 22)
      return ((SqlType) type).getSqlName().getUseClass().getFullName();
    return JAVA_TYPES[typecode];
  }

  /** FIRST_NAME becomes firstName; a Java keyword gets a trailing _ */
  public String getMemberName(String attr, Name owner)
  {
    String suffix = getMemberNameAsSuffix(attr);
    // Only the first character is lowered, and an empty suffix, such as the one from an attribute
    // name "__", stays empty. Example: FIRST_NAME gives FirstName, then firstName.
    String name = suffix.length() == 0 ? suffix
      : Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    // A linear scan of KEYWORDS; a match gets a trailing underscore, so CLASS becomes class_.
    for (int i = 0; i < KEYWORDS.length; i++)
      if (KEYWORDS[i].equals(name))
        return name + "_";
    return name;
  }

  /** FIRST_NAME becomes FirstName */
  public String getMemberNameAsSuffix(String attr)
  {
    StringBuffer name = new StringBuffer();
    boolean upper = true;
    for (int i = 0; i < attr.length(); i++) {
      char c = attr.charAt(i);
      // Underscores, and characters that cannot appear in a Java identifier, are dropped and make
      // the next kept character upper case; all other letters are lowered, so ADDR2_LINE becomes
      // Addr2Line.
      if (!Character.isJavaIdentifierPart(c) || c == '_')
        upper = true;
      else {
        name.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
        upper = false;
      }
    }
    return name.toString();
  }
}

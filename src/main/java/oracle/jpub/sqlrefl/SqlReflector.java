/*
 * Resolves SQL type names and package procedures by querying the ALL_ dictionary views over a JDBC
 * connection, and builds the sqlrefl model objects from the rows. findType checks the shared
 * built-in types first; otherwise it reads ALL_TYPES, ALL_COLL_TYPES and ALL_TYPE_ATTRS and
 * memoizes each user type in m_types, so attributes that refer back get the same instance. Every
 * query goes through query, which reuses one PreparedStatement per SQL text. Unless the view cache
 * is disabled, query also keeps one row list per SQL text and parameters. close releases the
 * statements when reflection is finished.
 */
package oracle.jpub.sqlrefl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

/** Reads SQL types and packages from the database dictionary. */
public class SqlReflector
{
  /**
   * These are shared instances: builtinType and rowType return these very objects, so their
   * SqlNames are common to every use.
   */
  public static final SqlType NUMBER_TYPE = new SqlType("NUMBER", Types.NUMERIC);
  public static final SqlType VARCHAR2_TYPE = new SqlType("VARCHAR2", Types.VARCHAR);
  public static final SqlType RAW_TYPE = new SqlType("RAW", Types.VARBINARY);
  public static final SqlType BLOB_TYPE = new SqlType("BLOB", Types.BLOB);
  public static final SqlType CLOB_TYPE = new SqlType("CLOB", Types.CLOB);
  public static final SqlType DATE_TYPE = new SqlType("DATE", Types.DATE);
  public static final SqlType TIMESTAMP_TYPE = new SqlType("TIMESTAMP", Types.TIMESTAMP);
  public static final SqlType TIMESTAMPTZ_TYPE =
    new SqlType("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE);
  /**
   * -102 has no java.sql.Types constant here; Map.getJavaTypecode lists it with the timestamp
   * codes.
   */
  public static final SqlType TIMESTAMPLTZ_TYPE =
    new SqlType("TIMESTAMP WITH LOCAL TIME ZONE", -102);
  /**
   * rowType returns this for any type that is neither built in nor found; Map gives its OTHER code
   * no Java type.
   */
  public static final SqlType UNKNOWN_TYPE = new SqlType("UNKNOWN", Types.OTHER);

  // the built-in types by name, with those only dictionary rows name
  private static final SqlType[] BUILTIN_TYPES = {
    NUMBER_TYPE, VARCHAR2_TYPE, RAW_TYPE, BLOB_TYPE, CLOB_TYPE, DATE_TYPE, TIMESTAMP_TYPE,
    TIMESTAMPTZ_TYPE, TIMESTAMPLTZ_TYPE,
    new SqlType("INTEGER", Types.INTEGER), new SqlType("SMALLINT", Types.SMALLINT),
    new SqlType("REAL", Types.REAL), new SqlType("FLOAT", Types.DOUBLE),
    new SqlType("CHAR", Types.CHAR)
  };

  private Connection m_conn;
  private Options m_options;
  private Messages m_msgs;
  private boolean m_transitive = true;
  private boolean m_dmlBatch = false;
  /**
   * Filled in creation order by the SqlObjectType and SqlCollectionType constructors, through
   * addUserType.
   */
  private Vector m_userTypes = new Vector();
  // SCHEMA.NAME -> the user type read from the dictionary
  private Hashtable m_types = new Hashtable();
  // SQL text -> PreparedStatement
  private Hashtable m_statements = new Hashtable();
  // SQL text and parameters -> rows (Vector of String[])
  private Hashtable m_rowCache = new Hashtable();

  public SqlReflector(Connection conn, Options options, Messages msgs)
  {
    m_conn = conn;
    m_options = options;
    m_msgs = msgs;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public Options getOptions()
  {
    return m_options;
  }

  public void setTransitive(boolean transitive)
  {
    m_transitive = transitive;
  }

  public boolean getTransitive()
  {
    return m_transitive;
  }

  public void setDMLBatch(boolean dmlBatch)
  {
    m_dmlBatch = dmlBatch;
  }

  public boolean getDMLBatch()
  {
    return m_dmlBatch;
  }

  public boolean noUserTypes()
  {
    return m_userTypes.size() == 0;
  }

  void addUserType(SqlType type)
  {
    m_userTypes.addElement(type);
  }

  /** the user of the connection, upper case */
  public String getUser()
  {
    // The user name is upper-cased to match the OWNER columns. On failure the exception goes to
    // m_msgs and "" is returned, so later owner lookups use an empty schema.
    try {
      return m_conn.getMetaData().getUserName().toUpperCase();
    }
    catch (SQLException e) {
      m_msgs.handleException(e);
      return "";
    }
  }

  /** the rows of a dictionary query, each a String[] of its columns; kept when the cache is on */
  private Vector query(String sql, String[] params)
  {
    // NUL separates the text from the parameters, so differing parameter lists give differing
    // keys.
    String key = sql + "\0" + String.join("\0", params);
    Vector rows = (Vector) m_rowCache.get(key);
    // A cached Vector is the very object that every later caller gets, so callers only read it.
    if (rows != null)
      return rows;
    rows = new Vector();
    if (Util.DEBUG())
      Util.DEBUG("sql.reflector.query: " + sql + " " + String.join(", ", params));
    try {
      // One statement per SQL text is prepared on first use and then reused with new parameters
      // until close.
      PreparedStatement stmt = (PreparedStatement) m_statements.get(sql);
      if (stmt == null) {
        stmt = m_conn.prepareStatement(sql);
        m_statements.put(sql, stmt);
      }
      for (int i = 0; i < params.length; i++)
        stmt.setString(i + 1, params[i]);
      ResultSet rs = stmt.executeQuery();
      int columns = rs.getMetaData().getColumnCount();
      // Every column is read as a String, so numbers arrive as text and nulls as null; toInt and
      // the "0" position test in getMethods rely on this.
      while (rs.next()) {
        String[] row = new String[columns];
        for (int i = 0; i < columns; i++)
          row[i] = rs.getString(i + 1);
        rows.addElement(row);
      }
      rs.close();
    }
    catch (SQLException e) {
      // A failed query is reported to m_msgs and yields the rows read so far, often none; that
      // result is cached like any other.
      m_msgs.handleException(e);
    }
    if (!m_options.isViewCacheDisabled())
      m_rowCache.put(key, rows);
    return rows;
  }

  private static SqlType builtinType(String name)
  {
    // Matching ignores case, so "number" finds NUMBER_TYPE, and the full names such as "TIMESTAMP
    // WITH TIME ZONE" must match as written.
    for (int i = 0; i < BUILTIN_TYPES.length; i++)
      if (BUILTIN_TYPES[i].getName().equalsIgnoreCase(name))
        return BUILTIN_TYPES[i];
    return null;
  }

  /** [SCHEMA.]NAME split, each part upper case unless quoted; the schema defaults to the user */
  private String[] splitName(String name)
  {
    // Splits at the first dot only: scott.emp gives SCOTT and EMP, while a.b.c gives A and B.C.
    // Quoted parts lose all their quotes but keep their case, and a name without a dot gets the
    // connection user as its schema.
    String[] parts = name.split("\\.", 2);
    for (int i = 0; i < parts.length; i++)
      parts[i] = parts[i].startsWith("\"") ? parts[i].replace("\"", "") : parts[i].toUpperCase();
    return (parts.length == 2) ? parts : new String[] { getUser(), parts[0] };
  }

  /** a built-in type by name, or a user type read from the dictionary; null when none */
  public SqlType findType(String name)
  {
    SqlType type = builtinType(name);
    // Without a connection only built-in names resolve; any other name gives null.
    if (type != null || m_conn == null)
      return type;
    String[] sn = splitName(name);
    return findType(sn[0], sn[1]);
  }

  private SqlType findType(String schema, String name)
  {
    String key = schema + "." + name;
    SqlType type = (SqlType) m_types.get(key);
    // Names that are not found are not memoized, so each lookup of a missing type queries again,
    // though query's row cache may answer it.
    if (type != null)
      return type;
    Vector rows = query("SELECT TYPECODE FROM ALL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?",
                        new String[] { schema, name });
    if (rows.size() == 0)
      return null;
    // quoted is true because schema and name are already normalized by splitName or come as stored
    // in the dictionary.
    SqlName sqlName = new SqlName(schema, name, true, this);
    // Only TYPECODE COLLECTION is treated as a collection; every other typecode is read as an
    // object type.
    if ("COLLECTION".equals(((String[]) rows.elementAt(0))[0])) {
      rows = query("SELECT ELEM_TYPE_OWNER, ELEM_TYPE_NAME FROM ALL_COLL_TYPES"
                   + " WHERE OWNER = ? AND TYPE_NAME = ?", new String[] { schema, name });
      String[] row = (String[]) rows.elementAt(0);
      // The element type is resolved before the collection is memoized, and resolving it may
      // recurse into findType for a user element type.
      type = new SqlCollectionType(sqlName, rowType(row[0], row[1]), this);
      m_types.put(key, type);
      return type;
    }
    SqlObjectType object = new SqlObjectType(sqlName, null, this);
    // kept before its attributes are read, so a type that refers to itself is built once
    m_types.put(key, object);
    rows = query("SELECT ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE"
                 + " FROM ALL_TYPE_ATTRS WHERE OWNER = ? AND TYPE_NAME = ? ORDER BY ATTR_NO",
                 new String[] { schema, name });
    Field[] fields = new Field[rows.size()];
    // Rows come in ATTR_NO order, so the fields keep declaration order; a null LENGTH, PRECISION
    // or SCALE becomes 0.
    for (int i = 0; i < fields.length; i++) {
      String[] row = (String[]) rows.elementAt(i);
      fields[i] = new Field(row[0], rowType(row[1], row[2]), toInt(row[3]), toInt(row[4]),
                            toInt(row[5]), this);
    }
    object.setFields(fields);
    return object;
  }

  /** the type a dictionary row names: a user type when it has an owner, else a built-in one */
  private SqlType rowType(String owner, String name)
  {
    // A null owner marks a built-in dictionary type; a row with an owner goes through the memoized
    // findType.
    SqlType type = (owner == null) ? builtinType(name) : findType(owner, name);
    return (type == null) ? UNKNOWN_TYPE : type;
  }

  private static int toInt(String s)
  {
    // Null becomes 0; any other value must be integer text, since Integer.parseInt throws
    // otherwise.
    return (s == null) ? 0 : Integer.parseInt(s);
  }

  private String[] names(Vector rows)
  {
    String[] names = new String[rows.size()];
    for (int i = 0; i < names.length; i++)
      names[i] = ((String[]) rows.elementAt(i))[0];
    return names;
  }

  /** the names of the user's types */
  public String[] getTypeNames()
  {
    // Without a connection these lists are empty rather than null.
    if (m_conn == null)
      return new String[0];
    return names(query("SELECT TYPE_NAME FROM ALL_TYPES WHERE OWNER = ? ORDER BY TYPE_NAME",
                       new String[] { getUser() }));
  }

  /** the names of the user's packages */
  public String[] getPackageNames()
  {
    if (m_conn == null)
      return new String[0];
    return names(query("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = ?"
                       + " ORDER BY OBJECT_NAME", new String[] { getUser(), "PACKAGE" }));
  }

  /** the procedures and functions of a package of the user, overloads apart */
  public Method[] getMethods(String pkg)
  {
    // The ordering makes the grouping below work: the rows of one overload are adjacent and in
    // position order.
    Vector rows = query("SELECT OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, POSITION, IN_OUT,"
                        + " TYPE_OWNER, DATA_TYPE FROM ALL_ARGUMENTS"
                        + " WHERE OWNER = ? AND PACKAGE_NAME = ?"
                        + " ORDER BY OBJECT_NAME, OVERLOAD, POSITION",
                        new String[] { getUser(), pkg.toUpperCase() });
    Vector methods = new Vector();
    for (int i = 0; i < rows.size(); ) {
      String[] first = (String[]) rows.elementAt(i);
      SqlType returnType = null;
      Vector names = new Vector(), types = new Vector(), modes = new Vector();
      for (; i < rows.size(); i++) {
        String[] row = (String[]) rows.elementAt(i);
        // An overload ends where the name or OVERLOAD changes; String.valueOf makes two null
        // OVERLOAD values compare equal as "null".
        if (!row[0].equals(first[0]) || !String.valueOf(row[1]).equals(String.valueOf(first[1])))
          break;
        SqlType type = rowType(row[5], row[6]);
        // Position 0 is the function result; a procedure has no such row, so returnType stays
        // null. Example: rows (F, null, null, 0, OUT, null, VARCHAR2) and (F, null, A, 1, IN,
        // null, NUMBER) give F(A IN NUMBER) returning VARCHAR2_TYPE.
        if ("0".equals(row[3]))
          returnType = type;
        else {
          names.addElement(row[2]);
          types.addElement(type);
          // IN gives 1, OUT gives 2, and any other value is taken as 3, IN OUT.
          modes.addElement(Integer.valueOf("IN".equals(row[4]) ? 1 : "OUT".equals(row[4]) ? 2 : 3));
        }
      }
      String[] paramNames = new String[names.size()];
      SqlType[] paramTypes = new SqlType[names.size()];
      int[] paramModes = new int[names.size()];
      names.copyInto(paramNames);
      types.copyInto(paramTypes);
      for (int j = 0; j < paramModes.length; j++)
        paramModes[j] = ((Integer) modes.elementAt(j)).intValue();
      methods.addElement(new Method(first[0], paramNames, paramTypes, paramModes, returnType));
    }
    Method[] result = new Method[methods.size()];
    methods.copyInto(result);
    return result;
  }

  /** closes the statements of the reflector, not its connection */
  public void close()
  {
    // Each close failure is ignored so the remaining statements still close; clearing the map
    // makes a later query prepare afresh. The connection is left open for its owner.
    for (Enumeration e = m_statements.elements(); e.hasMoreElements(); ) {
      try {
        ((PreparedStatement) e.nextElement()).close();
      }
      catch (SQLException ex) {
        // ignore
      }
    }
    m_statements.clear();
  }
}

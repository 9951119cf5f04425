/*
 * Builds Java source fragments for an enum-like struct. A setter reassigns the caller from a
 * static from-factory on the caller's type, a getter calls get on the caller, and the constructor
 * expression is the literal null.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;

import oracle.jpub.sqlrefl.SqlReflector;

public class JSPEnum extends JSPStruct
{
  JSPEnum(String javaName, SqlReflector reflector, String[] attrNames,JSPClass[] attrTypes) throws SQLException
    { super(javaName, reflector, attrNames, attrTypes); }

    /**
     * Caller "c", type "Color", attribute "value" and value "v" give "c = Color.fromValue(v)".
     */
    String setter(String callerType, String caller, int i, String value)
    { String attrName = "" + Character.toUpperCase(m_attrNames[i].charAt(0))
        + m_attrNames[i].substring(1);
      return caller + " = " + callerType + "." + "from" + attrName + "(" + value + ")"; 
    }

   String getter(String caller, int i) 
    { String attrName = "" + Character.toUpperCase(m_attrNames[i].charAt(0))
        + m_attrNames[i].substring(1);
      return caller + "." + "get" + attrName + "()"; 
    }

   String constructor(String callerType) 
    { return "null" ; }
}

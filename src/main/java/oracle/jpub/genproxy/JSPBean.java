/*
 * Builds Java source fragments for a bean-style struct. Setter and getter calls are formed by
 * capitalizing the first letter of an attribute name, boolean attributes are read with an is
 * prefix, and the constructor expression is a no-argument new.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;

import oracle.jpub.sqlrefl.SqlReflector;

public class JSPBean extends JSPStruct
{
  JSPBean(String javaName, SqlReflector reflector, String[] attrNames,JSPClass[] attrTypes) throws SQLException
    { super(javaName, reflector, attrNames, attrTypes); }

  /**
   * For caller "p", attribute "age" and value "v" this yields "p.setAge(v)". An empty attribute
   * name makes charAt(0) throw.
   */
  String setter(String callerType, String caller, int i, String value)
    { String attrName = "" + Character.toUpperCase(m_attrNames[i].charAt(0))
        + m_attrNames[i].substring(1);
      return caller + "." + "set" + attrName + "(" + value + ")"; 
    }

  String getter(String caller, int i) 
    { String attrName = "" + Character.toUpperCase(m_attrNames[i].charAt(0))
        + m_attrNames[i].substring(1);
      // Attribute "done" of Java type boolean on caller "t" yields "t.isDone()". Any other type
      // yields "t.getDone()".
      if ("boolean".equals(m_attrTypes[i].getJavaName()))
        return caller + "." + "is" + attrName + "()"; 
      return caller + "." + "get" + attrName + "()"; 
    }

  String constructor(String callerType) 
    { return "new "  + callerType + "()"; 
    }
}

/*
 * Maps a Java class to a SQL object type and writes its DDL. The constructor stores the attribute
 * names and JSPClass types and derives a SQL type name from OBJ_PREFIX plus the class name. When
 * names are present, it also builds a SqlObjectType with one Field per attribute. generate writes
 * CREATE TYPE text into a JSPWriterContext, referring to attribute types not yet fully declared
 * through REF and recording those indices for isRefAttr. Subclasses supply the Java setter, getter
 * and constructor expressions, and dependsOn walks attribute types so structs can be ordered.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.Field;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Orderable;
import oracle.jpub.util.Util;

public abstract class JSPStruct extends JSPClass
{
  JSPStruct(String javaName, SqlReflector reflector,
            String[] attrNames,
            JSPClass[] attrTypes) 
       throws SQLException
    { super(javaName, null);
      if (Util.DEBUG()) Util.DEBUG("jspstruct.new: " + javaName + ", " + hashCode());
      m_reflector = reflector;
      setAttrNames(attrNames);
      setAttrTypes(attrTypes);
      // With no package, determineSqlName works from the single candidate OBJ_PREFIX plus
      // Util.getClassName of the Java name.
      String pakkage = null; 
      String sqlNameString = 
        SqlName.determineSqlName(pakkage, 
          new String[] { OBJ_PREFIX + Util.getClassName(m_javaName) }, 
          null,new boolean[] { false }, m_reflector);
      // With null attribute names the constructor does not assign m_sqlType, so setFields, which
      // casts m_sqlType to SqlObjectType, needs this branch to have run.
      if (m_attrNames != null)
      { Field[] fields = makeFields(m_attrNames,m_attrTypes);

        SqlName sqlName = new SqlName(null, sqlNameString,false,m_reflector);

        // "a.b.Point" becomes "Point", which is set as the Java-side name of the SQL type.
        String javaNameNoPkg = m_javaName;
        if (javaNameNoPkg.indexOf(".") > -1)
          javaNameNoPkg = javaNameNoPkg.substring(
            javaNameNoPkg.lastIndexOf(".") + 1);
        sqlName.setLangName(null, null, null,
                            javaNameNoPkg, null, null, null, null,false);

        m_sqlType = new SqlObjectType(sqlName, fields, m_reflector);
      }
    }

  void setAttrNames(String[] attrNames) { m_attrNames = attrNames; }
  void setAttrTypes(JSPClass[] attrTypes) { m_attrTypes = attrTypes; }
  String[] getAttrNames() { return m_attrNames; }
  JSPClass[] getAttrTypes() { return m_attrTypes; }

  /**
   * Also overwrites m_attrNames and m_attrTypes, so setFields replaces the struct's attributes as
   * well as its SQL fields. Both arrays are indexed together, and each attribute's getSqlType
   * becomes its field type.
   */
  private Field[] makeFields(String[] attrNames,JSPClass[] attrTypes)
  { m_attrNames = attrNames;
    m_attrTypes = attrTypes;
    Field[] fields = new Field[attrNames.length];
    for (int i = 0; i < attrNames.length; i++)
    { fields[i] = 
        new Field(attrNames[i],attrTypes[i].getSqlType(),0,0,0,m_reflector);
      if (Util.DEBUG()) 
        Util.DEBUG("jspstruct.field." + i + ":" + 
          attrNames[i] + "," + attrTypes[i].getSqlType());
    }
    return fields;
  }

  void setFields(String[] attrNames,JSPClass[] attrTypes)
  { ((SqlObjectType)m_sqlType).setFields(makeFields(attrNames, attrTypes));
  }

  void generate(JSPWriterContext context) throws SQLException
  { super.generate(context);
  
    // The context keys declaration state by SQL type name. A type already declared fully or
    // incompletely gets no forward header, so each header appears at most once per context.
    for (int i = 0; m_attrTypes != null && i < m_attrTypes.length; i++)
      if (!context.isDeclared(m_attrTypes[i])
           && !context.isDeclaredIncomplete(m_attrTypes[i]))
       { /* declare an incomplete type header for attribute types not yet declared */
         context.appendSqlDecl(
           "-- Create incomplete SQL type for " + m_attrTypes[i].getJavaName()
          + "\n");
         context.appendSqlDecl(
           "CREATE OR REPLACE TYPE " + m_attrTypes[i].getSqlTypeName()
           + ";\n");
         context.appendSqlDecl("/\n");
         context.appendSqlDecl("show errors\n");
         context.setDeclaredIncomplete(m_attrTypes[i]);
       }

    // The type is written only after its attributes' forward headers, so CREATE TYPE can name
    // them.
    context.appendSqlDecl("-- Create SQL type for " + m_javaName + "\n");
    context.appendSqlDecl("CREATE OR REPLACE TYPE " + getSqlTypeName()
        + " AS OBJECT (");
    // Each SQL attribute is the Java name with a trailing underscore: "x" becomes "x_".
    for (int i = 0; m_attrTypes != null && i < m_attrTypes.length; i++)
    { if (i > 0) context.appendSqlDecl(", ");
      // This includes types that only got an incomplete header just above. Their indices go into
      // m_isRefAttr, and isRefAttr later reports them as references.
      if (!context.isDeclared(m_attrTypes[i]))
      /* attribute types not yet fully declared are referenced through REF */
      { context.appendSqlDecl("\n" + m_attrNames[i] + "_" + " REF " 
            + context.getOptions().printTypeWithLength(
          m_attrTypes[i].getSqlTypeName()));
        if (Util.DEBUG()) Util.DEBUG("jspstruct.set.ref.attr." + i + ": " +
          getClass().getName() + ", " + hashCode());
        setRefAttr(i);
      }
      else
      { context.appendSqlDecl("\n" + m_attrNames[i] + "_" + " " 
          + context.getOptions().printTypeWithLength(
            m_attrTypes[i].getSqlTypeName()));
      }
    }
    context.appendSqlDecl("); \n");
    context.appendSqlDecl("/\n");
    context.appendSqlDecl("show errors\n");
    // The drop statement goes to a separate buffer from the declarations.
    context.appendSqlDrop("DROP TYPE " + getSqlTypeName() + " FORCE;\n");
  }

  boolean isBuiltin()
  { return false;
  }

  /**
   * Returns true when cls is this struct or is reached through attribute types. The shared checked
   * table marks each attribute type before recursing, so cycles and repeated types are visited
   * only once.
   */
  public boolean dependsOn(Orderable clss,Hashtable checked)
  { boolean dep = false;
    JSPClass cls = (JSPClass)clss;
    if (cls == null) dep = false;
    else if (this.equals(cls)) dep = true;
    else
    { for (int i = 0; i < m_attrTypes.length; i++)
      { if (checked.get(m_attrTypes[i]) == null)
        { checked.put(m_attrTypes[i],Boolean.TRUE);
          if (m_attrTypes[i].dependsOn(cls,checked)) dep = true;
      } }
    }
    if (Util.DEBUG()) Util.DEBUG("jspstruct.depends.on: " + dep + "-" + 
      getJavaName() + ", " + (cls == null ? null : cls.getJavaName()));
    return dep;
  }

  abstract String setter(String callerType, String caller, int i, String value);
  abstract String constructor(String callerType);
  abstract String getter(String caller, int i);

  /**
   * Indices never passed to setRefAttr report false.
   */
  boolean isRefAttr(int i)
  { boolean is = false;
    if (m_isRefAttr.get(new Integer(i)) != null)
      is = ((Boolean)m_isRefAttr.get(new Integer(i))).booleanValue();
    if (Util.DEBUG()) Util.DEBUG("jspstruct.is.ref.attr: " + i + ", " + 
      hashCode() + ", " + is);
    return is;
  }

  void setRefAttr(int i)
  { if (Util.DEBUG()) Util.DEBUG("jspstruct.set.ref.attr: " + i + ", " + hashCode());
    m_isRefAttr.put(new Integer(i),Boolean.TRUE);
  }

  String getOSType() { return "oracle.sql.STRUCT"; }

  public static String        OBJ_PREFIX = "OBJ_";

  protected JSPClass[]        m_attrTypes;
  protected String[]          m_attrNames;
  protected SqlReflector      m_reflector;
  /**
   * Keyed by Integer attribute index, with the value Boolean.TRUE.
   */
  protected Hashtable         m_isRefAttr = new Hashtable();
}

/*
 * Describes a Java array published as a SQL collection type named from TABLE_ and its element's
 * SQL name. generate writes its CREATE and DROP statements and makes sure the element type is
 * written first.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.util.Orderable;

/** A Java array as a SQL TABLE OF its element type. */
public class JSPArray extends JSPClass
{
  JSPClass m_element;

  JSPArray(String javaName, JSPClass element, JSPWriterContext context) throws SQLException
  {
    super(javaName, null);
    m_element = element;
    m_sqlType = new SqlType(SqlName.determineSqlName(null,
                              new String[] { "TABLE_" + element.getSqlTypeName() }, null,
                              new boolean[] { false }, context.getReflector()), Types.ARRAY);
  }

  void generate(JSPWriterContext context) throws SQLException
  {
    // The element type must exist before the collection that refers to it.
    if (!context.isDeclared(m_element))
      m_element.generate(context);
    super.generate(context);
    context.appendSqlDecl("-- Create SQL type for " + m_javaName + "\n");
    // printTypeWithLength gives a bare element type a length, so a VARCHAR2 element yields TABLE
    // OF VARCHAR2(4000).
    context.appendSqlDecl("CREATE OR REPLACE TYPE " + getSqlTypeName() + " AS TABLE OF "
                          + context.getOptions().printTypeWithLength(m_element.getSqlTypeName())
                          + ";\n/\nshow errors\n");
    context.appendSqlDrop("DROP TYPE " + getSqlTypeName() + " FORCE;\n");
  }

  boolean isBuiltin()
  {
    return false;
  }

  public boolean dependsOn(Orderable cls, Hashtable checked)
  {
    // True for itself or for anything its element depends on; PlsqlProxy uses this to order type
    // creation.
    return equals(cls) || m_element.dependsOn(cls, checked);
  }

  String getOSType()
  {
    return "oracle.sql.ARRAY";
  }
}

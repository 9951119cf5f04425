/*
 * Carries, beside the Java signature held by JavaMethod, what generated code needs to reach SQL:
 * the SQL procedure or function name, the SQL types of the parameters and result, and a statement
 * text. The copy constructor gives the copy its own parameter-type array, so replacing its
 * elements leaves the source unchanged.
 */
package oracle.jpub.javarefl;

import oracle.jpub.sqlrefl.SqlType;

/** A Java method that calls a SQL procedure or function, or runs a SQL statement. */
public class SqlJavaMethod extends JavaMethod
{
  private String m_sqlMethodName;
  private SqlType[] m_paramSqlTypes;
  private SqlType m_returnSqlType;
  private String m_sqlText;

  public SqlJavaMethod(String name, String returnTypeName, String[] paramBaseTypes,
                       String[] paramNames, int[] paramModes, String[] exceptionNames,
                       boolean isStatic, String sqlMethodName, SqlType[] paramSqlTypes,
                       SqlType returnSqlType, String sqlText)
  {
    super(name, returnTypeName, paramBaseTypes, paramNames, paramModes, exceptionNames, isStatic);
    m_sqlMethodName = sqlMethodName;
    m_paramSqlTypes = paramSqlTypes;
    m_returnSqlType = returnSqlType;
    m_sqlText = sqlText;
  }

  public SqlJavaMethod(SqlJavaMethod m)
  {
    super(m);
    m_sqlMethodName = m.m_sqlMethodName;
    // Shallow array copy: the SqlType objects stay shared, and a null array stays null.
    m_paramSqlTypes = (m.m_paramSqlTypes == null) ? null : (SqlType[]) m.m_paramSqlTypes.clone();
    m_returnSqlType = m.m_returnSqlType;
    m_sqlText = m.m_sqlText;
  }

  public String getSqlMethodName() { return m_sqlMethodName; }
  public SqlType[] getParamSqlTypes() { return m_paramSqlTypes; }
  public SqlType getReturnSqlType() { return m_returnSqlType; }
  public String getSqlText() { return m_sqlText; }
}

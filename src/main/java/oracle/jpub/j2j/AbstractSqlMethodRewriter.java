/*
 * Base of a chain of SQL method rewriters. Each link holds the link before it, and the default
 * rewrite and getTargetType pass straight through to it. A subclass that calls super first
 * therefore sees the earlier rewriting, and the link with no predecessor returns its input
 * unchanged. The static checks look up type errors in the JDBC-to-subclass style map.
 */
package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.StyleMap;

/** A rewriter in a chain: the previous rewriter runs first. */
public abstract class AbstractSqlMethodRewriter implements SqlMethodRewriter
{
  /**
   * Indexed by parameter mode (1 IN, 2 OUT, 3 IN OUT); it gives the array suffix for OUT and IN
   * OUT types.
   */
  static final String[] MODE_SUFFIX = { "", "", "[]", "[]" };

  protected AbstractSqlMethodRewriter m_prevUmr;
  protected Options m_options;
  protected Messages m_mesg;

  public AbstractSqlMethodRewriter(SqlMethodRewriter prev, Options options, Messages mesg)
  {
    // prev must be null or an AbstractSqlMethodRewriter; any other SqlMethodRewriter makes this
    // cast throw ClassCastException.
    m_prevUmr = (AbstractSqlMethodRewriter) prev;
    m_options = options;
    m_mesg = mesg;
  }

  public SqlJavaMethod rewrite(SqlJavaMethod m, boolean connScope)
  {
    return (m_prevUmr == null) ? m : m_prevUmr.rewrite(m, connScope);
  }

  String getTargetType(String type, int mode)
  {
    return (m_prevUmr == null) ? type : m_prevUmr.getTargetType(type, mode);
  }

  /** a local name that cannot clash with a parameter */
  protected String getTempName(String name)
  {
    // Example: name x gives __jPt_x.
    return "__jPt_" + name;
  }

  /**
   * True when the JDBC-to-subclass map has an IN_ERROR for type and mode is IN or IN OUT, or an
   * OUT_ERROR and mode is OUT or IN OUT. With report, the section text is printed.
   */
  public static boolean errorCheck(String method, String type, int mode, boolean report,
                                   boolean connScope)
  {
    String error = null;
    if (mode == 1 || mode == 3)
      error = StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.IN_ERROR, null, null, null,
                                                   connScope);
    // For IN OUT the IN error wins; the OUT lookup runs only when no IN error was found.
    if (error == null && (mode == 2 || mode == 3))
      error = StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.OUT_ERROR, null, null, null,
                                                   connScope);
    return reportError(method, error, report);
  }

  /** true when the JDBC-to-subclass map has an OUT_ERROR for the result type */
  public static boolean errorCheck(String method, String returnType, boolean report,
                                   boolean connScope)
  {
    return reportError(method, StyleMap.JDBC_TO_SUBCLASS().findProp(
                         returnType, StyleMap.OUT_ERROR, null, null, null, connScope), report);
  }

  private static boolean reportError(String method, String error, boolean report)
  {
    // Reports through the global Messages rather than an instance field, because the checks are
    // static; the error text is trimmed.
    if (error != null && report)
      Messages.getMessages().printError(method + ": " + error.trim());
    return error != null;
  }
}

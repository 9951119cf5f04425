/*
 * Pairs a package with a class name and renders them as a dotted Java name, falling back to a
 * process-wide default package when none is given.
 */
package oracle.jpub.sqlrefl;

/** A Java class name: package and class. */
public class JavaName
{
  private static String m_defaultPackage = null;

  private String m_package;
  private String m_className;

  public JavaName(String pakkage, String className)
  {
    // The default is read only here, so setDefaultPackage must run before the names are built; a
    // later call leaves existing instances unchanged.
    m_package = (pakkage == null) ? m_defaultPackage : pakkage;
    m_className = className;
  }

  public static void setDefaultPackage(String pakkage)
  {
    m_defaultPackage = pakkage;
  }

  public String getPackage()
  {
    return m_package;
  }

  public String getClassName()
  {
    return m_className;
  }

  public String getFullName()
  {
    // Example: package null or "" with class EmpAddress gives EmpAddress; package a.b gives
    // a.b.EmpAddress.
    return (m_package == null || m_package.length() == 0) ? m_className
                                                          : m_package + "." + m_className;
  }
}

package oracle.jpub.publish;

import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.SqlReflector;

/** Publishes SQL types, packages and statements as Java classes. */
public class JavaPublisher extends Publisher
{
  private static Options m_lastOptions = null;

  private Options m_options;
  private SqlReflector m_reflector;
  private Vector m_items = new Vector();
  private Vector m_unOverwritten = new Vector();

  public JavaPublisher(Options options, SqlReflector reflector, Messages msgs)
  {
    super(msgs);
    m_options = options;
    m_reflector = reflector;
    m_lastOptions = options;
  }

  public static void initStaticVariables()
  {
    m_lastOptions = null;
  }

  /** -gensubclass of the last publisher made: 0, 1, 2 or 4 */
  public static int getGenerateSubclass()
  {
    return (m_lastOptions == null) ? 1 : m_lastOptions.getGenerateSubclass();
  }

  public void addSql(String sqlName, String generateName, String asName, boolean typeOnly)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public void addSqlStatements(String className, Vector methodNames, Vector sqlTexts)
  {
    throw new UnsupportedOperationException("Publish PL/SQL packages and SQL statements");
  }

  public void addAllTypes()
  {
    String[] names = m_reflector.getTypeNames();
    for (int i = 0; i < names.length; i++)
      addSql(names[i], null, null, true);
  }

  public void addAllPackages()
  {
    String[] names = m_reflector.getPackageNames();
    for (int i = 0; i < names.length; i++)
      addSql(names[i], null, null, false);
  }

  public String[] publish(boolean printNames)
  {
    if (m_items.size() == 0)
      return new String[0];
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public String[] getUnOverwrittenFiles()
  {
    String[] files = new String[m_unOverwritten.size()];
    m_unOverwritten.copyInto(files);
    return files;
  }

  public SqlReflector getReflector()
  {
    return m_reflector;
  }
}

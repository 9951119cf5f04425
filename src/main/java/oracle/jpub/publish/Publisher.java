/*
 * Keeps the run's current publisher and the list of method filters in static state, while
 * subclasses collect what to publish and write the files. The constructor registers itself as the
 * instance that getPublisher returns, and acceptMethod applies each added filter in order.
 * initStaticVariables clears both, so a new run starts with no publisher and no filters.
 */
package oracle.jpub.publish;

import java.util.Vector;

import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlReflector;

/** The publisher of the run: takes what the INTYPE text names and writes the Java files. */
public abstract class Publisher
{
  /**
   * Set by the most recent constructor; it is null until one runs, and again after a reset.
   */
  private static Publisher m_publisher = null;
  private static Vector m_filters = new Vector();

  protected AbstractMessages m_msgs;

  protected Publisher(AbstractMessages msgs)
  {
    m_msgs = msgs;
    m_publisher = this;
  }

  public static Publisher getPublisher()
  {
    return m_publisher;
  }

  public void handleException(Exception ex)
  {
    m_msgs.handleException(ex);
  }

  public static void addMethodFilter(MethodFilter filter)
  {
    m_filters.addElement(filter);
  }

  /** true when every filter accepts m */
  public static boolean acceptMethod(Method m)
  {
    // An empty filter list accepts every method, and the first rejection ends the loop.
    for (int i = 0; i < m_filters.size(); i++)
      if (!((MethodFilter) m_filters.elementAt(i)).accept(m))
        return false;
    return true;
  }

  public static void initStaticVariables()
  {
    m_filters = new Vector();
    m_publisher = null;
  }

  public abstract void addSql(String sqlName, String generateName, String asName, boolean typeOnly);

  public abstract void addSqlStatements(String className, Vector methodNames, Vector sqlTexts);

  public abstract void addAllTypes();

  public abstract void addAllPackages();

  public abstract String[] publish(boolean printNames);

  public abstract String[] getUnOverwrittenFiles();

  public abstract SqlReflector getReflector();
}

/*
 * Stands for a holder parameter, taking its SQL type, support, built-in status and database-side
 * type from the held class.
 */
package oracle.jpub.genproxy;

/** A javax.xml.rpc.holders.Holder, passed IN OUT as the class it holds. */
public class JSPHolder extends JSPClass
{
  JSPClass m_held;

  JSPHolder(String javaName, JSPClass held)
  {
    super(javaName, held.getSqlType());
    m_held = held;
  }

  boolean isBuiltin()
  {
    return m_held.isBuiltin();
  }

  boolean unsupported()
  {
    return m_held.unsupported();
  }

  String getOSType()
  {
    return m_held.getOSType();
  }
}

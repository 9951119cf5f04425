package oracle.jpub.genproxy;

/** A javax.xml.rpc.holders.Holder, passed IN OUT as the class it holds. */
public class JSPHolder extends JSPClass
{
  JSPHolder(String javaName, JSPClass held)
  {
    super(javaName, null);
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

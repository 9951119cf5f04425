/*
 * Abstract accessor base that only forwards the options to the Accessor constructor; subclasses
 * supply the behavior.
 */
package oracle.jpub.publish;

import oracle.jpub.Options;
import oracle.jpub.sqlrefl.Accessor;

/** An accessor of a Java-side attribute, which keeps the attribute's own name. */
public abstract class JavaAccessor extends Accessor
{
  protected JavaAccessor(Options options)
  {
    super(options);
  }
}

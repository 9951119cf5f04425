/*
 * Turns the public declared methods of a loaded class into JavaMethod descriptions with
 * source-form type names, ready for the rewriters.
 */
package oracle.jpub.javarefl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

/** Describes the public methods of a Java class as JavaMethods. */
public class JavaClassFactory
{
  private Messages m_mesg;

  public JavaClassFactory(Messages mesg)
  {
    m_mesg = mesg;
  }

  /** a JavaMethod per public method declared by cls; parameters p0, p1, ..., all IN */
  public JavaMethod[] getMethods(Class cls)
  {
    Vector methods = new Vector();
    // Only methods declared by cls itself are seen, not inherited ones, in whatever order
    // reflection returns them; synthetic methods are dropped too.
    Method[] ms = cls.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      if (!Modifier.isPublic(ms[i].getModifiers()) || ms[i].isSynthetic())
        continue;
      Class[] ps = ms[i].getParameterTypes();
      String[] types = new String[ps.length];
      String[] names = new String[ps.length];
      int[] modes = new int[ps.length];
      for (int p = 0; p < ps.length; p++) {
        types[p] = Util.printClass(ps[p].getName());
        names[p] = "p" + p;
        // Mode 1 is IN, so the JavaMethod constructor adds no array suffix. For example, (int,
        // String) becomes p0 of type int and p1 of type java.lang.String.
        modes[p] = 1;
      }
      Class[] es = ms[i].getExceptionTypes();
      String[] exceptions = new String[es.length];
      for (int e = 0; e < es.length; e++)
        exceptions[e] = Util.printClass(es[e].getName());
      methods.addElement(new JavaMethod(ms[i].getName(),
                                        Util.printClass(ms[i].getReturnType().getName()),
                                        types, names, modes, exceptions,
                                        Modifier.isStatic(ms[i].getModifiers())));
      // The debug line uses JavaMethod.toString, e.g. void run(int).
      if (Util.DEBUG())
        Util.DEBUG("java.class.factory.method: " + methods.lastElement());
    }
    JavaMethod[] result = new JavaMethod[methods.size()];
    methods.copyInto(result);
    return result;
  }
}

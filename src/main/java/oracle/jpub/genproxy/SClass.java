/*
 * Describes a class with source-form type names, built either by reflection or from lists supplied
 * as text, so that wrapper generation can query both kinds the same way. The reflective
 * constructor walks the superclass chain and every interface level into m_supers, and records the
 * declared methods and constructors. isAssignableTo then matches names against m_supers. The bean
 * and enum queries go to JSPClass for a loaded class and use the local rules otherwise.
 */
package oracle.jpub.genproxy;

import java.beans.Introspector;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeMap;
import java.util.Vector;

import oracle.jpub.util.Util;

/** A class to wrap, made from a java.lang.Class or from reflection text. */
public class SClass
{
  private String m_name;
  private Class m_class;              // null when made from reflection text
  private Vector m_supers;            // super classes and interfaces, all levels
  private SMethod[] m_methods;
  private SConstructor[] m_constructors;
  /**
   * Both names stay null until setDeclName or assignNames sets them; only assignNames ever sets
   * m_useName.
   */
  private String m_declName;
  private String m_useName;

  SClass(Class c)
  {
    m_name = Util.printClass(c.getName());
    m_class = c;
    m_supers = new Vector();
    // The loop starts at c so that c's own interfaces are collected, but only ancestors are added
    // as superclasses. For C extends B, m_supers gets B and Object, plus the interfaces of C, B
    // and Object and their superinterfaces.
    for (Class s = c; s != null; s = s.getSuperclass()) {
      if (s != c)
        m_supers.addElement(Util.printClass(s.getName()));
      addInterfaces(s);
    }
    Method[] ms = c.getDeclaredMethods();
    Vector methods = new Vector();
    // Synthetic methods are left out; the constructors below are all kept, whatever their access.
    for (int i = 0; i < ms.length; i++)
      if (!ms[i].isSynthetic())
        methods.addElement(new SMethod(ms[i].getName(), ms[i].getModifiers(),
                                       Util.printClass(ms[i].getReturnType().getName()),
                                       typeNames(ms[i].getParameterTypes())));
    m_methods = new SMethod[methods.size()];
    methods.copyInto(m_methods);
    Constructor[] cs = c.getDeclaredConstructors();
    m_constructors = new SConstructor[cs.length];
    for (int i = 0; i < cs.length; i++)
      m_constructors[i] = new SConstructor(typeNames(cs[i].getParameterTypes()));
  }

  /**
   * The supers vector is kept as given, not copied, so it must already hold every superclass and
   * interface name in source form. m_class stays null, which sends the bean and enum queries to
   * the local rules.
   */
  SClass(String name, Vector supers, Vector methods, Vector constructors)
  {
    m_name = name;
    m_supers = supers;
    m_methods = new SMethod[methods.size()];
    methods.copyInto(m_methods);
    m_constructors = new SConstructor[constructors.size()];
    constructors.copyInto(m_constructors);
  }

  /**
   * Recurses into each interface's own superinterfaces. The contains check lists a name once when
   * two paths reach it, though the recursion below that name still runs again.
   */
  private void addInterfaces(Class c)
  {
    Class[] is = c.getInterfaces();
    for (int i = 0; i < is.length; i++) {
      String name = Util.printClass(is[i].getName());
      if (!m_supers.contains(name))
        m_supers.addElement(name);
      addInterfaces(is[i]);
    }
  }

  private static String[] typeNames(Class[] types)
  {
    String[] names = new String[types.length];
    for (int i = 0; i < types.length; i++)
      names[i] = Util.printClass(types[i].getName());
    return names;
  }

  public String getName()
  {
    return m_name;
  }

  public SMethod[] getDeclaredMethods()
  {
    return m_methods;
  }

  public SConstructor[] getDeclaredConstructors()
  {
    return m_constructors;
  }

  public boolean isSerializable()
  {
    return isAssignableTo("java.io.Serializable");
  }

  /**
   * This is a plain string match, so className must be in the same printed form that
   * Util.printClass produces.
   */
  public boolean isAssignableTo(String className)
  {
    return m_name.equals(className) || m_supers.contains(className);
  }

  /** the rule of JSPClass.getEnumTypeName: T of getValue() when fromValue(T) returns this class */
  public String getEnumTypeName()
  {
    if (m_class != null)
      return JSPClass.getEnumTypeName(m_class);
    // Example: public java.lang.String getValue() plus a public fromValue(java.lang.String) that
    // returns this class gives java.lang.String. If either method is missing, the result is null.
    SMethod getValue = find("getValue", null, null);
    if (getValue == null
        || find("fromValue", getValue.getReturnType(), m_name) == null)
      return null;
    return getValue.getReturnType();
  }

  public String[] getBeanPropNames()
  {
    return (m_class != null) ? JSPClass.getBeanPropNames(m_class) : beanProps(true);
  }

  public String[] getBeanPropTypes()
  {
    return (m_class != null) ? JSPClass.getBeanPropTypes(m_class) : beanProps(false);
  }

  /** the rule of JSPClass.getBeanProps: properties with setX(T) and getX() (isX() for boolean),
   *  in name order */
  private String[] beanProps(boolean names)
  {
    // TreeMap keeps the keys sorted, so keySet and values come out in the same order and the names
    // and types arrays line up index by index. A second matching setter for the same name
    // overwrites the first type.
    TreeMap props = new TreeMap();
    for (int i = 0; i < m_methods.length; i++) {
      SMethod m = m_methods[i];
      String n = m.getName();
      if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
          && m.getReturnType().equals("void") && !Modifier.isStatic(m.getModifiers())) {
        String type = m.getParameterTypes()[0];
        String prop = n.substring(3);
        // Example: setName(java.lang.String) together with getName() returning java.lang.String
        // gives the property name. For boolean, an isName() that returns boolean also counts.
        if (find("get" + prop, null, type) != null
            || (type.equals("boolean") && find("is" + prop, null, type) != null))
          props.put(Introspector.decapitalize(prop), type);
      }
    }
    return (String[]) (names ? props.keySet() : props.values()).toArray(new String[0]);
  }

  /** a public method of the name, taking the one parameter (none when null), returning ret
   *  (any when null) */
  private SMethod find(String name, String param, String ret)
  {
    // Returns the first match in declaration order; static methods are not excluded here.
    for (int i = 0; i < m_methods.length; i++) {
      SMethod m = m_methods[i];
      String[] p = m.getParameterTypes();
      if (m.getName().equals(name) && Modifier.isPublic(m.getModifiers())
          && (param == null ? p.length == 0 : p.length == 1 && p[0].equals(param))
          && (ret == null || m.getReturnType().equals(ret)))
        return m;
    }
    return null;
  }

  public String getDeclName()
  {
    return m_declName;
  }

  public void setDeclName(String declName)
  {
    m_declName = declName;
  }

  public String getUseName()
  {
    return m_useName;
  }

  /**
   * A null other leaves both names as they were.
   */
  public void assignNames(SClass other)
  {
    if (other != null) {
      m_declName = other.m_declName;
      m_useName = other.m_useName;
    }
  }
}

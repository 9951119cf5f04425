/*
 * Keeps the class-file bytes handed to putClass and answers with SClass descriptions by loading
 * those classes through a private loader. The loader asks the context class loader first and does
 * not run static initializers. Descriptions are cached by the requested name, and getClassList
 * walks the put names in insertion order.
 */
package oracle.jpub.genproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.util.Util;

/** Resolves classes from class files and archives, falling back to the class path. */
public class ClassFileResolver implements Resolver
{
  private Hashtable m_bytes = new Hashtable();     // class name -> class file
  private Vector m_names = new Vector();           // the put classes, in order
  private Hashtable m_classes = new Hashtable();   // class name -> SClass

  // defines the put classes; the context class loader (the class path) comes first
  private ClassLoader m_loader = new ClassLoader(Thread.currentThread().getContextClassLoader()) {
    // Reached only after the parent fails to find the name, so put bytes define a class only when
    // the class path lacks it.
    protected Class findClass(String name) throws ClassNotFoundException
    {
      byte[] b = (byte[]) m_bytes.get(name);
      if (b == null)
        throw new ClassNotFoundException(name);
      return defineClass(name, b, 0, b.length);
    }
  };

  public void putClass(String name, InputStream classFile) throws IOException
  {
    // The whole stream is copied into memory and then closed, even when reading fails.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      byte[] buf = new byte[4096];
      for (int n; (n = classFile.read(buf)) > 0; )
        out.write(buf, 0, n);
    }
    finally {
      classFile.close();
    }
    // Putting a name again replaces its bytes but keeps its first place in the list; a name
    // already described stays cached with its old class.
    m_bytes.put(name, out.toByteArray());
    if (!m_names.contains(name))
      m_names.addElement(name);
  }

  /** the class of the name (source form), or null when it cannot be loaded or linked */
  public SClass getClass(String name)
  {
    // Only successes are cached, so a name that failed is tried again on the next call.
    SClass sc = (SClass) m_classes.get(name);
    if (sc == null) {
      try {
        sc = new SClass(load(name));
        m_classes.put(name, sc);
      }
      catch (Throwable e) {
        if (Util.DEBUG()) Util.DEBUG("class.file.resolver.cannot.load: " + name + ": " + e);
      }
    }
    return sc;
  }

  private Class load(String name) throws ClassNotFoundException
  {
    try {
      return Class.forName(name, false, m_loader);
    }
    catch (ClassNotFoundException e) {
      // a nested class in source form: a.B.C is a.B$C
      int pos = name.lastIndexOf('.');
      if (pos < 0)
        throw e;
      // Retried with the last dot turned into $, so a.B.C tries a.B$C and then a$B$C before
      // failing.
      return load(name.substring(0, pos) + "$" + name.substring(pos + 1));
    }
  }

  public SClass[] getClassList()
  {
    Vector list = new Vector();
    for (int i = 0; i < m_names.size(); i++) {
      SClass sc = getClass((String) m_names.elementAt(i));
      if (sc != null)
        list.addElement(sc);
    }
    SClass[] result = new SClass[list.size()];
    list.copyInto(result);
    return result;
  }
}

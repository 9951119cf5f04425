/*
 * Generates one delegating class for each class named in -j2jclasses. The generated class holds
 * the original as _impl and forwards every public declared method after a ParamMethodRewriter has
 * reshaped its signature and added conversion code around the call. generate parses the list and
 * collects the paths; write builds the source text and writes it below the package's source
 * directory.
 */
package oracle.jpub.j2j;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

/** Writes wrapper classes whose methods take and return the style-mapped types (-j2jclasses). */
public class J2JRewriter
{
  private Options m_options;
  private Messages m_mesg;

  public J2JRewriter(Options options, Messages mesg)
  {
    m_options = options;
    m_mesg = mesg;
  }

  /** writes a wrapper per Cls[:NewName] of -j2jclasses; returns the paths of the files written */
  public String[] generate()
  {
    Vector files = new Vector();
    StringTokenizer st = new StringTokenizer(m_options.getJ2JClasses(), ",");
    while (st.hasMoreTokens()) {
      String spec = st.nextToken().trim();
      int colon = spec.indexOf(':');
      // Example: a.b.Foo gives FooJ2J, and a.b.Foo:Bar gives Bar. The new name carries no package;
      // the -package option supplies it.
      String clsName = (colon < 0) ? spec : spec.substring(0, colon);
      String newName = (colon < 0) ? clsName.substring(clsName.lastIndexOf('.') + 1) + "J2J"
                                   : spec.substring(colon + 1);
      Class cls = null;
      try {
        cls = Util.classForName(clsName);
      }
      catch (ClassNotFoundException e) {
        m_mesg.printError("ERROR: class " + clsName + " not found");
        continue;
      }
      // Any failure inside write goes to handleException and leaves only that class out; the
      // remaining specs still run.
      try {
        files.addElement(write(cls, newName));
      }
      catch (Exception e) {
        m_mesg.handleException(e);
      }
    }
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  private String write(Class cls, String newName)
    throws Exception
  {
    String pkg = m_options.getPackage();
    String path = Util.sourceDir(pkg) + File.separator + newName + ".java";
    if (Util.DEBUG())
      Util.DEBUG("j2j.write: " + cls.getName() + " -> " + path);

    String clsName = Util.printClass(cls.getName());
    StringBuffer b = new StringBuffer();
    if (pkg != null && pkg.length() > 0)
      b.append("package " + pkg + ";\n\n");
    b.append("public class " + newName + "\n{\n"
             + "  protected " + clsName + " _impl;\n\n"
             + "  public " + newName + "(" + clsName + " impl)\n  {\n    _impl = impl;\n  }\n");

    ParamMethodRewriter rewriter = new ParamMethodRewriter(m_options, m_mesg);
    JavaMethod[] methods = new JavaClassFactory(m_mesg).getMethods(cls);
    for (int i = 0; i < methods.length; i++) {
      // connScope is false here; a null result leaves the method out of the wrapper.
      JavaMethod m = rewriter.rewrite(methods[i], false);
      if (m == null)
        continue;
      String[] types = m.getParamTypes();
      String[] names = m.getParamNames();
      String[] exceptions = m.getExceptionNames();
      boolean isVoid = m.getReturnTypeName().equals("void");
      b.append("\n  public " + (m.isStatic() ? "static " : "") + m.getReturnTypeName() + " "
               + m.getName() + "(");
      for (int p = 0; p < types.length; p++)
        b.append(((p > 0) ? ", " : "") + types[p] + " " + names[p]);
      b.append(")");
      // The first exception is preceded by throws and the rest by a comma, e.g. throws
      // java.io.IOException, java.sql.SQLException.
      for (int e = 0; e < exceptions.length; e++)
        b.append(((e > 0) ? ", " : " throws ") + exceptions[e]);
      // Body order: return declaration, code before the call, the call (assigning the call-result
      // name unless void), code after the call, code before the return, then the return. The call
      // uses the original name from methods[i] and the body call names, since the rewriter may
      // rename the method and its arguments.
      b.append("\n  {" + m.getBodyDeclReturn() + m.getBodyBeforeCall() + "    "
               + (isVoid ? "" : m.getCallResultName() + " = ")
               + (m.isStatic() ? clsName : "_impl") + "." + methods[i].getName() + "("
               + String.join(", ", m.getBodyCallParamNames()) + ");\n"
               + m.getBodyAfterCall() + m.getBodyBeforeReturn()
               + (isVoid ? "" : "    return " + m.getReturnName() + ";\n") + "  }\n");
    }
    b.append("}\n");

    Util.writeFile(new File(path), b.toString(), m_options.getEncoding());
    return path;
  }
}

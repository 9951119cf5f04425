/*
 * Stand-in for the translator's command-line entry point. It does not translate .sqlj files; it
 * compiles the .java files it is given with the JDK's compiler (javax.tools).
 */
package sqlj.tools;

import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles only the .java arguments with javax.tools; each .sqlj argument just sets the returned
 * status to 1, whereas the SQLJ translator would first translate it into Java source.
 */
public class Sqlj
{
  public static void resetStaticVariables()
  {
  }

  /** runs the translator on args; 0 when all went well, 1 otherwise */
  public static int statusMain(String[] args)
  {
    String d = null;
    String classpath = null;
    String encoding = null;
    boolean compile = true;
    int status = 0;
    Vector files = new Vector();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-d="))
        d = arg.substring("-d=".length());
      else if (arg.startsWith("-C-classpath="))
        classpath = arg.substring("-C-classpath=".length());
      else if (arg.startsWith("-encoding="))
        encoding = arg.substring("-encoding=".length());
      else if (arg.equals("-compile=false"))
        compile = false;
      else if (arg.equals("-status") || arg.equals("-version"))
        System.out.println(ResourceBundle.getBundle("sqlj.mesg.SemanticDefaults_oracle")
                           .getString("banner"));
      else if (arg.equals("-help"))
        System.out.println("usage: sqlj [-d=<dir>] [-C-classpath=<path>] [-encoding=<enc>]"
                           + " [-compile=false] [-status] [-version] <files>");
      else if (arg.endsWith(".sqlj")) {
        System.err.println(arg + ": .sqlj files cannot be translated by this translator stand-in");
        status = 1;
      }
      else if (arg.endsWith(".java"))
        files.addElement(arg);
    }
    if (!compile || files.size() == 0)
      return status;

    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) {
      System.err.println("No Java compiler is available; run on a JDK.");
      return 1;
    }
    String cp = System.getProperty("java.class.path");
    if (classpath != null)
      cp += File.pathSeparator + classpath;
    Vector javacArgs = new Vector();
    if (d != null) {
      new File(d).mkdirs();
      cp += File.pathSeparator + d;
      javacArgs.addElement("-d");
      javacArgs.addElement(d);
    }
    javacArgs.addElement("-classpath");
    javacArgs.addElement(cp);
    javacArgs.addElement("-nowarn");
    if (encoding != null) {
      javacArgs.addElement("-encoding");
      javacArgs.addElement(encoding);
    }
    javacArgs.addAll(files);
    String[] a = new String[javacArgs.size()];
    javacArgs.copyInto(a);
    return (javac.run(null, null, null, a) == 0) ? status : 1;
  }
}

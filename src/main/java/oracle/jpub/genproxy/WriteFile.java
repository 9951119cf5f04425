/*
 * Writes generated output to disk and remembers every path it produced or kept. Java sources are
 * written one at a time. SQL type text from writeSql and package text from writePlsql build up in
 * four buffers. Each writePlsql call rewrites the wrapper and dropper scripts from all the text
 * gathered so far, so writeSql calls must come before the writePlsql call that should include
 * them.
 */
package oracle.jpub.genproxy;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.util.Util;

/** Writes the generated Java and SQL files and keeps their names. */
public class WriteFile
{
  private GenProxy m_genProxy;
  private Options m_options;
  private AbstractMessages m_mesg;
  /**
   * Paths in the order they were first written or kept, each listed once.
   */
  private Vector m_files = new Vector();
  // everything written to the wrapper and dropper scripts so far
  private StringBuffer m_sqlDecl = new StringBuffer();
  private StringBuffer m_sqlDrop = new StringBuffer();
  private StringBuffer m_plsqlDecl = new StringBuffer();
  private StringBuffer m_plsqlBody = new StringBuffer();

  public WriteFile(GenProxy genProxy, Options options, AbstractMessages mesg)
  {
    m_genProxy = genProxy;
    m_options = options;
    m_mesg = mesg;
  }

  /** writes className (with package) below dir (null: -dir); an existing file is kept unless
   *  overwrite */
  public void writeJavaFile(String className, StringBuffer code, String dir, String encoding,
                            boolean overwrite)
  {
    if (dir == null)
      dir = Options.getDir();
    // Example: className a.b.C with dir out gives out/a/b/C.java where the separator is a slash;
    // an empty dir leaves the path relative.
    String path = className.replace('.', File.separatorChar) + ".java";
    if (dir != null && dir.length() > 0)
      path = dir + File.separator + path;
    if (overwrite || !new File(path).exists())
      write(path, code.toString(), encoding == null ? m_options.getEncoding() : encoding);
    else
      addFile(path);
  }

  /** the SQL types for the wrapper script, and their DROP statements */
  public void writeSql(StringBuffer decl, StringBuffer drop)
  {
    m_sqlDecl.append(decl);
    m_sqlDrop.append(drop);
  }

  /** writes the wrapper script (the SQL types, the package spec and body), the dropper script
   *  and, in JAX-RPC and SOAP modes, the grant script */
  public void writePlsql(StringBuffer decl, StringBuffer body)
  {
    m_plsqlDecl.append(decl);
    m_plsqlBody.append(body);
    String pkg = getPlsqlPackage();
    write(m_options.getPlsqlWrapperFile(),
          m_sqlDecl + "CREATE OR REPLACE PACKAGE " + pkg + " AS\n" + m_plsqlDecl + "END " + pkg
          + ";\n/\nshow errors\nCREATE OR REPLACE PACKAGE BODY " + pkg + " AS\n" + m_plsqlBody
          + "END " + pkg + ";\n/\nshow errors\n", null);
    // the package first, then the types in reverse order
    StringBuffer drop = new StringBuffer("DROP PACKAGE " + pkg + ";\n");
    // Example: drop text DROP TYPE A; then DROP TYPE B; with package P yields DROP PACKAGE P; DROP
    // TYPE B; DROP TYPE A; and blank lines are skipped.
    String[] lines = m_sqlDrop.toString().split("\n");
    for (int i = lines.length - 1; i >= 0; i--)
      if (lines[i].length() > 0)
        drop.append(lines[i] + "\n");
    write(m_options.getPlsqlDropperFile(), drop.toString(), null);
    if (m_genProxy.modeJaxrpc() || m_genProxy.modeSoap())
      write(m_options.getPlsqlGrantFile(), grantScript("  ") + "/\n", null);
  }

  String getPlsqlPackage()
  {
    return m_options.getPlsqlWrapperPackage();
  }

  /** an anonymous block granting the user the socket permissions for the endpoint and the HTTP
   *  proxy */
  public String grantScript(String indent)
  {
    StringBuffer grants = new StringBuffer();
    String host = m_genProxy.getEndpointHost();
    if (host != null)
      grants.append(grant(indent, host + (m_genProxy.getEndpointPort() == null
                                          ? "" : ":" + m_genProxy.getEndpointPort())));
    if (m_genProxy.getHttpProxy() != null)
      grants.append(grant(indent, m_genProxy.getHttpProxy()));
    // With nothing to grant, the block holds NULL; so that it stays a valid PL/SQL block.
    return "BEGIN\n" + (grants.length() == 0 ? indent + "NULL;\n" : grants.toString()) + "END;\n";
  }

  private String grant(String indent, String target)
  {
    // The user name is upper-cased before it is quoted into the grant call.
    return indent + "dbms_java.grant_permission('" + m_genProxy.getUser().toUpperCase()
      + "', 'SYS:java.net.SocketPermission', '" + target + "', 'connect,resolve');\n";
  }

  public String[] getFiles()
  {
    String[] files = new String[m_files.size()];
    m_files.copyInto(files);
    return files;
  }

  public String printFileList()
  {
    StringBuffer list = new StringBuffer();
    for (int i = 0; i < m_files.size(); i++)
      list.append((i > 0 ? "\n" : "") + m_files.elementAt(i));
    return list.toString();
  }

  private void write(String path, String text, String encoding)
  {
    // On failure an error is printed and the path is not listed. The caller is not told, so later
    // writes go ahead.
    try {
      Util.writeFile(new File(path), text, encoding);
      addFile(path);
    }
    catch (IOException e) {
      m_mesg.printError(new JPubMessages().cantOpenForOutput(path));
    }
  }

  private void addFile(String path)
  {
    if (!m_files.contains(path))
      m_files.addElement(path);
  }
}

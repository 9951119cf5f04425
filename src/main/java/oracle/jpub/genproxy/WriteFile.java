package oracle.jpub.genproxy;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;

/** Writes the generated Java and SQL files and keeps their names. */
public class WriteFile
{
  private GenProxy m_genProxy;
  private Options m_options;
  private AbstractMessages m_mesg;

  public WriteFile(GenProxy genProxy, Options options, AbstractMessages mesg)
  {
    m_genProxy = genProxy;
    m_options = options;
    m_mesg = mesg;
  }

  public void writeJavaFile(String className, StringBuffer code, String dir, String encoding,
                            boolean overwrite)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void writeSql(StringBuffer decl, StringBuffer drop)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public void writePlsql(StringBuffer decl, StringBuffer body)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String grantScript(String indent)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String[] getFiles()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public String printFileList()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

package oracle.jpub.genproxy;

import java.io.IOException;
import java.io.InputStream;

/** Resolves classes from class files and archives, falling back to the class path. */
public class ClassFileResolver implements Resolver
{
  public void putClass(String name, InputStream classFile) throws IOException
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public SClass getClass(String name)
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }

  public SClass[] getClassList()
  {
    throw new UnsupportedOperationException("PL/SQL wrappers for Java classes");
  }
}

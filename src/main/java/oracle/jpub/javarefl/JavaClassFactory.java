package oracle.jpub.javarefl;

import oracle.jpub.mesg.Messages;

/** Describes the public methods of a Java class as JavaMethods. */
public class JavaClassFactory
{
  private Messages m_mesg;

  public JavaClassFactory(Messages mesg)
  {
    m_mesg = mesg;
  }

  public JavaMethod[] getMethods(Class cls)
  {
    throw new UnsupportedOperationException("Style maps and Java-to-Java rewriting");
  }
}

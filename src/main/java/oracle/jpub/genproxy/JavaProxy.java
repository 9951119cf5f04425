package oracle.jpub.genproxy;

import oracle.jpub.mesg.AbstractMessages;

/** Writes call specs and a client class for the public static methods of server-side classes. */
public class JavaProxy
{
  public JavaProxy(String reflectionText, String pkg, boolean overwrite, AbstractMessages mesg)
  {
    throw new UnsupportedOperationException("Server-side Java and loading through the database stand-in");
  }

  public boolean generate(WriteFile writer)
  {
    throw new UnsupportedOperationException("Server-side Java and loading through the database stand-in");
  }
}

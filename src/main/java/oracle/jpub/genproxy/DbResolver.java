package oracle.jpub.genproxy;

import oracle.jpub.mesg.AbstractMessages;

/** Resolves the classes described by the database's reflection text. */
public class DbResolver implements Resolver
{
  private AbstractMessages m_mesg;

  public DbResolver(AbstractMessages mesg)
  {
    m_mesg = mesg;
  }

  public void addResolution(String text)
  {
    throw new UnsupportedOperationException("Server-side Java and loading through the database stand-in");
  }

  public SClass getClass(String name)
  {
    throw new UnsupportedOperationException("Server-side Java and loading through the database stand-in");
  }

  public SClass[] getClassList()
  {
    throw new UnsupportedOperationException("Server-side Java and loading through the database stand-in");
  }
}

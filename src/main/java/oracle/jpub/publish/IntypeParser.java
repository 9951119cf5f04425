package oracle.jpub.publish;

import oracle.jpub.mesg.Messages;
import sqlj.util.io.UCode_CharStream;

/** Parses INTYPE text and hands each translation to the publisher. */
public class IntypeParser
{
  private UCode_CharStream m_in;

  public IntypeParser(UCode_CharStream in)
  {
    m_in = in;
  }

  public void initParser(String fileName, Messages msgs)
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }

  public void CompilationUnit(Publisher publisher) throws ParseException
  {
    throw new UnsupportedOperationException("Publish SQL object and collection types");
  }
}

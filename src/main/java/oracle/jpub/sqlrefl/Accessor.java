/*
 * Abstract base that holds the generated-code strings for one attribute: its Java type name, two
 * declarations (each with a signature-only form and a signature array), write, read and connect
 * declarations, and a setter helper. setAccessors walks an attribute array, has the subclass's
 * newAccessor factory build one accessor per attribute, and stamps each with a consecutive index
 * and its mapped Java typecode. The getters then expose those values to callers.
 */
package oracle.jpub.sqlrefl;

import java.sql.SQLException;

import oracle.jpub.JPubException;
import oracle.jpub.Options;
import oracle.jpub.publish.JavaAccessor;
import oracle.jpub.util.Util;

abstract public class Accessor
{
  /**
   * Constructors never set these two, so they stay 0 until setAccessors assigns them.
   */
  private int m_index, m_typecode;
  private String m_javaTypeName, m_declaration1, m_declarationSig1;
  private String[][] m_declarationSig1Arr;
  private String m_declaration2, m_declarationSig2;
  private String[][] m_declarationSig2Arr;
  private String m_writeDecl, m_readDecl, m_connectDecl;

  protected Accessor(String javaTypeName, String declaration1,
                     String declarationSig1, String[][] declarationSig1Arr,
                     String declaration2, String declarationSig2,
                     String[][] declarationSig2Arr,
                     String writeDecl, String readDecl, String connectDecl,
                     String userSetterHelper, Options options)
  {
    this(options);
    m_javaTypeName = javaTypeName;
    m_declaration1 = declaration1;
    m_declarationSig1 = declarationSig1;
    m_declarationSig1Arr = declarationSig1Arr;
    m_declaration2 = declaration2;
    m_declarationSig2 = declarationSig2;
    m_declarationSig2Arr = declarationSig2Arr;
    m_writeDecl = writeDecl;
    m_readDecl = readDecl;
    m_connectDecl = connectDecl;
    m_userSetterHelper = userSetterHelper;
  }

  protected Accessor(String javaTypeName, String declaration1,
                     String declarationSig1, String[][] declarationSig1Arr,
                     String declaration2, String declarationSig2,
                     String[][] declarationSig2Arr,
                     String userSetterHelper, Options options)
  {
    // Passes empty strings for the write, read and connect declarations, so their getters return
    // "" rather than null.
    this(javaTypeName, declaration1, declarationSig1, declarationSig1Arr,
         declaration2, declarationSig2, declarationSig2Arr,
         "", "", "", userSetterHelper, options);
  }

  protected Accessor(Options options)
  {
    // Used alone, this leaves every declaration field null; only m_userSetterHelper starts as "".
    m_options = options;
  }

  /**
   * Implemented by subclasses; setAccessors calls it on this instance, so the receiver's class
   * decides what kind of accessor is built.
   */
  abstract protected Accessor newAccessor(String javaType, int jdbcType,
    String fieldName, String fieldNameAsSuffix, int mapping, int firstIndex,
    String prefix, Options options);

  public int getIndex()
  {
    return m_index;
  }

  public int getTypecode()
  {
    return m_typecode;
  }

  protected String m_userSetterHelper = "";

  protected  Options m_options;

  /**
   * accs must be at least as long as atts. With firstIndex 1 and three attributes, the accessors
   * get indexes 1, 2 and 3; the caller's firstIndex is unchanged because it is a local copy.
   */
  public void setAccessors(Map map, Field[] atts,
    Accessor[] accs, int firstIndex, Name name, Options options)
    throws JPubException, SQLException
  {
    for(int i=0; i<atts.length; i++)
    {
      String attName = atts[i].getName();
      Type attType = atts[i].getType();

      if (Util.DEBUG())
      {
        System.out.println("sql.accessor.attribute: , "+i+"/"+atts.length+","+atts[i]+" "+attType+" "+attName);
      }

      // Converts the attribute's type typecode through the map; the result is both passed to
      // newAccessor and stored on the accessor.
      int typecode = map.getJavaTypecode(attType.getTypecode());

      // Java accessors keep the attribute name; others get a mapped member name
      accs[i] = newAccessor(
        map.writeTypeName(attType),
        typecode,
        (this instanceof JavaAccessor)?
          attName : map.getMemberName(attName, name),
        map.getMemberNameAsSuffix(attName),
        map.getMapping(),
        firstIndex,
        name.renameJavaMethodPrefix(),
        options);

      // newAccessor also receives firstIndex, but the stored index is the one set here.
      accs[i].m_index = firstIndex;
      accs[i].m_typecode = typecode;
      firstIndex++;
    }
  }

  public String getJavaTypeName()
  {
    return m_javaTypeName;
  }

  /**
   * True selects the signature-only form of the first declaration; false selects the full
   * declaration.
   */
  public String getDeclaration(boolean signatureOnly)
  {
    if (signatureOnly)
    {
      return m_declarationSig1;
    }
    else
    {
      return m_declaration1;
    }
  }

  public String[][] getDeclarationSigArr()
  {
    return m_declarationSig1Arr;
  }

  public String getDeclaration2(boolean signatureOnly)
  {
    if (signatureOnly)
    {
      return m_declarationSig2;
    }
    else
    {
      return m_declaration2;
    }
  }

  public String[][] getDeclarationSig2Arr()
  {
    return m_declarationSig2Arr;
  }

  public String getWriteDecl()
  {
    return m_writeDecl;
  }

  public String getReadDecl()
  {
    return m_readDecl;
  }

  public String getConnectDecl()
  {
    return m_connectDecl;
  }

  public String getUserSetterHelper()
  {
    return m_userSetterHelper;
  }

}

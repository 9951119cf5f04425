/*
 * Generates Java source text for one mapped attribute's accessors. The generated getter and setter
 * read and write a field named m_ plus the attribute's javaName. An optional pair of subclass
 * accessors delegates to them through super. newAccessor drives the work by calling getterDecl,
 * setterDecl and subclassDecl, each of which appends method signatures to shared out-arrays and
 * vectors, and then packs the text and signature tables into a new SqlAccessor. Conversions and
 * per-direction errors for the subclass side come from the StyleMap JDBC_TO_SUBCLASS mapping.
 */
package oracle.jpub.publish;

import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.sqlrefl.Accessor;

/**
 * An instance built with the public constructor holds only options; its newAccessor builds
 * per-attribute instances through the private constructor, which carries the finished text.
 */
public class SqlAccessor extends Accessor
{
  public SqlAccessor(Options options) 
    { super(options); }

  private SqlAccessor(String javaType, String decl, String declSig, String[][] declSigArr,
                      String subclassDecl, String subclassDeclSig, 
                      String[][] subclassDeclSigArr, String subclassDeclHelper, 
                      Options options)
    { super(javaType, decl, declSig, declSigArr, subclassDecl, subclassDeclSig, 
            subclassDeclSigArr, subclassDeclHelper, options); }

  /**
   * A javaName equal to the string "null" yields empty text and null signature tables. Otherwise
   * the getter text and then the setter text are joined, each followed by a blank line. Both
   * append to one signature string and one vector, so declSigArr lists the getter row before the
   * setter row. A side whose mapping reports an error contributes only a comment line and no row.
   */
  protected Accessor newAccessor(String  javaType,   int    typecode, 
                                 String  javaName,   String userName,
                                 int     attrChosen, int    idx,
                                 String  renameJavaMethodPrefix,
                                 Options options)
  {
    if (javaName.equals("null"))
      return new SqlAccessor(javaType, "", "", null, 
                             "", "", null, "", options); 


    // Single-element arrays and vectors serve as out-parameters that the helper methods append to.
    String[] declSig = new String[]{""};
    Vector declSigV = new Vector();
    String decl = getterDecl(javaType, typecode, 
                             javaName, userName, attrChosen, idx, renameJavaMethodPrefix, 
                             declSig, declSigV);

    decl += "\n\n";
    decl += setterDecl(javaType, typecode, 
                       javaName, userName, attrChosen, idx, renameJavaMethodPrefix,
                       declSig, declSigV);
    decl += "\n\n";
    // Copies each vector row into a String[][] for the constructor.
    String[][] declSigArr = new String[declSigV.size()][];
    for (int i = 0; i < declSigV.size(); i++)
      declSigArr[i] = (String[]) declSigV.elementAt(i);

    String[] subclassDeclSig = new String[]{""}; 
    Vector subclassDeclSigV = new Vector(); 
    // Receives deferred conversion code, which subclassDecl fills only when a renamed setter's
    // conversion needs a connection.
    String[] subclassDeclHelper = new String[]{""};
    String subclassDecl = 
      subclassDecl(javaType, javaName, userName, renameJavaMethodPrefix,
                   subclassDeclSig, subclassDeclSigV, subclassDeclHelper);
    String[][] subclassDeclSigArr = new String[subclassDeclSigV.size()][];
    for (int i = 0; i < subclassDeclSigV.size(); i++)
      subclassDeclSigArr[i] =  (String[]) subclassDeclSigV.elementAt(i);

    
    return new SqlAccessor(javaType, decl,
                           declSig[0], declSigArr, subclassDecl, subclassDeclSig[0], 
                           subclassDeclSigArr, subclassDeclHelper[0],
                           options);
  }

  private String subclassDecl(String type, String name, String name2, 
                              String renameJavaMethodPrefix, 
                              String[] subclassDeclSig, 
                              Vector subclassDeclSigV, 
                              String[] subclassDeclHelper)
  {
    String start = "";
    String end = "";

    // comment out the subclass accessors unless accessors are generated
    // or the methods are renamed
    if (JavaPublisher.getGenerateSubclass() != 4 &&
        renameJavaMethodPrefix.equals("")) 
    { start = "/*\n";  end = " */\n"; }
    else 
    { start = "";  end = "\n"; }


    // read 
    // public int getSal() 
    //   { return super.getSal(); }

    // write 
    // public void setSal(int sal)
    //   { super.setSal(sal); }

    String setType = type;
    String setBody = "  { super." + renameJavaMethodPrefix + "set" + name2 
      +"(" + name + "); }\n"; 

    String nameHelper = null;
    String nameHelperSet = null;    
    // With a prefix and an IN mapping for the type, the subclass setter takes the mapped target
    // type and converts its argument into __jPt_0 before calling super.
    if (! renameJavaMethodPrefix.equals("")) // setter and getter renamed
    { StyleMapEntry smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(type, StyleMap.IN);
      if (smEntry != null) 
      { setType = smEntry.getTargetType(type); 
        String setTypeConv = 
          StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.IN, "__jPt_0", name, null, false); 
        // When beans are generated and the conversion calls _getConnection() or
        // _getConnectionContext(), conversion is deferred: the setter only stores the value and
        // raises a flag. The helper field and flag declarations are emitted inside setBody, right
        // after the setter's closing brace.
        if (StyleMap.JDBC_TO_SUBCLASS().getGenerateBean() &&
            (setTypeConv.indexOf("_getConnection()") > -1 ||
             setTypeConv.indexOf("_getConnectionContext()") > -1))
        { nameHelper = "_" + name + "Helper";
          nameHelperSet = "_" + name + "HelperSet";
          setBody =  
            "  { \n" + "   " + nameHelper + " = " + name  + ";\n" + 
            "   " + nameHelperSet + " = true;\n" + 
            "  }\n" 
            + "  "  + setType + " " + nameHelper + ";\n" + 
            "  boolean " + nameHelperSet + " = false;\n"; 
          // Recomputes the conversion so it reads from the helper field instead of the parameter.
          setTypeConv = 
          StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.IN, "__jPt_0", nameHelper, null, false); 
          // Emits code that, when the flag is set, converts the stored value, passes it to super's
          // setter and clears the flag.
          subclassDeclHelper[0] = subclassDeclHelper[0] + 
            "   if (" + nameHelperSet + ")\n" +
            "   { " + type + " __jPt_0;\n" + 
            "  " + setTypeConv + 
            "     super." + renameJavaMethodPrefix + "set" + name2 
            +"(__jPt_0); \n" + 
            "     " + nameHelperSet + " = false;\n" +
            "   };\n"; 
        } // if the conversion needs a connection
        // else, just the newly converted prop
        else
          setBody = "  { \n   " + type + " __jPt_0;\n" + 
                    setTypeConv + 
                    "   super." + renameJavaMethodPrefix + "set" + name2 
                    +"(__jPt_0); \n  }\n"; 
      } // if accessor rewritten
    } // if setter renamed

    String getType = type;
    String getBody = "  { return super." + renameJavaMethodPrefix + "get" + name2 
      + "(); }\n"; 

    if (! renameJavaMethodPrefix.equals("")) // setter and getter renamed
    { StyleMapEntry smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(type, StyleMap.RETURN);
      // Remembers which mapping matched (RETURN, or else OUT) so the conversion below uses the
      // same one.
      String map = StyleMap.RETURN;
      // fall back to the OUT mapping
      if (smEntry == null) 
      { map = StyleMap.OUT;
        smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(type, map); 
      } 
      if (smEntry != null) 
      { getType = smEntry.getTargetType(type); 
        // If a deferred setter exists and its type equals the getter type, the getter first
        // returns the pending helper value. Otherwise super's value goes into __jRt_0 and is
        // converted into __jRt_1, which is returned.
        getBody = "  {\n" + 
          (StyleMap.JDBC_TO_SUBCLASS().getGenerateBean() &&
           nameHelperSet != null && setType.equals(getType) ? 
           "   if (" + nameHelperSet + ") return " + nameHelper + ";\n"
           : "") + 
          "   " + type + " __jRt_0;\n" + 
          "   __jRt_0 = super." + renameJavaMethodPrefix + "get" + name2 
          +"(); \n" + 
          "    " + getType + " __jRt_1;\n" + 
          StyleMap.JDBC_TO_SUBCLASS().findProp(type, map, "__jRt_0", "__jRt_1", null, false) +
          "   return __jRt_1;\n  }\n"; 
      }
    } // if getter renamed

    String subclassDecl = "";

    // A non-null IN_ERROR drops the subclass setter, and a non-null OUT_ERROR drops the getter.
    String inError  =  
      StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.IN_ERROR, null, null, null, false);
    String outError =  
      StyleMap.JDBC_TO_SUBCLASS().findProp(type, StyleMap.OUT_ERROR, null, null, null, false);

    // write or not
    String subSetterBase = "  " + m_options.getJavaUserAccess() + "void set" + name2 +
      "(" + setType + " " + name + ")\n";

    if (inError == null)
    { subclassDecl += subSetterBase + setBody + "\n";
      subclassDeclSig[0] += subSetterBase  + ";\n";
      // Setter rows carry the parameter type after the method name, while getter rows carry only
      // the name.
      subclassDeclSigV.addElement(new String[]{"set" + name2, setType});
    }

    // read or not
    String subGetterBase = "  " + m_options.getJavaUserAccess() + getType +
      " get" + name2 + "() ";
    
    if (outError == null)
    { subclassDecl += subGetterBase + getBody;  
      subclassDeclSig[0] += subGetterBase + ";\n"; 
      subclassDeclSigV.addElement(new String[]{"get" + name2});
    }
    
    subclassDecl = start + subclassDecl + end;

    return subclassDecl;
  }

  /**
   * If OUT_ERROR gives a message, returns it as a Java line comment and leaves declSig and
   * declSigV unchanged. Otherwise appends the signature and a {name} row. Example: javaType int,
   * javaName sal, userName Sal and an empty prefix give getSal() { return m_sal; } after the
   * access text.
   */
  private String getterDecl(String  javaType,   int    typecode,
                            String  javaName,   String userName,
                            int     attrChosen, int    idx,
                            String  renameJavaMethodPrefix,
                            String[] declSig, Vector declSigV)
  {
    String outError  =  
      StyleMap.JDBC_TO_SUBCLASS().findProp(javaType, StyleMap.OUT_ERROR, 
                                           null, null, null, false);
    if (outError != null)
      return "// " + JPubMessages.getterOutError(javaType, outError);

    //  public int getSal() 
    String getterDeclBase = "  " + m_options.getJavaAccess()  + javaType 
      + " " + renameJavaMethodPrefix + "get" + userName  + "()"; 
    
    declSig[0] += getterDeclBase + "; \n";
    declSigV.addElement(new String[]{renameJavaMethodPrefix + "get" + userName});

    return getterDeclBase 
      + "\n  { return m_" + javaName + "; }";
  }

  /**
   * Mirrors getterDecl with IN_ERROR. The setter assigns its parameter, named javaName, to
   * m_javaName and records a {name, javaType} row.
   */
  private String setterDecl(String  javaType,     int    typecode,
                            String  javaName,     String userName,
                            int     attrChosen,   int    idx,
                            String    renameJavaMethodPrefix,
                            String[] declSig, Vector declSigV)
  {
      // check error
    String inError  =  
      StyleMap.JDBC_TO_SUBCLASS().findProp(javaType, StyleMap.IN_ERROR, 
                                           null, null, null, false);
    if (inError != null)
      return "// " + JPubMessages.setterInError(javaType, inError);

    // public void setSal(int sal) 
    String setterDeclBase = "  " + m_options.getJavaAccess()  + "void "
      + renameJavaMethodPrefix + "set" + userName 
      + "(" + javaType + " " + javaName + ")";
    
    declSig[0] += setterDeclBase + "; \n";
    declSigV.addElement(
      new String[]{renameJavaMethodPrefix + "set" + userName, javaType});

    return setterDeclBase 
      + "\n  { m_" + javaName + " = " + javaName + "; }";
  }
}

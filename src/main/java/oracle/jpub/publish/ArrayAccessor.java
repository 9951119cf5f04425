/*
 * Generates the Java source text for the array-access methods of a generated array wrapper class,
 * building each method body as string concatenation. The constructor calls getDecls twice, once
 * for the full bodies and once for headers that end in a semicolon. getDecls sends the element
 * typecode either to primitiveGetDecls, which wraps values through _array.getObjectElement and
 * setObjectElement, or to objectGetDecls, which calls typed _array accessors. Both consult
 * StyleMap.JDBC_TO_SUBCLASS() so the public methods can expose a converted element type. When
 * StyleMap.getGenerateBean() is set, they add a buffered _lazyArray that every generated body
 * flushes before touching _array.
 */
package oracle.jpub.publish;

import oracle.jpub.JPubException;
import oracle.jpub.Options;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.Accessor;
import oracle.jpub.util.Util;

/**
 * Accessor whose declaration text is built at construction from the element type and typecode; the
 * public constructor exists only so newAccessor can be called on it.
 */
public class ArrayAccessor extends Accessor
{ public ArrayAccessor(Options options)
  { super(options); }

  /**
   * Only eltType, typecode, mapping and options reach the new accessor; the array names, dimension
   * and rename prefix are not passed on.
   */
  protected Accessor newAccessor(String eltType, int typecode, String javaArrayName, String javaArrayNameAlt, int mapping, int dim, String renameJavaMethodPrefix, Options options)
  { return new ArrayAccessor(eltType, typecode, mapping, options); }

  /**
   * Chooses a generator by typecode: four codes take the primitive path, and the rest take the
   * object path with either the "Oracle" or the "Object" accessor family. The signatureOnly flag
   * is passed through unchanged, so both calls from the constructor follow the same branch.
   */
  private static String getDecls(String eltType, int typecode, int mapping, boolean signatureOnly)
  { switch (typecode)
    { case 2:
      case 3:
      case 4:
      case 5:
        // These codes produce primitive element methods that box and unbox through a wrapper class
        // chosen in primitiveGetDecls.
        return primitiveGetDecls(eltType, typecode, signatureOnly);

      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 19:
      case 20:
      case 21:
        // The "Oracle" kind makes the generated code call _array.getOracleArray, setOracleArray,
        // getOracleElement and setOracleElement.
        return objectGetDecls(eltType, mapping, "Oracle", signatureOnly, false);

      case 15:
      case 16:
      case 17:
      case 18:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 31:
      case 32:
      case 37:
        // The "Object" kind makes the generated code call _array.getObjectArray, setObjectArray
        // and the matching element methods.
        return objectGetDecls(eltType, mapping, "Object", signatureOnly, false);

      // the only element type generated with customization
      case 22:
        // With customization set, each non-signature getArray passes a freshly sized eltType array
        // to the read call instead of an empty argument list.
        return objectGetDecls(eltType, mapping, "Object", signatureOnly, true);

      // An unknown typecode does not stop publishing: the exception is built and caught at once,
      // handed to the publisher's handler, and a comment naming the type takes the place of all
      // the array methods.
      default:
        try
        { String tc = Util.DEBUG() ? "(typecode " + typecode + ")" : "";
          throw new JPubException(((JPubMessages) Messages.getMessages()).badArrayEltType(eltType + tc)); 
        }
        catch (Exception ex)
        { Publisher.getPublisher().handleException(ex);
          return "  /* unsupported element type: "+eltType+" */\n\n"; 
        }
    }
  }

  /**
   * Builds getArray (whole and sliced), setArray (whole and indexed), getElement and setElement
   * for a primitive element type. Element access goes through boxed wrapper objects, while
   * whole-array access casts the result of _array.getArray.
   */
  private static String primitiveGetDecls(String eltType, int typecode, boolean signatureOnly)
  { String ifShort  = "";
    // For most codes the value accessor is named after eltType itself, such as doubleValue for
    // double.
    String valueType = eltType;
    // Typecode 5 reads through Integer.intValue() and narrows with a cast. With eltType short, the
    // getElement body becomes "return (short) ((Integer)
    // _array.getObjectElement(index)).intValue();".
    if (typecode == 5)
    { ifShort = "(short) "; valueType = "int"; }

    // Typecode 2 boxes as Double and 3 as Float; every other primitive code, 4 and 5 included,
    // boxes as Integer, both in getElement and in setElement's "new Integer(a)".
    String wrapperType = typecode == 2 ? "Double" : typecode == 3 ? "Float" : "Integer";

    String getArrayText, setArrayText, setArrayTextIndex;

    // The same style map serves the OUT lookup for getArray and the IN lookup for setArray, so
    // each direction can be converted on its own.
    StyleMap styleMap = StyleMap.JDBC_TO_SUBCLASS();

    // An OUT entry means getArray returns the entry's target type rather than eltType, so each
    // element is converted in a loop after the raw read.
    StyleMapEntry outSMEntry = styleMap.getEntry(eltType, StyleMap.OUT);
    if (outSMEntry != null)
    { String getType = outSMEntry.getTargetType(eltType);
      // getArray1 is the shared header up to the open parenthesis; appending "" or "long index,
      // int count" yields the two getArray overloads.
      String getArray1 = "  public " + getType + "[] getArray(";
      // The body stops at the open parenthesis of _array.getArray so each overload can append its
      // own arguments: none for the whole array, or "index, count" for a slice.
      String getArray2 = ") throws SQLException\n" +
                         "  {\n" +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                          "") +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _lazyArray = null;\n" :
                          "") +
                         "    " + eltType + "[] __jPt_0 = (" + eltType + "[]) _array.getArray(";
      // Allocates a target array of the same length and fills it with the conversion statement
      // from findProp, one element per loop pass.
      String getArray3 = "    " + getType + "[] __jRt_1 = new " + getType + "[__jPt_0.length];\n" +
                         "    for (int i=0; i<__jPt_0.length; i++) {\n" +
                         "      " + styleMap.findProp(eltType, StyleMap.OUT, "__jPt_0[i]", "__jRt_1[i]", null, false) + "\n" +
                         "    }\n" +
                         "    return __jRt_1;\n" +
                         "  }\n\n";
      // When signatureOnly is set, each overload is just its header followed by "throws
      // SQLException;", so getArray2 and getArray3 are not used.
      getArrayText = getArray1 +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 + ");\n" + getArray3) +
                     getArray1 + "long index, int count" +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 + "index, count);\n" + getArray3);
    }
    else
    { String getArray1 = "  public " + eltType + "[] getArray(";
      // Without an OUT entry, the body returns the cast result of _array.getArray directly, with
      // no conversion loop.
      String getArray2 = ") throws SQLException\n" +
                         "  {\n" +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                          "") +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _lazyArray = null;\n" :
                          "") +
                         "    return (" + eltType + "[]) _array.getArray(";
      // The whole-array body closes with an unindented brace, while the sliced overload uses the
      // indented "  }" form.
      getArrayText = getArray1 +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 + ");\n}\n\n") +
                     getArray1 + "long index, int count" +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 + "index, count);\n" + "  }\n\n");
    }

      // Both set strings are fully reassigned in each branch below; these initial values only give
      // them a definite starting state.
      setArrayText = "";               
      setArrayTextIndex = "";               
      // An IN entry lets the public setArray accept the entry's target type, which is converted
      // element by element into eltType before being stored.
      StyleMapEntry inSMEntry = styleMap.getEntry(eltType, StyleMap.IN);
      if (inSMEntry != null)
      { String setType = inSMEntry.getTargetType(eltType);
        // In bean mode a _lazyArray field and a one-line setArray that only buffers its argument
        // are emitted, and the converting setter is renamed _setArray. The flush lines in the
        // other bodies call that renamed setter.
        setArrayText = ((StyleMap.getGenerateBean()?
                         "  private "+setType+"[] _lazyArray;\n" :
                         "") +
                        (StyleMap.getGenerateBean()?
                         "  public void setArray("+setType+"[] a) { _lazyArray = a; };\n" :
                         "") +
                        "  public void " + (StyleMap.getGenerateBean()?"_":"") + 
                                           "setArray(" + setType + "[] a) throws SQLException");
        // The indexed overload keeps its plain name in bean mode and never uses the lazy buffer as
        // its input.
        setArrayTextIndex = ("  public void setArray(" + setType + "[] a, long index) throws SQLException");

        // Signature-only output ends both headers with a semicolon so they can serve as bare
        // declarations.
        if (signatureOnly)
        { setArrayText += "; \n";
          setArrayTextIndex += "; \n";
        }
        else
        { setArrayText += "\n  {\n";
          // The indexed body flushes any buffered array first, so a pending lazy write lands
          // before the indexed write.
          setArrayTextIndex += "\n  {\n" +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                                "") +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _lazyArray = null;\n" :
                                "");
          // setBodyStart converts a into a new eltType array and ends at the open argument list of
          // _array.setArray, so the two overloads differ only by the ", index" suffix.
          String setBodyStart = 
            "    " + eltType + "[] __jPt_0 = new " + eltType + "[a.length];\n" +
            "    for(int i=0; i<a.length; i++) \n" +
            "    { \n" +
            "      " + styleMap.findProp(eltType, StyleMap.IN, "__jPt_0[i]", "a[i]", null, false) +
            "    } \n" +
            "    _array.setArray(__jPt_0";
          // The non-indexed _setArray body has no flush lines, since it is the method the flush
          // calls.
          setArrayText += setBodyStart + ");\n" + "  }\n\n";
          setArrayTextIndex += setBodyStart + ", index);\n" + "  }\n\n";
        }
      }
      else
      { setArrayText = ((StyleMap.getGenerateBean()?
                         "  private "+eltType+"[] _lazyArray;\n" :
                         "") +
                        (StyleMap.getGenerateBean()?
                         "  public void setArray("+eltType+"[] a) { _lazyArray = a; };\n" :
                         "") +
                        "  public void " + (StyleMap.getGenerateBean()?"_":"") + 
                                           "setArray(" + eltType + "[] a) throws SQLException");
        // Without an IN entry the parameter type is eltType itself, and the bodies pass a straight
        // to _array.setArray.
        setArrayTextIndex = "  public void setArray(" + eltType + "[] a, long index) throws SQLException";
        // Same signature-only handling as the converted branch above.
        if (signatureOnly)
        { setArrayText += "; \n";
          setArrayTextIndex += "; \n";
        }
        else
        { setArrayText += "\n  {\n" +
                          "    _array.setArray(a);\n" +
                          "  }\n\n";
          // As in the converted branch, only the indexed overload flushes the lazy buffer before
          // writing.
          setArrayTextIndex += "\n  {\n" +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                                "") +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _lazyArray = null;\n" :
                                "") + 
                               "    _array.setArray(a, index);\n" +
                               "  }\n\n";
        }
      }


    // The methods are emitted in this order: getArray pair, setArray with any bean members,
    // indexed setArray, getElement, setElement. In bean mode getElement and setElement take a
    // leading underscore and flush _lazyArray first.
    return getArrayText + setArrayText + 
           setArrayTextIndex + 
           "  public " + eltType + " " + (StyleMap.getGenerateBean()?"_":"") + "getElement(long index) "
           + "throws SQLException" +
           (signatureOnly ? "; \n" :
                            "\n  {\n" +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                             "") +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _lazyArray = null;\n" :
                             "") +
                            "    return "+ifShort+"((" + wrapperType + ") _array.getObjectElement(index))." + 
                             valueType + "Value();\n" +
                            "  }\n\n")

           + "  public void " + (StyleMap.getGenerateBean()?"_":"") + "setElement(" + eltType + " a, long index) "
           + "throws SQLException" +
           (signatureOnly ? "; \n" :
                            "\n  {\n" +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                             "") +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _lazyArray = null;\n" :
                             "") +
                            "    _array.setObjectElement(new " + wrapperType + "(a), index);\n" +
                            "  }\n\n");
  }

  /**
   * Builds the same method set for object element types through the typed _array accessors named
   * by oracleKind. When the style map has INTO_JDBC_TYPE or OUTOF_JDBC_TYPE entries, the public
   * bodies call private helpers that convert between eltType and a JDBC type. The helper text is
   * appended after the public methods.
   */
  private static String objectGetDecls(String eltType, int mapping, String oracleKind, 
                                       boolean signatureOnly, boolean customization)
  { String getArrayText, setArrayText, setArrayTextIndex;

    StyleMap styleMap = StyleMap.JDBC_TO_SUBCLASS();


    // By default the set calls go straight to _array.set<oracleKind>Array and
    // set<oracleKind>Element; the INTO_JDBC_TYPE branch below redirects these names to private
    // helpers.
    String setOracleArray = 
      "_array.set" + oracleKind + "Array";
    String setOracleElement = 
      "_array.set" + oracleKind + "Element";
    // Stays empty unless an INTO_JDBC_TYPE entry exists, so nothing extra is appended for types
    // that need no JDBC conversion.
    String setHelper = "";

    // An INTO_JDBC_TYPE entry means eltType values must become the entry's target JDBC type before
    // they are written to _array.
    StyleMapEntry intoJdbcSMEntry = styleMap.getEntry(eltType, StyleMap.INTO_JDBC_TYPE);
    if (intoJdbcSMEntry != null)
    { setOracleArray = "_array_set_oracle_Array";
      setOracleElement = "_array_set_oracle_Element";
      // The JDBC type is the element type of the temporary array and of the single temporary in
      // the generated helpers.
      String jdbcType = intoJdbcSMEntry.getTargetType(eltType);
      // The three helpers cover a whole-array write, an indexed write and a single-element write.
      // The two array helpers return without writing when given null, and each one converts
      // through findProp before calling the real _array setter with the fixed oracleKind name.
      setHelper = 
                  "  private void " + setOracleArray + "(" + eltType + "[] __jPt_0) throws java.sql.SQLException \n" +
                  "  {\n" +
                  "     if (__jPt_0==null) return;\n" +
                  "     " + jdbcType + "[] __jPt_1 = new " + jdbcType + "[__jPt_0.length];\n" +
                  "     for (int i=0; i<__jPt_0.length; i++) \n" +
                  "     {\n" +
                  "        " + styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "__jPt_0[i]", "__jPt_1[i]", null, false) + "\n" +
                  "     }\n" +
                  "     _array.set"+oracleKind+"Array(__jPt_1); \n" +
                  "  }\n" +

                  "  private void " + setOracleArray + "(" + eltType + "[] __jPt_0, long index) throws java.sql.SQLException \n" +
                  "  {\n" +
                  "     if (__jPt_0==null) return;\n" +
                  ( (StyleMap.getGenerateBean()?
                     "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                   "") +
                  (StyleMap.getGenerateBean()?
                   "    if (_lazyArray!=null) _lazyArray = null;\n" :
                   "")) +
                   
                  "     " + jdbcType + "[] __jPt_1 = new " + jdbcType + "[__jPt_0.length];\n" +
                  "     for (int i=0; i<__jPt_0.length; i++) \n" +
                  "     {\n" +
                  "        " + styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "__jPt_0[i]", "__jPt_1[i]", null, false) + "\n" +
                  "     }\n" +
                  "     _array.set"+oracleKind+"Array(__jPt_1, index); \n" +
                  "  }\n" +

                  "  private void " + setOracleElement + "(" + eltType + " a, long index) throws java.sql.SQLException\n" +
                  "  {\n" +
                  (StyleMap.getGenerateBean()?
                   "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                   "") +
                  (StyleMap.getGenerateBean()?
                   "    if (_lazyArray!=null) _lazyArray = null;\n" :
                   "") +
                  "     " + jdbcType + " __jPt_0;\n" +
                  "        " + styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "a", "__jPt_0", null, false) + "\n" +
                  "     _array.set"+oracleKind+"Element(__jPt_0, index); \n" +
                  "  }\n";
    }

    
    // The read side works the same way. With an OUTOF_JDBC_TYPE entry, getArray and getElement
    // call private helpers that convert from the JDBC type back to eltType. A null array read from
    // _array is returned as null.
    String getOracleArray = 
      "_array.get" + oracleKind + "Array";
    // Like getOracleArray, this defaults to the direct _array getter and is switched to a private
    // helper when an OUTOF_JDBC_TYPE entry exists.
    String getOracleElement = 
      "_array.get" + oracleKind + "Element";
    String getHelper = "";

    // An OUTOF_JDBC_TYPE entry means values read from _array are cast to the entry's JDBC type and
    // converted back to eltType.
    StyleMapEntry outofJdbcSMEntry = styleMap.getEntry(eltType, StyleMap.OUTOF_JDBC_TYPE);
    if (outofJdbcSMEntry != null)
    { getOracleArray = "_array_get_oracle_Array";
      getOracleElement = "_array_get_oracle_Element";
      // The target type is used for the cast on the raw read and for the temporaries that hold it.
      String jdbcType = outofJdbcSMEntry.getTargetType(eltType);
      getHelper = 
        "  private "+eltType+"[] "+getOracleArray+"() throws java.sql.SQLException \n" +
        "  {\n" +
                   (StyleMap.getGenerateBean()?
                    "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                    "") +
                   (StyleMap.getGenerateBean()?
                    "    if (_lazyArray!=null) _lazyArray = null;\n" :
                    "") +
        "     " + jdbcType + "[] __jPt_0 = (" + jdbcType + "[]) _array.get"+oracleKind+"Array();\n" +
        "     if (__jPt_0==null) return null;\n" +
        "     " + eltType + "[] __jRt_0 = new " + eltType + "[__jPt_0.length];\n" +
        "     for (int i=0; i<__jPt_0.length; i++) \n" +
        "     {\n" +
        "        " + styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0[i]", "__jPt_0[i]", null, false) + "\n" +
        "     }\n" +
        "     return __jRt_0; \n" +
        "  }\n" +
          
        "  private "+eltType+"[] "+getOracleArray+"(long index, int count) throws java.sql.SQLException \n" +
        "  {\n" +
                   (StyleMap.getGenerateBean()?
                    "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                    "") +
                   (StyleMap.getGenerateBean()?
                    "    if (_lazyArray!=null) _lazyArray = null;\n" :
                    "") +
        "     " + jdbcType + "[] __jPt_0 = (" + jdbcType + "[])_array.get"+oracleKind+"Array(index, count);\n" +
        "     if (__jPt_0==null) return null;\n" +
        "     " + eltType + "[] __jRt_0 = new " + eltType + "[__jPt_0.length];\n" +
        "     for (int i=0; i<__jPt_0.length; i++) \n" +
        "     {\n" +
        "        " + styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0[i]", "__jPt_0[i]", null, false) + "\n" +
        "     }\n" +
        "     return __jRt_0; \n" +
        "  }\n" +

        "  private "+eltType+" "+getOracleElement+"(long index) throws java.sql.SQLException\n" +
        "  {\n" +
        (StyleMap.getGenerateBean()?
                   "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
         "") +
        (StyleMap.getGenerateBean()?
                   "    if (_lazyArray!=null) _lazyArray = null;\n" :
         "") +
        "     " + jdbcType + " __jPt_0 = (" + jdbcType + ")_array.get"+oracleKind+"Element(index);\n" +
        "     " + eltType + " __jRt_0; \n" + 
        "        " + styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0", "__jPt_0", null, false) + "\n" +
        "     return __jRt_0;\n" +
        "  }\n";
        
     }

    // An OUT entry further converts the eltType array (from _array or from the get helper) into
    // the entry's target type for the public getArray.
    StyleMapEntry outSMEntry = styleMap.getEntry(eltType, StyleMap.OUT);
    if (outSMEntry != null)
    { String getType = outSMEntry.getTargetType(eltType);
      String getArray1 = "  public " + getType + "[] getArray(";
      String getArray2 = ") throws SQLException\n" +
                         "  {\n" +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                          "") +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _lazyArray = null;\n" :
                          "") +
                         "    " + eltType + "[] __jPt_0 = (" + eltType + "[]) " + getOracleArray + "(";
      String getArray3 = "    " + getType + "[] __jRt_1 = new " + getType + "[__jPt_0.length];\n" +
                         "    for (int i=0; i<__jPt_0.length; i++)\n" +
                         "    {\n" +
                         "      " + styleMap.findProp(eltType, StyleMap.OUT, "__jPt_0[i]", "__jRt_1[i]", null, false) + "\n" +
                         "    }\n" +
                         "    return __jRt_1;\n" +
                         "  }\n\n";

      // For a customization type, the whole-array read gets "new eltType[_array.length()]" and the
      // slice read gets "index" plus an array sized by _array.sliceLength(index, count), in place
      // of the plain argument lists.
      getArrayText = getArray1 +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 +
                                      (customization ? "new " + eltType + "[_array.length()]);\n"
                                                     : ");\n") +
                                      getArray3) +
                     getArray1 + "long index, int count" +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : getArray2 +
                                      (customization ? "index,\n      new " + eltType + "[_array.sliceLength(index, count)]);\n"
                                                     : "index, count);\n") +
                                      getArray3);
    }
    else
    { String getArray1 = "  public " + eltType + "[] getArray(";
      // Without an OUT entry, getArray returns the cast result of the read call, which is either
      // the direct _array getter or the OUTOF_JDBC_TYPE helper.
      String getArray2 = ") throws SQLException\n" +
                         "  {\n" +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                          "") +
                         (StyleMap.getGenerateBean()?
                          "    if (_lazyArray!=null) _lazyArray = null;\n" :
                          "") +
                         "    return (" + eltType + "[]) " + getOracleArray + "(";
      // The customization choice applies to both overloads; signatureOnly takes precedence and
      // skips every body.
      getArrayText = getArray1 +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : customization ? 
                                        getArray2 + "\n      new " + eltType + "[_array.length()]);\n  }\n\n"
                                        :
                                        getArray2 + ");\n  }\n\n") + 
                     getArray1 + "long index, int count" +
                     (signatureOnly ? ") throws SQLException; \n"
                                    : customization ?
                                        getArray2 + "index,\n" +
                                        "      new " + eltType + "[_array.sliceLength(index, count)]);\n  }\n\n"
                                        :
                                        getArray2 + "index, count);\n" + "  }\n\n");
    }

      // Both set strings are reassigned in each branch below; these values only initialize them.
      setArrayText = "";               
      setArrayTextIndex = "";               
      // This IN handling mirrors primitiveGetDecls, except that the final write goes to
      // setOracleArray, which may be the INTO_JDBC_TYPE helper.
      StyleMapEntry inSMEntry = styleMap.getEntry(eltType, StyleMap.IN);
      if (inSMEntry != null)
      { String setType = inSMEntry.getTargetType(eltType);
        setArrayText = ((StyleMap.getGenerateBean()?
                         "  private "+setType+"[] _lazyArray;\n" :
                         "") +
                        (StyleMap.getGenerateBean()?
                         "  public void setArray("+setType+"[] a) { _lazyArray = a; };\n" :
                         "") +
                        "  public void " + (StyleMap.getGenerateBean()?"_":"") + 
                                           "setArray(" + setType + "[] a) throws SQLException");
        setArrayTextIndex = ("  public void setArray(" + setType + "[] a, long index) throws SQLException");

        if (signatureOnly)
        { setArrayText += "; \n";
          setArrayTextIndex += "; \n";
        }
        else
        { setArrayText += "\n  {\n";
          setArrayTextIndex += "\n  {\n" +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                                "") +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _lazyArray = null;\n" :
                                "");
          // The converted array is passed to setOracleArray, so when both IN and INTO_JDBC_TYPE
          // entries exist, a value passes through two conversions in turn: from the IN type to
          // eltType, then from eltType to the JDBC type.
          String setBodyStart = 
            "    " + eltType + "[] __jPt_0 = new " + eltType + "[a.length];\n" +
            "    for(int i=0; i<a.length; i++) \n" +
            "    { \n" +
            "      " + styleMap.findProp(eltType, StyleMap.IN, "__jPt_0[i]", "a[i]", null, false) +
            "    } \n" +
            "    " + setOracleArray + "(__jPt_0";
          // The two overloads share the conversion loop and differ only in whether ", index" is
          // appended to the call.
          setArrayText += setBodyStart + ");\n" + "  }\n\n";
          setArrayTextIndex += setBodyStart + ", index);\n" + "  }\n\n";
        }
      }
      else
      { setArrayText = ((StyleMap.getGenerateBean()?
                         "  private "+eltType+"[] _lazyArray;\n" :
                         "") +
                        (StyleMap.getGenerateBean()?
                         "  public void setArray("+eltType+"[] a) { _lazyArray = a; };\n" :
                         "") +
                        "  public void " + (StyleMap.getGenerateBean()?"_":"") + 
                                           "setArray(" + eltType + "[] a) throws SQLException");
        // With no IN entry the parameter is eltType and is handed unchanged to setOracleArray.
        setArrayTextIndex = "  public void setArray(" + eltType + "[] a, long index) throws SQLException";

        if (signatureOnly)
        { setArrayText += "; \n";
          setArrayTextIndex += "; \n";
        }
        else
        { setArrayText += "\n  {\n" +
                          "    " + setOracleArray + "(a);\n" +
                          "  }\n\n";
          // Only the indexed overload flushes the bean buffer; the whole-array _setArray is itself
          // the flush target.
          setArrayTextIndex += "\n  {\n" +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                                "") +
                               (StyleMap.getGenerateBean()?
                                "    if (_lazyArray!=null) _lazyArray = null;\n" :
                                "") +
                               "    " + setOracleArray + "(a, index);\n" +
                               "  }\n\n";
        }
      }


    // Public methods come first, then the set helpers, then the get helpers. The helper strings
    // are empty when no INTO_JDBC_TYPE or OUTOF_JDBC_TYPE entry exists, so the output then holds
    // only the public methods.
    return getArrayText + setArrayText + 
           setArrayTextIndex + 
           "  public " + eltType + " " + (StyleMap.getGenerateBean()?"_":"") + "getElement(long index) "
           + "throws SQLException" +
           (signatureOnly ? "; \n" :
                            "\n  {\n" +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                             "") +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _lazyArray = null;\n" :
                             "") +
                            "    return (" + eltType + ") " + getOracleElement + "(index);\n" +
                            "  }\n\n")

           + "  public void " + (StyleMap.getGenerateBean()?"_":"") + "setElement(" + eltType + " a, long index) "
           + "throws SQLException" +
           (signatureOnly ? "; \n" :
                            "\n  {\n" +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _setArray(_lazyArray);\n" :
                             "") +
                            (StyleMap.getGenerateBean()?
                             "    if (_lazyArray!=null) _lazyArray = null;\n" :
                             "") +
                            "    " + setOracleElement + "(a, index);\n" +
                            "  }\n\n")

           + setHelper

           + getHelper;
  }

  /**
   * getDecls is run twice with the same inputs, once with full bodies and once with signatures
   * only, and both strings go to the Accessor superclass; the remaining superclass arguments are
   * null or empty strings.
   */
  ArrayAccessor(String eltType, int typecode, int mapping, Options options)
  { super(eltType,
          getDecls(eltType, typecode, mapping, false),
          getDecls(eltType, typecode, mapping, true),
          null, "", "", null, "", options);
  }
}

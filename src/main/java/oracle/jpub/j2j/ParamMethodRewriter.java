package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.StyleMap;
import oracle.jpub.publish.StyleMapEntry;
import oracle.jpub.util.Util;

/**
 * Parameter rewriter that maps IN, OUT and IN OUT parameters and the
 * return type through the JDBC-to-subclass style map.
 */


public class ParamMethodRewriter extends AbstractSqlMethodRewriter
                         implements JavaMethodRewriter, SqlMethodRewriter
{
  /**
   * Field initializers run after the superclass constructor, so m_mesg here is the value left by
   * super(...).
   */
  private JavaClassFactory    m_javaClassFactory = new JavaClassFactory(m_mesg);

  /**
   * Construct the instance - this variant does not take a previous rewriter
   * in the chain.
   */
  public ParamMethodRewriter (Options options, Messages mesg)
  {
    super(null, options, mesg);
  }

  /**
   * Construct the instance - this variant takes a previous rewriter
   * in the chain.
   */
  public ParamMethodRewriter (SqlMethodRewriter umr, Options options, Messages mesg)
  {
    super(umr, options, mesg);
  }

  /**
   * Rewrite the method that was passed in. May return a new JavaMethod
   * or may return the same JavaMethod that was passed in.
   */
  public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    // Earlier rewriters in the chain run first, and a null from them drops the method.
    SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);
    if (javaMethod == null)
      return null;

    // The cast holds because _rewrite returns null, the original or a copy of the same class.
    javaMethod = (SqlJavaMethod) _rewrite(javaMethod, isConnScopeMethod);
    return javaMethod;
  }

  /**
   * Rewrite the method that was passed in. May return a new JavaMethod
   * or may return the same JavaMethod that was passed in.
   */
  public JavaMethod rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    return _rewrite(origJavaMethod, isConnScopeMethod);
  }

  private JavaMethod _rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    // nothing to rewrite
    if (origJavaMethod == null)
      return null;

    // final result
    boolean changed = false;
    // Edits go to this copy, which is returned only if something changed. The original still
    // receives the body-call names and the __jRt_0 declaration, so either result carries them.
    JavaMethod javaMethod = null;
    // copy, keeping the SqlJavaMethod type if present
    if (origJavaMethod instanceof SqlJavaMethod)
      javaMethod = new SqlJavaMethod((SqlJavaMethod)origJavaMethod);
    else
      javaMethod = new JavaMethod(origJavaMethod);

    String returnTypeName = javaMethod.getReturnTypeName();
    String[] paramTypes = javaMethod.getParamTypes();
    String[] paramNames = javaMethod.getParamNames();
    String[] paramBaseTypes = javaMethod.getParamBaseTypes();
    int[] paramModes = javaMethod.getParamModes();

    boolean bodyCallParamNamesUpdate = false;
    // Body-call names are filled only when none exist yet. Both objects get an array sized to the
    // parameter count, and each slot is filled as its parameter is processed.
    if (javaMethod.getBodyCallParamNames() == null)
    {
      bodyCallParamNamesUpdate = true;
      javaMethod.setBodyCallParamNames(new String[paramTypes.length]);
      origJavaMethod.setBodyCallParamNames(new String[paramTypes.length]);
    }

    // rewrite the parameters
    String[] newParamBaseTypes = new String[paramTypes.length];
    String[] newParamTypes     = new String[paramTypes.length];
    String[] newParamNames     = new String[paramTypes.length];
    StyleMapEntry smEntry  = null;

    for (int i=0; i<paramTypes.length; i++)
    {
      String paramBaseType = Util.printClass(paramBaseTypes[i]);
      String paramName = paramNames[i];
      String paramType = paramTypes[i];

      // A true result means the parameter fails the check, and the whole method is dropped.
      if (errorCheck(javaMethod, paramBaseType, paramModes[i], false, isConnScopeMethod))
      {
        return null;
      }

      newParamBaseTypes[i] = paramBaseType;
      newParamNames[i] = paramNames[i];

      // mode 1: IN
      if (paramModes[i]==1 && paramBaseType.endsWith("[]") &&
          paramType.equals(paramBaseType))
      {
        // array of copied objects
        String elemType =
          paramBaseType.substring(0, paramBaseType.length() - "[]".length());
        // This branch handles an IN array passed without a holder, where the type equals the base
        // type. The entry is looked up by element type, e.g. "Foo[]" gives "Foo", and the new base
        // type becomes the target type plus "[]".
        StyleMapEntry smEntry1 =
          StyleMap.JDBC_TO_SUBCLASS().getEntry(elemType, StyleMap.IN);
        if (smEntry1 != null)
        {
          changed = true;
          paramName = getTempName(paramNames[i]);
          newParamBaseTypes[i] = smEntry1.getTargetType(elemType) + "[]";

          javaMethod.appendBodyBeforeCall(
            "    " + paramBaseType + " " + paramName + " = new " +
            elemType + "[" + newParamNames[i] + ".length];\n");
          // The loop index is named after the temporary, e.g. "p__i", so each parameter's
          // generated loop has its own variable.
          String idx = paramName + "__i";
          javaMethod.appendBodyBeforeCall(
            "    for (int " + idx + "=0; " + idx + "<" +
            newParamNames[i] + ".length;" + idx + "++)\n");
          javaMethod.appendBodyBeforeCall("    {\n");

          String inStr =
            StyleMap.JDBC_TO_SUBCLASS().findProp(
              elemType, StyleMap.IN,
              paramName + "[" + idx + "]",
              newParamNames[i] + "[" + idx + "]",
              null, isConnScopeMethod);
          if (inStr != null)
            javaMethod.appendBodyBeforeCall(inStr);

          javaMethod.appendBodyBeforeCall("    }\n");
        }

        // The after-call conversion runs element by element, with both sides indexed by the same
        // loop variable; it works on the temporary when IN made one, else on the parameter.
        smEntry1 =
          StyleMap.JDBC_TO_SUBCLASS().getEntry(elemType, StyleMap.IN_AFTER_CALL);
        if (smEntry1 != null)
        {
          changed = true;
          String idx = paramName + "__i";
          javaMethod.appendBodyAfterCall(
            "    for (int " + idx + "=0; " + idx + "<" +
            newParamNames[i] + ".length;" + idx + "++)\n");
          javaMethod.appendBodyAfterCall("    {\n");

          String inAfterStr =
            StyleMap.JDBC_TO_SUBCLASS().findProp(
              elemType, StyleMap.IN_AFTER_CALL,
              paramName + "[" + idx + "]",
              newParamNames[i] + "[" + idx + "]",
              null, isConnScopeMethod);
          if (inAfterStr != null)
            javaMethod.appendBodyAfterCall(inAfterStr);

          javaMethod.appendBodyAfterCall("    }\n");
        }
      }
      else if (paramModes[i]==1)
      {
        // Handle IN parameter style mappings on the original parameter
        smEntry =
          StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, StyleMap.IN);

        if (Util.DEBUG())
          System.out.println("param.method.rewriter.sm.entry: " +
                             paramBaseType + "," + smEntry + ","
                             + StyleMap.JDBC_TO_SUBCLASS());

        if (smEntry != null)
        {
          changed = true;

          paramName = getTempName(paramNames[i]);

          // Use same subclass name for IN or OUT purposes
          newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);

          // The temporary starts at the nullified default for its type. The IN conversion then
          // fills it from the incoming parameter.
          javaMethod.appendBodyBeforeCall(
            "    " + paramBaseType + " " +
            paramName + "=" + Util.nullify(paramBaseType) + ";\n");

          String inStr =
            StyleMap.JDBC_TO_SUBCLASS().findProp(
              paramBaseType, StyleMap.IN,
              paramName, newParamNames[i], null, isConnScopeMethod);
          if (inStr != null)
            javaMethod.appendBodyBeforeCall(inStr);
        }

        // IN_AFTER_CALL is looked up separately from IN, so a type may have an after-call step
        // with or without a before-call one (then it works on the parameter itself).
        smEntry =
          StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, StyleMap.IN_AFTER_CALL);
        if (smEntry != null)
        {
          changed = true;

          String inAfterStr =
            StyleMap.JDBC_TO_SUBCLASS().findProp(
              paramBaseType, StyleMap.IN_AFTER_CALL,
              paramName, newParamNames[i], null, isConnScopeMethod);
          if (inAfterStr != null)
            javaMethod.appendBodyAfterCall(inAfterStr);
        }
      }

      // Declare style map entry for IN_OUT (mode 3) and OUT (mode 2) if
      // necessary, and assign to the new parameter name
      if (paramModes[i]==3 || paramModes[i]==2)
      {
        String key = (paramModes[i]==3) ?
                       StyleMap.INOUT_BEFORE_CALL :
                       StyleMap.OUT_BEFORE_CALL;

        smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, key);
        if (smEntry == null && paramModes[i]==3)
        {
          key = StyleMap.IN;
          smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, key);
        }

        if (smEntry != null)
        {
          changed = true;
          paramName = getTempName(paramNames[i]);

          // Use same subclass name for IN or OUT purposes
          newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);

          javaMethod.appendBodyBeforeCall(
            "       " + paramType + " " + paramName + ";\n");
          if (key.equals(StyleMap.IN))
          {
            javaMethod.appendBodyBeforeCall(
              "       " + paramName + " = new " +
              paramBaseType + "[1];\n");
          }

          // The value is held in a one-element array, so pass index 0
          javaMethod.appendBodyBeforeCall(StyleMap.JDBC_TO_SUBCLASS().findProp(
            paramBaseType, key,
            paramName + "[0]",
            newParamNames[i] + "[0]",
            null, isConnScopeMethod));
        }
        else
        {
          // With no before-call entry, an OUT entry still creates and allocates the temporary
          // holder, but no conversion runs before the call.
          key = StyleMap.OUT;
          smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, key);
          if (smEntry != null)
          {
            changed = true;
            paramName = getTempName(paramNames[i]);

            // Use same subclass name for IN or OUT purposes
            newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);

            javaMethod.appendBodyBeforeCall(
              "       " + paramType + " " + paramName + ";\n");

            javaMethod.appendBodyBeforeCall(
              "       " + paramName + " = new " +
              paramBaseType + "[1];\n");
          }
        }

        // After the call, mode 3 tries INOUT_AFTER_CALL and mode 2 tries OUT. Both fall back to
        // OUT, so for mode 2 the fallback repeats the same lookup.
        key = (paramModes[i]==3) ?
                StyleMap.INOUT_AFTER_CALL :
                StyleMap.OUT;

        smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, key);
        if (smEntry == null)
        {
          key = StyleMap.OUT;
          smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramBaseType, key);
        }

        if (smEntry != null)
        {
          changed = true;
          paramName = getTempName(paramNames[i]);

          // The value is held in a one-element array, so pass index 0
          javaMethod.appendBodyAfterCall(StyleMap.JDBC_TO_SUBCLASS().findProp(
            paramBaseType, key,
            paramName + "[0]",
            newParamNames[i] + "[0]",
            null, isConnScopeMethod));
        }
      }

      // paramName is the temporary name if any style map entry matched, otherwise the original
      // name. This is the name the generated body passes to the call.
      if (bodyCallParamNamesUpdate)
      {
        // record the name passed in the body call
        javaMethod.setBodyCallParamNames(paramName, i);
        origJavaMethod.setBodyCallParamNames(paramName, i);
      }

      // The parameter type is rebuilt as the mapped base type plus the mode suffix from
      // MODE_SUFFIX. The mode must therefore be a valid index into that array.
      newParamTypes[i] = newParamBaseTypes[i] + MODE_SUFFIX[paramModes[i]];
    }

    javaMethod.setParamBaseTypes(newParamBaseTypes);
    javaMethod.setParamTypes(newParamTypes);
    javaMethod.setParamNames(newParamNames);

    String returnTargetTypeName = returnTypeName;
    if (!returnTypeName.equals("void"))
    {
      String key = StyleMap.RETURN;
      // A return style map already on the method is kept, and key stays RETURN for the conversion
      // below. Otherwise RETURN is tried first, then OUT.
      if (javaMethod.getReturnStyleMap() == null)
      {
        javaMethod.setReturnStyleMap(StyleMap.JDBC_TO_SUBCLASS().getEntry(returnTypeName, key));
        if (javaMethod.getReturnStyleMap() == null)
        {
          key = StyleMap.OUT;
          javaMethod.setReturnStyleMap(StyleMap.JDBC_TO_SUBCLASS().getEntry(returnTypeName, key));
        }
      }

      if (Util.DEBUG())
        System.out.println("param.method.rewriter.set.return.stylemap: " +
                           returnTypeName + ", "+javaMethod.getReturnStyleMap());

      // __jRt_0 holds the raw call result, starting at the nullified default for the return type.
      javaMethod.appendBodyDeclReturn("\n    "+returnTypeName+" __jRt_0 = "+
                                      Util.nullify(returnTypeName)+";\n");
      origJavaMethod.appendBodyDeclReturn("\n    "+returnTypeName+" __jRt_0 = "+
                                      Util.nullify(returnTypeName)+";\n");
      if (javaMethod.getReturnStyleMap() != null)
      {
        changed = true;

        // Use same subclass name for IN or OUT purposes
        returnTargetTypeName = javaMethod.getReturnStyleMap().getTargetType(returnTypeName);

        // __jRt_1 receives the converted result, which becomes the returned value. The name gets
        // the entry's target suffix so the mapped variant is named apart from the unmapped one.
        javaMethod.appendBodyDeclReturn("\n    "+returnTargetTypeName+" __jRt_1 = "+
                                        Util.nullify(returnTargetTypeName)+";\n");
        javaMethod.appendBodyBeforeReturn("\n"+javaMethod.getReturnStyleMap().
          getProp(returnTypeName, key, "__jRt_0", "__jRt_1", null, isConnScopeMethod));
        javaMethod.setReturnName("__jRt_1");
        javaMethod.setCallResultName("__jRt_0");
        javaMethod.setName(
          javaMethod.getName() + javaMethod.getReturnStyleMap().getTargetSuffix());

        if (Util.DEBUG())
          System.out.println("param.method.rewriter.return.append: " +
                             javaMethod.getReturnName() + ", " + javaMethod.getName());
      }
    }

    // Without a mapping, or for void, the return type name is set back to its own value.
    javaMethod.setReturnTypeName(returnTargetTypeName);

    if (Util.DEBUG())
      System.out.println("param.method.rewriter.return.type.name: " +
                         javaMethod.getReturnTypeName());

    // return null if the return type fails the error check
    if (errorCheck(javaMethod, returnTargetTypeName, true, isConnScopeMethod))
    {
      if (Util.DEBUG())
        System.out.println("param.method.rewriter.error.return.null: "+
                           changed+", "+origJavaMethod.getName());
      return null;
    }

    if (changed)
    {
      if (Util.DEBUG())
        System.out.println("param.method.rewriter.return: "+
                           changed+", "+javaMethod.getName());
      return javaMethod;
    }
    else
    {
      if (Util.DEBUG())
        System.out.println("param.method.rewriter.return: "+
                           changed+", "+origJavaMethod.getName());
      return origJavaMethod;
    }
  }

  /**
   * Return the generated subclass name for this paramType.
   */
  String getTargetType(String paramType, int mode)
  {
    // Earlier rewriters map the type first. Only the IN entry is consulted, whatever the mode.
    if (m_prevUmr != null)
      paramType = m_prevUmr.getTargetType(paramType, mode);

    StyleMapEntry smEntry = StyleMap.JDBC_TO_SUBCLASS().getEntry(paramType, StyleMap.IN);
    if (smEntry != null)
      return smEntry.getTargetType(paramType);

    else
      return paramType;
  }

  /**
   * Run the parameter error check on the SQL method name of a
   * SqlJavaMethod; other methods always pass.
   */
  protected static boolean errorCheck(JavaMethod javaMethod,
                                      String     paramType,
                                      int        paramMode,
                                      boolean    report,
                                      boolean    isConnScopeMethod)
  {
    // The check works on the SQL method name, and true means an error. Plain JavaMethod objects
    // never fail it.
    if (javaMethod instanceof SqlJavaMethod)
    {
      String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
      return errorCheck(method, paramType, paramMode, report, isConnScopeMethod);
    }
    return false;
  }

  /**
   * Run the return type error check on the SQL method name of a
   * SqlJavaMethod; other methods always pass.
   */
  protected static boolean errorCheck(JavaMethod javaMethod,
                                      String     returnType,
                                      boolean    report,
                                      boolean    isConnScopeMethod)
  {
    if (javaMethod instanceof SqlJavaMethod)
    {
      String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
      return errorCheck(method, returnType, report, isConnScopeMethod);
    }
    return false;
  }
}

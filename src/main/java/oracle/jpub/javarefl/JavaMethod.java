/*
 * Holds a method signature plus body fragments that rewriters fill in and that a generator
 * stitches around one call. Setters and appenders change the object in place. The copy constructor
 * clones every array so that entries can be changed on the copy without touching the original.
 */
package oracle.jpub.javarefl;

import oracle.jpub.publish.StyleMapEntry;

/**
 * A Java method to be written: its signature and the body pieces that the rewriters add around
 * the call.
 */
public class JavaMethod
{
  /**
   * Indexed by mode; a mode outside 0 to 3 makes the constructor throw
   * ArrayIndexOutOfBoundsException.
   */
  private static final String[] MODE_SUFFIX = { "", "", "[]", "[]" };

  private String m_name;
  private String m_returnTypeName;
  private String[] m_paramTypes;
  /**
   * Holds the types before the mode suffix; setParamTypes and setParamBaseTypes do not update each
   * other.
   */
  private String[] m_paramBaseTypes;
  private String[] m_paramNames;
  private int[] m_paramModes;
  private String[] m_exceptionNames;
  private boolean m_static;
  /**
   * Null until it is set; setBodyCallParamNames(name, i) writes into this array and throws
   * NullPointerException if it was never set.
   */
  private String[] m_bodyCallParamNames = null;
  private String m_bodyBeforeCall = "";
  private String m_bodyAfterCall = "";
  private String m_bodyDeclReturn = "";
  private String m_bodyBeforeReturn = "";
  private StyleMapEntry m_returnStyleMap = null;
  /**
   * Both names default to the same local, so the call result is returned unchanged. When a
   * rewriter sets them apart, the body pieces must carry the value from one to the other.
   */
  private String m_returnName = "__jRt_0";
  private String m_callResultName = "__jRt_0";

  /** paramModes: 1 IN, 2 OUT, 3 IN OUT; OUT and IN OUT parameters are typed as arrays */
  public JavaMethod(String name, String returnTypeName, String[] paramBaseTypes,
                    String[] paramNames, int[] paramModes, String[] exceptionNames,
                    boolean isStatic)
  {
    m_name = name;
    m_returnTypeName = returnTypeName;
    m_paramBaseTypes = paramBaseTypes;
    m_paramNames = paramNames;
    m_paramModes = paramModes;
    m_exceptionNames = exceptionNames;
    m_static = isStatic;
    // paramModes must be at least as long as paramBaseTypes. Example: base type int with mode 2
    // gives int[].
    m_paramTypes = new String[paramBaseTypes.length];
    for (int i = 0; i < paramBaseTypes.length; i++)
      m_paramTypes[i] = paramBaseTypes[i] + MODE_SUFFIX[paramModes[i]];
  }

  public JavaMethod(JavaMethod m)
  {
    m_name = m.m_name;
    m_returnTypeName = m.m_returnTypeName;
    m_paramTypes = copy(m.m_paramTypes);
    m_paramBaseTypes = copy(m.m_paramBaseTypes);
    m_paramNames = copy(m.m_paramNames);
    // Strings and the StyleMapEntry are shared, which is harmless for the strings since they
    // cannot change.
    m_paramModes = (m.m_paramModes == null) ? null : (int[]) m.m_paramModes.clone();
    m_exceptionNames = copy(m.m_exceptionNames);
    m_static = m.m_static;
    m_bodyCallParamNames = copy(m.m_bodyCallParamNames);
    m_bodyBeforeCall = m.m_bodyBeforeCall;
    m_bodyAfterCall = m.m_bodyAfterCall;
    m_bodyDeclReturn = m.m_bodyDeclReturn;
    m_bodyBeforeReturn = m.m_bodyBeforeReturn;
    m_returnStyleMap = m.m_returnStyleMap;
    m_returnName = m.m_returnName;
    m_callResultName = m.m_callResultName;
  }

  private static String[] copy(String[] a)
  {
    return (a == null) ? null : (String[]) a.clone();
  }

  public String getName() { return m_name; }
  public void setName(String name) { m_name = name; }
  public String getReturnTypeName() { return m_returnTypeName; }
  public void setReturnTypeName(String name) { m_returnTypeName = name; }
  public String[] getParamTypes() { return m_paramTypes; }
  public void setParamTypes(String[] types) { m_paramTypes = types; }
  public String[] getParamBaseTypes() { return m_paramBaseTypes; }
  public void setParamBaseTypes(String[] types) { m_paramBaseTypes = types; }
  public String[] getParamNames() { return m_paramNames; }
  public void setParamNames(String[] names) { m_paramNames = names; }
  public int[] getParamModes() { return m_paramModes; }
  public String[] getExceptionNames() { return m_exceptionNames; }
  public boolean isStatic() { return m_static; }

  public String[] getBodyCallParamNames() { return m_bodyCallParamNames; }
  /**
   * Stores the array itself, not a copy, so later changes through the single-entry setter also
   * show in the caller's array.
   */
  public void setBodyCallParamNames(String[] names) { m_bodyCallParamNames = names; }
  public void setBodyCallParamNames(String name, int i) { m_bodyCallParamNames[i] = name; }

  public String getBodyBeforeCall() { return m_bodyBeforeCall; }
  /**
   * Each append adds to what earlier calls wrote, so the text builds up in the order the appends
   * run.
   */
  public void appendBodyBeforeCall(String text) { m_bodyBeforeCall += text; }
  public String getBodyAfterCall() { return m_bodyAfterCall; }
  public void appendBodyAfterCall(String text) { m_bodyAfterCall += text; }
  public String getBodyDeclReturn() { return m_bodyDeclReturn; }
  public void appendBodyDeclReturn(String text) { m_bodyDeclReturn += text; }
  public String getBodyBeforeReturn() { return m_bodyBeforeReturn; }
  public void appendBodyBeforeReturn(String text) { m_bodyBeforeReturn += text; }

  public StyleMapEntry getReturnStyleMap() { return m_returnStyleMap; }
  public void setReturnStyleMap(StyleMapEntry entry) { m_returnStyleMap = entry; }
  public String getReturnName() { return m_returnName; }
  public void setReturnName(String name) { m_returnName = name; }
  public String getCallResultName() { return m_callResultName; }
  public void setCallResultName(String name) { m_callResultName = name; }

  public String toString()
  {
    // Example: void f(int, int[]). The parameter types include the mode suffix, and the names are
    // left out.
    return m_returnTypeName + " " + m_name + "(" + String.join(", ", m_paramTypes) + ")";
  }
}

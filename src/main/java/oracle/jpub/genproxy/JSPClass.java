/*
 * Builds and caches JSPClass descriptors that pair a Java type name with an SQL type, and produces
 * Java source fragments that convert values between that Java type and an intermediate
 * representation. addClass normalizes the name, unwraps JAX-RPC holders, recurses into array
 * elements, and maps known JDBC and built-in names to SqlReflector constants. It then probes for a
 * static _SQL_NAME or _SQL_TYPENAME field, and otherwise classifies the type as bean, enum,
 * serializable or the shared UNSUPPORTED marker, asking the Resolver first and Java reflection
 * second. Every result is stored in the JSPWriterContext, so repeated and recursive lookups of one
 * name return the same instance.
 */
package oracle.jpub.genproxy;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.publish.StyleMap;
import oracle.jpub.sqlrefl.SerializableType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.util.Orderable;
import oracle.jpub.util.Util;

/**
 * Base descriptor for types that need no generated code; dependsOn always answers false, so these
 * entries add no ordering constraints.
 */
public class JSPClass implements Orderable {

  /**
   * Shared marker returned for any type that cannot be mapped; the constructor leaves
   * m_unsupported false, so the static block sets it, and callers test it through unsupported().
   */
  protected static JSPClass UNSUPPORTED =
    new JSPClass("<unsupported type>", SqlReflector.UNKNOWN_TYPE);
  static {
    UNSUPPORTED.m_unsupported = true;
  }

//Members
  protected SqlType   m_sqlType;
  protected String    m_javaName;
  /**
   * Optional override of the emitted Java name; getTargetJavaName falls back to m_javaName while
   * this is null.
   */
  protected String    m_targetJavaName;
  private boolean     m_unsupported = false;
  /**
   * Only stored and returned by this class.
   */
  private String      m_mapOSParamHelper;

//Constructor
  JSPClass(String javaName, SqlType sqlType) {
    m_javaName = javaName;
    m_sqlType = sqlType;
  }

// Method: Code generator

  void generate(JSPWriterContext context) throws SQLException {
    // Built-in types emit nothing, so the base generator only records this descriptor as declared
    // in the context.
    context.markDeclared(this);
  }

  boolean isBuiltin() {
    return true;
  }


// Method: Factory

  static JSPClass addClass(String javaName, JSPWriterContext context)
    throws SQLException
  {
    // A null name yields null, not UNSUPPORTED.
    if (javaName==null)
      return null;

    // Normalized through Util.printClass before any lookup, so every cache read and write below
    // uses the same key form.
    javaName = Util.printClass(javaName);

    // Already added?
    if ( context.getJava2JSPClass(javaName)!=null ) {
      if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.found: "+javaName);
      return context.getJava2JSPClass(javaName);
    }

    JSPClass cls = null;

    /* resolve to value type if top type is Holder */
    String heldName = detectHolder(javaName, context);

    // detectHolder returns the name unchanged for non-holders; a holder becomes a JSPHolder around
    // the descriptor of its value type, resolved recursively.
    if (!heldName.equals(javaName)) {
      cls = new JSPHolder(javaName, addClass(heldName, context));
      context.putJava2JSPClass(javaName, cls);
      if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.holder: "+javaName+", "+heldName);
      return cls;
    }


    /* array java class */
    else if (javaName.endsWith("[]") && !javaName.equals("byte[]")) { //byte[] is mapped to RAW below
      // Strips one "[]" per call, so "int[][]" recurses to "int[]" and then to "int"; "byte[]" is
      // excluded above so it reaches the RAW mapping instead.
      String elemName = javaName.substring(0, javaName.length()-2);
      JSPClass eleCls = addClass(elemName, context);

      /* not supported array */
      if (eleCls.unsupported()) {
        // An unsupported element makes the whole array unsupported; this return happens before the
        // cache store, so the array name itself is not cached here.
        context.getMessages().printError("WARNING: Parameter type not supported: "+javaName+" .");
        cls = UNSUPPORTED;
        return cls;
      }
      /* array of serializable */
      else if (eleCls.getSqlType() instanceof SerializableType) {
        // When the element is serializable, the whole array is handled as one serializable value
        // typed by the array name.
        cls = new JSPSerializable(javaName,
          new SerializableType(javaName, context.getReflector()));
      }
      /* array of others */
      else {
        cls = new JSPArray(javaName, eleCls, context);
        if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.array: "+javaName+", "+elemName);
      }
      context.putJava2JSPClass(javaName, cls);
      return cls;
    }


    /* map the Java type to its JDBC type */
    String jdbcName = StyleMap.JAVA_TO_JDBC().getTargetType(javaName, StyleMap.IN);

    // The chains below compare the JDBC name that StyleMap gives for the IN direction, while the
    // cache key stays javaName; a match sets sqlType, and no match leaves it null for the probe
    // that follows.
    SqlType sqlType= null;

    /* primitive types + NUMBER */
    if ( jdbcName.equals("boolean") ||
        jdbcName.equals("Boolean") ||
        jdbcName.equals("java.lang.Boolean") ||
        jdbcName.equals("byte") || 
        jdbcName.equals("Byte") ||
        jdbcName.equals("java.lang.Byte") ||
        jdbcName.equals("short") || 
        jdbcName.equals("Short") ||
        jdbcName.equals("java.lang.Short") ||
        jdbcName.equals("int")|| 
        jdbcName.equals("Integer") ||
        jdbcName.equals("java.lang.Integer") ||
        jdbcName.equals("long") || 
        jdbcName.equals("Long") ||
        jdbcName.equals("java.lang.Long") ||
        jdbcName.equals("float") || 
        jdbcName.equals("Float") ||
        jdbcName.equals("java.lang.Float") ||
        jdbcName.equals("double") || 
        jdbcName.equals("Double") ||
        jdbcName.equals("java.lang.Double") ||
        jdbcName.equals("java.math.BigDecimal") ||
        jdbcName.equals("oracle.sql.NUMBER") ||
        jdbcName.equals("java.math.BigInteger")) 
            sqlType = SqlReflector.NUMBER_TYPE;

    /* string types + CHAR */
    else if (jdbcName.equals("char") || 
        jdbcName.equals("java.lang.Character") ||
        jdbcName.equals("java.lang.String") ||
        jdbcName.equals("oracle.sql.CHAR") )
      sqlType = SqlReflector.VARCHAR2_TYPE;

    /* raw */
    else if (jdbcName.equals("byte[]") ||
       jdbcName.equals("oracle.sql.RAW"))
      sqlType = SqlReflector.RAW_TYPE;

    /* blob */
    else if (jdbcName.equals("java.sql.Blob") || 
        jdbcName.equals("oracle.sql.BLOB"))
      sqlType = SqlReflector.BLOB_TYPE;
      

    /* clob */
    else if (jdbcName.equals("java.sql.Clob") || 
        jdbcName.equals("oracle.sql.CLOB"))
      sqlType = SqlReflector.CLOB_TYPE;

    /* dates */
    else if (jdbcName.equals("java.sql.Time") ||
       jdbcName.equals("java.sql.Timestamp") ||
       jdbcName.equals("java.util.Calendar") ||
       jdbcName.equals("java.util.Date") ||
       jdbcName.equals("java.sql.Date") ||
       jdbcName.equals("oracle.sql.DATE")) 
   sqlType = SqlReflector.DATE_TYPE; 

   else if (jdbcName.equals("oracle.sql.TIMESTAMP")) 
            sqlType = SqlReflector.TIMESTAMP_TYPE; 

   else if (jdbcName.equals("oracle.sql.TIMESTAMPTZ")) 
            sqlType = SqlReflector.TIMESTAMPTZ_TYPE; 

   else if (jdbcName.equals("oracle.sql.TIMESTAMPLTZ")) 
            sqlType = SqlReflector.TIMESTAMPLTZ_TYPE; 

   else if (jdbcName.equals("javax.xml.namespace.QName")) 
            /* QName */
            sqlType = SqlReflector.VARCHAR2_TYPE; 

   else if (jdbcName.equals("java.net.URI")) 
            /* Uri */
            sqlType = SqlReflector.VARCHAR2_TYPE; 

   else {
     /* ORAData types */
     boolean isORAData = false;
     // Any failure here, such as an unknown class, neither field present, or a non-String value,
     // lands in the catch below with sqlType still null, so resolution continues with the resolver
     // path.
     try {
       // The SQL type name is held in either _SQL_NAME or _SQL_TYPENAME
       Class javaType   = Class.forName(jdbcName);
       Field sqlNameField = null;
       try {
         // _SQL_NAME is tried first; if getField throws, _SQL_TYPENAME is tried, and if that
         // throws too the outer catch takes over.
         sqlNameField = javaType.getField("_SQL_NAME");
       } catch (Throwable thr) {
         sqlNameField = javaType.getField("_SQL_TYPENAME");
       }

       // The field is read statically with a null receiver; without a reflector, or when findType
       // finds nothing, an anonymous SqlType is built from this name and the fixed code.
       String sqlNameFieldValue = (String)sqlNameField.get(null);

       // Look up the user defined type through the reflector
       if (context.getReflector() != null)
         sqlType = context.getReflector().findType(sqlNameFieldValue);
       else
         if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.oradata.check.null.reflector: "+jdbcName+", "+sqlNameFieldValue);

       // if non is found, need to use anonymous type name.
       if ( sqlType == null ) {

         // Anonymous type names are likely XMLType names.
         sqlType = new SqlType(sqlNameFieldValue, -72057);
         if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.oradata.anonymous.xmltype.likely: "+jdbcName+", "+sqlNameFieldValue);
       }

       if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.oradata: "+jdbcName+", "+sqlNameFieldValue);
     }
     catch ( Throwable he ) {
       // Catching Throwable means even errors from class loading only mark the type as not having
       // the SQL name field.
       if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.not.oradata: "+jdbcName+", "+he.getMessage());
     }
   }

    // Any SQL type found so far yields a plain JSPClass, which is cached and returned without the
    // bean, enum or serializable checks.
    if ( sqlType != null ) {
      Util.DEBUG("jspclass.add.class.return: "
                    +javaName+", "+sqlType);

      //Primitive types and built-in SQL types
      cls = new JSPClass(javaName, sqlType);

      context.putJava2JSPClass(javaName,cls);
      return cls;
    }


    /* get type from resolver : for example, user classes, mapped classes, etc. */

    boolean isSerializable=false;
    String enumTypeName=null;
    String[] attrNames=null, attrTypeNames=null;
    try {
      try {
        // A null from the resolver is turned into ClassNotFoundException so that control moves to
        // the reflection fallback below.
        SClass sc = context.getResolver().getClass(javaName);
        if (sc == null)
          throw new ClassNotFoundException(javaName+" by "+context.getResolver());
        isSerializable = sc.isSerializable();
        enumTypeName   = sc.getEnumTypeName();

        // Check whether the class exposes an empty constructor
        boolean hasEmptyConstructor = false;
        try {
          // Any declared zero-argument constructor counts here; its modifiers are not checked,
          // unlike in the reflection path, which requires public.
          SConstructor[] c0 = sc.getDeclaredConstructors();
          for (int ci=0; ci<c0.length; ci++ ) {
            if (c0[ci].getParameterTypes().length == 0 ) {
              hasEmptyConstructor = true;
              break;
            }
          }
        } catch (Exception emptye) {
          if (Util.DEBUG()) emptye.printStackTrace();
        }

        // Bean properties are read only when a no-argument constructor exists; otherwise attrNames
        // stays null and the type can only be an enum, serializable or unsupported.
        if (hasEmptyConstructor) {
          attrNames     = sc.getBeanPropNames();
          attrTypeNames = sc.getBeanPropTypes();  
        }

        if (Util.DEBUG()) Util.DEBUG(context.getResolver()+" found and checked "+javaName+
             " for bean props: "+hasEmptyConstructor+", prop count="+(attrNames==null?-1:attrNames.length));
      }

      // Not known to the resolver: fall back to Java reflection
      catch (ClassNotFoundException e) {
        // A ClassNotFoundException thrown here escapes this catch block and reaches the outer
        // handler, which reports the type and marks it unsupported.
        Class javaClass = Util.classForName(javaName);
        isSerializable = java.io.Serializable.class.isAssignableFrom(javaClass);
        enumTypeName   = getEnumTypeName(javaClass);

        // Check whether the class exposes a public empty constructor
        boolean hasEmptyConstructor = false;
        try {
          Constructor c0 = javaClass.getConstructor(new java.lang.Class[]{});
          hasEmptyConstructor = Modifier.isPublic(c0.getModifiers());
        } catch (Exception emptye) {
          if (Util.DEBUG()) Util.DEBUG("Bean check found no empty constructor in "+javaName+": "+emptye.getMessage());
        }

        if (hasEmptyConstructor) {
          attrNames     = JSPClass.getBeanPropNames(javaClass);
          attrTypeNames = JSPClass.getBeanPropTypes(javaClass);
        }

      }

      // A non-null attrNames, even an empty one, makes the type a bean; with no properties the
      // JSPBean keeps zero fields because setFields is skipped.
      if ( attrNames != null ) {
        //bean Java class
        //continue to set fields
        JSPClass[] attrTypes = new JSPClass[attrNames.length];

        if (Util.DEBUG())
          Util.DEBUG("jspclass.add.class.bean: "+javaName);

        // Created fieldless and cached before its property types are resolved, so a property that
        // refers back to this class finds it in the cache.
        cls = new JSPBean(javaName,
          context.getReflector(),
          new String[0],
          new JSPClass[0]);

        // Register the bean before recursing into its field types
        context.putJava2JSPClass(javaName,cls);
        // Resolves each property type recursively. For a bean with "int id" and "Foo x" where Foo
        // is unsupported: id maps to NUMBER, then x fails; a serializable bean stays fieldless,
        // while any other bean is replaced by UNSUPPORTED.
        for (int ii=0; attrNames!=null && ii<attrNames.length; ii++) {
          attrTypes[ii] = addClass(attrTypeNames[ii], context);
          if (attrTypes[ii].unsupported()) {
            // Can serialize?
            if (isSerializable) {
              attrNames = null; //don't add any field
              break;
            }
            else {
              context.getMessages().printError(
                "WARNING: Parameter type not supported: "+javaName+" .");
              // The fieldless bean cached above gives way to the unsupported mark.
              context.putJava2JSPClass(javaName, UNSUPPORTED);
              return UNSUPPORTED;
            }
          }
        }
        // Fields are attached only after every property type resolved as supported.
        if( attrNames!=null && attrNames.length!=0)
          ((JSPBean)cls).setFields(attrNames, attrTypes);
      }


      else if ( enumTypeName!=null ) {
        //enum
        JSPClass enumType  = addClass(enumTypeName, context);
                // Modeled as a structure with one field "value" of the getValue type; for example,
                // a getValue returning String gives a "value" field that maps to VARCHAR2.
                cls = new JSPEnum(javaName, context.getReflector(), 
                  new String[]{"value"}, new JSPClass[]{enumType});
        if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.enum: "+javaName
                                     +", "+enumTypeName+", "+enumType+", "+enumType.getJavaName());
      }
      else if ( isSerializable ) {
        //serializable class
        
        sqlType = new SerializableType(javaName, context.getReflector());

        // Checked only after the bean and enum tests, so a serializable class with bean properties
        // is treated as a bean.
        cls = new JSPSerializable(javaName, sqlType);
        if (Util.DEBUG()) Util.DEBUG("jspclass.add.class.serializable: "+javaName
                                     +", "+sqlType);
      }
      else {
        //unsupported Java class
        context.getMessages().printError("WARNING: "+javaName+" not supported. "+
            "Supported types are primitive types, beans, arrays, and ORAData.");
        // The warning is printed once per name, because the final store caches UNSUPPORTED for it.
        cls = UNSUPPORTED;
      }
    } catch (ClassNotFoundException cnfe) {
      // Types found by neither the resolver nor reflection end here and are cached as UNSUPPORTED.
      context
        .getMessages()
          .printError("WARNING: Cannot resolve Java type "+javaName+
              ". Make sure it is present in the classpath or loaded in the database. ");
      if (Util.DEBUG()) Util.DEBUG(cnfe.getClass().getName()+": "+cnfe.getMessage());
      if (Util.DEBUG()) cnfe.printStackTrace();
      cls = UNSUPPORTED;
    }
    // Stores every outcome under its normalized name, including the bean left fieldless by the
    // break above.
    context.putJava2JSPClass(javaName, cls);
    return cls;
  }


//-------------------------------------------------------------------------------------
// CHECK HOLDER
//-------------------------------------------------------------------------------------
static String detectHolder(String javaName, JSPWriterContext context) {
  // Returns the held value type when javaName is a JAX-RPC holder, and javaName itself otherwise.
  String valueType = getHolderValueType(javaName, context.getResolver());
  if (valueType != null) {
    Util.DEBUG(javaName+" a holder for "+valueType);
    return valueType;
  }
  else return javaName;
}

/**
 * Asks the resolver first, taking the first bean property type of a class assignable to the
 * JAX-RPC Holder; otherwise it uses reflection and the type of a field named "value".
 */
static String getHolderValueType(String javaName, Resolver resolver) {
  /* check if it is a holder */
  String valueType = null;

  // Try accessing from the resolver
  SClass sc = resolver.getClass(javaName);

  // The resolver may return null, and then only the reflection check applies.
  if (sc != null && sc.isAssignableTo("javax.xml.rpc.holders.Holder")) {
    String[] pTypes = sc.getBeanPropTypes();
    if (pTypes!=null && pTypes.length > 0)
      valueType = sc.getBeanPropTypes()[0];
  }

  // Still not sure? try Java reflection
  if (valueType == null) {
    if (Util.DEBUG()) Util.DEBUG("jspclass.not.holder: "+
                                  resolver+", "+javaName+", class="+sc);
    try {
      Class javaType     = Util.classForName(javaName);
      // When the Holder interface cannot be loaded, the exception is caught and the type is simply
      // not treated as a holder.
      Class jaxrpcHolder = Class.forName("javax.xml.rpc.holders.Holder");
      if (jaxrpcHolder.isAssignableFrom(javaType)){
        // getDeclaredField finds only a field declared on this class itself, not an inherited one.
        Field valueField = javaType.getDeclaredField("value");
        valueType = valueField.getType().getName();
      }
    }
    catch ( Exception he ) {
      if (Util.DEBUG()) Util.DEBUG(javaName+" not a holder: "+
                                   he.getClass().getName()+": "+he.getMessage());
    }
    if (valueType!=null) {
      if (Util.DEBUG()) Util.DEBUG("jspclass.resolver.holder.found: "
                                   +javaName+" for "+valueType);
    }
  }

  /* value type */
  return Util.printClass(valueType);
}


  // Constraint methods
  public boolean dependsOn(Orderable cls, Hashtable checked) {
    return false;
  }





// Bean utilities

  static String[]     getBeanPropNames(Class javaClass) {
    return JSPClass.getBeanProps(javaClass, true);
  }

  static String[]     getBeanPropTypes(Class javaClass) {
    return JSPClass.getBeanProps(javaClass, false);
  }

  /**
   * Introspects the class and keeps a property only if setX takes the property type and either
   * getX() or isX() exists; the "class" property is skipped. For "name" of type String, it
   * requires setName(String) plus getName() or isName().
   */
  static String[]     getBeanProps(Class javaClass, boolean name) {
    BeanInfo bi = null;
    PropertyDescriptor[] pds = null;
    try {
      bi = Introspector.getBeanInfo(javaClass);

      pds = bi.getPropertyDescriptors();
    } catch (IntrospectionException ie) {}  // no property
    Vector attNamesV = new Vector();
    Vector propTypesV = new Vector();
    for (int ii=0; pds!=null && ii<pds.length; ii++) {
      String attname = pds[ii].getName();
      // Only the first letter is capitalized to form accessor names, so "name" gives setName and
      // getName.
      String attName = attname.substring(0,1).toUpperCase()+attname.substring(1);
      String propType = pds[ii].getPropertyType().getName();

      // Reject fields without setXXX/getXXX
      if("class".equals(attname))  continue;  //Ignore

      try {
        javaClass.getMethod("set"+attName, new Class[]{pds[ii].getPropertyType()});
        try {
          javaClass.getMethod("get"+attName, new Class[]{});
        } catch (Exception __e) {
          // Tried only when getX is missing; if isX is missing too, the exception skips the
          // property.
          javaClass.getMethod("is"+attName, new Class[]{});
        }
        attNamesV.addElement(attname);
        propTypesV.addElement(Util.printClass(propType));
      } catch (Exception e) {
        // non-bean field
      }
    }
    // Names and types are added together, so the arrays share indexes and the two public wrappers
    // stay aligned across separate calls.
    String[] attNames = new String[attNamesV.size()];
    String[] propTypes = new String[propTypesV.size()];
    for (int ii=0; ii<attNamesV.size(); ii++) {
      attNames[ii] = (String)attNamesV.elementAt(ii);
      propTypes[ii] = (String)propTypesV.elementAt(ii);
    }
    // Both arrays are built on each call and only one is returned, so getting names and types
    // introspects the class twice.
    if (name)
      return attNames;
    else
      return propTypes;
  }

  /**
   * Treats a class as enum-like when it has a public no-argument getValue and a fromValue that
   * takes getValue's return type and returns the class; for getValue() returning String the result
   * is "java.lang.String", and any lookup failure gives null.
   */
  static String  getEnumTypeName(Class cls) {
    String enumTypeName=null;
    try {
      Method getValue = cls.getMethod("getValue", new Class[]{});
      Method fromValue = cls.getMethod("fromValue", new Class[]{getValue.getReturnType()});
      // fromValue must produce the enum class itself
      if (cls.equals(fromValue.getReturnType())) {
        enumTypeName = getValue.getReturnType().getName();
      }
    } catch (Exception ie) {}
    return enumTypeName;
  }



  public static void initStaticVariables() {

  }



//Other methods
  SqlType getSqlType() {
    return m_sqlType;
  }

  String getJavaName() {
    return m_javaName;
  }

  String getTargetJavaName() {
    // Falls back to the Java name whenever no target name was set.
    return (m_targetJavaName==null) ? m_javaName : m_targetJavaName;
  }

  void setTargetJavaName(String target) {
    m_targetJavaName = target;
  }

  /** Get qualified SQL type name
   */
  String getSqlTypeName() {
    // Returns only the simple part of the SqlName, without any schema prefix.
    String name = m_sqlType.getSqlName().getSimpleName();

   // In debug mode this prints a stack trace when the name equals oracle.xdb.xmltype, ignoring
   // case, to show who asked; the name is still returned.
   if (Util.DEBUG() && "oracle.xdb.xmltype".equalsIgnoreCase(name)) {
     Exception ex = new Exception("oracle.xdb.xmltype");
     ex.printStackTrace();
   }

    return name;
  }

  boolean unsupported() {
    return m_unsupported;
  }

  String getMapOSParamHelper() {
    return m_mapOSParamHelper;
  }

  void setMapOSParamHelper(String mapOSParamHelper) {
    m_mapOSParamHelper = mapOSParamHelper;
  }

  /** Get cast mapping from Java to OS
  */
  String getCast() {
    // Wraps the OS type in parentheses, so "int" gives "(java.math.BigDecimal)" and a user class
    // gives a cast to itself; it is empty only when that type is null or empty.
    return ((getOSType() != null) && (!getOSType().equals("")) ?
            "(" + getOSType() + ")" : "");
  }

  /** Get OS type mapped from Java type
  */
  String getOSType() {
    // Numeric and boolean names map to BigDecimal, java.sql.Date and java.util.Date map to
    // Timestamp, and character and String names map to String; any other name is returned
    // unchanged.
    String os = m_javaName;
    if (m_javaName.equals("int") || m_javaName.equals("short") || 
        m_javaName.equals("long") || m_javaName.equals("float") || 
        m_javaName.equals("double") ||
        m_javaName.equals("boolean") ||
        m_javaName.equals("byte") || 
        m_javaName.equals("java.lang.Boolean") || 
        m_javaName.equals("java.lang.Integer") || 
        m_javaName.equals("java.math.BigInteger") || 
        m_javaName.equals("java.math.BigDecimal") || 
        m_javaName.equals("java.lang.Long") || 
        m_javaName.equals("java.lang.Short") || 
        m_javaName.equals("java.lang.Float") || 
        m_javaName.equals("java.lang.Double") || 
        m_javaName.equals("java.lang.Byte") ||
        m_javaName.equals("oracle.sql.NUMBER") )
      os = "java.math.BigDecimal";
    else if ( m_javaName.equals("java.sql.Date") ||
       m_javaName.equals("java.util.Date") )
      os = "java.sql.Timestamp";
    else if (m_javaName.equals("char") || 
             m_javaName.equals("Character") || 
             m_javaName.equals("java.lang.Character") ||
             m_javaName.equals("String") ||
             m_javaName.equals("java.lang.String") )
      os = "java.lang.String";

    if (Util.DEBUG())
      Util.DEBUG("jspclass.getostype: "+m_javaName+", "+os);
    return os;
  }

  /** Get getter name in OS
   */
  String getter(String callee) {
    // Builds the expression that reads an OS value back as m_javaName, by default a plain cast.
    // With callee "x": "int" gives "x.intValue()", "short" gives "(short)x.intValue()", "boolean"
    // gives "(x.intValue()!=0)", and "char" gives "x.charAt(0)".
    String getter = "(" + m_javaName + ") " + callee;

    // Primitive types (except char)
    if      (m_javaName.equals("int")    || 
             m_javaName.equals("long")   || 
             m_javaName.equals("float")  || 
             m_javaName.equals("double") ) {
      getter = callee + "." + m_javaName + "Value()";
    }
    else if (m_javaName.equals("short"))
      getter = "(short)" + callee + ".intValue()";

    else if (m_javaName.equals("byte"))
      getter = "(byte)" + callee + ".intValue()";

    /* primitive boolean */
    else if (m_javaName.equals("boolean"))
      getter = "(" + callee + ".intValue()"+"!=0)";

    /* boolean */
    else if (m_javaName.equals("Boolean") || 
             m_javaName.equals("java.lang.Boolean"))
      getter = "new Boolean(" + callee + ".intValue()"+"!=0)";

    else if (m_javaName.equals("java.lang.Integer") || 
             m_javaName.equals("java.math.BigInteger") || 
             m_javaName.equals("java.lang.Long") || 
             m_javaName.equals("java.lang.Short") || 
             m_javaName.equals("java.lang.Float")||
             m_javaName.equals("java.lang.Double") || 
             m_javaName.equals("java.lang.Byte")) 
            getter = "new " + m_javaName + "(\"\"+"+callee+")";

    else if (m_javaName.equals("oracle.sql.NUMBER"))
            getter = "new " + m_javaName + "("+callee+")";

    else if (m_javaName.equals("java.sql.Date") ||
       m_javaName.equals("java.util.Date") ) {
      getter = "new " + m_javaName + "("
        + callee + ".getTime())";
    }

    // char and Character
    else if (m_javaName.equals("char"))
      getter = callee + ".charAt(0)";

    else if (m_javaName.equals("java.lang.Character"))
      getter = "new " + m_javaName + "(" 
        + callee + ".charAt(0))";

    return getter;
  }

  /** Get converter expression from Java to OS
   */
  String toOS(String name) {
    // Builds the reverse of getter, by default a cast of name. With name "v": "int" gives new
    // java.math.BigDecimal(""+v), "boolean" gives new java.math.BigDecimal(v?1:0), java.util.Date
    // gives new java.sql.Timestamp(v.getTime()), and "char" gives new java.lang.String(""+v).
    String to = getCast() + name;

    if ((m_javaName.equals("int"))     || 
        (m_javaName.equals("short"))   || 
        (m_javaName.equals("long"))    || 
        (m_javaName.equals("float"))   || 
        (m_javaName.equals("double"))  ||
 (m_javaName.equals("byte")) ||
        (m_javaName.equals("java.lang.Integer"))  || 
        (m_javaName.equals("java.math.BigInteger"))  || 
        (m_javaName.equals("java.lang.Long"))     || 
        (m_javaName.equals("java.lang.Short"))    || 
        (m_javaName.equals("java.lang.Float"))    || 
        (m_javaName.equals("java.lang.Double"))   || 
        (m_javaName.equals("java.lang.Byte"))
    )
      to = "new " + getOSType() + "(\"\"+" + name + ")";

    else if (m_javaName.equals("oracle.sql.NUMBER")) 
      to = name + ".bigDecimalValue()";

    // Boolean
    else if (m_javaName.equals("boolean"))
      to = "new " + getOSType()
         + "(" + name + "?1:0)";

    else if (m_javaName.equals("Boolean"))
      to = "new " + getOSType()
         + "(" + name + ".booleanValue()?1:0)";

    else if (m_javaName.equals("java.lang.Boolean"))
      to = "new " + getOSType()
         + "(" + name + ".booleanValue()?1:0)";

    // Date
    else if (m_javaName.equals("java.sql.Date") ||
       m_javaName.equals("java.util.Date") )
      to = "new " + getOSType()
         + "(" + name + ".getTime())";

    // char and Character
    else if (m_javaName.equals("char") || m_javaName.equals("java.lang.Character") )
      to = "new " + getOSType()
         + "(\"\"+" + name + ")";

    return to;
  }

  /** Get OS object type wrapper mapped from Java type
  */
  String getOSObjectWrapper() {
    // A name with no wrapper from Util.getObjectWrapper is returned unchanged; the listed boxed
    // types keep their wrapper, and any other wrapper becomes java.math.BigDecimal.
    String wrapper = m_javaName;
    String wrap    = Util.getObjectWrapper(m_javaName);
    if (wrap != null) {
      if ( wrap.equals("java.lang.Double") || 
           wrap.equals("java.lang.Float") || 
           wrap.equals("java.lang.Integer") || 
           wrap.equals("java.lang.Long") || 
           wrap.equals("java.lang.Boolean") || 
           wrap.equals("java.lang.Short") || 
           wrap.equals("java.lang.Byte"))
        wrapper = wrap;
      else if ( wrap.equals("java.lang.Boolean") ||
         wrap.equals("java.lang.Byte") || 
         wrap.equals("java.lang.Short") ) 
        wrapper = "java.math.BigDecimal";
      else
        wrapper = "java.math.BigDecimal";
    }
    return wrapper;
  }

  boolean isNumeric() {
    // Only boxed or class-based numeric names count, together with java.lang.Boolean; primitive
    // names such as "int" return false.
    boolean is = false;
    if (m_javaName.equals("java.lang.Double") || 
        m_javaName.equals("java.lang.Boolean") || 
        m_javaName.equals("java.lang.Integer") || 
        m_javaName.equals("java.math.BigInteger") || 
        m_javaName.equals("java.lang.Long") || 
        m_javaName.equals("java.lang.Short") || 
        m_javaName.equals("java.lang.Float") || 
        m_javaName.equals("java.lang.Byte") ||
        m_javaName.equals("oracle.sql.NUMBER"))
      is = true;
    return is;
  }

  /**
   * Equal when either the SQL types or the Java names match, so two different Java types sharing
   * NUMBER_TYPE, such as "int" and "java.lang.Long", compare equal.
   */
  public boolean equals(Object obj) {
    boolean eq = false;
    if (this == obj)
      eq = true;
    else if (obj instanceof JSPClass){
      // case 1: return true if sql type equals
      if (getSqlType().equals(((JSPClass)obj).getSqlType()))
        eq = true;
      // case 2: return true if java names equal
      else if (getJavaName().equals(((JSPClass)obj).getJavaName()))
        eq = true;

    }
    return eq;
  }

  public String toString() {
    // Goes through getSqlTypeName, so in debug mode printing an XMLType descriptor also prints
    // that stack trace.
    return getClass().getName() + "<" + getJavaName() + ", "
           + getSqlTypeName() + ">";
  }
}

/*
 * Accumulates generated text for one generation pass in separate buffers: SQL type declarations
 * and drops, the PL/SQL package spec and body, Java proxy code, and table-function and table-graph
 * pieces. It also tracks which SQL types are declared fully or incompletely, Java names mapped to
 * JSPClass objects, method signatures, and parameter mapping types deduplicated by name. PL/SQL
 * body text can contain the placeholders %package%. and %generatedName%, which setPackage and
 * setGeneratedName replace. These setters affect only text appended before they run. The copy
 * constructor keeps configuration but starts with empty buffers and tables.
 */
package oracle.jpub.genproxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Util;

public class JSPWriterContext
{
  public JSPWriterContext(SqlReflector reflector,
          Resolver resolver, GenProxy genProxy,
          String suffix,
          boolean genJavaClient, AbstractMessages mesg)
  { m_sqlDecl      = new StringBuffer();
    m_sqlDrop      = new StringBuffer();
    m_plsqlDecl    = new StringBuffer();
    m_plsqlBody    = new StringBuffer();
    m_javaCode     = new StringBuffer();
    m_tabfunDecl   = new StringBuffer();
    m_tabfunBody   = new StringBuffer();
    m_tabfunDrop   = new StringBuffer();
    m_tabGraphDecl = new StringBuffer();
    m_tabGraphBody = new StringBuffer();
    m_tabGraphDrop = new StringBuffer();
    m_resolver     = resolver;
    m_genProxy     = genProxy;
    m_suffix       = suffix;
    m_reflector    = reflector;
    m_mesg         = mesg;
    m_declared     = new Hashtable();
    m_genJavaClient = genJavaClient;
    // Placeholder values stay in these fields until the setters run, so names built in the
    // constructor embed the placeholders.
    m_generatedName = "%generatedName%";
    m_package      = "%package%";
    // setEndpoint is declared only in SOAP mode. setHttpProxy below is declared in SOAP or JAX-RPC
    // mode.
    if (m_genProxy.modeSoap())
    {
     m_plsqlDecl.append(
       "   PROCEDURE setEndpoint(endpoint VARCHAR2)" + ";\n");
     m_plsqlBody.append(
       "   PROCEDURE setEndpoint(endpoint VARCHAR2)\n");
     m_plsqlBody.append(   "   as language java\n");
     // m_package is still "%package%", so with suffix "Proxy" the Java name becomes
     // '%package%.%generatedName%Proxy.setEndpoint(java.lang.String)'.
     m_plsqlBody.append(
       "   name '" + 
       ((m_package != null && !m_package.equals("")) ? (m_package + "."):"") 
       + m_generatedName + m_suffix 
       + ".setEndpoint(java.lang.String)';\n");
    }

    if (m_genProxy.modeSoap() || m_genProxy.modeJaxrpc())
    {
     m_plsqlDecl.append(
       "   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER)" + ";\n");
     m_plsqlBody.append(
       "   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER)\n");
     m_plsqlBody.append(   "   as language java\n");
     m_plsqlBody.append(
       "   name '" + 
       ((m_package != null && !m_package.equals("")) ? (m_package + "."):"") 
       + m_generatedName + m_suffix 
       + ".setHttpProxy(java.lang.String, java.lang.Integer)';\n");
    }
  }

  /**
   * Shares resolver, proxy, names, impl class, messages and reflector with the source. Buffers,
   * declared tables, maps and the genJavaClient decision all start fresh.
   */
  public JSPWriterContext(JSPWriterContext context)
  { m_resolver     = context.m_resolver;
    m_genProxy     = context.m_genProxy;
    m_generatedName= context.m_generatedName;
    m_suffix       = context.m_suffix;
    m_package      = context.m_package;
    m_implClass    = context.m_implClass;
    m_mesg         = context.m_mesg;
    m_genJavaClient = context.m_genJavaClient;
    m_reflector    = context.m_reflector;
    m_sqlDecl      = new StringBuffer();
    m_sqlDrop      = new StringBuffer();
    m_plsqlDecl    = new StringBuffer();
    m_plsqlBody    = new StringBuffer();
    m_javaCode     = new StringBuffer();
    m_declared     = new Hashtable();
    m_tabfunDecl   = new StringBuffer();
    m_tabfunBody   = new StringBuffer();
    m_tabfunDrop   = new StringBuffer();
    m_tabGraphDecl = new StringBuffer();
    m_tabGraphBody = new StringBuffer();
    m_tabGraphDrop = new StringBuffer();
  }

  /**
   * Stores the raw argument, then replaces every "%package%." in the body. Package "com.x" turns
   * it into "com.x.", while a null or empty package deletes it. The search includes the dot, and
   * after the first call no placeholder remains, so later calls change only m_package.
   */
  public void setPackage(String pack)
  { m_package = pack;
    if (pack == null || pack.length() == 0) pack = "";
    else pack = pack + ".";
    int i = -1;
    while (m_plsqlBody != null && (i = 
           m_plsqlBody.toString().indexOf("%package%.")) > -1)
      m_plsqlBody = m_plsqlBody.replace(i,
                                 i + "%package%.".length(), pack);
  }

  public void setImplClass(SClass implClass)
  { m_implClass = implClass;
  }

  /**
   * Replaces every %generatedName% in the body, e.g. "Foo" gives '%package%.FooProxy...'.
   * Placeholders only in text appended afterwards stay unreplaced.
   */
  public void setGeneratedName(String generatedName)
  { m_generatedName = generatedName;
    int i = -1;

   
    while (m_plsqlBody != null && (i = 
           m_plsqlBody.toString().indexOf("%generatedName%")) > -1)
      m_plsqlBody = m_plsqlBody.replace(i,
                                 i + "%generatedName%".length(), 
                                 m_generatedName);

  }

  public StringBuffer getJavaCode() { return m_javaCode; }

  /**
   * Appends type declarations before table-graph declarations, and type drops before table-graph
   * drops. The table-function buffers and the table-graph body are not included.
   */
  public void getSqlCode(StringBuffer sqlDecl,StringBuffer sqlDrop)
  { sqlDecl.append(m_sqlDecl);
    sqlDecl.append(m_tabGraphDecl);
    sqlDrop.append(m_sqlDrop);
    sqlDrop.append(m_tabGraphDrop);
  }

  public void getPlsqlCode(StringBuffer decl,StringBuffer body)
  { decl.append(getPlsqlDecl());
    body.append(getPlsqlBody());
  }
  
  public StringBuffer getPlsqlBody() { return m_plsqlBody; }
  public StringBuffer getPlsqlDecl() { return m_plsqlDecl; }
  public StringBuffer getSqlDecl() { return m_sqlDecl; }
  public StringBuffer getSqlDrop() { return m_sqlDrop; }

  public void appendSqlDecl(StringBuffer sqlDecl) { m_sqlDecl.append(sqlDecl); }
  public void appendSqlDrop(StringBuffer sqlDrop) { m_sqlDrop.append(sqlDrop); }
  public void appendPlsqlDecl(StringBuffer plsqlDecl)
    { m_plsqlDecl.append(plsqlDecl); }
  public void appendPlsqlBody(StringBuffer plsqlBody)
    { m_plsqlBody.append(plsqlBody); }
  public void appendJavaCode(StringBuffer javaCode)
    { m_javaCode.append(javaCode); }
  /**
   * Inserts at position 0, so text prepended later comes before text prepended earlier.
   */
  public void prependJavaCode(StringBuffer javaCode)
    { m_javaCode.insert(0,javaCode.toString()); }
  public void prependJavaCode(String javaCode)
    { m_javaCode.insert(0,javaCode); }


  public void appendSqlDecl(String sqlDecl) { m_sqlDecl.append(sqlDecl); }
  public void appendSqlDrop(String sqlDrop) { m_sqlDrop.append(sqlDrop); }
  public void appendPlsqlDecl(String plsqlDecl)
    { m_plsqlDecl.append(plsqlDecl); }
  public void appendPlsqlBody(String plsqlBody)
    { m_plsqlBody.append(plsqlBody); }
  public void appendJavaCode(String javaCode)
    { m_javaCode.append(javaCode); }

  public void appendTabGraphDecl(String t) { m_tabGraphDecl.append(t); }
  public void appendTabGraphDecl(StringBuffer t) { m_tabGraphDecl.append(t); }
  public StringBuffer getTabGraphDecl() { return m_tabGraphDecl; }
  public void appendTabGraphDrop(String t) { m_tabGraphDrop.append(t); }
  public void appendTabGraphDrop(StringBuffer t) { m_tabGraphDrop.append(t); }
  public StringBuffer getTabGraphDrop() { return m_tabGraphDrop; }

  public void appendTabfunDecl(String t) { m_tabfunDecl.append(t); }
  public void appendTabfunDecl(StringBuffer t) { m_tabfunDecl.append(t); }
  public StringBuffer getTabfunDecl() { return m_tabfunDecl; }
  public void appendTabfunBody(String t) { m_tabfunBody.append(t); }
  public void appendTabfunBody(StringBuffer t) { m_tabfunBody.append(t); }
  public StringBuffer getTabfunBody() { return m_tabfunBody; }
  public void appendTabfunDrop(String t) { m_tabfunDrop.append(t); }
  public void appendTabfunDrop(StringBuffer t) { m_tabfunDrop.append(t); }
  public StringBuffer getTabfunDrop() { return m_tabfunDrop; }

  /**
   * Keyed by SQL type name, so two JSPClass objects with the same SQL name count as one
   * declaration.
   */
  public void markDeclared(JSPClass cls)
  { m_declared.put(cls.getSqlTypeName(),cls); }
  /**
   * Builtin classes count as declared without ever being marked.
   */
  public boolean isDeclared(JSPClass cls)
  { return cls.isBuiltin()
      || m_declared.get(cls.getSqlTypeName()) != null; }

  public GenProxy getGenProxy() { return m_genProxy; }
  public String getGeneratedName() { return m_generatedName; }
  public String getSuffix() { return m_suffix; }
  public String getPackage() { return m_package; }
  public SClass getImplClass() { return m_implClass; }
  public Resolver getResolver() { return m_resolver; }
  public SqlReflector getReflector() { return m_reflector; }
  public Options getOptions() { return m_reflector.getOptions(); }
  public AbstractMessages getMessages() { return m_mesg; }

  /**
   * The decision is made on the first call, even when m_implClass is null then, in which case the
   * constructor's flag is fixed for good. An impl class with a declared name forces true.
   * Otherwise a true flag makes the impl class's name its declared name, and a false flag stays
   * false.
   */
  public boolean genJavaClient() 
  { if (!m_genJavaClientDetermined && m_implClass != null)
    { if (m_implClass.getDeclName() != null) 
      { if (Util.DEBUG())
          Util.DEBUG("jsp.writer.context.gen.java.client.true.declname.name: " +
              m_implClass.getDeclName() + ", " + m_implClass.getName());
        m_genJavaClient = true;
      }
      else if (m_genJavaClient)
      { m_implClass.setDeclName(m_implClass.getName());
        if (Util.DEBUG())
          Util.DEBUG("jsp.writer.context.gen.java.client.true: " +
              m_implClass.getDeclName());
      }
      else
      { if (Util.DEBUG())
          Util.DEBUG("jsp.writer.context.gen.java.client.false: " +
            m_genJavaClient);
      }
    }
    m_genJavaClientDetermined = true;
    return m_genJavaClient;
  }

  public void putJava2JSPClass(String javaName,JSPClass cls)
  { m_java2JSPClass.put(javaName,cls); }
  public JSPClass getJava2JSPClass(String javaName)
  { return (JSPClass)m_java2JSPClass.get(javaName); }
  public void removeJava2JSPClass(String javaName)
  { m_java2JSPClass.remove(javaName); }
  public Hashtable getJava2JSPClass()
  { return m_java2JSPClass; }

  /**
   * Keyed by SQL type name, like m_declared.
   */
  public boolean isDeclaredIncomplete(JSPClass cls)
  { return m_isDeclaredIncomplete.get(cls.getSqlTypeName()) != null; }
  public void setDeclaredIncomplete(JSPClass cls)
  { m_isDeclaredIncomplete.put(cls.getSqlTypeName(),Boolean.TRUE); }

  /**
   * Returns null when the signature was never stored.
   */
  public String getMethodSig(String sig)
  { return (String)m_methods.get(sig); }
  public void putMethodSig(String sig,String methodName)
    { m_methods.put(sig,methodName); }

  /**
   * Deduplication is by name, not type. After (A, "x") then (B, "x"), only A is kept, and the
   * Vector keeps first-insertion order.
   */
  public void addOSParamInMapping(JSPClass javaType, String name)
  { if (m_osParamInMappingHash.get(name) == null)
      m_osParamInMapping.addElement(javaType);
    m_osParamInMappingHash.put(name,Boolean.TRUE);
  }
  public void addOSParamOutMapping(JSPClass javaType, String name)
  { if (m_osParamOutMappingHash.get(name) == null)
      m_osParamOutMapping.addElement(javaType);
    m_osParamOutMappingHash.put(name,Boolean.TRUE);
  }

  /**
   * Enumerates the Vector directly, so mappings added while iterating can show up.
   */
  public Enumeration getOSParamInMappings()
  { return m_osParamInMapping.elements(); }
  public Enumeration getOSParamOutMappings()
  { return m_osParamOutMapping.elements(); }

  //Java class name to JSPClass
  private Hashtable m_java2JSPClass = new Hashtable();
  private AbstractMessages m_mesg;
  //generate java client
  private boolean m_genJavaClient;
  /**
   * Set on the first genJavaClient call, after which m_genJavaClient is returned unchanged.
   */
  private boolean m_genJavaClientDetermined = false;
  private SClass m_implClass;
  private SqlReflector m_reflector;
  //SQL type names declared as incomplete types
  private Hashtable m_isDeclaredIncomplete = new Hashtable();
  //store JSPClass objects for SqlType that has been dumped
  private Hashtable m_declared = new Hashtable();
  /**
   * Maps a method signature string to the method name stored for it.
   */
  private Hashtable m_methods  = new Hashtable();
  // store java types of OSMappingIn
  private Hashtable m_osParamInMappingHash = new Hashtable();
  private Vector    m_osParamInMapping = new Vector();
  // store java types of OSMappingOut
  private Hashtable m_osParamOutMappingHash = new Hashtable();
  private Vector    m_osParamOutMapping = new Vector();

  private Resolver     m_resolver;
  private String m_generatedName;
  private GenProxy     m_genProxy;
  private String       m_suffix;
  private String       m_package;

  //Sql decl
  private StringBuffer m_sqlDecl;
  //Sql drop
  private StringBuffer m_sqlDrop;
  //PL/SQL package header
  private StringBuffer m_plsqlDecl;
  //PL/SQL package body
  private StringBuffer m_plsqlBody;
  //Java proxy class
  private StringBuffer m_javaCode;
  
  //Table function package decl
  private StringBuffer m_tabfunDecl;
  //Table function package body
  private StringBuffer m_tabfunBody;
  //Table function drop
  private StringBuffer m_tabfunDrop;
  
  //Tabulate Graph Decl
  private StringBuffer m_tabGraphDecl;
  //Tabulate Graph Body
  private StringBuffer m_tabGraphBody;
  //Tabulate Graph Drop
  private StringBuffer m_tabGraphDrop;
}

/*
 * Turns the -java, -proxyclasses, -proxyclasses@server, -proxywsdl and -proxyopts settings into
 * generated Java and PL/SQL wrapper code, and can then load that code into the database. The
 * constructor copies the option values and calls parseOptions to settle a mode bitmask.
 * generateProxy may first compile a WSDL into client classes, then reflects Java classes
 * (server-side through SYS.SQLJUTL2 or from class files), picks one service class and hands it to
 * PlsqlProxy, with WriteFile collecting every written file. loadProxy must run after
 * generateProxy: it reads the writer's file list and m_proxywsdlDir to build a jar or file list,
 * runs the wrapper scripts, grants permissions over a cached SYSDBA connection and calls loadjava.
 */
package oracle.jpub.genproxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.jdbc.OracleCallableStatement;
import oracle.jpub.JPubException;
import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.JarUtil;
import oracle.jpub.util.Util;
import oracle.sql.CLOB;

/** The proxy generation main module. */
public class GenProxy 
{
  /**
   * Not final and static: a suffix(X) setting in parseOptions overwrites it, and the new value
   * stays in effect for every later GenProxy in the same JVM. It is appended to the simple name of
   * the generated class, so FooClient becomes FooClientJPub by default.
   */
  private static String                 GENERATED_SUFFIX      = "JPub";

  // Generation modes
  private static final int              MODE_STATIC           = 1<<0;
  /**
   * Each generation mode is its own bit, so several can be combined in m_mode; the modeXxx
   * accessors each test a single bit.
   */
  private static final int              MODE_SINGLE           = 1<<1;
  private static final int              MODE_MULTIPLE         = 1<<2;
  private static final int              MODE_INSTANCE         = 1<<3;
  private static final int              MODE_JAXRPC           = 1<<4;
  private static final int              MODE_SOAP             = 1<<5;
  /**
   * Zero means no bit set; parseOptions starts from this value and ORs bits in, then fills in
   * INSTANCE or SINGLE when the options leave them unset.
   */
  private static final int              MODE_DEFAULT          = 0;

  /**
   * Bitmask of the MODE_ flags, written only by parseOptions; after it runs, soap or jax-rpc
   * always carries SINGLE and INSTANCE and never STATIC or MULTIPLE.
   */
  private int                           m_mode                = 0;
  /**
   * Set to true only by a "deterministic" entry in -proxyopts; parseOptions clears it at the start
   * of each call.
   */
  private boolean                       m_deterministic;
  private boolean                       m_tabfun              = false;
  /**
   * Line numbers from a main(...) setting, each in 0..255, without duplicates and in order of
   * first appearance; parseOptions resets it to {0, 1} before reading the options.
   */
  private int []                        m_main;

  // Array modes
  static final int                      ARRAY_IN              = 1<<0;
  /**
   * Array modes are bits like the generation modes, so arrayIn(int), arrayOut(int) and
   * arrayInout(int) can test a combined value.
   */
  static final int                      ARRAY_OUT             = 1<<1;
  static final int                      ARRAY_INOUT           = 1<<2;
  /**
   * Equals 7, the union of the three array bits; arrayAll() is true only when all three are
   * present.
   */
  static final int                      ARRAY_ALL             = ARRAY_IN | ARRAY_OUT | ARRAY_INOUT;
  /**
   * Replaced, not ORed, by each arrayin/arrayout/arrayinout/arrayall option, so the last one given
   * in -proxyopts wins.
   */
  int                                   m_array               = ARRAY_IN;

  // for the JAXRPC-based webservice
  boolean                               m_genJavaClient       = false; // generate webservice client simulator
  /**
   * Set by the "overwrite" proxy option and passed on to JavaProxy and PlsqlProxy.
   */
  boolean                               m_overwrite           = false; // overrite client code if same name exists
  /**
   * When false, compileWSDL compiles only the non-runtime client sources and loadProxy puts the
   * runtime .java sources into the jar instead.
   */
  boolean                               m_compileAll          = false; // compile runtime files in webservice client

  // -proxywsdl, -proxyclasses, -proxyclasses@server, and -httpproxy
  String                                m_wsdlPortName ;
  /**
   * Value of -java; when non-null, generateProxy reflects these classes through the server, and
   * loadProxy returns at once.
   */
  private String                        m_javaClasses;
  /**
   * Comma-separated list for client-side reflection; generateProxy appends the WSDL class output
   * directory to it after compileWSDL runs.
   */
  private String                        m_proxyClasses;
  /**
   * Comma-separated classes or package.* entries to reflect inside the database, which requires a
   * connection.
   */
  private String                        m_proxyClassesAtServer;


  private String                        m_wsdlLocation;
  private String                        m_httpProxy;
  /**
   * Host and port are used separately by the wsa argument list and the http.proxy system
   * properties; m_httpProxy goes whole into the XML configurations.
   */
  private String                        m_httpProxyHost;
  private String                        m_httpProxyPort;
  private String                        m_proxyOptions;
  /**
   * Output directory from Options; an empty or null value means the current directory for jars and
   * config files.
   */
  private String                        m_dir;
  private String                        m_user;
  private String                        m_password;
  private String                        m_url;
  /**
   * SYSDBA credentials for getSysConn; without a SYS user m_loadSys stays false and no grants are
   * run automatically.
   */
  private String                        m_sysuser;
  private String                        m_syspassword;
  /**
   * Class output directory of the compiled WSDL client; null until compileWSDL fills it, and
   * loadProxy only builds a jar when it is set.
   */
  private String                        m_proxywsdlDir;
  /**
   * Source output directory of the WSDL client; equals m_proxywsdlDir in soap mode and is its
   * sibling "src" directory otherwise.
   */
  private String                        m_proxywsdlSrc;
  /**
   * May be replaced in the constructor: defaulted to "genproxy" for jax-rpc with a WSDL, and
   * forced to null in soap mode.
   */
  private String                        m_package;
  private String                        m_plsqlFile;
  /**
   * Starts true; the declaredonly and allmethods options toggle it, and it adds 2 to the
   * reflection flag in generateJavaClasses.
   */
  private boolean                       m_declaredOnly        = true;
  /**
   * Computed at the start of generateProxy rather than here, so their initial values are only
   * placeholders until then.
   */
  private boolean                       m_loadUser            = false;
  private boolean                       m_loadSys             = false;
  /**
   * Set by noload/no_load; it suppresses both automatic user loading and SYS grants.
   */
  private boolean                       m_noload              = false;
  private boolean                       m_loadError;
  private boolean                       m_noproxy             = false;
  
  private String                        m_endpoint;
  private String                        m_endpointHost;
  private String                        m_endpointPort;
  private Options                       m_options;
  private AbstractMessages                       m_mesg;
  /**
   * Collects every file written during generation; loadProxy reads its file list, and grantScript
   * supplies the grant SQL.
   */
  private WriteFile                        m_writer;
  /**
   * Script names taken from Options; loadProxy executes the dropper before the wrapper, and the
   * grant script is run as SYS.
   */
  private String                        m_plsqlDropperFile;
  private String                        m_plsqlWrapperFile;
  private String                        m_plsqlWrapperPackage;
  private String                        m_plsqlGrantFile;
  /**
   * Opened lazily by getSysConn with SYSDBA logon and reused across grants; it is reopened only
   * when null or closed.
   */
  private Connection                    m_sysConn;
  /**
   * Guards warnReflect2 so the REFLECT2 fallback note is printed at most once per instance.
   */
  private boolean                       m_reflect2Warned  = false;
  /**
   * Jar names selected through -proxyopts; the choice decides which schema the client library is
   * looked up and loaded in, and which compileWSDL branch runs.
   */
  private static String                 DBWSCLIENT        = "dbwsclient.jar";
  private static String                 DBWSCLIENT_USER   = "dbwsclient-user.jar";
  private static String                 UTL_DBWS_JSERVER  = "utl_dbws_jserver.jar";
  private String                        m_dbwsclient      = DBWSCLIENT;
  /**
   * Taken from the reflector and may be null; callers such as generateProxyClasses accept a null
   * connection.
   */
  private Connection                    m_conn;
  private SqlReflector                  m_reflector;


  /** Create the main proxy generator module.
   * @param options the options structure
   * @param reflector the database reflector
   * @param mesg the messages bundle
   */
  public GenProxy(Options options, SqlReflector reflector, AbstractMessages mesg)
       throws JPubException
  {
    // Options values are copied into fields once; later option changes in Options are not seen by
    // this object.
    m_javaClasses         = options.getJavaClasses();
    m_proxyClasses        = options.getProxyClasses();
    m_proxyClassesAtServer = options.getProxyClassesAtServer();
    m_wsdlLocation        = options.getProxyWsdl();
    m_httpProxy           = options.getHttpProxy();
    m_httpProxyHost       = options.getHttpProxyHost();
    m_httpProxyPort       = options.getHttpProxyPort();
    m_proxyOptions        = options.getProxyOptions();
    m_package             = options.getPackage();
    m_user                = options.getUser();
    m_password            = options.getPassword();
    // getDir is called on the class, unlike the other getters, which are read from the passed
    // instance.
    m_dir                 = Options.getDir();
    m_url                 = options.getUrl();
    m_sysuser             = options.getSysUser();
    m_syspassword         = options.getSysPassword();
    m_plsqlDropperFile    = options.getPlsqlDropperFile();
    m_plsqlWrapperFile    = options.getPlsqlWrapperFile();
    m_plsqlWrapperPackage = options.getPlsqlWrapperPackage();
    m_plsqlGrantFile      = options.getPlsqlGrantFile();
    m_loadError           = false;
    m_options             = options;
    // m_mesg must be set before parseOptions, which reports unrecognized settings through it.
    m_mesg                = mesg;
    // sets up mode with defaults
    parseOptions();
    // default packgage will be "genproxy" for jax-rpc only
    if ((modeJaxrpc() && m_wsdlLocation != null) && (m_package == null || m_package.length() == 0)) {
        // The jax-rpc compileWSDL branches put m_package straight into the wsa package setting, so
        // a WSDL in jax-rpc mode always leaves it non-empty.
        m_package = "genproxy";
    }
    // value of package option does not apply to soap:
    if (modeSoap()) {
      // An explicit package is reported and then dropped, so soap clients keep the package chosen
      // by the WSDL tooling.
      if (m_package != null && !m_package.equals("")) {
        m_mesg.printError("WARNING: cannot specify package for -proxyopts=soap: -pacakge=" + m_package + " ignored");
      }
      m_package = null;
    }
    m_endpoint            = options.getEndpoint();
    if (m_endpoint !=null && m_endpoint.length()>0) {
      m_endpointHost=m_endpoint;
      if (m_endpoint.startsWith("http://")) {
        m_endpointHost=m_endpointHost.substring("http://".length());
      } else {
        m_endpoint="http://"+m_endpoint;
      }
      // Cutting at the first slash drops any path so that only host and optional port remain.
      if (m_endpointHost.indexOf("/") > -1) {
        m_endpointHost=m_endpointHost.substring(0,m_endpointHost.indexOf("/"));
      }
      // Without a colon m_endpointPort stays null and the host is the whole remaining text.
      if (m_endpointHost.indexOf(":") > -1) {
        m_endpointPort = m_endpointHost.substring(m_endpointHost.indexOf(":")+1);
        m_endpointHost=m_endpointHost.substring(0,m_endpointHost.indexOf(":"));
      }
    }
    // The writer receives this object, so it can read modes and options back through the
    // package-level accessors.
    m_writer              = new WriteFile(this, m_options, m_mesg);
    // get database connection any connected database will do
    m_conn = (reflector==null?null:reflector.getConnection());
    m_reflector = reflector;
    if (Util.DEBUG()) Util.DEBUG("gen.proxy.initialize.sql.reflector: "+m_reflector+", connection: "+m_conn);
  }

  /** Generate the SQL-related and other auxiliary definitions
   * @return array of file names generated
   */
  public String[] generateProxy()
       throws JPubException
  {
    if (Util.DEBUG()) 
      Util.DEBUG("gen.proxy.generate.proxy: " 
      + m_javaClasses + "," + 
      m_proxyClasses + ", " + m_proxyClassesAtServer + "," + m_proxyOptions);

    // Loading as the user needs only a user name; SYS grants additionally need a SYS user, and
    // noload turns off both.
    m_loadUser = !m_noload && (m_user != null && m_user.length() > 0);
    m_loadSys  = !m_noload && (m_user != null && m_user.length() > 0) 
                           && (m_sysuser != null && m_sysuser.length()>0) ;

    // The WSDL is compiled first so that its class output directory can be reflected as an
    // ordinary -proxyclasses entry below; for example a list "a.jar" becomes "a.jar,tmp/classes"
    // in jax-rpc mode without -dir.
    if (m_wsdlLocation != null) {
      compileWSDL(m_mesg);
      if (m_proxyClasses == null) {
        m_proxyClasses = m_proxywsdlDir;
      } else {
        m_proxyClasses = m_proxyClasses + "," + m_proxywsdlDir;
      }
    }

    // The -java path needs a connection; with none it is skipped silently here.
    if (m_javaClasses != null && m_conn!=null) {
      if (!canCallNativeJava(m_conn)) {
        m_mesg.printError("ERROR: When using the -java option you must have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar into SYS");
      } else {
        try {
          // load or grant not strongly related to proxy generation--skip:
          m_loadUser = false;
          m_loadSys = false;
          generateJavaClasses(m_conn);
        } catch (SQLException sqle) {
          throw new JPubException(sqle.getMessage());
        }
      }
    }
    // Server-side reflection is attempted only with a connection; otherwise the error is skipped
    // and nothing is generated for this option.
    if(m_proxyClassesAtServer != null && m_conn!=null){
      if(!canReflectServerClasses(m_conn)){
        m_mesg.printError("ERROR: When using the -proxyclasses@server option, you must have installed [Oracle Home]/sqlj/lib/utl_dbws_decl.sql and utl_dbws_body.sql scripts, and the [Oracle Home]/sqlj/lib/"+m_dbwsclient+" into SYS");
      }else{
        try{
          generateProxyClassesAtServer(m_conn);
        }catch(SQLException sqle){
          throw new JPubException(sqle.getMessage());
        }
      }
    }
    if (m_proxyClasses != null) {
      // Client-side generation goes on even when the check fails; the message only warns that
      // deployment through this connection will not work.
      if (m_conn != null && !canReflectServerClasses(m_conn)) {
        m_mesg.printError("ERROR: The code generated with the -proxyclasses option cannot be deployed using the connection you specified. Ensure that you have installed the [Oracle Home]/sqlj/lib/utl_dbws_decl.sql and utl_dbws_body.sql scripts and [Oracle Home]/sqlj/lib/"+m_dbwsclient+" into SYS");
      }
      try {
        // SQLExceptions from each path are rewrapped as JPubException with just the message, so
        // the stack trace of the cause is not kept.
        generateProxyClasses(m_conn);  // conn may be null
      } catch (SQLException sqle) {
        throw new JPubException(sqle.getMessage());
      }
    }
    // The summary of written files is printed through the message channel before the names are
    // returned.
    m_mesg.printError(m_writer.printFileList());

    return m_writer.getFiles();
  }

  /**
   * Load and grant loadjava permissions right after generateJave and generatePlsql, this method
   * 1. Create proxy jar file if connected to server
   * 2. Load generated plsql wrapper scripts
   * 3. SYS loads generated proxy jar file and grant SYS:java.io.FilePermission to user schema
   * 4. User schema loads generated proxy jar file
   */
  public void loadProxy()
      throws JPubException
  {
    // nothing to load for -java
    if (m_javaClasses != null)  return;
    // Nothing was written, so there is neither a jar to build nor anything to load or grant.
    if (m_writer == null || m_writer.getFiles() == null || m_writer.getFiles().length == 0) return;
    if (Util.DEBUG()) Util.DEBUG("gen.proxy.load.proxy: " + m_proxywsdlDir);
    // 0. Pre-create jar file for loading
    File proxyJar = null;
    File[] proxyFiles = null;  // alternative if there is no proxyJar
    // For server-reflected classes no jar is built; only the generated .java files are collected
    // and later granted and loaded one by one.
    if (m_proxyClassesAtServer != null) {
      Vector proxyFilesV = new Vector();
      for (int pfi = 0; pfi < m_writer.getFiles().length; pfi++) {
        String aFile = m_writer.getFiles()[pfi];
        if (aFile.endsWith(".java")) {
          proxyFilesV.addElement(aFile);
        }
      }
      proxyFiles = new File[proxyFilesV.size()];
      try {
        for (int pfi = 0; pfi < proxyFilesV.size(); pfi++) {
          proxyFiles[pfi] = new File((String)proxyFilesV.elementAt(pfi));
        }
      } catch (Exception pfie) {
        throw new JPubException("Error retrieving generated file names");
      }
    } else if (m_proxywsdlDir != null) {
      if (m_dir != null && m_dir.length() != 0) {
        proxyJar = new File(m_dir + File.separator + "plsql_proxy.jar");
      } else {
        proxyJar = new File("plsql_proxy.jar");
      }
      // Only used in the debug message below; the jar layout comes from each file's own relative
      // path.
      String wsdlPkg = ".";
      if (m_package != null && m_package.length() > 0)  wsdlPkg = m_package;
      // When not loading automatically, the jar path is printed so the user can load it by hand.
      if (!m_loadUser) System.out.println(proxyJar.getPath());
      File[] genFiles = Util.listFiles(m_proxywsdlDir);
      Vector jarFilesV = new Vector();
      Vector jarPathsV = new Vector();
      // Each class file gets the directory inside the jar from its path relative to
      // m_proxywsdlDir; for "tmp/classes/genproxy/Foo.class" the prefix cut gives
      // "genproxy/Foo.class" and dropping the name and its separator gives "genproxy".
      for (int i = 0; genFiles != null && i < genFiles.length; i++) {
      if (genFiles[i].getName().endsWith(".class")) { 
          jarFilesV.addElement(genFiles[i]);
          String tmpPkg = genFiles[i].getPath();
          if (tmpPkg.length() > m_proxywsdlDir.length()+1) tmpPkg = tmpPkg.substring(m_proxywsdlDir.length()+1);
          // A path that is only the file name, such as "Foo.class", has no directory part, so its
          // jar path is empty.
          if (tmpPkg.length() > genFiles[i].getName().length()) {
            tmpPkg = tmpPkg.substring(0, tmpPkg.length() - genFiles[i].getName().length() - 1);
          } else {
            tmpPkg = "";
          }
          jarPathsV.addElement(tmpPkg);
        }
      }
      // Without compileall the runtime sources were not compiled by compileWSDL, so their .java
      // files are shipped in the jar under their directory relative to m_proxywsdlSrc.
      if (!m_compileAll && modeJaxrpc()) {
        File[] javaFiles = Util.listFiles(m_proxywsdlSrc);
        for (int i = 0; i < javaFiles.length; i++) {
          String pathOnly = javaFiles[i].getPath();
          if (pathOnly.indexOf(File.separator) > -1) {
            pathOnly = pathOnly.substring(0, pathOnly.lastIndexOf(File.separator));
          }
          // A file counts as runtime when its directory path contains a "runtime" segment name
          // after a separator.
          if (pathOnly.indexOf(File.separator+"runtime") > -1) {
            jarFilesV.addElement(javaFiles[i]);
            jarPathsV.addElement(pathOnly.substring(m_proxywsdlSrc.length()+1));
          }
        }
      }
      if (Util.DEBUG()) {
        System.out.println("Create "+proxyJar.getPath()+" from " +
                           m_proxywsdlDir+File.separator+wsdlPkg+", "+
                           jarFilesV.size()+" files.");
      }
      // The first entry creates the jar and the rest are appended. With no file, no jar is
      // written, although proxyJar is already set.
      if( jarFilesV.size() > 0) {
        // The first file creates the jar and the rest are appended, so these arrays hold entries
        // 1..n-1 and are empty when only one file was found.
        File[] jarFiles = new File[jarFilesV.size() - 1];
        String[] jarPaths = new String[jarPathsV.size() - 1];
        for (int i = 1; i < jarFilesV.size(); i++) {
          jarFiles[i-1] = (File)jarFilesV.elementAt(i);
          jarPaths[i-1] = (String)jarPathsV.elementAt(i);
        }
        try {
          // create the jar with the main element
          JarUtil.createNewJar((File)jarFilesV.elementAt(0), 
                               (String)jarPathsV.elementAt(0),
                               proxyJar, false);
          // add all other elements
          JarUtil.addJar(proxyJar, jarPaths, jarFiles);
        } catch (IOException e) {
          // A jar failure is only printed; the load steps below still run with proxyJar set.
          System.out.println("Error creating "+proxyJar.getPath()+": "+e.getMessage());
          if (Util.DEBUG()) e.printStackTrace();
        }
      }
    }  
    // 1. Load user scripts
    if (m_loadUser) {
      // The dropper script runs before the wrapper, and its result is overwritten, so only a
      // failing wrapper script is reported.
      System.out.println("Executing "+m_plsqlDropperFile);
      boolean loaded = Util.loadsql(m_plsqlDropperFile, m_options);
      System.out.println("Executing "+m_plsqlWrapperFile);
      loaded = Util.loadsql(m_plsqlWrapperFile, m_options);
      if (!loaded) {
        System.out.println("Error executing "+m_plsqlWrapperFile+
                           ". Please run that script in "+
                           m_user.toUpperCase() +".");
      }
    }
    // 2. Grant User permission
    // For jax-rpc or soap, also load dbwsclient.jar or dbwsclient-user.jar
    // if it is not present yet.
    if (m_loadSys) {

      // grant required JDBC permission to the user
      Statement stmt = null;
      Connection instantConn = null;
      // In web service modes the grant SQL is built by the writer and executed on the SYSDBA
      // connection; any failure, including having no SYS connection, lands in the catch and prints
      // a hint.
      if (modeJaxrpc() || modeSoap()) {
        System.out.println("Executing "+m_plsqlGrantFile);
        try {
          stmt = getSysConn(false).createStatement();
          stmt.execute(m_writer.grantScript("\t"));
          getSysConn(false).commit();
        } catch (Exception e) {
            System.out.println("Error executing "+m_plsqlGrantFile+": "+e.getMessage()+
                                ". Please run that script as SYSDBA.");
        } finally {
          // stmt may still be null if no statement was created, so the close is wrapped to swallow
          // that case.
          try {stmt.close();} catch (Exception _e) {}
        }    
      }  

      // the remaining grants apply to generated proxy files only
      if (proxyJar != null || proxyFiles != null) {

        // Before granting on the proxy, the client library must exist in the database; this block
        // checks for it and loads it when absent.
        if (modeSoap() || modeJaxrpc()) {    
          // check the dbws client installation and load it if needed
          int count = 1;
          try {
            // use a separate connection for the lookup
            instantConn = Util.getInstantConn(m_options);
            stmt = instantConn.createStatement();
            String owner = "SYS";
            // The user variant of the client jar is looked up in the user's own schema, the
            // default one in SYS.
            if (m_dbwsclient.equals(DBWSCLIENT_USER)) owner=m_user.toUpperCase();
            // A LIKE pattern on the long Java class name detects whether the needed library is
            // present: JAX-RPC classes for jax-rpc, the SOAP exception class for soap.
            String modeDetector = "javax/xml/rpc/%";
            if (modeSoap()) {
              modeDetector = "org/apache/soap/SOAPException%";
            }
            ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM all_objects"+
                                        " WHERE object_type='JAVA CLASS'"+
                                        " AND status='VALID'"+
                                        " AND owner='"+owner+"'"+
                                        " AND (dbms_java.longname(object_name) like '"+ modeDetector +"' )"
                                        );
            rs.next();
            count = rs.getInt(1);
            rs.close();
            stmt.close();
            instantConn.close();
          } catch (Exception e) {
            System.out.println("Error detecting "+m_dbwsclient+ " in the database: "+e.getMessage()+
                  ". Please load sqlj/lib/"+m_dbwsclient+" if it has not been loaded.");
            // On failure both handles are closed quietly and count keeps its earlier value, so
            // loading is skipped.
            try {stmt.close();} catch (Exception _e) {}
            try {instantConn.close();} catch (Exception _e) {}
          } 
          if (count == 0) {
            // No dbwsclient loaded, start loading jar file:
            System.out.println("Loading sqlj/lib/"+m_dbwsclient+" (about 5 minutes)...");
            try {
              // Load dbwsclient.jar or dbwsclient-user.jar:
              stmt = getSysConn(false).createStatement();
              // For the user variant the user first receives read permission on the jar through
              // SYS, then loadjava runs over a new user connection so the library lands in the
              // user's schema; otherwise it runs on the SYS connection.
              if (m_dbwsclient.equals(DBWSCLIENT_USER)) {
                stmt.close();
                stmt = getSysConn(false).createStatement();
                // allow the user to read dbwsclient-user.jar
                stmt.execute("begin sys.dbms_java.grant_permission( '"
                   + m_user.toUpperCase() + "', 'SYS:java.io.FilePermission"
                   + "', 'sqlj/lib/"+m_dbwsclient+"', 'read' ); end;");
                getSysConn(false).commit();
                stmt.close();
                // need to reconnect to get a new transaction; otherwise the
                // just-granted permission cannot be recognized:
                instantConn = Util.getInstantConn(m_options);
                stmt = instantConn.createStatement();
              }
              stmt.execute("begin sys.dbms_java.loadjava("+
                                "'-noverify -genmissing -v -r -s -grant public "+
                                "sqlj/lib/"+m_dbwsclient+"'); end;");
              // Only the user connection is closed here; the SYSDBA connection stays cached in
              // m_sysConn for later grants.
              if (m_dbwsclient.equals(DBWSCLIENT_USER)) {
                  stmt.close();
                  instantConn.close();
                }
            } catch (SQLException e) {
              System.out.println("Error loading "+m_dbwsclient+", please check the database trace file" +
                                  " and make sure "+m_dbwsclient+" exists in ORACLE_HOME/sqlj/lib.");
            } finally {
              try {stmt.close();} catch (Exception _e) {}
            }
          }      
          // dbwsclient.jar/dbwsclient-user.jar loading complete.
        } // now grant permissions on the generated proxy files:
        // Read permission is granted on the absolute path of the jar, or of each generated file,
        // because loadjava as the user reads them from the file system.
        try {
          stmt = getSysConn(false).createStatement();
          // grant read permission to the proxy jar file
          if (proxyJar != null) {
            String grantProxyJar = "begin sys.dbms_java.grant_permission( '"+m_user.toUpperCase()+
                      "', 'SYS:java.io.FilePermission"+
                      "', '"+ proxyJar.getAbsolutePath()+
                      "', 'read' ); end;";
            stmt.execute(grantProxyJar);
            getSysConn(false).commit();
            if (Util.DEBUG()) Util.DEBUG(grantProxyJar);
          } else if (proxyFiles != null) {
            // Each file grant is committed on its own, so earlier grants persist if a later one
            // fails.
            for (int pfi = 0; pfi < proxyFiles.length; pfi++) {
              String grantProxyFile = "begin sys.dbms_java.grant_permission( '"+m_user.toUpperCase()+
                        "', 'SYS:java.io.FilePermission"+
                        "', '"+ proxyFiles[pfi].getAbsolutePath()+
                        "', 'read' ); end;";
              stmt.execute(grantProxyFile);
              getSysConn(false).commit();
              if (Util.DEBUG()) Util.DEBUG("\n"+grantProxyFile);
            }
          }

          // grant the Verifier permission to the user
          String verifier = "begin sys.dbms_java.grant_permission( '"+m_user.toUpperCase()+
              "', 'SYS:oracle.aurora.security.JServerPermission"+
              "', 'Verifier', '' ); end;";
          stmt.execute(verifier);
          stmt.close();
        
          // user can now load the generated client jar file
        } catch (Exception e)  {
          System.out.println("Error granting loading permission: "+e.getMessage());
        } finally {
          try {stmt.close();} catch (Exception _e) {}
        }
      }
    }
    // 3. load jar file if any valid one exists
    if (m_loadUser && (proxyJar != null || proxyFiles != null)) {
      String whatToLoad=null;
      if (proxyJar != null) {
        System.out.println("Loading "+proxyJar.getPath());
        whatToLoad = proxyJar.getAbsolutePath();
      } else if (proxyFiles != null) {
        // The absolute paths are joined with single spaces for loadjava, while the short names are
        // joined only for the printed message; with X.java and Y.java the message is "Loading
        // X.java Y.java".
        whatToLoad = "";
        String fileListSimple = "";
        for (int pfi = 0; pfi < proxyFiles.length; pfi++) {
          whatToLoad += proxyFiles[pfi].getAbsolutePath();
          fileListSimple += proxyFiles[pfi].getName();
          if (pfi < proxyFiles.length - 1) {
            whatToLoad += " ";
            fileListSimple += " ";
          }
        }
        System.out.println("Loading "+fileListSimple);
      }
      
      loadjava(whatToLoad);
    }
    // 4. Print message
    if (!m_loadUser &&  !m_loadSys) {
      System.out.println("Please run "+m_options.getPlsqlWrapperFile()+
                         " in the user schema, load the generated jar file "+
                         ((modeJaxrpc() || modeSoap()) ? 
                         ("and run "+m_options.getPlsqlGrantFile()) : "")+
                         " in the SYS schema.");
    } else if (!m_loadUser) {
      System.out.println("Please run "+m_options.getPlsqlWrapperFile()+
                         " in the user schema.");
    } else if (!m_loadSys && (modeJaxrpc() || modeSoap())) {
      System.out.println("Please load the generated jar file and run "+
                         m_options.getPlsqlGrantFile()+ " as SYS.");
    }      
  }

  /**
   * Tries the server-side dbms_java.loadjava procedure first over a fresh user connection; on any
   * failure it builds a command line and calls the loadjava tool's main method by reflection.
   */
  private void loadjava(String whatToLoad) {
    Connection instantConn = null;
    try {
      instantConn = Util.getInstantConn(m_options);
      Statement stmt = instantConn.createStatement();
      stmt.execute("begin sys.dbms_java.loadjava("+
                                   "'-genmissing -noverify -v -r " 
                                   + whatToLoad + "'); end;");   
      stmt.close();
      instantConn.close();
    } catch (Exception loade) {
      // instantConn may be null if the connection itself failed; the wrapped close absorbs that.
      try {instantConn.close();} catch (Exception _e) {}
      if (Util.DEBUG()) {
        System.out.println("Error loading java: "+loade.getMessage()+
                            ". Retry using the loadjava utility.");
        loade.printStackTrace();
      }
      try {
        // fall back to the loadjava utility:
        Vector argsv = new Vector();
        String url="";
        String thin="";
        // The connect descriptor after "@" is kept only when "@" is not the last character; for a
        // URL ending in "@host:1521:sid" url becomes "@host:1521:sid" and the logon is
        // user/password@host:1521:sid.
        if (m_url.indexOf("@") > -1 &&
            m_url.indexOf("@") < m_url.length() - 1) {
          url = m_url.substring(m_url.indexOf("@"));
        }
        // A thin-driver URL adds -thin so the tool connects the same way.
        if (m_url.indexOf(":thin:") > -1) {
          argsv.addElement("-thin");
        }
        argsv.addElement("-user");
        String userLogon = m_user+"/"+m_password+url;
        argsv.addElement(userLogon);
        argsv.addElement("-r");
        if (Util.DEBUG()) argsv.addElement("-v");
        argsv.addElement("-f");
        argsv.addElement("-noverify");
        argsv.addElement("-genmissing");

        // Each whitespace-separated path in whatToLoad becomes its own argument after the fixed
        // options.
        StringTokenizer stn =new StringTokenizer(whatToLoad);
        while (stn.hasMoreTokens()) {
          argsv.addElement(stn.nextToken());
        }

        String[] args = new String[argsv.size()];
        String loadjavaCmd = "loadjava";
        for (int i=0;i<args.length;i++) {
          args[i] = (String) argsv.elementAt(i);
          // the printed command leaves out -noverify and -genmissing
          // and does not show the password
          if (!args[i].equals("-noverify") && !args[i].equals("-genmissing")) {
            loadjavaCmd = loadjavaCmd + " " + (args[i].equals(userLogon) ? m_user+"/********"+url : args[i]);
          }
        }
        if (Util.DEBUG()) Util.DEBUG(loadjavaCmd);
        // The tool is looked up by name at run time; if it is not on the classpath the resulting
        // exception leads to the warning below.
        Class loadJavaMain = Class.forName("oracle.aurora.server.tools.loadjava.LoadJavaMain");
        Method loadJava = loadJavaMain.getDeclaredMethod("main", String[].class);
        loadJava.invoke(null,new Object[]{args});
      } catch (Exception _e) {
        m_mesg.printError("WARNING: no loadjava utility. Please manually load the Java code.");
        m_mesg.handleException(_e);
      }
    }
  }

  /** Initialize global variables. */
  static public void initStaticVariables()
  {
  }
  
  /**
   * Reflects the -java classes inside the database through SQLJUTL2 and hands the textual result
   * to JavaProxy, which writes the generated code through m_writer; returns what
   * JavaProxy.generate reports.
   */
  private boolean generateJavaClasses(Connection conn) throws SQLException {
    String res = null;
    CLOB resBytes = null;
    if (conn == null) {
      m_mesg.printError("WARNING: No database connection established");
    }
    boolean somethingGenerated = false;
    try {
      // Grant connected user required permission of dynamically invoking methods
      grantAccessDeclaredMembers();
      // With declared-only publishing and debugging off the flag is 1+2+8+16 = 27; with allmethods
      // it is 25, and debugging adds 64.
      int flag = 1
               + (m_declaredOnly ? 2 : 0) // publish declared methods only
               + 8
               + 16
               + (Util.DEBUG()?64:0); // turn on debugging mode for reflect call
      try {
        if (Util.DEBUG()) Util.DEBUG("gen.proxy.sqljutl2.reflect2:"+m_javaClasses);
        // REFLECT2 returns a CLOB; if the call fails, for example because the function does not
        // exist, REFLECT is tried, which returns a VARCHAR.
        CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END;");
        callable.registerOutParameter(1, Types.CLOB);
        callable.setString(2, m_javaClasses);
        callable.setInt(3, flag);
        callable.executeUpdate();
        resBytes = ((OracleCallableStatement)callable).getCLOB(1);
        // CLOB positions start at 1, so this reads the whole value; its long length is narrowed to
        // int.
        res = resBytes.getSubString(1, (int) resBytes.length());
        callable.close();
      } catch (SQLException reflecte) {
        warnReflect2(reflecte);
        if (Util.DEBUG()) Util.DEBUG("gen.proxy.sqljutl2.reflect:"+m_javaClasses);
        CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END;");
        callable.registerOutParameter(1, Types.VARCHAR);
        callable.setString(2, m_javaClasses);
        callable.setInt(3, flag);
        callable.executeUpdate();
        res = callable.getString(1);
        callable.close();
      }
      revokeAccessDeclaredMembers();
      if (Util.DEBUG()) {
        System.out.println("gen.proxy.reflect.java.classes: "+
                           m_javaClasses+" "+
                           flag+
                           " returns '"+res+"'");
      } 
      // A null result becomes an empty string, so JavaProxy always receives text.
      if (res==null) res="";
      JavaProxy jp = new JavaProxy(res, m_package, m_overwrite, m_mesg);
      somethingGenerated = jp.generate(m_writer);
    } catch (SQLException exn) {
      // The error is reported and then rethrown, and generateProxy turns it into a JPubException.
      m_mesg.printError("ERROR: Unable to obtain information on server-side Java classes: " + exn.toString() + " Please ensure you have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar.");
      if (Util.DEBUG()) exn.printStackTrace();
      throw exn;
    }
    return somethingGenerated;
  }

  private void generateProxyClasses(Connection conn)
       throws SQLException
  {
    // Client-side reflection: classes come from class files, archives or directories on this
    // machine.
    generatePlsqlProxies(m_proxyClasses, conn, false);
  }

  private void generateProxyClassesAtServer(Connection conn)
       throws SQLException
  {
    // Server-side reflection: classes are resolved inside the database through DbResolver.
    generatePlsqlProxies(m_proxyClassesAtServer, conn, true);
  }

  /** Generate PL/SQL proxies.
   * @param proxyClasses the comma-separated list of items to reflect
   * @param conn the database connection
   * @param inServer true if the classes should be reflected in the server
   */
  private void generatePlsqlProxies(String proxyClasses, Connection conn, boolean inServer)
       throws SQLException
  {
    // An empty list only prints an error; nothing is generated and no exception is thrown.
    if (proxyClasses == null || proxyClasses.equals("")) {
      m_mesg.printError("ERROR: Must provide a non-empty list in the -proxyclasses"
                       +(inServer ? "@server" : "")+" option setting.");
    } else {
      // Set up a resolver
      Resolver resolver = inServer ? new DbResolver(m_mesg) : new ClassFileResolver();
      
      // Each row holds an entry name followed by any parenthesized sub-entries; "a.jar(p.*,q.R)"
      // gives {"a.jar","p.*","q.R"}.
      String [][] listElems = parseList(proxyClasses);
      SClass [] sca = null;
      // Resolve the list
      Vector generationElems = new Vector();
      StringBuffer plsqlDecl = new StringBuffer();
      StringBuffer plsqlBody = new StringBuffer();
      Vector listedClasses = new Vector();
      Vector listedPackages = new Vector();
      Vector serviceClasses = new Vector();
      Vector endpointReflElems = new Vector();
      Vector clientReflElems = new Vector();
      String className = null;
      String packageName = null;
      for (int i = 0; i< listElems.length; i++) {
        String sa = listElems[i][0];
        int pos = sa.lastIndexOf(".");
        // The text after the last dot is the suffix: "lib/a.jar" gives "jar", "com.x.Foo.class"
        // gives "class", which is stripped so sa becomes "com.x.Foo" and the suffix empty.
        String suffix = (pos < 0 ? "" : sa.substring(pos + 1));
        // remove class extension to find name of the directory
        if (suffix.equals("class")) {
          sa = sa.substring(0, pos);
          suffix = "";
        }
        if (inServer) {
          if (Util.DEBUG()) Util.DEBUG("Server: checking element "+sa);
          // The ".*" test uses the raw entry, so "com.x.*" records package "com.x" and everything
          // else is a class name.
          if (listElems[i][0].endsWith(".*")) {
            String pakk = listElems[i][0].substring(0, listElems[i][0].length()-2);
            if(!listedPackages.contains(pakk)){
              listedPackages.addElement(pakk);
            }            
          } else {
            if(!listedClasses.contains(sa)){
              listedClasses.addElement(sa);
            }
          }
          if (listElems[i].length > 1) {
            m_mesg.printError("WARNING: Option value "+listElems[i][0]+
                             " does not take suboptions.");
          }
        } else {
          // Any entry with sub-entries is read as an archive even without an archive suffix;
          // sub-entries ending in ".*" filter by package, others by class name.
          if (listElems[i].length > 1 ||
              suffix.equalsIgnoreCase("zip") ||
              suffix.equalsIgnoreCase("jar") ||
              suffix.equalsIgnoreCase("ear") ||
              suffix.equalsIgnoreCase("war")) {
            // Zip or jar file
            Vector filterClasses = new Vector();
            Vector filterPackages = new Vector();
            for (int j = 1; j < listElems[i].length; j++) {
              if (listElems[i][j].endsWith(".*")) {
                filterPackages.addElement(listElems[i][j].substring(0, listElems[i][j].length()-2));
              } else {
                filterClasses.addElement(listElems[i][j]);
              }
            }
            ZipFile zip = null;
            try {
              zip = new ZipFile(sa);
              Enumeration enumeration = zip.entries();
              while (enumeration.hasMoreElements()) {
                ZipEntry e = (ZipEntry) enumeration.nextElement();
                className = e.getName();
                if (!e.isDirectory() && className.endsWith(".class")) {
                  // zip entry names always use '/' as separator
                  className = className.substring(0, className.length() - ".class".length()).replace('/', '.');
                  ((ClassFileResolver)resolver).putClass(className, zip.getInputStream(e));
                  packageName = Util.getPackage(className);
                  // With no sub-entries every class in the archive is listed; otherwise a class
                  // must be named or be in a named package.
                  boolean isListed = listElems[i].length == 1
                    || filterClasses.contains(className) 
                    || filterPackages.contains(Util.getPackage(className));
                  if (isListed) {
                    listedClasses.addElement(className);
                  }
                }
              }
            } catch (IOException exn) {
              m_mesg.printError("WARNING: Unable to read zip file "+sa);
            } finally {
              // zip is null if opening failed; the wrapped close absorbs that.
              try {zip.close();} catch (Exception _e) {}
            }
          } else {
            // Recurse on listElems[i][0]
            addClassOrDirectory(sa, resolver, listedClasses, null, null);
          }
        }
      }

      // Maps class names to the SClass from the first server reflection; only filled on the server
      // path and consulted later through assignNames.
      Hashtable firstReflection = new Hashtable();

      // Server mode without a connection falls through to the client-side branch, which then uses
      // the DbResolver without reflection results.
      if (inServer && conn != null) {

        // Drop duplicate classes and classes whose package is already listed:
        Vector uniqueClasses = new Vector();
        // Duplicates are dropped, and so is any class whose package is already listed with ".*"; a
        // class without a package is always kept.
        for (int i = 0; i < listedClasses.size(); i++) {
          className = (String) listedClasses.elementAt(i);
          packageName = "";
          if (!uniqueClasses.contains(className)) {
            int pos = className.lastIndexOf(".");
            if (0 < pos) {              
              packageName = className.substring(0, pos);
              if(!listedPackages.contains(packageName)){
                uniqueClasses.addElement(className);
              }
            } else {
              uniqueClasses.addElement(className);
            }
          }
        }
        listedClasses = uniqueClasses;
        
        // Build the server class/package list
        StringBuffer classList = new StringBuffer();
        for (int i = 0; i < listedPackages.size(); i++) {
          classList.append((String) listedPackages.elementAt(i));
          classList.append(".*");
          if(i < listedPackages.size() - 1) {
            classList.append(",");
          }
        }
        if(listedPackages.size() > 0 && listedClasses.size() > 0){
          classList.append(",");
        }
        for (int i = 0; i < listedClasses.size(); i++) {
          classList.append((String) listedClasses.elementAt(i));
          if(i < listedClasses.size() - 1) {
            classList.append(",");
          }
        }
        // Call the server reflector, through one of two possible entry points
        String res = null;
        CLOB resBytes = null;
        try {
          String cl = classList.toString();
          if (Util.DEBUG()) Util.DEBUG("FIRST: calling server reflection: '" + cl + "'");
          if (Util.DEBUG()) Util.DEBUG("Grant accessDeclaredMembers RuntimePermission");
          grantAccessDeclaredMembers();
          // Without debugging this flag is 32+2+1 = 35.
          int flag = 32+2+1+(Util.DEBUG()?64:0);

          /* First call (reflect2) wrapped with grant to user: */  
          Connection instantConn = null;
          // The first reflection runs on a fresh user connection opened after the grant, and that
          // connection is closed after use.
          try {
            // log on with grants
            instantConn = Util.getInstantConn(m_options);
            CallableStatement callable = instantConn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END; ");
            callable.registerOutParameter(1, Types.CLOB);
            callable.setString(2, cl);
            callable.setInt(3, flag);
            callable.executeUpdate();
            resBytes = ((OracleCallableStatement)callable).getCLOB(1);
            res = resBytes.getSubString(1, (int) resBytes.length());
            callable.close();
            instantConn.close();
          } catch (SQLException reflecte) {
            warnReflect2(reflecte);
            // The failed connection is closed first, and the fallback REFLECT call gets a new
            // connection.
            try {instantConn.close();} catch (Exception _e) {}
            instantConn = Util.getInstantConn(m_options);
            CallableStatement callable = instantConn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END; ");
            callable.registerOutParameter(1, Types.VARCHAR);
            callable.setString(2, cl);
            callable.setInt(3, flag);
            callable.executeUpdate();
            res = callable.getString(1);
            callable.close();
            instantConn.close();
          }
          /* end of first call (reflect2) */
          revokeAccessDeclaredMembers();

          if (res == null) { res = ""; }
          if (Util.DEBUG()) Util.DEBUG("FIRST: server reflection returns: '" + res + "'");

          ((DbResolver)resolver).addResolution(res);
          sca = resolver.getClassList();
          // scan for service implementation classes
          StringBuffer serviceImplementations = new StringBuffer();
          boolean seenImplementation = false;
          for (int i = 0; i < sca.length; i++) {
            boolean accept=false;
            // Jax-rpc needs both client transport methods; soap needs a _setSoapURL method; other
            // modes accept a class that is listed by name, listed with a ":" suffix, or lies in a
            // listed package.
            if (modeJaxrpc()) {
              accept = isJaxrpcEndpoint(sca[i]);
            } else if (modeSoap()) {
              SMethod [] methods = sca[i].getDeclaredMethods();
              for (int ii = 0; ii < methods.length; ii++) {
                if (methods[ii].getName().equals("_setSoapURL")){
                  accept=true;
                }
              }
            } else if (!modeJaxrpc()) {
                className = sca[i].getName();
                packageName = "";
                int pos = className.lastIndexOf(".");
                if (0 < pos) {              
                  packageName = className.substring(0, pos);
                }
                for(int iii = 0; iii < listedClasses.size(); iii++) {
                   if(className.equals((String)listedClasses.elementAt(iii))
                   || ((String)listedClasses.elementAt(iii)).startsWith(className+":")){
                      accept = true;
                      break;
                   }
                }  
                for(int iii=0;!accept && iii<listedPackages.size(); iii++) {
                   if(packageName.equals((String)listedPackages.elementAt(iii))){
                      accept = true;
                      break;
                   }
                }   
             }        
            if (accept) {
              serviceClasses.addElement(sca[i].getName());
              if (seenImplementation) {
                serviceImplementations.append(",");
              } else {
                seenImplementation = true;
              }
              serviceImplementations.append(sca[i].getName());
              // Only accepted classes are remembered from this first reflection, keyed by their
              // full name.
              firstReflection.put(sca[i].getName(), sca[i]);
            }
            if (Util.DEBUG()) Util.DEBUG("accepted classes "+serviceImplementations);
          }

          // The accepted classes are reflected a second time with flag 2+32 = 34 and the result is
          // added to the same resolver, so later getClass calls see both reflections.
          if (serviceClasses.size() > 0) {
            String si = serviceImplementations.toString();
            if (Util.DEBUG()) Util.DEBUG("SECOND server reflection of: '" + si + "'");
            grantAccessDeclaredMembers();
            flag = 2+32+(Util.DEBUG()?64:0);

            /* Second call (reflect2) */  
            try {               
              // The second call runs on the main connection rather than a fresh one.
              CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END; ");
              callable.registerOutParameter(1, Types.CLOB);
              callable.setString(2, si);
              callable.setInt(3, flag);
              callable.executeUpdate();
              resBytes = ((OracleCallableStatement)callable).getCLOB(1);
              res = resBytes.getSubString(1, (int) resBytes.length());
              callable.close();
            } catch (SQLException reflecte) {
              warnReflect2(reflecte);
              CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END; ");
              callable.registerOutParameter(1, Types.VARCHAR);
              callable.setString(2, si);
              callable.setInt(3, flag);
              callable.executeUpdate();
              res = callable.getString(1);
              callable.close();
            }
            if (res == null) { res = ""; }
            ((DbResolver)resolver).addResolution(res);
            if (Util.DEBUG()) Util.DEBUG("SECOND server reflection returns: '" + res + "'");
          }
          if (Util.DEBUG()) Util.DEBUG("Drop accessDeclaredMembers RuntimePermission");
          revokeAccessDeclaredMembers();
        } catch (SQLException exn) {
          m_mesg.printError("ERROR: Unable to obtain information on server-side Java classes: " + exn.toString() + " Please ensure you have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar.");

          if (Util.DEBUG()) exn.printStackTrace();
        }
      } else {
        for (int i = 0; i < listedClasses.size(); i++) {
          className = (String) listedClasses.elementAt(i);
          // Generated SOAP helper classes and binding stubs are skipped so they are never taken as
          // service classes.
          if (!(className.endsWith("_SOAPSerializer") || className.endsWith("_SOAPStruct") ||
                className.endsWith("_SOAPBuilder")   || className.endsWith("Binding_Stub"))
             ) {
            if (Util.DEBUG()) Util.DEBUG("Resolver: " + resolver.getClass().getName() + ", " + className);
            boolean accept=false;
            SClass sc = resolver.getClass(className);
            // Outside the web service modes every class the resolver can find is accepted.
            if (!modeJaxrpc() && !modeSoap()) {
              accept=true;
            } else if (modeJaxrpc()) {
              accept=isJaxrpcEndpoint(sc);
            } else if ((modeSoap())) {
              // In soap mode a class is accepted outright only when classes were given without a
              // WSDL; otherwise it needs the _setSoapURL method checked below.
              if (m_wsdlLocation == null && m_proxyClasses != null) accept = true;
            } 
            if(sc!= null && modeSoap()){
              SMethod [] methods = sc.getDeclaredMethods();
              for (int ii = 0; ii < methods.length; ii++) {
                if (methods[ii].getName().equals("_setSoapURL")){
                  accept=true;
                }
              }
            }
            // A class the resolver cannot find is skipped even if it was accepted.
            if (sc != null && accept) {
              serviceClasses.addElement(className);
              if (Util.DEBUG()) Util.DEBUG("Add service class "+className);
            } else {
              if (Util.DEBUG()) Util.DEBUG("Skip service class "+className);
            }
          }
        }
      }
      
      // Service implementation lookup is complete.
      int serviceClassIdx = 0;
      // With several candidates and no port option the first is used and the choices are printed;
      // for a.FooClient and a.Bar the hint lists port:Foo and port:Bar and names Foo as default.
      if (serviceClasses.size() > 1 && m_wsdlPortName == null) {
        // more than one port available but no default port is set yet. 
        String multiplePortError = "Multiple ports available. To publish a particular port, use ";
        String portName=null;
        for (int i=0; i < serviceClasses.size(); i++) {
          className = Util.getClassName((String) serviceClasses.elementAt(i));
          if (className.endsWith("Client")) {
            className =
              className.substring(0, className.length() - "Client".length());
          }
          multiplePortError+="-proxyopts=port:"+className;
          if (portName == null) portName = className;
          if (i<serviceClasses.size()-1) {
            multiplePortError+=", or ";
          }
        }
        multiplePortError+=".\nUse the default port "+portName+".";
        m_mesg.printError(multiplePortError);
      } else if (serviceClasses.size() > 1) {
        for (int i=0; i<serviceClasses.size(); i++) {
          className = Util.getClassName((String) serviceClasses.elementAt(i));
          if (m_wsdlPortName.equalsIgnoreCase(className)) {
            serviceClassIdx = i;
            break;
          } else if (className.endsWith("Client")) {
            className =
              className.substring(0, className.length() - "Client".length());
            if (m_wsdlPortName.equalsIgnoreCase(className)) { 
              serviceClassIdx = i;
              break;
            } 
          }
        }
      }
      // Only one service class is published per run, the one at serviceClassIdx.
      if (serviceClasses.size() > 0) {
          
        // generate a webservice endpoint
        JSPWriterContext context = new JSPWriterContext(m_reflector, resolver, this,
                                                        GENERATED_SUFFIX, m_genJavaClient,
                                                        m_mesg);
        className = (String) serviceClasses.elementAt(serviceClassIdx);
        // have to generate classes both by reflecting the service publication and
        // by resolving the name of the implementation class:
        SClass implClass = resolver.getClass(className);
        SClass implClass1st = (SClass) firstReflection.get(className);
        implClass.assignNames(implClass1st);//import names used in code
        if (Util.DEBUG()) Util.DEBUG("genproxy.gen.service: "+className+
                                     ", "+implClass.getName()+", "+implClass.getDeclName()+", "+implClass.getUseName());
        try {
          String thePackage = Util.getPackage(className);
          String generatedName = Util.getClassName(className);
          // An explicit package wins, then the class's own package, else the default package;
          // class a.b.Svc with no -package gives "a.b".
          String pack = (m_package==null?(thePackage!=null&&!thePackage.equals("")?thePackage:""):m_package);

          // Generate and compile Java code, install PL/SQL
          context.setImplClass(implClass);
          context.setGeneratedName(generatedName);
          context.setPackage(pack);
          PlsqlProxy p = new PlsqlProxy(m_mesg, m_plsqlWrapperPackage,
                                        m_overwrite, m_reflector, m_options, context);
          // For package "genproxy" and class FooClient the generated class is
          // genproxy.FooClientJPub with the default suffix.
          String generatedClass = (pack == null || pack.equals("")
                                   ? generatedName+GENERATED_SUFFIX 
                                   : pack+"."+generatedName+GENERATED_SUFFIX);
          m_writer.writeJavaFile(generatedClass, p.getJavaCode(), m_proxywsdlSrc, null, true);
          StringBuffer sqlDecl = new StringBuffer();
          StringBuffer sqlDrop = new StringBuffer();
          // SQL type declarations and drops are written before the PL/SQL wrapper declarations and
          // bodies.
          p.getSqlCode(sqlDecl, sqlDrop);
          m_writer.writeSql(sqlDecl, sqlDrop);
          p.getPlsqlCode(plsqlDecl, plsqlBody);
          m_writer.writePlsql(plsqlDecl, plsqlBody);

        } catch (ClassNotFoundException exn) {
          m_mesg.printError("ERROR: error publishing service "+className+ ": "+exn.toString());
        } catch (SQLException exn) {
          m_mesg.printError("ERROR: error publishing service "+className+ ": "+exn.toString());
        }
      } else {
        // With no service class each listed entry gets a message; entries containing ":" or "#"
        // report the name before that mark as unresolved.
        for (int i=0; i<listedClasses.size(); i++) {
          String tmpName = ((String)listedClasses.elementAt(i));
          if (tmpName.indexOf(":") > -1 || tmpName.indexOf("#") > -1) {
            int tmpIdx = tmpName.indexOf(":");
            if (tmpIdx == -1) tmpIdx = tmpName.indexOf("#");
            m_mesg.printError("ERROR: fail to resolve " + tmpName.substring(0, tmpIdx) +
                              ". Note that Oracle Database 10g Release 2 or later is required for publishing " + 
                              ((String)listedClasses.elementAt(i)) + "."
                              );
          } else {
            m_mesg.printError("Should publish static methods of class: " +
                              ((String)listedClasses.elementAt(i))
                             );
          }
        }
      }
    }
  }

  /** Add a class to the list, if possible. If parent is specified, then name
   * is the name of the item within
   * @param name the name of the class or file
   * @param resolver the resolver for files
   * @param listedClasses the list to add to if a class is found
   * @param parent if non-null, then the parent directory of the named name
   */
  private void addClassOrDirectory(String name, Resolver resolver,
                                   Vector listedClasses,
                                   File parent, String pakkage)
  {
    // With no parent the name is taken as given; inside a walk it is resolved relative to its
    // parent directory.
    File f = parent == null ? new File(name) : new File(parent, name);
    if (f.isDirectory()) {
      // Recurse
      String newPackage = null;
      // The directory named by the user is the class path root and adds no package segment;
      // walking root/com/x/Foo.class gives packages "com", then "com.x", and class "com.x.Foo".
      if (parent != null) {
        if (pakkage != null) {
          newPackage = pakkage+"."+name;
        } else {
          newPackage = name;
        }
      }
      String [] names = f.list();
      for (int i = 0; i < names.length; i++) {
        addClassOrDirectory(names[i], resolver, listedClasses, f, newPackage);
      }
    } else {
      String className = name;
      boolean added = false;
      if (parent != null) {
        // Within a directory walk only .class files are read into the resolver; other files are
        // ignored.
        if (name.endsWith(".class")) {
          className = className.substring(0, name.length() - ".class".length());
          try {
            if (pakkage != null) {
              className = pakkage+"."+className;
            }
            ((ClassFileResolver)resolver).putClass(className, new FileInputStream(f));
            added = true;
          } catch (IOException exn) {
            m_mesg.printError("ERROR: Unable to read file "+name);
          }
        }
      } else {
        // A top-level name that is not a directory is treated as a class name and looked up
        // through the resolver; it is listed whatever the lookup finds.
        resolver.getClass(className);
        added = true;
      }
      // The contains check keeps each class name listed once.
      if (added && !listedClasses.contains(className)){
        listedClasses.addElement(className);
      }
    }
  }

  /**
   * Generate the web service client proxy for the WSDL location.
   */
  private void compileWSDL(AbstractMessages mesg) 
              throws JPubException {
    // Three generators are reached: soap uses WsAssmProxyGenerator with an in-memory XML
    // configuration, jax-rpc with utl_dbws_jserver runs the wsa tool from a written config file,
    // and otherwise wsa runs with command-line arguments and javac compiles the output.
    if (modeSoap()) {
      // In soap mode sources and classes share one directory, the -dir value or "tmp".
      if (m_proxywsdlDir == null) {
        if (m_dir != null && !m_dir.equals("")) {
          m_proxywsdlDir = m_dir;
        } else {
          m_proxywsdlDir = getDefaultClassDir();
        }
        m_proxywsdlSrc = m_proxywsdlDir;
        File dir = new File(m_proxywsdlSrc);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        dir = new File(m_proxywsdlDir);
        if (!dir.exists()) {
          dir.mkdirs();
        }
      }
      // The WSDL copy goes to "tmp", or to "tmp" under -dir, independently of the class directory
      // above.
      String wsdlDir = getDefaultClassDir();
      if (m_dir != null && !m_dir.equals("")) wsdlDir = m_dir+File.separator+wsdlDir;
      File wsdlDirFile = new File(wsdlDir);
      if (!wsdlDirFile.exists()) {
        wsdlDirFile.mkdirs();
      }
      String wsdlFileName = null;
      // A location without an http or https prefix is read as a local file and copied under its
      // own file name.
      if (!m_wsdlLocation.startsWith("http://") && !m_wsdlLocation.startsWith("https://")) {
        File wsdlFile = new File(m_wsdlLocation);
        wsdlFileName = wsdlDir+File.separator+wsdlFile.getName();
        try {
          JarUtil.copyFile(wsdlFile, new File(wsdlFileName));
        } catch (IOException ie) {
          throw new JPubException("Error: Cannot create temporary WSDL file. "+
                                  "Please make sure subdirectory \""+getDefaultClassDir()+
                                  "\" can be created under "+m_dir+". "+
                                  "Error encountered: "+ie.getMessage());
        }
      } else {
        // Get WSDL file
        String http = "http://";
        if (m_wsdlLocation.startsWith("https://")) {
          http = "https://";
        }
        String site = m_wsdlLocation.substring(http.length());
        String file = "";
        int siteIdx = -1;
        if ((siteIdx = site.indexOf("/")) > -1) {
          file = site.substring(siteIdx);
        }
        InputStream istr = null;
        FileOutputStream ostr = null;
        try {
          URL url = new URL(m_wsdlLocation);
          // Setting these system properties affects every later URL connection in this JVM, not
          // only this download.
          if (m_httpProxyHost != null) {
            System.setProperty("http.proxySet", "true");
            System.setProperty("http.proxyHost", m_httpProxyHost);
            System.setProperty("http.proxyPort", m_httpProxyPort);
            if (Util.DEBUG()) Util.DEBUG("set httpproxy "+m_httpProxyHost +", "+m_httpProxyPort);
          }
          if (Util.DEBUG()) Util.DEBUG("openStream "+url.toString()+", "+m_wsdlLocation);
          istr = url.openStream();

          // write to the file      
          String fileName = file;
          // A URL with no path leaves file empty, so charAt throws and the catch below reports the
          // download as failed.
          if (fileName.charAt(0) == '/')                    fileName = fileName.substring(1);
          if (fileName.charAt(fileName.length()-1) == '/')  fileName = fileName.substring(0, fileName.length()-1);
          if (fileName.indexOf("/") > -1)                   fileName = fileName.substring(fileName.lastIndexOf("/")+1);
          wsdlFileName = (wsdlDir+File.separator+fileName);
          ostr = new FileOutputStream(new File(wsdlFileName));
          byte[] buffer = new byte[1024+180];
          int bufCount = 0;
          // Bytes are copied until read returns 0 or -1.
          while ((bufCount = istr.read(buffer)) > 0) {
            ostr.write(buffer, 0, bufCount);
          }
          istr.close();
          ostr.close();
        } catch (Throwable thr) {
          if (Util.DEBUG()) thr.printStackTrace();
          throw new JPubException("Error: Cannot download "+m_wsdlLocation+". "+
                                  "Make sure dbwsa.jar present in the classpath and correct -httpproxy is specified. "+
                                  "Alternative please download that wsdl file manually. "+
                                  "Error encountered: "+thr.getMessage());
        } finally {
          try {istr.close();} catch (Exception _e) {}
          try {ostr.close();} catch (Exception _e) {}
        }

      }
    
      InputStream configStream = null;
      try {
        // Set up the configuration XML
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<web-service>\n"
          + "  <wsdl-gen>\n"
          // Use default directory
          + "    <wsdl-dir>" + wsdlDir + "</wsdl-dir>\n"
          + "  </wsdl-gen>\n"
          + "  <proxy-gen>\n"
          + "    <proxy-dir>" + m_proxywsdlDir + "</proxy-dir>\n"
          + "    <wsdl-location>" + wsdlFileName + "</wsdl-location>\n"
          + "    <option name=\"include-source\">true</option>\n"
          + (m_httpProxy != null ? "    <http-proxy>"+m_httpProxy+"</http-proxy>\n" : "")
          + "  </proxy-gen>\n"
          + "</web-service>\n";
        // The configuration is handed to the parser as an in-memory stream rather than written to
        // disk.
        configStream =
          new ByteArrayInputStream(text.getBytes());
        Util.DEBUG("config.xml: \n"+text);        
      } catch (Exception e) {
        mesg.handleException(e);
      }
      // Run WsAssmProxyGenerator through reflection:
      try {
        if (Util.DEBUG()) {
          Util.DEBUG("Client generation: classpath="+System.getProperty("java.class.path"));
        }
        // The generator and XML parser are loaded by name, so they only need to be present at run
        // time: the config is parsed into a DOM, which builds the generator before clientGenerate
        // runs.
        Class ProxyGen = Class.forName("oracle.j2ee.ws.tools.WsAssmProxyGenerator");
        Class DomParser = Class.forName("oracle.xml.parser.v2.DOMParser");
        Object domParser = DomParser.newInstance();
        Method domParse = DomParser.getMethod("parse", InputStream.class);
        domParse.invoke(domParser,configStream);
        Method getDocument = DomParser.getMethod("getDocument");
        Object dom = getDocument.invoke(domParser);
        Constructor newProxyGen =
          ProxyGen.getConstructor
          (Class.forName("oracle.xml.parser.v2.XMLDocument"));
        Object proxyGen = newProxyGen.newInstance(dom);
        Method clientGenerate = ProxyGen.getMethod("clientGenerate");
        clientGenerate.invoke(proxyGen);
      } catch (Exception _e) {
        if (Util.DEBUG()) _e.printStackTrace();
        throw new JPubException("Error processing WSDL file. Possible reasons: missing dbwsa.jar in CLASSPATH; missing Java compiler path in PATH.");
      }
    } else if (modeJaxrpc() && m_dbwsclient.equals(UTL_DBWS_JSERVER)) {
      // call to wsa should be through a configuration file:
      //  java oracle.j2ee.ws.tools.wsa.Main -config ./proxy-config.xml

      String configFile = (m_dir != null && m_dir.length()!=0?(m_dir+File.separator): "")+"proxy-config.xml";
      if (m_proxywsdlDir == null) {
        if (m_dir != null && !m_dir.equals("")) {
          m_proxywsdlDir = m_dir;
        } else {
          m_proxywsdlDir = getDefaultClassDir();
        }
        // Sources go under "src" and classes under "classes" of the same base directory, "tmp" by
        // default.
        m_proxywsdlSrc = m_proxywsdlDir + File.separator + "src";
        m_proxywsdlDir = m_proxywsdlDir + File.separator + "classes";
        File dir = new File(m_proxywsdlSrc);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        if (!m_proxywsdlDir.equals(m_proxywsdlSrc)) {
          dir = new File(m_proxywsdlDir);
          if (!dir.exists()) {
            dir.mkdirs();
          }
        }

      }
      // write the configuration file:
      try {
        FileWriter writer = new FileWriter(configFile);
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<web-services>\n"
          + "<web-service>\n"
          + "  <wsdl-input url=\""+m_wsdlLocation+"\" />\n"
          + "  <source-output-dir>"+m_proxywsdlSrc+"</source-output-dir>\n"
          + "  <proxy-gen>\n"
          + "    <package-name>"+m_package+"</package-name>\n"
          + "    <output>"+m_proxywsdlDir+"</output>\n";
        text += (m_httpProxy != null ? "    <http-proxy>"+m_httpProxy+"</http-proxy>\n" : "");
        text += "  </proxy-gen>\n"
          + "</web-service>\n"
          + "</web-services>\n";
        writer.write(text, 0, text.length());
        writer.close();
      } catch (Exception e) {
        throw new JPubException(((JPubMessages)Messages.getMessages()).cantOpenForOutput(configFile));
      }
      // Now run wsa:
      //  java oracle.j2ee.ws.tools.wsa.Main -config ./proxy-config.xml

      try {
        Class compileTool =
          Class.forName("oracle.j2ee.ws.tools.wsa.Main");
        // set the level of the web service logging: off unless debugging

        try {
          // The wsa logger's handlers are set to OFF, or FINEST when debugging, through
          // reflection; any failure is ignored and only logged under debug.
          Class wsaCore = 
            Class.forName("oracle.j2ee.ws.tools.wsa.WSACore");
          Method getLogger = wsaCore.getMethod("getLogger");
          Object logger = getLogger.invoke(wsaCore);
          Class theLogger = Class.forName("java.util.logging.Logger");
          Class theHandler = Class.forName("java.util.logging.Handler");
          Class theLevel = Class.forName("java.util.logging.Level");
          Method getHandlers = theLogger.getMethod("getHandlers");
          Method setLevel = theHandler.getMethod("setLevel",theLevel);
          Object[] handlers = (Object[])getHandlers.invoke(logger);
          Field level = null;
          if (!Util.DEBUG()) {
            level = theLevel.getField("OFF");
          } else {
            level = theLevel.getField("FINEST");
          }
          for (int h = 0; h < handlers.length; h++)
            setLevel.invoke(handlers[h],new Object[] {level.get(null)});
        } catch (Throwable turnoffEx) {
          if (Util.DEBUG()) Util.DEBUG(turnoffEx.getMessage());
        }
          
        if (Util.DEBUG()) 
          Util.DEBUG("[GenProxy] WSDL compilation: " + configFile);
        Method wsaMain = compileTool.getMethod("main", String[].class);
        // The tool's main method receives the config file exactly as the command line "-config
        // file" would pass it.
        wsaMain.invoke(null, new Object[] {new String[]   {"-config", configFile} });
      } catch (Exception _e) {
        if (Util.DEBUG()) _e.printStackTrace();
        throw new JPubException("Error processing WSDL file. Possible reasons: missing dbwsa.jar in CLASSPATH; missing Java compiler path in PATH.");
      }
    } else {
      // call to wsa.jar
      String configFile = (m_dir != null && m_dir.length()!=0?(m_dir+File.separator): "")+"proxy-config.xml";
      // Reached for jax-rpc with either dbwsclient jar; the mode fallback in parseOptions makes
      // every non-soap WSDL run jax-rpc.
      if (m_proxywsdlDir == null) {
        if (m_dir != null && !m_dir.equals("")) {
          m_proxywsdlDir = m_dir;
        } else {
          m_proxywsdlDir = getDefaultClassDir();
        }
        m_proxywsdlSrc = m_proxywsdlDir + File.separator + "src";
        m_proxywsdlDir = m_proxywsdlDir + File.separator + "classes";
        File dir = new File(m_proxywsdlSrc);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        if (!m_proxywsdlDir.equals(m_proxywsdlSrc)) {
          dir = new File(m_proxywsdlDir);
          if (!dir.exists()) {
            dir.mkdirs();
          }
        }

      }
    
      // Set up arguments
      String [] wsaArgs = null;
      Vector wsaArgsV = new Vector();
      // The command text is built only to be shown in the debug log; the real call goes through
      // reflection below.
      String wsaCmd = "java -jar $ORACLE_HOME/webservices/lib/wsa.jar";
      wsaArgsV.addElement("-genProxy");
      wsaArgsV.addElement("-wsdl");
      wsaArgsV.addElement(m_wsdlLocation);
      wsaArgsV.addElement("-output");
      wsaArgsV.addElement(m_proxywsdlSrc);
      wsaArgsV.addElement("-packageName");
      wsaArgsV.addElement(m_package);
      wsaArgsV.addElement("-unwrapParameters");
      wsaArgsV.addElement("true");

      // The proxy host and port come from fields split out by Options; m_httpProxy only gates
      // whether they are passed.
      if (m_httpProxy != null) {
        wsaArgsV.addElement("-httpProxyHost");
        wsaArgsV.addElement(m_httpProxyHost);
        wsaArgsV.addElement("-httpProxyPort");
        wsaArgsV.addElement(m_httpProxyPort);
      }
      if (Util.DEBUG()) {
        wsaArgsV.addElement("-debug");
        wsaArgsV.addElement("true");
      }
      // execute wsa.jar by calling mainNoSystemExit, to avoid System.exit()
      // in main()
      wsaArgs = new String[wsaArgsV.size()];
      for (int i = 0; i < wsaArgsV.size(); i++) {
        wsaArgs[i] = (String) wsaArgsV.elementAt(i);
        wsaCmd += " " + wsaArgs[i];
      }
      try {
        if (Util.DEBUG()) Util.DEBUG(wsaCmd);
        Class compileTool =
          Class.forName("oracle.j2ee.ws.tools.wsa.Main");
        Method wsaMain = 
          compileTool.getMethod("mainNoSystemExit", String[].class);
        wsaMain.invoke(null, new Object[] { wsaArgs });
      } catch (Exception _e) {
        if (Util.DEBUG()) _e.printStackTrace();
        throw new JPubException("Error processing WSDL file. Possible reasons: missing dbwsa.jar in CLASSPATH; missing Java compiler path in PATH.");
      }

      // Runtime sources get their own command so they can be compiled only when compileall is set.
      String javacCmd = "javac -d "+m_proxywsdlDir;
      String javacCmdRuntime = "javac -d "+m_proxywsdlDir;
      boolean javacCmdRuntimeAny = false;
      // The environment array given to exec holds only this CLASSPATH, the JVM's class path plus
      // the output directory so the two compile runs can see each other's classes.
      String javacEnv = "CLASSPATH="+System.getProperty("java.class.path")+File.pathSeparator+m_proxywsdlDir;

      // Compile all java files under m_proxywsdlSrc:
      File[] javaFiles = Util.listFiles(m_proxywsdlSrc); 
      for (int i = 0; i < javaFiles.length; i++) {
        String pathOnly = javaFiles[i].getPath();
        if (pathOnly.indexOf(File.separator) > -1) {
          pathOnly = pathOnly.substring(0, pathOnly.lastIndexOf(File.separator));
        }
        if (pathOnly.indexOf(File.separator+"runtime") > -1) {
          javacCmdRuntime += " "+javaFiles[i];
          javacCmdRuntimeAny = true;
        } else {          
          javacCmd = javacCmd + " " + javaFiles[i];
        }
      }
      // No generated source means wsa produced no client, which is fatal for the whole run.
      if (javaFiles.length <= 0) {
        throw new JPubException("no webservice client generated");
      } else {
        runJavac(javacEnv, javacCmd);
        if(m_compileAll && javacCmdRuntimeAny) {
          runJavac(javacEnv, javacCmdRuntime);
        }
      }
    }

  }

  /**
   * Runs one javac command line, reading stdout here and stderr on a second thread; any stderr
   * text is treated as failure, and both outputs are then printed, but nothing is rethrown to the
   * caller.
   */
  private void runJavac(String javacEnv, String javacCmd) {
    String javacOut="";
    String javacErr="";

    try {
      if (Util.DEBUG()) Util.DEBUG(javacEnv);
      if (Util.DEBUG()) Util.DEBUG(javacCmd);
      // exec splits the command string on whitespace, so each file path becomes a separate javac
      // argument.
      Process proc = Runtime.getRuntime().exec(javacCmd, new String[] {javacEnv});
      if (Util.DEBUG()) Util.DEBUG("wait...");
      LineNumberReader procOut = new LineNumberReader(new InputStreamReader(proc.getInputStream()));
      final LineNumberReader procErr =
        new LineNumberReader(new InputStreamReader(proc.getErrorStream()));
      // stderr is read on its own thread while stdout is read here, so that neither pipe fills
      // up and blocks the compiler before it exits.
      final StringBuffer errText = new StringBuffer();
      Thread errReader = new Thread() {
        public void run() {
          try {
            String aLine;
            while (( aLine = procErr.readLine()) != null) {
              errText.append(aLine).append("\n");
            }
          } catch (IOException e) {
          }
        }
      };
      errReader.start();
      if (Util.DEBUG()) System.out.flush();
      String aLine;
      while (( aLine = procOut.readLine()) != null) {
        javacOut+=aLine+"\n";
      }
      // Joining the reader thread before reading errText makes sure the whole error output has
      // been collected.
      errReader.join();
      proc.waitFor();
      if (Util.DEBUG()) Util.DEBUG("returned...");
      if (Util.DEBUG()) System.out.flush();
      javacErr = errText.toString();
      
      if (Util.DEBUG()) Util.DEBUG(javacErr);
      if (Util.DEBUG()) Util.DEBUG(javacOut);
      // Output on stderr, even a warning, counts as an error here, while a nonzero exit with an
      // empty stderr is not reported.
      if (javacErr.length() > 0) {
         throw new Exception("Error compiling generated client proxy");
      }
    } catch (Exception e) {
      System.out.println(javacErr);
      System.out.println(javacOut);
    }
  }

  /** Reset the generation variable. */
  private void resetWSDL()
  {
    // Clearing the directory makes the next compileWSDL choose and create its output directories
    // again.
    m_proxywsdlDir = null;
  }

  /** Parse the -proxyopts setting. */
  private void parseOptions()
  {
    // Mode, main lines and tabfun are reset on each call, but m_declaredOnly, m_array and the
    // other flags keep earlier values.
    m_mode = MODE_DEFAULT;
    m_main = new int [] { 0, 1 };
    m_tabfun = false;

    String optsText = m_proxyOptions;
    String [][] opts = parseList(optsText);
    m_deterministic = false;
    for (int i = 0; i < opts.length; i++) {
      if (Util.DEBUG()) Util.DEBUG("proxyopts: "+opts[i][0]);
      // A one-token entry is a flag; entries with parenthesized arguments are handled as
      // suffix(...) or main(...) below.
      if (opts[i].length == 1) {
        if (opts[i][0].equalsIgnoreCase("static")) {
          m_mode |= MODE_STATIC;
        } else if (opts[i][0].equalsIgnoreCase("static-single") ||
                   opts[i][0].equalsIgnoreCase("single")) {
          m_mode |= MODE_SINGLE;
        } else if (opts[i][0].equalsIgnoreCase("static-multiple") ||
                   opts[i][0].equalsIgnoreCase("multiple")) {
          m_mode |= MODE_MULTIPLE;
        } else if (opts[i][0].equalsIgnoreCase("instance")) {
          m_mode |= MODE_INSTANCE;
        } else if (opts[i][0].equalsIgnoreCase("jaxrpc") ||
                   opts[i][0].equalsIgnoreCase("jax-rpc")) {
          m_mode |= MODE_JAXRPC;
        } else if (opts[i][0].equalsIgnoreCase("soap") ||
                   opts[i][0].equalsIgnoreCase("oraclesoap") ||
                   opts[i][0].equalsIgnoreCase("oracle-soap")) {
          // Soap clears the jax-rpc bit, but a jaxrpc entry after it sets the bit again, so
          // "soap,jaxrpc" leaves both set and the soap checks, tested first in most places, take
          // precedence.
          m_mode |= MODE_SOAP;
          m_mode &= ~MODE_JAXRPC;
        } else if (opts[i][0].equalsIgnoreCase("tabfun") ||
                   opts[i][0].equalsIgnoreCase("tab_fun") ||
                   opts[i][0].equalsIgnoreCase("tablefunctions") ||
                   opts[i][0].equalsIgnoreCase("table_functions")) {
          m_tabfun = true;
        } else if (opts[i][0].equalsIgnoreCase("deterministic")) {
          m_deterministic = true;
        } else if (opts[i][0].equalsIgnoreCase("declaredonly") ||
                   opts[i][0].equalsIgnoreCase("declared_only")) {
          m_declaredOnly = true;
        } else if (opts[i][0].equalsIgnoreCase("allmethods") ||
                   opts[i][0].equalsIgnoreCase("all_methods")) {
          m_declaredOnly = false;
        } else if (opts[i][0].equalsIgnoreCase("noproxy") ||
                   opts[i][0].equalsIgnoreCase("no_proxy")) {
          m_noproxy= true;
        } else if (opts[i][0].equalsIgnoreCase("noload") ||
                   opts[i][0].equalsIgnoreCase("no_load")) {
          m_noload = true;
        } else if (opts[i][0].equalsIgnoreCase("arrayin") ||
                   opts[i][0].equalsIgnoreCase("array_in")) {
          m_array = ARRAY_IN;
        } else if (opts[i][0].equalsIgnoreCase("arrayout") ||
                   opts[i][0].equalsIgnoreCase("array_out")) {
          m_array = ARRAY_OUT;
        } else if (opts[i][0].equalsIgnoreCase("arrayinout") ||
                   opts[i][0].equalsIgnoreCase("array_inout")) {
          m_array = ARRAY_INOUT;
        } else if (opts[i][0].equalsIgnoreCase("arrayall") ||
                   opts[i][0].equalsIgnoreCase("array_all")) {
          m_array = ARRAY_ALL;
        } else if (opts[i][0].equalsIgnoreCase("genjavaclient") ||
                   opts[i][0].equalsIgnoreCase("gen_java_client")) {
          m_genJavaClient = true;
        } else if (opts[i][0].equalsIgnoreCase("overwrite")) {
          m_overwrite = true;
        } else if (opts[i][0].equalsIgnoreCase("compileall")) {
          m_compileAll = true;
        } else if (opts[i][0].toLowerCase().startsWith("port:")) {
          m_wsdlPortName = opts[i][0].substring("port:".length());
        } else if (opts[i][0].equalsIgnoreCase("dbwsclient_user") || 
                   opts[i][0].equalsIgnoreCase("dbwsclient-user") || 
                   opts[i][0].equalsIgnoreCase("dbws_client_user")){

          m_dbwsclient = DBWSCLIENT_USER;
        } else if (opts[i][0].equalsIgnoreCase("dbwsclient") || 
                   opts[i][0].equalsIgnoreCase("dbws_client")) {
          m_dbwsclient = DBWSCLIENT;
        } else if (opts[i][0].equalsIgnoreCase("utl_dbws") || 
                   opts[i][0].equalsIgnoreCase("utldbws") || 
                   opts[i][0].equalsIgnoreCase("utldbwsjserver") || 
                   opts[i][0].equalsIgnoreCase("utldbws_jserver") || 
                   opts[i][0].equalsIgnoreCase("utl_dbws_jserver")){
          m_dbwsclient = UTL_DBWS_JSERVER;
        } else {
          m_mesg.printError("WARNING: Unrecognized setting in -proxyopts: "+opts[i][0]);
        }
      } else if (opts[i][0].equalsIgnoreCase("suffix") && opts[i].length == 2) {
        GENERATED_SUFFIX = opts[i][1];
      } else if (opts[i][0].startsWith("main")) {
        Vector v = new Vector();
        for (int j = 1; j < opts[i].length; j++) {
          String startStr, endStr;
          int pos = opts[i][j].indexOf("-");
          if (pos < 0) {
            startStr = opts[i][j];
            endStr = opts[i][j];
          } else if (pos == 0) {
            startStr = "0";
            endStr = opts[i][j].substring(1);
          } else if (pos == opts[i][j].length()-1) {
            startStr = opts[i][j].substring(0, pos);
            endStr = "255";
          } else {
            startStr = opts[i][j].substring(0, pos);
            endStr = opts[i][j].substring(pos+1);
          }
          try {
            int start = Integer.parseInt(startStr);
            int end = Integer.parseInt(endStr);
            if (end < start) {
              int tmp = start;
              start = end;
              end = tmp;
            }
            // Values of 256 and above are dropped by the loop bound, and repeated values are added
            // only once.
            for (int k = start; k <= end && k < 256; k++) {
              Integer kI = new Integer(k);
              if (!v.contains(kI)) {
                v.addElement(kI);
              }
            }
          } catch (Exception exn) {
            // A non-numeric part such as "a-b" is skipped with a warning while the other ranges
            // still count.
            m_mesg.printError("WARNING: Invalid line range: " + opts[i][j]);
          }
        }
        // m_main is replaced even when no range was valid, leaving an empty array.
        m_main = new int [v.size()];
        for (int j = 0; j < v.size(); j++) {
          m_main[j] = ((Integer) v.elementAt(j)).intValue();
        }
      } else {
        String o = opts[i][0];
        if (opts[i].length > 1) {
          o += "(";
          for (int j = 1; j < opts[i].length; j++) {
            o += opts[i][j];
            if (j < opts[i].length-1) {
              o += ",";
            }
          }
          o += ")";
        }
        m_mesg.printError("WARNING: Unrecognized setting in -proxyopts: "+o);
      }
    }
    // A WSDL with neither soap nor jax-rpc selected defaults to jax-rpc.
    if (!modeSoap() && !modeJaxrpc()) {
      if (m_wsdlLocation != null) {
        // a WSDL location defaults to jax-rpc
        m_mode |= MODE_JAXRPC;
      }
    }
    
    // Examples: no options give INSTANCE|SINGLE = 10; "static" alone stays 1; "jaxrpc" gives
    // JAXRPC|SINGLE|INSTANCE = 26; "instance,multiple" gives 12.
    if( !modeSoap() && !modeJaxrpc()){
      if(!modeStatic() && !modeInstance()){
        m_mode |= MODE_INSTANCE;
      }
    }else{
      m_mode |= MODE_SINGLE;
      m_mode |= MODE_INSTANCE;
      m_mode &= ~MODE_MULTIPLE;
      m_mode &= ~MODE_STATIC;
    }
    // Instance mode needs one of single or multiple, so single is chosen when neither is set.
    if(modeInstance() && !modeMultiple() && !modeSingle()){
        m_mode |= MODE_SINGLE;
    }
    if (Util.DEBUG()) Util.DEBUG("Proxy generation with mode "+m_mode);
  }

  /**
   * A class counts as a jax-rpc client stub only when it declares both getClientTransport and
   * setEndpoint.
   */
  private boolean isJaxrpcEndpoint(SClass sc){
      boolean accept1=false;
      boolean accept2=false;
      SMethod [] methods = sc.getDeclaredMethods();
      for (int ii = 0; ii < methods.length; ii++) {
        if (methods[ii].getName().equals("getClientTransport")){
          accept1=true;
        }else if (methods[ii].getName().equals("setEndpoint")){
          accept2=true;
        }
      }
      return (accept1&&accept2);
  }

  /**
   * Every mode bit is small and positive, so a nonzero masked value is greater than zero.
   */
  boolean modeStatic() { return (m_mode & MODE_STATIC) > 0; }
  boolean modeSingle() { return (m_mode & MODE_SINGLE) > 0; }
  boolean modeMultiple() { return (m_mode & MODE_MULTIPLE) > 0; }
  boolean modeInstance() { return (m_mode & MODE_INSTANCE) > 0; }
  boolean modeJaxrpc() { return (m_mode & MODE_JAXRPC) > 0; }
  boolean modeSoap() { return (m_mode & MODE_SOAP) > 0; }
  boolean genTabfun() { return m_tabfun; }
  int     arrayMode() { return m_array; }
  boolean arrayIn() { return (m_array & ARRAY_IN) > 0; }
  boolean arrayOut() { return (m_array & ARRAY_OUT) > 0; }
  boolean arrayInout() { return (m_array & ARRAY_INOUT) > 0; }
  /**
   * True only when all three array bits are set, which only arrayall produces.
   */
  boolean arrayAll() { return (m_array & ARRAY_ALL) == ARRAY_ALL; }
  boolean arrayIn(int mode) { return (mode & ARRAY_IN) > 0; }
  boolean arrayInout(int mode) { return (mode & ARRAY_INOUT) > 0; }
  boolean arrayOut(int mode) { return (mode & ARRAY_OUT) > 0; }

  /**
   * Only a single array bit maps to a suffix: ARRAY_OUT gives "_o", ARRAY_INOUT gives "_io", and
   * ARRAY_IN or any combined value gives "".
   */
  String arrayPostfix(int mode)
  {
    switch (mode) {
      case ARRAY_IN: return "";
      case ARRAY_OUT: return "_o";
      case ARRAY_INOUT: return "_io";
    }
    return "";
  }

  /**
   * A holder is IN OUT whatever the mode; a non-array gets no mode; an array gets "OUT " or "IN
   * OUT " with a trailing space for the out modes, and "" otherwise.
   */
  String arrayPLSQL(int mode, boolean isArray, boolean isHolder)
  {
    if (isHolder ) {
      return "IN OUT";
    } else if (!isArray) {
      return "";
    } else if (mode == ARRAY_OUT) {
      return "OUT ";
    } else if (mode == ARRAY_INOUT) {
      return "IN OUT ";
    } else {
      return "";
    }
  }

  public boolean genJavaClient() {
    return m_genJavaClient;
  }

  /** Parse a list into a list of strings.
   * @param l the list
   * @return the list of tokens in each element of the parsed list
   */
  private String [][] parseList(String l)
  {
    // Entries are split on commas and semicolons; a parenthesized group can span separators, so
    // "a.jar(p.*,q.R);static" yields {"a.jar","p.*","q.R"} and {"static"}.
    if (l == null || l.trim().equals("")) {
      return new String [][] { };
    } else {
      Vector v = new Vector();
      StringTokenizer st = new StringTokenizer(l, ",;");
      while (st.hasMoreTokens()) {
        String tok = st.nextToken().trim();
        int pos = tok.indexOf("(");
        if (pos < 0) {
          v.addElement(new String [] { tok });
        } else {
          String key = tok.substring(0, pos).trim();
          tok = tok.substring(pos + 1).trim();
          Vector w = new Vector();
          w.addElement(key);
          if (tok.endsWith(")")) {
            w.addElement(tok.substring(0, tok.length() - 1));
          } else {
            w.addElement(tok);
            // Tokens are gathered until one ends with ")"; a group that is never closed takes
            // every remaining token.
            while (st.hasMoreTokens()) {
              tok = st.nextToken().trim();
              if (tok.endsWith(")")) {
                break;
              }
              w.addElement(tok);
            }
            if (tok.endsWith(")")) {
              w.addElement(tok.substring(0, tok.length() - 1));
            }
          }
          String [] sary = new String [w.size()];
          w.copyInto(sary);
          v.addElement(sary);
        }
      }
      String [][] sl = new String [v.size()][];
      v.copyInto(sl);
      return sl;
    }
  }

  private boolean canCallNativeJava(Connection conn)
  {
    // Only the presence of a connection is checked; whether the server packages are installed
    // shows up later when the reflection call fails.
    return conn != null;
  }

  private boolean canReflectServerClasses(Connection conn)
  {
    return conn != null;
  }

  String getEndpoint(){
    return m_endpoint;
  }

  String getEndpointHost(){
    return m_endpointHost;
  }

  String getEndpointPort(){
    return m_endpointPort;
  }

  /**
   * get http proxy passed into oraclesoap and webservice
   */
  String getHttpProxy(){
    return m_httpProxy;
  }

  /**
   * get user name passed into SQLContext
   */
  String getUser(){
    return m_user;
  }

  /**
   * get password passed into SQLContext
   */
  String getPassword() {
    return m_password;
  }
  /** 
   * get the Options structure
   */
  Options getOptions() { 
    return m_options;
  }

  /** 
   * get the wsdl classes directory
   */
  public String getWsdlClasses() {
    return m_proxywsdlDir;
  }

  /** 
   * get the wsdl file
   */
  public String getWsdlLocation() {
    return m_wsdlLocation;
  }

  /** 
   * get the proxy classes
   */
  public String getProxyClasses() {
    return m_proxyClasses;
  }

  /** Get, or create if necessary, a SYSDBA connection.  Return null
   * on any error.
   * @param noWarning if true, then do not issue a warning
   * @return a SYSDBA connection
   */
  private Connection getSysConn(boolean noWarning)
      throws SQLException
  {
    // The cached connection is reused while open; if no connection was ever opened and this
    // attempt fails, null is returned and the caller's createStatement fails inside its own catch.
    if ((m_sysConn==null) || m_sysConn.isClosed()) {
      try {
        if (Util.DEBUG()) Util.DEBUG("gen.proxy.connect.sys: "+m_sysuser+"/********@"+m_url);
        Properties prop = new Properties();
        // password is nullable in general ...
        if (m_sysuser!=null)
          prop.put("user", m_sysuser);
        if (m_syspassword!=null)
          prop.put("password", m_syspassword);
        // This property asks the JDBC driver to log on with the SYSDBA role.
        prop.put("internal_logon","sysdba");
        m_sysConn = DriverManager.getConnection(m_url, prop); 
        if (Util.DEBUG()) Util.DEBUG("Sys connected "+m_sysConn);
      } catch (SQLException e) {
        if (!noWarning) {
          if (Util.DEBUG()) e.printStackTrace();
          System.out.println("Error connecting as SYSDBA. Please load the file in question manually. For automatic loading into remote databases or through thin drivers, please set up the password file for remote SYS connection according to Oracle JDBC Developer's Guide.");
        }
      }
    }
    return m_sysConn;
  }

  /** Grant a connected user required permission of dynamically invoking methods
   */
  private void grantAccessDeclaredMembers() {
    Statement permStmt = null;
    try {
      String       accessDeclaredMembers = "begin dbms_java.grant_permission('"+m_user.toUpperCase()
                                           +"', 'SYS:java.lang.RuntimePermission',"
                                           +" 'accessDeclaredMembers', '' ); end;";
      // The silent call opens or reuses the SYS connection; a failure here is only logged under
      // debug, and reflection then runs without the extra permission.
      permStmt = getSysConn(true).createStatement();
      permStmt.execute(accessDeclaredMembers);
      getSysConn(false).commit();
      if (Util.DEBUG())          
          Util.DEBUG("gen.proxy.grant.accessDeclaredMembers: "+accessDeclaredMembers);
    } catch (Exception _e) {
            if (Util.DEBUG()) 
              Util.DEBUG("Grant accessDeclaredMembers RuntimePermission Failed: "+_e.getMessage());    
    } finally {
      try {permStmt.close();} catch (Exception _e) {}
    } 
  }
  /** Drop the granted permission of dynamically invoking methods
   */
  private void revokeAccessDeclaredMembers(){
    Statement permStmt = null;
    try {
      // Mirrors the grant above; a failed revoke is only logged under debug.
      permStmt = getSysConn(true).createStatement();
      permStmt.execute("begin dbms_java.revoke_permission('"+m_user.toUpperCase()
                                           +"', 'SYS:java.lang.RuntimePermission',"
                                           +" 'accessDeclaredMembers', '' ); end;");
      getSysConn(false).commit();
    } catch (Exception _e) {
            if (Util.DEBUG()) 
              Util.DEBUG("Revoke accessDeclaredMembers RuntimePermission Failed: "+_e.getMessage());    
    } finally {
      try {permStmt.close();} catch (Exception _e) {}      
    } 
  }
  /** Print a warning regarding reflect2 if necessary
   * @param reflecte the exception to print if necessary
   */
  private void warnReflect2(Exception reflecte)
  {
    // Warn only once
    if (!m_reflect2Warned) {
      m_reflect2Warned = true;
      System.out.println("Note: Oracle Databases 10g Release 2 or later is recommended for publishing server-side Java.");
      if (Util.DEBUG()) Util.DEBUG(reflecte.getClass().getName()+": "+reflecte.getMessage());
    }
  }

  /**
   * The relative "tmp" directory is the default for WSDL copies and client output when -dir is
   * empty.
   */
  public static String getDefaultClassDir() {
    return "tmp";
  }

  /**
   * Uses the -d value or "tmp", with "classes" appended; "out" gives "out/classes" on a
   * slash-separated system.
   */
  public static String getClasspath() {
    String path = Options.getD();
    if (path == null || path.equals("")) {
      path = getDefaultClassDir();
    }
    path = path + File.separator + "classes";
    return path;
  }
}

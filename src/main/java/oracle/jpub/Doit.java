/*
 * Runs one command-line job end to end. It resets shared static state and parses the arguments
 * into options. It then either hands WSDL publishing to a publisher loaded by reflection or runs
 * the SQL path. The SQL path may open a database connection, builds or reuses a reflector, feeds
 * INTYPE input and command-line names into a publisher, and gathers the files made by J2J
 * rewriting, proxy generation and SQL publishing. Those file names go, with the user's own
 * arguments, into a sqlj step that renames .sqlj results to .java in place. The static conn field
 * is set by doConnect and closed by both publishing paths when they finish.
 */
package oracle.jpub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.genproxy.GenProxy;
import oracle.jpub.genproxy.PlsqlProxy;
import oracle.jpub.j2j.J2JRewriter;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.IntypeParser;
import oracle.jpub.publish.JavaOptions;
import oracle.jpub.publish.JavaPublisher;
import oracle.jpub.publish.JdbcMethodWriter;
import oracle.jpub.publish.MethodModeFilter;
import oracle.jpub.publish.MethodTypeFilter;
import oracle.jpub.publish.ParseException;
import oracle.jpub.publish.Publisher;
import oracle.jpub.publish.SqljMethodWriter;
import oracle.jpub.publish.StyleMap;
import oracle.jpub.sqlrefl.JavaName;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Util;

import sqlj.tools.Sqlj;
import sqlj.util.io.UCode_CharStream;

/**
 * Doit: interprets the command line arguments, publishes the requested SQL types, WSDL and Java
 * proxies, and runs sqlj on the generated files.
 *
 * <h3>METHODS</h3>
 *
 * <ul>
 * <li> main(String[]) - reads command line arguments
 * <li> main(String[], Messages) - same as above, but uses its own Messages
 * </ul>
 */

public class Doit
{
  // connection used while publishing
  private static Konnection conn = null;

  /**
   * Entry point for command-line use; the file names returned by the overload it calls are
   * discarded.
   */
  public static void main (String argv[])
  {
    // The cast picks the AbstractMessages overload, and a null messages object makes that path
    // build a default JPubMessages.
    main (argv, (AbstractMessages)null);
  }
  
  /**===================INITIALIZATION=====================*/
  
  /**
   * initStaticVariables: clear all cached and static variables. Called by 'main' before running
   * the translator.
   */

  public static void initStaticVariables()
  {
    Konnection.resetRegisteredDrivers();
    SqlName.initStaticVariables();
    JavaName.setDefaultPackage(null);
    JavaOptions.initStaticVariables();
    Publisher.initStaticVariables();
    JavaPublisher.initStaticVariables();
    StyleMap.initStaticVariables();
    try {
      // Probing for this class decides whether the proxy generators' state is reset. If it cannot
      // be loaded, the Throwable catch swallows the failure, linkage errors included, and the two
      // proxy resets are skipped.
      Class.forName("oracle.j2ee.ws.tools.wsa.Main");
      GenProxy.initStaticVariables();
      PlsqlProxy.initStaticVariables();
    }
    catch (Throwable e)
    {
      // ignore
    }

    // These resets run whether or not the probe above succeeded.
    Util.initStaticVariables();
    SqljMethodWriter.initStaticVariables();
    JdbcMethodWriter.initStaticVariables();
  }

  /**
   * initStaticVariables: an alternative reset method, that passes in an Options object.
   */
  public static void initStaticVariables(Options opt)
  {
    // Runs after options are parsed, so style settings come from this run's options; main passes
    // null here when option parsing failed.
    StyleMap.initStaticVariables(opt);
  }
  
  /**===================MAIN METHOD=====================*/
  
  /**
   * main: calls the translator with a set of command line arguments.
   *
   * @param argv Command line arguments as an array of strings.
   *
   */
  public static String []  main (String argv[], AbstractMessages amsgs)
  {
    // A fresh one-element array lets mainSql create a reflector and store it in slot 0; a
    // reflector created that way is closed when mainSql finishes.
    return main (argv, new SqlReflector[1], amsgs);
  }

  /**
   * main: calls the translator with a set of command line arguments and a pre-loaded reflector.
   *
   * @param argv Command line arguments as an array of strings.
   */
  public static String []  main (String argv[], SqlReflector sqls, AbstractMessages amsgs)
  {
    // Wrapping the caller's reflector in an array makes mainSql reuse it instead of building one.
    // Because mainSql did not create it, mainSql leaves it open.
    return main (argv, new SqlReflector[]{sqls}, amsgs);
  }

  /**
   * main: calls the translator with a set of command line arguments and an array of pre-loaded
   * reflectors.
   *
   * @param argv Command line arguments as an array of strings.
   */
  public static String []  main (String argv[], SqlReflector sqls[], AbstractMessages amsgs)
  {
    // Static state is reset first so that values from an earlier run in the same JVM do not carry
    // into option parsing.
    initStaticVariables();

    // Check for errors on command line
    Options options = null;
    // A caller-supplied message object is wrapped in a new JPubMessages rather than used directly;
    // null gets a default one.
    if (amsgs == null)
      amsgs = new JPubMessages();
    else
      amsgs = new JPubMessages(amsgs);
    Messages msgs = (Messages)amsgs;
    // The same object is installed through the static setter, so code that reads the static
    // Messages reports through this run's sink.
    Messages.setMessages(msgs);
    // Parsing failures are reported, not thrown. options then stays null, and the SQL path skips
    // all publishing.
    try {
      options = new JavaOptions(argv, amsgs);
    }
    catch (Exception ex) {
      amsgs.handleException(ex);
    }

    initStaticVariables(options);

    // A WSDL option switches to the web-services path; otherwise the SQL path runs, including when
    // options is null.
    if (options != null && options.getWsdl() != null)
    {
      return mainWsdl(options, msgs);
    }
    else
    {
      return mainSql (options, sqls, msgs);
    }
  }

  /*
   * mainWsdl: handles WSDL publishing.
   */
  private static String []  mainWsdl(Options options, Messages msg)
  {
    // Starts empty so that a failed lookup or publish still returns a non-null array.
    String [] result = new String[0];

    try {
      if (Util.DEBUG())
        Util.DEBUG("doit.main.wsdl: " + options.getWsdl());

      // load WsdlPublisher through reflection
      // Loaded by reflection, so a missing WSDL publisher is reported through handleException and
      // an empty array is returned.
      Class wsdlClass = Class.forName("oracle.jpub.wsdl.WsdlPublisher");
      // The loaded publisher must offer a public constructor taking Options and AbstractMessages,
      // and msg is passed as the second argument.
      Constructor wsdlConstructor = wsdlClass.getConstructor(new Class[]{
        Options.class,
        AbstractMessages.class
       });
      Publisher wsdlpbl = (Publisher)wsdlConstructor.newInstance(new Object[]{options, msg});
 
      // The generated file names from publish(true) become this method's result unchanged; no sqlj
      // step runs on this path.
      result = wsdlpbl.publish(true);
    }
    catch (Exception se) {
      msg.handleException(se);
    }
    finally {
      // Closing the shared connection is attempted on every exit, and any failure while closing is
      // ignored so that it cannot replace the result.
      try {
        if (conn != null) {
         conn.close();
        }
      }
      catch (Exception e) {}
    }
    return result;
  }

  /*
   * mainSql: the primary main call for SQL/JAVA processing. It runs the INTYPE parser, J2J
   * rewriting, proxy generation and publishing, and then translates the generated files with sqlj.
   */
  private static String []  mainSql(Options options, SqlReflector sqlr[], Messages msg)
  {
    // Stays null until the file list is built; a null left at the end becomes an empty array
    // before sqlj runs.
    String [] result = null;
    // Files the publisher chose not to overwrite. They are still handed to the sqlj step, so
    // existing sources get translated too.
    String [] nonOverwritableFiles = null;

    // Set only when proxy options are given. processSqlj reads its WSDL classes directory as a
    // default output directory, and loadProxy runs on it after the sqlj step.
    GenProxy generator = null; 

    // True only when this method built the reflector, so the finally block never closes a
    // reflector the caller owns.
    boolean reflectorCreated = false;


    try {

      // first check command line settings
      boolean needConnection = false;

      // Publishing runs only when options parsed and are not fatal. Otherwise only the sqlj step
      // below runs, with no generated files. A connection is needed for types, SQL or statements,
      // an input file, server proxies, Java classes, or a user and a password given together. It
      // is also needed when no sqlj arguments, proxy classes, proxy WSDL or J2J classes are given,
      // since that case publishes everything.
      if (options != null && !options.isFatal()) {
        // decide whether a database connection is required
        needConnection =
          ((options.getTypes() != null) && (options.getTypes().length() > 0)) ||
          ((options.getSql() != null) && (options.getSql().length() > 0)) ||
          ((options.getSqlStatements() != null) && (options.getSqlStatements().length() > 0)) ||
          (options.getInputfile() != null) ||
          (options.getProxyClassesAtServer() != null) ||
          (options.getJavaClasses()!=null) ||
          ((options.getUser() != null) && (options.getUser().length() > 0) &&
           (options.getPassword() != null) && (options.getPassword().length() > 0)) ||
          ((options.sqljArgs() == null || options.sqljArgs().size() == 0) &&
           options.getJ2JClasses() == null &&
           (options.getProxyClasses() == null || options.getProxyClasses().length() == 0) &&
           (options.getProxyWsdl() == null || options.getProxyWsdl().length() == 0));

        if (Util.DEBUG())
          Util.DEBUG("doit.options.connection.required: " + needConnection + " '"
                + options.getTypes() + "'  '" + options.getSql() + "'   '" + 
                options.getSqlStatements() + "' ");

        // Get a connection from command line
        if (sqlr[0] == null) {
          // doConnect stores the connection in the shared field and returns null when no user is
          // given or connecting fails. The reflector is then built without a connection, so later
          // steps still get one.
          conn = doConnect(needConnection, (JavaOptions)options, msg);
          if (conn != null)
            sqlr[0] = new SqlReflector(conn.getConnection(), options, msg);
          else
            sqlr[0] = new SqlReflector(null, options, msg);
          reflectorCreated = true;
        }
        // set reflector options
        if (sqlr[0] != null) {
          // These settings apply to a caller's reflector as well as to a new one.
          sqlr[0].setTransitive(options.getTransitive());
          sqlr[0].setDMLBatch(options.getDMLBatch());
          if (Util.DEBUG())
            Util.DEBUG("doit.initialize.sql.reflector: "+sqlr[0]+", connection: "+sqlr[0].getConnection());
        }

        try {
          // warn about mappings the connection cannot support without JDBC 2
          if ((conn != null) && (! conn.supportsJdbc2())) {
            int mapping = options.getMapping();
            // Without JDBC 2 support, the SQLData and LOB mapping bits each report an error, but
            // publishing continues.
            if ((mapping & Options.MAPPING_SQLDATA) == Options.MAPPING_SQLDATA)
              msg.printError(msg.noSQLData());
            if ((mapping & Options.MAPPING_LOB) == Options.MAPPING_LOB)
              msg.printError(msg.noLobTypes());
          }

          // Used only to decode an INTYPE file; the argument text below is read from Java strings.
          String encoding=options.getEncoding();

          // Start running the parser
          Publisher gen = null; 
          if (sqlr[0] != null) {
            try {
              // If building the publisher fails, the run ends here with an empty array and no sqlj
              // step, while the outer finally still closes the connection and any owned reflector.
              gen = new JavaPublisher(options, sqlr[0], msg);
            } catch (java.lang.Exception e) {
              msg.handleException(e);
              return new String[0];
            }

          }

          // Run IntypeParser on INTYPE file or command line
          String inputFile = options.getInputfile();
          // Joins the three name lists with spaces. When all three are empty strings the text is
          // just the two spaces, length 2, which is why the checks below compare against 2.
          String argFile =  options.getTypes() + " " +  options.getSql() + " " 
            +  options.getSqlStatements();

          // parsingError, once set, blocks every generation step below.
          boolean parsingError = false;
          boolean noFile = false;

          if (Util.DEBUG())
            Util.DEBUG("doit.options: " + inputFile + ", " + argFile + ", " + options.getJ2JClasses() +
                  ", " + options.getJavaClasses() + ", " +
                  options.getProxyClasses() + ", " + options.getProxyClassesAtServer() + ", " +
                  options.getProxyWsdl());

          if (gen != null) {
            // If there are no types on the command line, generate types for everything
            if (inputFile == null && argFile.length() <= 2 && options.getJavaClasses()==null &&
                options.getJ2JClasses() == null &&
                options.getProxyClasses() == null && options.getProxyClassesAtServer() == null &&
                options.getProxyWsdl()==null) {
              // Reached when no file, names, Java classes, J2J classes or proxy options are given:
              // the view cache is turned off and all types and packages are added to the
              // publisher.
              options.disableViewCache();
              gen.addAllTypes();
              gen.addAllPackages();
            } else {
              try {
                // The file and the argument text are both parsed into the same publisher, so names
                // from both are combined.
                if (inputFile != null) {
                  FileInputStream in = new FileInputStream(inputFile);
                  try {
                    // The stream is read through LFInputStream and decoded with the chosen
                    // encoding, and parser errors go to msg through JpubErrorLog.
                    IntypeParser ip = new IntypeParser(new UCode_CharStream(new LFInputStream(in), encoding, new JpubErrorLog(msg)));
                    ip.initParser(inputFile, msg);
                    ip.CompilationUnit(gen);
                  }
                  finally {
                    // Closing in finally releases the file even when parsing throws.
                    in.close();
                  }
                }
                if (argFile.length() > 2) {
                  IntypeParser ip = new IntypeParser(new UCode_CharStream(new StringReader(argFile), new JpubErrorLog(msg)));
                  ip.initParser(inputFile, msg);
                  ip.CompilationUnit(gen);
                }
              }
              catch (FileNotFoundException fnf) { // go on with default filters
                // A missing file is reported and counts as a parsing error, which stops generation
                // later, while the filters below are still added.
                msg.printError(msg.inputfileNotFound(inputFile));
                parsingError = true;
                noFile = true;
              }
              catch (ParseException e) {
                // The parser's message is prefixed with the INTYPE file name.
                msg.printError(inputFile+": "+e.getMessage());
                parsingError = true;
              }
              catch (Exception e) {
                // Other failures are reported but do not set parsingError, so generation goes on
                // with whatever was parsed.
                msg.handleException(e);
              }
            }
            // parseFilter returns null unless at least one named entry exists, and only then is a
            // filter registered. Filters are added through a static method on Publisher. The mode
            // filter gets names, on flags and the default; the type filter also gets the modes.
            Vector modeFilterParsed = parseFilter(options.getFilterModes());
            if ((modeFilterParsed != null) && (modeFilterParsed.elementAt(0) != null)) {
              Publisher.addMethodFilter(new MethodModeFilter((String[])modeFilterParsed.elementAt(0), 
                                                             (boolean[])modeFilterParsed.elementAt(1),
                                                             (Boolean)modeFilterParsed.elementAt(3)));
            }

            Vector filterParsed = parseFilter(options.getFilterTypes());
            if ((filterParsed != null) && (filterParsed.elementAt(0) != null)) {
              Publisher.addMethodFilter(new MethodTypeFilter((String[])filterParsed.elementAt(0), 
                                                             (boolean[])filterParsed.elementAt(1),
                                                             (int[])filterParsed.elementAt(2),
                                                             (Boolean)filterParsed.elementAt(3)));
            }
          }

          // Generation runs only when the INTYPE input was not fatal and parsed without error;
          // otherwise result stays null and only the sqlj step runs on the user's own arguments.
          if (!options.isIntypeFatal() && !parsingError) {

            // Collects generated file names in the order J2J, proxies, then published SQL; that
            // order is kept in the returned array and in the sqlj arguments.
            Vector<String> totalFiles = new Vector<String>();

            if (options.getJ2JClasses() != null) {
              if (Util.DEBUG()) Util.DEBUG("doit.j2j: " + options.getJ2JClasses());

              J2JRewriter j2j = new J2JRewriter(options, msg);
              // A null or empty array from the rewriter adds nothing.
              String[] genfiles=j2j.generate();

              if (genfiles != null && genfiles.length > 0) {
                for (int i = 0; i < genfiles.length; i++)
                    totalFiles.addElement(genfiles[i]);
              }
            }

            // generate the Java proxies
            if (options.getJavaClasses()!=null||
                options.getProxyClassesAtServer() != null ||
                options.getProxyClasses() != null ||
                options.getProxyWsdl()!=null) {

              if (Util.DEBUG()) Util.DEBUG("doit.gen.proxy");

              // The reflector may lack a connection; GenProxy receives it either way.
              generator = new GenProxy(options, sqlr[0], msg);

              String [] genfiles = generator.generateProxy();

              // Files from server-side proxies alone are not collected. They are added only when
              // Java classes, proxy classes or a proxy WSDL are requested too.
              if (genfiles != null && genfiles.length>0 && 
                  (options.getJavaClasses()!=null||
                   options.getProxyClasses() != null ||
                   options.getProxyWsdl()!=null)) {
                for (int i = 0; i < genfiles.length; i++)
                    totalFiles.addElement(genfiles[i]);
              }


            }
            if(Util.DEBUG()) Util.DEBUG("doit.gen.proxy.done.check.java.client: " + gen + (gen==null?"":
            ","+gen.getReflector().noUserTypes()));

            if (gen != null) {

              // SQL types are published when no J2J, Java-class or proxy option is set, or when
              // the reflector reports user types.
              boolean publishSql = ((options.getJ2JClasses() == null) &&
                                    (options.getJavaClasses() == null) &&
                                    (options.getProxyClassesAtServer() == null) &&
                                    (options.getProxyClasses() == null) &&
                                    (options.getProxyWsdl() == null)) ||
                                   (result != null && (inputFile != null || 2 < argFile.length())) ||
                                   !gen.getReflector().noUserTypes();

              // no SQL publishing when the proxy generator does not want a Java client
              if ((options.getProxyWsdl() != null || options.getProxyClasses() != null ||
                   options.getJavaClasses() != null || options.getDBJava() != null) &&
                  !generator.genJavaClient())
                publishSql = false;

              if (publishSql) {
                if (Util.DEBUG()) Util.DEBUG("doit.publish.sql");      
                // The returned names are collected, and the list of files left unchanged is read
                // right after for the sqlj step.
                String [] javafiles = gen.publish(true);
                nonOverwritableFiles = gen.getUnOverwrittenFiles();
                if (javafiles != null && javafiles.length > 0) {
                  for (int i = 0; i < javafiles.length; i++)
                      totalFiles.addElement(javafiles[i]);
                }
              } 
            }

            // Copies the list into an array; an empty list gives a zero-length array, not null.
            result = new String[totalFiles.size()];
            for (int i = 0; i<totalFiles.size(); i++) {
              result[i] = totalFiles.elementAt(i);
            }
          } else {
            if (Util.DEBUG())
              Util.DEBUG("JPublisher fatal error. Quit");
          }
        }
        catch (Exception ex) {
          if (Util.DEBUG()) 
            ex.printStackTrace();
          // Any failure during generation is reported as an internal error rather than thrown;
          // result may still be null and is replaced just below.
          msg.printError(msg.internalError(ex));
        }

        if (result==null)
          result= new String[0];

        // The sqlj step runs even when generation failed, so user-given sources are still
        // translated. It rewrites .sqlj names in result to .java in place, and those names are
        // what this method returns.
        processSqlj(result, nonOverwritableFiles, options, generator, msg);

        try {
          if (generator != null) { 
              // Proxies are loaded only after the sqlj step has processed the generated sources.
              generator.loadProxy();

          }
        }
        catch (Exception ex) {
          if (Util.DEBUG()) 
            ex.printStackTrace();
          msg.printError(msg.internalError(ex));
        }
        return result;
      }

      // With null or fatal options nothing is generated, but the sqlj step still receives the
      // command-line sources.
      processSqlj(new String[0], nonOverwritableFiles, options, generator, msg);
      return new String[0];
    }
    finally {
      // Runs on every exit, including the early return when the publisher cannot be built; a
      // reflector the caller passed in stays open.
      if (conn != null) 
        conn.close();
      if (sqlr[0] != null && reflectorCreated) 
        sqlr[0].close();
    }
  }

  /*
   * processJavac: builds up a java compilation command from command-line arguments.
   */
  private static void processJavac(String[] result, String[] nonOverwrittenFiles, Options options,
                                   GenProxy generator, Messages msg)
  {
    try
    {
      if (options.noTranslate() ||
          (options.is8iCompatible() && !options.doCompile()) ||
          (options.is9iCompatible() && !options.doCompile()))
        return; // don't compile

      Vector javacArgsV = options.sqljArgs();
      if (javacArgsV == null)
        javacArgsV = new Vector();

      Vector newJavacArgsV = new Vector();
      for(int ai=0; ai<javacArgsV.size(); ai++)
      {
        String javacArg = (String)javacArgsV.elementAt(ai);
        if (!javacArg.endsWith(".java"))
          newJavacArgsV.addElement(javacArg);
      }
      for(int ai=0; ai<javacArgsV.size(); ai++)
      {
        String javacArg = (String)javacArgsV.elementAt(ai);
        if (javacArg.endsWith(".java"))
          newJavacArgsV.addElement(javacArg);
      }

      javacArgsV = newJavacArgsV;

      for(int fi=0; fi<result.length; fi++)
        if(result[fi].endsWith(".java"))
          javacArgsV.addElement(result[fi]);

      for(int fi=0; nonOverwrittenFiles != null && fi<nonOverwrittenFiles.length; fi++)
        if(nonOverwrittenFiles[fi].endsWith(".java"))
          javacArgsV.addElement(nonOverwrittenFiles[fi]);

      if (options.noCompile() ||
          (options.is8iCompatible() && !options.doCompile()) ||
          (options.is9iCompatible() && !options.doCompile()))
        return; // don't compile

      Vector compJavacArgsV = new Vector();

      boolean dDefined = false;
      for(int vidx=0; vidx< javacArgsV.size(); vidx++)
      {
          String arg = (String)javacArgsV.elementAt(vidx);
          String next = null;
          if (vidx > -1 && vidx < javacArgsV.size() - 1)
            next = (String)javacArgsV.elementAt(vidx+1);

          if (arg.equals("-classpath"))
          {
            int ccpIdx = -1;
            for (int i=0; i< compJavacArgsV.size(); i++)
              if (((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compJavacArgsV.setElementAt(next,     ccpIdx+1);
            }
            else
            { // add New one
              compJavacArgsV.addElement("-classpath");
              compJavacArgsV.addElement(next);
            }
            vidx++;
          }
          else if (arg.startsWith("-classpath="))
          {
            int ccpIdx = -1;
            for (int i=0; i< compJavacArgsV.size(); i++)
              if (((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compJavacArgsV.setElementAt(arg.substring("-classpath=".length()),     ccpIdx+1);
            }
            else
            { // add New one
              compJavacArgsV.addElement("-classpath");
              compJavacArgsV.addElement(arg.substring("-classpath=".length()));
            }
          }
          else if (arg.equals("-e"))
          {
            compJavacArgsV.addElement("-encoding");
            compJavacArgsV.addElement(next);
            vidx++;
          }
          else if (arg.startsWith("-e="))
          {
            compJavacArgsV.addElement("-encoding");
            compJavacArgsV.addElement(arg.substring("-e=".length()));
          }
          else if (arg.equals("-encoding"))
          {
            compJavacArgsV.addElement("-encoding");
            compJavacArgsV.addElement(next);
            vidx++;
          }
          else if (arg.equals("-d"))
          {
            compJavacArgsV.addElement("-d");
            compJavacArgsV.addElement(next);
            vidx++;
            dDefined = true;
          }
          else if (arg.equals("-deprecation"))
          {
            compJavacArgsV.addElement("-deprecation");
          }
          else if (arg.equals("-C-bootpassword"))
          {
            compJavacArgsV.addElement("-bootpassword");
            compJavacArgsV.addElement(next);
            vidx++;
          }
          else if (arg.equals("-C-classpath"))
          {
            int ccpIdx = -1;
            for (int i=0; i< compJavacArgsV.size(); i++)
              if (((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compJavacArgsV.setElementAt(next,     ccpIdx+1);
            }
            else
            { // add New one
              compJavacArgsV.addElement("-C-classpath=" + next);
            }
            vidx++;
          }
          else if (arg.startsWith("-C-classpath="))
          {
            int ccpIdx = -1;
            for (int i=0; i< compJavacArgsV.size(); i++)
              if (((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compJavacArgsV.setElementAt(arg.substring("-C-classpath=".length()), ccpIdx+1);
            }
            else
            { // add New one
              compJavacArgsV.addElement(arg);
            }
          }
          else if (arg.equals("-C-extdirs"))
          {
            compJavacArgsV.addElement("-extdirs");
            compJavacArgsV.addElement(next);
            vidx++;
          }
          else if (arg.equals("-C-target"))
          {
            compJavacArgsV.addElement("-target");
            compJavacArgsV.addElement(next);
            vidx++;
          }
          else if (arg.endsWith(".java"))
          {
            compJavacArgsV.addElement(arg);
          }
          else if (arg.startsWith("-d="))
          {
            dDefined = true;
          }
      }
 
      if (!dDefined)
      {
        if (generator != null &&
            generator.getWsdlClasses() != null &&
            generator.getWsdlClasses().length() > 0)
        {
          compJavacArgsV.addElement("-d");
          compJavacArgsV.addElement(generator.getWsdlClasses());
        }
      }
      if (askJPub4Dir() != null) {  // put the generated classes on the classpath
        boolean classpathAppended = false;
        for (int si = 0; askJPub4Dir() != null && si < compJavacArgsV.size(); si++)
        {
          String arg = (String)compJavacArgsV.elementAt(si);
          if (arg.equals("-classpath") && si + 1 < compJavacArgsV.size())
          {
            String arg1 = (String)compJavacArgsV.elementAt(si+1);
            compJavacArgsV.setElementAt(arg1 + File.pathSeparator + askJPub4Dir(),     si+1);
            classpathAppended = true;
          }
        }
        compJavacArgsV.addElement("-classpath");
        compJavacArgsV.addElement(askJPub4Dir());
      }
      boolean hasSourceFile = false;
      String [] javacArgs = new String[compJavacArgsV.size()];
      String   javacArgsString   = options.getCompilerExecutable() + " "; 
      for (int si = 0; si < compJavacArgsV.size(); si++)
      {
        javacArgs[si] = (String) compJavacArgsV.elementAt(si);
        javacArgsString   = javacArgsString + javacArgs[si] + " ";
        if (javacArgs[si].endsWith(".java"))
          hasSourceFile = true;
      }

      int javacStatus = 0;
      if (hasSourceFile)
      {
        if(Util.DEBUG())
          Util.DEBUG("Run javac " + javacArgsString);
      }
      Vector javacFiles = new Vector();
      for (int i = 0; i< result.length; i++) {
        if (result[i].endsWith(".sqlj")) {
          javacFiles.addElement(result[i]);
          result[i] = result[i].substring(0, result[i].length()-(".sqlj".length())) + ".java";
        }
      }
      if (!options.is8iCompatible() && !options.is9iCompatible() && !options.isSqljCompatible() && javacStatus == 0 && javacFiles.size() > 0) 
        for (int i = 0; i< javacFiles.size(); i++) {
         File javacFile = new File((String)javacFiles.elementAt(i));
         javacFile.delete();
        }
      if (Util.DEBUG()) 
        for (int i = 0; i< result.length; i++) {
          System.out.println("Return " + result[i]);      
        }
    }
    catch (Exception ex) {
      if (Util.DEBUG()) 
        ex.printStackTrace();
      msg.printError(msg.internalError(ex));
    } 
  } 

  /*
   * processSqlj: handles calls to sqlj, by building up a sqlj command from command-line arguments.
   */
  private static void processSqlj(String[] result, String[] nonOverwrittenFiles, Options options,
                                  GenProxy generator, Messages msg)
  {
    try
    {
      // Skipped when translation is turned off, or in either compatibility mode without compile;
      // result names are then left as they are.
      if (options.noTranslate() ||
          (options.is8iCompatible() && !options.doCompile()) ||
          (options.is9iCompatible() && !options.doCompile()))
        return; // don't translate
      try
      {
        // sqlj statics are reset only when its runtime loader class can be loaded, and a missing
        // class is ignored.
        Class.forName("sqlj.runtime.profile.DefaultLoader");
        Sqlj.resetStaticVariables();
      }
      catch (Exception ex)
      {
        // ignore
      }

      // A null argument list from the options is treated as empty.
      Vector sqljArgsV = options.sqljArgs();
      if (sqljArgsV == null)
        sqljArgsV = new Vector();

      // Options are moved ahead of source files, keeping their order within each group, so
      // generated files are appended after the user's own sources. Example: a.sqlj -d out becomes
      // -d out a.sqlj.
      Vector newSqljArgsV = new Vector();
      for(int ai=0; ai<sqljArgsV.size(); ai++)
      {
        String sqljArg = (String)sqljArgsV.elementAt(ai);
        if (!sqljArg.endsWith(".java") &&
            !sqljArg.endsWith(".sqlj"))
          newSqljArgsV.addElement(sqljArg);
      }
      for(int ai=0; ai<sqljArgsV.size(); ai++)
      {
        String sqljArg = (String)sqljArgsV.elementAt(ai);
        if (sqljArg.endsWith(".java") ||
            sqljArg.endsWith(".sqlj"))
          newSqljArgsV.addElement(sqljArg);
      }

      sqljArgsV = newSqljArgsV;

      // Only .java and .sqlj names from result and from the unchanged-files list are added.
      for(int fi=0; fi<result.length; fi++)
        if(result[fi].endsWith(".java") || result[fi].endsWith(".sqlj"))
          sqljArgsV.addElement(result[fi]);

      for(int fi=0; nonOverwrittenFiles != null && fi<nonOverwrittenFiles.length; fi++)
        if(nonOverwrittenFiles[fi].endsWith(".java") || nonOverwrittenFiles[fi].endsWith(".sqlj"))
          sqljArgsV.addElement(nonOverwrittenFiles[fi]);

      // In these cases sqlj translates but does not compile.
      if (options.noCompile() ||
          (options.is8iCompatible() && !options.doCompile()) ||
          (options.is9iCompatible() && !options.doCompile()))
        sqljArgsV.addElement("-compile=false"); // only translate

      Vector compSqljArgsV = new Vector();

      boolean dDefined = false;
      // Rewrites each argument into sqlj syntax. Options that take a value read the following
      // argument as next and step vidx past it.
      for(int vidx=0; vidx< sqljArgsV.size(); vidx++)
      {
          String arg = (String)sqljArgsV.elementAt(vidx);
          String next = null;
          if (vidx > -1 && vidx < sqljArgsV.size() - 1)
            next = (String)sqljArgsV.elementAt(vidx+1);

          // Every classpath spelling collapses into a single -C-classpath= entry, and a later one
          // replaces the earlier, so -classpath a then -classpath b yields only -C-classpath=b.
          if (arg.equals("-classpath"))
          {
            int ccpIdx = -1;
            for (int i=0; i< compSqljArgsV.size(); i++)
              if (((String)compSqljArgsV.elementAt(i)).startsWith("-C-classpath="))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compSqljArgsV.setElementAt("-C-classpath=" + next,     ccpIdx);
            }
            else
            { // add New one
              compSqljArgsV.addElement("-C-classpath=" + next);
            }
            vidx++;
          }
          else if (arg.startsWith("-classpath="))
          {
            int ccpIdx = -1;
            for (int i=0; i< compSqljArgsV.size(); i++)
              if (((String)compSqljArgsV.elementAt(i)).startsWith("-C-classpath="))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              // -classpath=x becomes -C-classpath=x just by prefixing -C.
              compSqljArgsV.setElementAt("-C" + arg, ccpIdx);
            }
            else
            { // add New one
              compSqljArgsV.addElement("-C" + arg);
            }
          }
          else if (arg.equals("-h"))
            compSqljArgsV.addElement("-help");
          else if (arg.equals("-v"))
            compSqljArgsV.addElement("-status");
          else if (arg.equals("-e"))
          {
            // The separate form is passed on as -e=value, while the attached form -e=value is
            // rewritten below to -encoding=value.
            compSqljArgsV.addElement("-e=" + next);
            vidx++;
          }
          else if (arg.startsWith("-e="))
          {
            compSqljArgsV.addElement("-encoding=" + arg.substring("-e=".length()));
          }
          else if (arg.equals("-u"))
          {
            // -u and -p, separate or attached, become -user= and -password=.
            String nextArg = "-user=" + next;
            compSqljArgsV.addElement(nextArg);

            vidx++;
          }
          else if (arg.startsWith("-u="))
          {
            compSqljArgsV.addElement("-user=" + arg.substring("-u=".length()));
          }
          else if (arg.equals("-p"))
          {
            String nextArg = "-password=" + next;
            compSqljArgsV.addElement(nextArg);

            vidx++;
          }
          else if (arg.startsWith("-p="))
          {
            compSqljArgsV.addElement("-password=" + arg.substring("-p=".length()));
          }
          else if (arg.equals("-encoding"))
          {
            compSqljArgsV.addElement("-encoding=" + next);
            vidx++;
          }
          else if (arg.equals("-d"))
          {
            // Records that an output directory was given, so the generator's default is not added
            // later; an unmatched -d=value sets the same flag in the final else.
            compSqljArgsV.addElement("-d=" + next);
            vidx++;
            dDefined = true;
          }
          else if (arg.equals("-g"))
          {
            // -g and -O each map to a compiler flag plus a line-map setting.
            compSqljArgsV.addElement("-C-g");
            compSqljArgsV.addElement("-linemap=true");
          }
          else if (arg.equals("-O"))
          {
            compSqljArgsV.addElement("-C-O");
            compSqljArgsV.addElement("-linemap=false");
          }
          else if (arg.equals("-nowarn"))
          { 
            compSqljArgsV.addElement("-warn=none");
            compSqljArgsV.addElement("-C-nowarn");
          }
          else if (arg.equals("-verbose"))
          { 
            compSqljArgsV.addElement("-status");
            compSqljArgsV.addElement("-C-verbose");
          }
          else if (arg.equals("-depend"))
          {
            compSqljArgsV.addElement("-checksource");
            compSqljArgsV.addElement("-C-depend");
          }
          else if (arg.equals("-deprecation"))
          {
            compSqljArgsV.addElement("-C-deprecation");
          }
          else if (arg.equals("-user"))
          {
            compSqljArgsV.addElement("-user=" + next);
            vidx++;
          }
          else if (arg.equals("-password"))
          {
            compSqljArgsV.addElement("-password=" + next);
            vidx++;
          }
          else if (arg.equals("-C-bootpassword"))
          {
            compSqljArgsV.addElement("-C-bootpassword=" + next);
            vidx++;
          }
          else if (arg.equals("-C-classpath"))
          {
            // -C-classpath follows the same single-entry rule as -classpath.
            int ccpIdx = -1;
            for (int i=0; i< compSqljArgsV.size(); i++)
              if (((String)compSqljArgsV.elementAt(i)).startsWith("-C-classpath="))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compSqljArgsV.setElementAt("-C-classpath=" + next, ccpIdx);
            }
            else
            { // add New one
              compSqljArgsV.addElement("-C-classpath=" + next);
            }
            vidx++;
          }
          else if (arg.startsWith("-C-classpath="))
          {
            int ccpIdx = -1;
            for (int i=0; i< compSqljArgsV.size(); i++)
              if (((String)compSqljArgsV.elementAt(i)).startsWith("-C-classpath="))
                ccpIdx = i;
            if (ccpIdx > -1)
            { // Modify previous one
              compSqljArgsV.setElementAt(arg, ccpIdx);
            }
            else
            { // add New one
              compSqljArgsV.addElement(arg);
            }
          }
          else if (arg.equals("-C-extdirs"))
          {
            // Two-token compiler options become their attached -C-...= forms.
            compSqljArgsV.addElement("-C-extdirs=" + next);
            vidx++;
          }
          else if (arg.equals("-C-target"))
          {
            compSqljArgsV.addElement("-C-target=" + next);
            vidx++;
          }
          else if (arg.equals("-dir"))
          {
            compSqljArgsV.addElement("-dir=" + next);
            vidx++;
          }
          else if (arg.equals("-driver"))
          {
            compSqljArgsV.addElement("-driver=" + next);
            vidx++;
          }
          else if (arg.equals("-u@"))
            vidx=processSqljTags(compSqljArgsV, arg, next, "u", "user", vidx);
          else if (arg.equals("-user@"))
            vidx=processSqljTags(compSqljArgsV, arg, next, "user", "user", vidx);
          else if (arg.equals("-p@"))
            vidx=processSqljTags(compSqljArgsV, arg, next, "p", "password", vidx);
          else if (arg.equals("-password@"))
            vidx=processSqljTags(compSqljArgsV, arg, next, "password", "password", vidx);
          else if (arg.equals("-url@"))
            vidx=processSqljTags(compSqljArgsV, arg, next, "url", "url", vidx);
          else 
          {
            // Any other argument passes through unchanged, including source file names.
            compSqljArgsV.addElement(arg);
            if (arg.startsWith("-d="))
              dDefined = true;
          }
      }
      
      
      // Without an explicit output directory, classes go to the proxy generator's WSDL classes
      // directory when one is set.
      if (!dDefined)
      {
        if (generator != null &&
            generator.getWsdlClasses() != null &&
            generator.getWsdlClasses().length() > 0)
        {
          compSqljArgsV.addElement("-d=" + generator.getWsdlClasses());
        }
      }
    
      Vector sqljArgsVTmp = new Vector();
      boolean hasSourceFile = false;

      for (int si = 0; si < compSqljArgsV.size(); si++)
      {
        if (((String)compSqljArgsV.elementAt(si)).equals("-sqlj"))
          continue;  // -sqlj is not passed on to sqlj
        else
          sqljArgsVTmp.addElement(compSqljArgsV.elementAt(si));
      }
      String [] sqljArgs = new String[sqljArgsVTmp.size()];
      String   sqljArgsString   = ""; 
      for (int si = 0; si < sqljArgsVTmp.size(); si++)
      {
        sqljArgs[si] = (String) sqljArgsVTmp.elementAt(si);
        sqljArgsString   = sqljArgsString + sqljArgs[si] + " ";
        // sqlj is called only if some argument names a .java or .sqlj file.
        if (sqljArgs[si].endsWith(".java") || sqljArgs[si].endsWith(".sqlj"))
          hasSourceFile = true;
      }

      int sqljStatus = 0;
      if (hasSourceFile)
      {
        if(Util.DEBUG())
          Util.DEBUG("Run sqlj " + sqljArgsString);

        // A nonzero status keeps the .sqlj sources from being deleted below.
        sqljStatus = Sqlj.statusMain(sqljArgs);
      }
      Vector sqljFiles = new Vector();

      for (int i = 0; i< result.length; i++)
        if (result[i].endsWith(".sqlj"))
        {
          // Each .sqlj entry is renamed in the caller's array to its .java name, so Foo.sqlj
          // becomes Foo.java, whatever the sqlj status.
          sqljFiles.addElement(result[i]);
          result[i] = result[i].substring(0, result[i].length()-(".sqlj".length())) + ".java";
        }

      // The collected .sqlj files are deleted only outside all compatibility modes and when sqlj
      // returned 0; File.delete reports failure only through its return value, which is not
      // checked.
      if (!options.is8iCompatible() && !options.is9iCompatible() && !options.isSqljCompatible() &&
          sqljStatus == 0 && sqljFiles.size() > 0) for (int i = 0; i< sqljFiles.size(); i++)
      {
        File sqljFile = new File((String)sqljFiles.elementAt(i));
        sqljFile.delete();
      }

      if (Util.DEBUG())
        for (int i = 0; i< result.length; i++)
          System.out.println("Return " + result[i]);
    }
    catch (Exception ex)
    {
      if (Util.DEBUG())
        ex.printStackTrace();
      // Errors are reported rather than thrown, so mainSql still goes on to load proxies and
      // return its result.
      msg.printError(msg.internalError(ex));
    }
  }

  /** rewrites a tagged option (-u@tag, -p@tag, -url@tag, ...) into its long sqlj form */
  private static int  processSqljTags(Vector compSqljArgsV, String arg, String next, String shortName, String longName, int vidx)
  {
    // Strips the -short@ prefix from arg. When the remainder has no '=', it emits
    // -long@remainder=next and advances vidx past next. For the exact tags processSqlj passes, the
    // remainder is empty, so -url@ followed by x gives -url@=x.
    String argText = arg.substring(("-"+shortName+"@").length());    
    
    if (argText.indexOf("=") < 0)
    {
      compSqljArgsV.addElement("-" + longName + "@"+ argText + "=" + next);
      vidx++;
    }    
    else
    {
      // With an '=' present, the two sides are swapped: a remainder of a=b yields -long@b=a, and
      // next is not consumed.
      String first = argText.substring(argText.indexOf("=") + 1);
      String second = argText.substring(0, argText.indexOf("="));
      
      compSqljArgsV.addElement("-" + longName + "@"+ first + "=" + second);
    }

    // Returns the index, advanced if a value was consumed, so the caller's loop skips that value.
    return vidx;
  }

  
  /** Connect to the DB, using a user, password and driver */
  private static Konnection doConnect (boolean needConnection, JavaOptions options, Messages msg)
  {
    String user = options.getUser();

    // An empty user means no connection, and the error is printed only when the run needs one.
    if (user.length() <= 0) {
      if (needConnection)  // print error that no user was entered
        msg.printError(msg.noUser());
      return null;
    }

    String driver = options.getDriver();
    String url= options.getUrl();
    String password = options.getPassword();
    String database = options.getDatabase();

    // The database string is appended to the URL with no separator.
    if (database.length() > 0)
      url += database;


    if (Util.DEBUG())
      Util.DEBUG("Connecting: " + user + "/****" + " - url: " + url + " - driver: " + driver);
    // Clears the shared field so a failed attempt leaves it null rather than holding an older
    // connection.
    conn = null;
    try {
      conn = new Konnection(url, user, password, driver);
      if (Util.DEBUG())
        Util.DEBUG("Successfully got a connection!");
    }
    catch (Exception ex) {
      // A failure is reported here and again as cantConnect below, and the method returns null
      // instead of throwing.
      msg.handleException(ex);
    }
    if (conn == null)
      msg.printError(msg.cantConnect(user));

    return conn;
  }

  /**
   * Splits a comma-separated filter into parallel arrays. 0 or none sets the default to FALSE, and
   * 1 or all sets it to TRUE; the last such token wins. A name followed by - is turned off and one
   * followed by + is turned on, and any text after the sign is a mode. Returns null for a null
   * filter or when no named entry exists, so a default given alone is dropped.
   */
  private static Vector parseFilter(String filter) 
  {
    Vector typesOrModes = new Vector();
    Vector ons = new Vector();
    Vector modes = new Vector();
    Boolean theDefault = null;

    if (filter != null) 
    {
      StringTokenizer tokens = new StringTokenizer(filter, ",", false);
      while(tokens.hasMoreElements()) {
        String token = tokens.nextToken();
        if (token.equals("0") || token.equals("none")) {
          theDefault = Boolean.FALSE;
        } else if (token.equals("1") || token.equals("all")) {
          theDefault = Boolean.TRUE;
        } else {
          if (token.length() > 0) {
            // The '-' is searched for first, so x+y-in splits at the '-' into name x+y, turned
            // off, with mode in.
            int idx = token.indexOf("-");
            if (idx == -1)
              idx = token.indexOf("+");
            if (idx > -1) {
              if (token.charAt(idx) == '-') {
                typesOrModes.addElement(token.substring(0, idx));
                ons.addElement(Boolean.FALSE);
              } else if (token.charAt(idx) == '+') {
                typesOrModes.addElement(token.substring(0, idx));
                ons.addElement(Boolean.TRUE);
              }
              // A trailing sign with nothing after it, as in x+, records a null mode.
              if (idx < token.length()-1)
                modes.addElement(token.substring(idx+1));
              else
                modes.addElement(null);
            } else if (idx < 0) {
              // A bare name such as x is turned on and has no mode.
              typesOrModes.addElement(token);
              ons.addElement(Boolean.TRUE);
              modes.addElement(null);
            }
          }
        } 
      }
      if (typesOrModes.size() > 0) 
      {
        String[] typeOrModeArray = new String[typesOrModes.size()];
        boolean[] onArray = new boolean[typesOrModes.size()];
        int[] modeArray = new int[typesOrModes.size()];
        for (int i = 0; i < typesOrModes.size(); i++) 
        {
          typeOrModeArray[i] = (String)typesOrModes.elementAt(i);
          onArray[i] = ((Boolean)ons.elementAt(i)).booleanValue();     
          String mode = (String)modes.elementAt(i);
          // Absent or unrecognised modes stay Method.ALL. in, out and inout map to 1, 2 and 3, and
          // return maps to Method.RETURN, ignoring case. Example: x-OUT gives name x, turned off,
          // mode 2.
          modeArray[i] = Method.ALL;
          if (mode != null) 
          {
            if (mode.equalsIgnoreCase("in"))
              modeArray[i] = 1;
            if (mode.equalsIgnoreCase("out"))
              modeArray[i] = 2;
            if (mode.equalsIgnoreCase("inout"))
              modeArray[i] = 3;
            if (mode.equalsIgnoreCase("return"))
              modeArray[i] = Method.RETURN;                              
          }          
        }
        // Callers rely on this order: index 0 holds names, 1 the on flags, 2 the modes and 3 the
        // default Boolean.
        Vector res = new Vector();
        res.addElement(typeOrModeArray);
        res.addElement(onArray);      
        res.addElement(modeArray);
        res.addElement(theDefault);
        return res;
      }
    }
    return null;
  }

  /**
   * Takes Options.getD(), else Options.getDir(), else GenProxy's default class directory. It
   * returns that directory and its classes subdirectory joined as a classpath. Example: with the
   * value out on a system using ':' and '/', the result is out:out/classes.
   */
  public static String askJPub4Dir() { // pass jpub4dir to Sqlj via classpath
    String cp = Options.getD();
    if (cp == null || cp.length() == 0)
    {
      if (Options.getDir() == null || Options.getDir().length() == 0)
      {
        cp = GenProxy.getDefaultClassDir();
      }
      else
        cp = Options.getDir();
    }

    cp = cp + File.pathSeparator + cp + File.separator+"classes";

    if(Util.DEBUG())
      Util.DEBUG("Append to sqlj classpath: " + cp);

    return cp;
  }

  /**
   * Overload for callers holding a Messages object. The cast routes the call to the
   * AbstractMessages version, so it does not call itself.
   */
  public static String [] main(String argv[], Messages amsgs)
  {
    return main(argv, (AbstractMessages)amsgs);
  }
}

/*
 * Runs the program with -proxywsdl on WSDL files from the test resources against a local HTTP
 * service, then loads the generated proxy class and calls add through it. startService and
 * stopService bracket each test with a fresh server on a free port, and the SOAPAction header of
 * the last request is kept in a field for the assertions. Every run in a test writes to the same
 * temporary folder, so a later run overwrites the files of an earlier one.
 */
package oracle.jpub.genproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import oracle.jpub.CollectingMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** -proxywsdl: the web service client and its wrappers. */
public class ProxyWsdlTest
{
  private static final String WSDL = "-proxywsdl=src/test/resources/wsdl/";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private HttpServer m_server;
  private String m_endpoint;
  private String m_action;

  /** answers add(a, b) with a + b */
  @Before
  public void startService() throws Exception
  {
    // Port 0 lets the system pick a free port; the endpoint below is built from the port actually
    // bound.
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/calc", x -> {
      m_action = x.getRequestHeaders().getFirst("SOAPAction");
      // The request body is searched for the a and b elements, and the reply is a SOAP envelope
      // whose result holds their sum, so add(2, 3) gets 5.
      Matcher m = Pattern.compile("<a>(\\d+)</a><b>(\\d+)</b>").matcher(new String(x.getRequestBody().readAllBytes()));
      m.find();
      byte[] answer = ("<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body><m:addResponse xmlns:m='urn:calc'>"
                       + "<result>" + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)))
                       + "</result></m:addResponse></e:Body></e:Envelope>").getBytes();
      // The body length is sent before the body, and closing the stream ends the exchange.
      x.sendResponseHeaders(200, answer.length);
      OutputStream out = x.getResponseBody();
      out.write(answer);
      out.close();
    });
    m_server.start();
    m_endpoint = "http://localhost:" + m_server.getAddress().getPort() + "/calc";
  }

  @After
  public void stopService()
  {
    // Zero means stop without waiting for open exchanges to finish.
    m_server.stop(0);
  }


  /** runs the program writing below the temporary folder; the messages and what it printed */
  private String run(String... args)
  {
    File d = tmp.getRoot();
    String[] argv = new String[args.length + 2];
    System.arraycopy(args, 0, argv, 0, args.length);
    argv[args.length] = "-dir=" + d + "/out";
    // Three script paths are given: wrapper, dropper and grant.
    argv[args.length + 1] = "-plsqlfile=" + d + "/w.sql," + d + "/d.sql," + d + "/g.sql";
    return CollectingMessages.run(argv);
  }

  private String read(String file) throws Exception
  {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), file).toPath()));
  }

  /** add(2, 3) through the static method of the proxy class in the classes folder */
  private Object add(String classes, String proxy) throws Exception
  {
    // A fresh loader over the classes folder, so each call sees the classes of the latest run; add
    // is static, so invoke gets null as its target.
    URLClassLoader l = new URLClassLoader(new URL[] { new File(tmp.getRoot(), classes).toURI().toURL() });
    return l.loadClass(proxy).getMethod("add", BigDecimal.class, BigDecimal.class)
      .invoke(null, new BigDecimal(2), new BigDecimal(3));
  }

  @Test
  public void proxyCallsTheService() throws Exception
  {
    String printed = run(WSDL + "calc.wsdl", "-endpoint=" + m_endpoint);
    assertFalse(printed, printed.contains("ERROR"));
    assertTrue(printed, printed.contains("out/src/genproxy/CalcPortClientJPub.java\n"));
    assertTrue(new File(tmp.getRoot(), "out/src/genproxy/CalcPortClient.java").exists());
    assertTrue(new File(tmp.getRoot(), "out/plsql_proxy.jar").exists());
    // The generated proxy is compiled under out/classes and really sends the request, which the
    // test service answers with 5.
    assertEquals(new BigDecimal(5), add("out/classes", "genproxy.CalcPortClientJPub"));
    // The SOAPAction header is sent quoted, with the operation name after #.
    assertEquals("\"urn:calc#add\"", m_action);
    String wrapper = read("w.sql");
    assertTrue(wrapper, wrapper.contains("PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER);\n"
                                         + "   FUNCTION add(p0 NUMBER, p1 NUMBER) RETURN NUMBER;\n"
                                         + "   FUNCTION greet(p0 VARCHAR2) RETURN VARCHAR2;"));
    assertTrue(read("d.sql").contains("DROP PACKAGE PLSQL_WRAPPER"));
    // The grant script names the host and port of the endpoint.
    assertTrue(read("g.sql").contains("'localhost:" + m_server.getAddress().getPort() + "'"));
  }

  @Test
  public void soapAndConfigRoutes() throws Exception
  {
    String printed = run(WSDL + "calc.wsdl", "-endpoint=" + m_endpoint, "-proxyopts=soap");
    assertFalse(printed, printed.contains("ERROR"));
    // With soap the client source lands directly under out in the default package, and the wrapper
    // offers setEndpoint.
    assertTrue(new File(tmp.getRoot(), "out/CalcPortClient.java").exists());
    assertEquals(new BigDecimal(5), add("out", "CalcPortClientJPub"));
    assertTrue(read("w.sql").contains("PROCEDURE setEndpoint(endpoint VARCHAR2);"));
    assertTrue(new File(tmp.getRoot(), "out/plsql_proxy.jar").exists());

    printed = run(WSDL + "calc.wsdl", "-endpoint=" + m_endpoint, "-proxyopts=jaxrpc,utl_dbws");
    assertFalse(printed, printed.contains("ERROR"));
    // jaxrpc,utl_dbws writes a proxy-config.xml naming the genproxy package.
    assertTrue(read("out/proxy-config.xml").contains("<package-name>genproxy</package-name>"));
    assertEquals(new BigDecimal(5), add("out/classes", "genproxy.CalcPortClientJPub"));
  }

  @Test
  public void twoPortsAndErrors() throws Exception
  {
    String printed = run(WSDL + "twoports.wsdl");
    // With two ports and no choice, the program names the port it uses; that name is captured to
    // check that only that port's proxy class is written.
    Matcher m = Pattern.compile("Use the default port (\\w+)\\.").matcher(printed);
    assertTrue(printed, printed.contains("To publish a particular port, use -proxyopts=port:") && m.find());
    assertEquals(1, new File(tmp.getRoot(), "out/classes/genproxy").list((d, n) -> n.endsWith("JPub.class")).length);
    assertTrue(new File(tmp.getRoot(), "out/classes/genproxy/" + m.group(1) + "ClientJPub.class").exists());

    // port:EchoBackup picks a port by name.
    printed = run(WSDL + "twoports.wsdl", "-proxyopts=port:EchoBackup");
    assertTrue(new File(tmp.getRoot(), "out/src/genproxy/EchoBackupClientJPub.java").exists());

    printed = run(WSDL + "none.wsdl");
    // A WSDL the program cannot process gives this error text.
    assertTrue(printed, printed.contains("Error processing WSDL file"));
  }
}

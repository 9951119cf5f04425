package oracle.jpub.genproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import oracle.jpub.CollectingMessages;
import oracle.jpub.Doit;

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
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/calc", x -> {
      m_action = x.getRequestHeaders().getFirst("SOAPAction");
      Matcher m = Pattern.compile("<a>(\\d+)</a><b>(\\d+)</b>").matcher(new String(x.getRequestBody().readAllBytes()));
      m.find();
      byte[] answer = ("<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body><m:addResponse xmlns:m='urn:calc'>"
                       + "<result>" + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)))
                       + "</result></m:addResponse></e:Body></e:Envelope>").getBytes();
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
    m_server.stop(0);
  }


  @Test
  public void clientCallsTheService() throws Exception
  {
    CollectingMessages m = new CollectingMessages();
    Doit.main(new String[] { WSDL + "calc.wsdl", "-endpoint=" + m_endpoint, "-dir=" + tmp.getRoot() }, m);
    File classes = new File(tmp.getRoot(), "classes");
    assertTrue(new File(tmp.getRoot(), "src/genproxy/CalcPortClient.java").exists());
    URLClassLoader l = new URLClassLoader(new URL[] { classes.toURI().toURL() });
    Class c = l.loadClass("genproxy.CalcPortClient");
    Object client = c.getDeclaredConstructor().newInstance();
    c.getMethod("setEndpoint", String.class).invoke(client, m_endpoint);
    assertEquals(5, c.getMethod("add", int.class, int.class).invoke(client, 2, 3));
    assertEquals("\"urn:calc#add\"", m_action);
  }
}

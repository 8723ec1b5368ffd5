/*
 * Starts an embedded Jetty server on the loopback interface at a port chosen by the system. It
 * serves ApiHandler at the app servlet path and Utf8Handler at /utf8, then sends RemoteMessage
 * requests and checks the arguments, bodies, charsets, status codes and fault fields that come
 * back. The https test uses a separate bare TLS socket listener instead. That listener shows a
 * self-signed key made with the JDK's keytool, and RemoteMessage is pointed at it through system
 * properties.
 */
package net.syralia.appproto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.PropertyConstants;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A RemoteMessage request answered by an API servlet built on RemoteServletSupport, over HTTP on
 * the loopback interface.
 */
public class RemoteMessageTest {

    /** Answers "name" with "greeting", echoes bodies, and refuses requests without a name. */
    public static class ApiHandler extends HttpServlet {
        /**
         * A body takes precedence over arguments. A request without a name gets the error answer
         * and returns before sendResponse, so only one response is written.
         */
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            RemoteServletSupport support = new RemoteServletSupport(req, resp);
            RemoteMessage message = support.getRemoteMessage();
            if (message.getInBody() != null) {
                message.putOutBody(message.getInBody());
            } else if (message.getInArgument("name") == null) {
                // The client sees this as status 500 with error message "Missing Argument", run
                // code RUN_NO and details "name", as refusalsArriveAsFaults checks.
                support.sendErrorResponse(RemoteErr.MISSING_ARGUMENT, null, RemoteErr.RUN_NO, "name");
                return;
            } else {
                message.putOutArgument("greeting", "hello " + message.getInArgument("name"));
            }
            support.sendResponse();
        }
    }

    /** Answers with a UTF-8 body that names its charset. */
    public static class Utf8Handler extends HttpServlet {
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // é is one byte in ISO-8859-1 but two in UTF-8, so the content length is taken from
            // the encoded array.
            byte[] body = "<Response><greeting>caf\u00e9</greeting></Response>".getBytes("UTF-8");
            // Naming the charset makes the client decode as UTF-8 instead of falling back to
            // ISO-8859-1.
            resp.setContentType("text/xml; charset=UTF-8");
            resp.setContentLength(body.length);
            resp.getOutputStream().write(body);
        }
    }

    private static Server server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which getLocalPort returns once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ApiHandler()), PropertyConstants.APP_SERVLET_PATH);
        context.addServlet(new ServletHolder(new Utf8Handler()), "/utf8");
        server.setHandler(context);
        server.start();
        // Built only after start, since the port is unknown until then.
        url = "http://127.0.0.1:" + connector.getLocalPort() + PropertyConstants.APP_SERVLET_PATH;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void argumentsAreAnswered() throws Exception {
        RemoteMessage request = new RemoteMessage(url);
        // <, > and & must be escaped on the way out and restored on the way back for the greeting
        // to match.
        request.putOutArgument("name", "device <7> & co");
        assertTrue(request.sendRequest());
        assertEquals(200, request.getStatusCode());
        assertEquals("hello device <7> & co", request.getInArgument("greeting"));
    }

    @Test
    public void oneMessageSendsTwice() throws Exception {
        RemoteMessage request = new RemoteMessage(url);
        request.putOutArgument("name", "x");
        assertTrue(request.sendRequest());
        // A second send of the same message object must succeed and leave its answer readable.
        assertTrue(request.sendRequest());
        assertEquals("hello x", request.getInArgument("greeting"));
    }

    // An answer is decoded with the charset its content type names, else as ISO-8859-1, which
    // RemoteServletSupport answers in.
    @Test
    public void answersAreDecodedWithTheirCharset() throws Exception {
        // Same host and port, with the servlet path swapped for /utf8.
        RemoteMessage request = new RemoteMessage(url.replace(PropertyConstants.APP_SERVLET_PATH, "/utf8"));
        request.putOutArgument("name", "x");
        assertTrue(request.sendRequest());
        assertEquals("caf\u00e9", request.getInArgument("greeting"));
        request = new RemoteMessage(url);
        request.putOutArgument("name", "caf\u00e9");
        assertTrue(request.sendRequest());
        assertEquals("hello caf\u00e9", request.getInArgument("greeting"));
    }

    // A character beyond ISO-8859-1 goes as a character reference, in the request (RemoteMessage)
    // and in the answer (RemoteServletSupport).
    @Test
    public void charactersBeyondLatin1ArriveWhole() throws Exception {
        RemoteMessage request = new RemoteMessage(url);
        request.putOutArgument("name", "5 \u20ac");
        assertTrue(request.sendRequest());
        assertEquals("hello 5 \u20ac", request.getInArgument("greeting"));
    }

    @Test
    public void bodiesComeBackAsSent() throws Exception {
        RemoteMessage request = new RemoteMessage(url);
        // Byte 0 and byte 200, which is negative as a signed Java byte, check that the body passes
        // through unchanged.
        request.putOutBody(new byte[] {0, 1, 2, 'x', 127, (byte) 200});
        assertTrue(request.sendRequest());
        assertArrayEquals(new byte[] {0, 1, 2, 'x', 127, (byte) 200}, request.getInBody());
    }

    @Test
    public void refusalsArriveAsFaults() throws Exception {
        RemoteMessage request = new RemoteMessage(url);
        request.putOutArgument("other", "x");
        // A fault answer makes sendRequest return false, yet the status code and fault fields are
        // still filled in.
        assertFalse(request.sendRequest());
        assertEquals(500, request.getStatusCode());
        assertEquals("Missing Argument", request.getErrMsg());
        assertEquals(RemoteErr.RUN_NO, request.getRunCode());
        assertEquals("name", request.getDetails());
    }

    // https: the server's certificate must name the host asked for.
    @Test
    public void httpsChecksTheServersHostName() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        // A certificate naming only another DNS host fails the host check, while one with the
        // loopback IP in its subject alternative name passes.
        assertFalse(answersOverHttps(keystore(dir, "other", "dns:other.example")));
        assertTrue(answersOverHttps(keystore(dir, "local", "ip:127.0.0.1")));
    }

    /** A self-signed key for the given subject alternative name, in a JKS file. */
    private static String keystore(File dir, String name, String san) throws Exception {
        File file = new File(dir, name + ".jks");
        // keytool is taken from the running JDK, and the key is valid for two days, enough for one
        // run. An exit code of 0 shows the store was written.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-ext", "SAN=" + san,
            "-validity", "2", "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", "secret",
            "-keypass", "secret").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        return file.getPath();
    }

    /** Whether a request over https reaches a server on 127.0.0.1 that shows the key in this store. */
    private static boolean answersOverHttps(String keystore) throws Exception {
        // The same file serves as both key store and trust store. The test expects this to make
        // the client trust the self-signed key, so the outcome rests on the host-name match.
        System.setProperty("devproto.ssl.keystore", keystore);
        System.setProperty("devproto.ssl.truststore", keystore);
        System.setProperty("devproto.ssl.keypass", "secret");
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(new FileInputStream(keystore), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers are given, so the listener asks nothing of the client's certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        // Backlog 1, bound to the loopback address, on a port the system picks.
        final ServerSocket listener = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread() {
            public void run() {
                // Closing the listener in the finally block makes accept throw, and the loop
                // condition then ends the thread.
                while (!listener.isClosed()) {
                    try (Socket s = listener.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        // Reads request header lines up to the blank line that ends them, then
                        // answers 200 with an empty body.
                        while (in.readLine().length() > 0) { }
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                    } catch (Exception e) { }
                }
            }
        };
        server.start();
        try {
            RemoteMessage request = new RemoteMessage("https://127.0.0.1:" + listener.getLocalPort() + "/api");
            request.putOutArgument("name", "x");
            return request.sendRequest();
        } catch (Exception e) {
            return false;
        } finally {
            listener.close();
            // The join waits at most five seconds for the listener thread to end.
            server.join(5000);
        }
    }
}

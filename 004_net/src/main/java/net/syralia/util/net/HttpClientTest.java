package net.syralia.util.net;

import java.io.IOException;
import java.net.URL;

/** Tests the functionality of <code>HttpClientRequest</code>. Requires an 
  * HTTP server at http://localhost that has the following URLs:
  *             localhost/sda/servlet/AdminLogin:   checks for the parameter
  *                                                 password and returns a 
  *                                                 cookie
  *             localhost/sda/servlet/AdminLog:     accepts GET/POST requests,
  *                                                 but requires the cookie
  *                                                 returned from 
  *                                                 AdminLogin.
  */
public class HttpClientTest {

    // The server, http://localhost unless the setting httpclienttest.server names another,
    // e.g. http://localhost:8081
    private static final String SERVER =
        System.getProperty("httpclienttest.server", "http://localhost");

    public static void main(String[] args) {
        try {
            doTest();
        } catch (Exception e) {
            // Only the message is printed, which may be null, for example when cookie[0] does not
            // exist.
            System.err.println(e.getMessage());
        }
    }

    private static void doTest() throws Exception {
        // run the test with and without closing the connection
        doTest(new CloseStrategy() { 
            public void close(HttpClientRequest hcr) throws IOException { 
                hcr.close(); 
            } 
        });
        // The second pass never closes its three requests, so each keeps its socket open.
        doTest(new CloseStrategy() { 
            public void close(HttpClientRequest hcr) throws IOException { 
            } 
        });
    }

    private static void doTest(CloseStrategy strategy) throws Exception {

        URL url = new URL(SERVER + "/sda/servlet/AdminLogin");
        HttpClientRequest hcr = new HttpClientRequest(url);
        hcr.setParameter("password", "PASSWORD_PLACEHOLDER");
        hcr.doPost();
        // getResponse() is never called, so each response body stays unread on its socket.
        HttpClientCookie[] cookie = hcr.getCookies();
        strategy.close(hcr);
        print(hcr);

        url = new URL(SERVER + "/sda/servlet/AdminLog");
        hcr = new HttpClientRequest(url);
        // Requires the login response to have set a cookie; otherwise indexing throws and the test
        // stops.
        hcr.addCookie(cookie[0]);
        hcr.doGet();
        strategy.close(hcr);
        print(hcr);       

        url = new URL(SERVER + "/sda/servlet/AdminLog");
        hcr = new HttpClientRequest(url);
        hcr.setParameter("req", "Get latest");
        hcr.addCookie(cookie[0]);
        hcr.doPost();
        strategy.close(hcr);
        print(hcr);
    }

    private static void print(HttpClientRequest hcr) {
        System.out.println("HttpClientRequest:");
        // toString() is not overridden by HttpClientRequest, so this prints the default class name
        // and hash, not the response.
        System.out.println(hcr.toString());
    }

    public interface CloseStrategy {
        public void close(HttpClientRequest hcr) throws IOException;
    }
}

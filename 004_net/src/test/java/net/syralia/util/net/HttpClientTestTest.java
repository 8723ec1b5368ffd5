/*
 * Starts a minimal HTTP server on a free localhost port and points HttpClientTest.main at it
 * through a system property. An accept thread hands each connection to a thread of its own running
 * serve. serve parses the request line and the Cookie and Content-Length headers, reads the body
 * and records the request. It answers 200 each time, adding a session cookie only for a login with
 * the expected body. After main returns, the recorded requests are compared with the expected ones
 * as sorted lists.
 */
package net.syralia.util.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * HttpClientTest's main logs in at /sda/servlet/AdminLogin and sends the cookie it gets with a GET
 * and a POST to /sda/servlet/AdminLog, twice; here against a small server on a free port of
 * localhost, named by the setting httpclienttest.server.
 */
public class HttpClientTestTest {

    /** What the server saw: "METHOD path cookie body" per request. */
    private final List requests = Collections.synchronizedList(new ArrayList());

    /**
     * Reads one line byte by byte and drops CR, so header parsing works with CRLF or bare LF
     * endings. It returns null if the stream ends before a newline, which ends the request loop in
     * serve.
     */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    /** Answers the requests of one connection until the client closes it. */
    private void serve(Socket s) throws Exception {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        // Requests on a kept-alive connection are served one after another. The loop stops at end
        // of stream, or at an empty line where a request line was expected.
        for (String line; (line = readLine(in)) != null && line.length() > 0; ) {
            String[] request = line.split(" ");
            String cookie = "-";
            int length = 0;
            for (String h; (h = readLine(in)).length() > 0; ) {
                if (h.startsWith("Cookie:")) cookie = h.substring(7).trim();
                if (h.startsWith("Content-Length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            byte[] body = new byte[length];
            // in.read may return fewer bytes than asked for, so the loop adds each count until
            // length bytes are in; a zero-length body skips the loop.
            for (int n = 0; n < length; n += in.read(body, n, length - n)) { }
            requests.add(request[0] + " " + request[1] + " " + cookie + " " + new String(body));
            String head = "HTTP/1.1 200 OK\r\n";
            if (request[1].endsWith("/AdminLogin") && new String(body).equals("password=PASSWORD_PLACEHOLDER")) {
                head += "Set-Cookie: session=42; Path=/sda\r\n";
            }
            // Content-Length: 2 tells the client where the response ends, so it can reuse the
            // connection for its next request.
            out.write((head + "Content-Length: 2\r\n\r\nok").getBytes());
            out.flush();
        }
        s.close();
    }

    @Test
    public void logsInAndSendsTheCookie() throws Exception {
        // Port 0 takes any free port, and binding to localhost keeps the server off other
        // interfaces.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("localhost"));
        Thread accept = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread() {
                            public void run() {
                                try { serve(s); } catch (Exception e) { }
                            }
                        }.start();
                    }
                } catch (Exception e) { }
            }
        };
        accept.setDaemon(true);
        accept.start();
        PrintStream out = System.out;
        System.setProperty("httpclienttest.server", "http://localhost:" + server.getLocalPort());
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            HttpClientTest.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("httpclienttest.server");
            server.close();
        }
        List expected = new ArrayList();
        for (int pass = 0; pass < 2; pass++) {
            expected.add("POST /sda/servlet/AdminLogin - password=PASSWORD_PLACEHOLDER");
            expected.add("GET /sda/servlet/AdminLog session=42 ");
            expected.add("POST /sda/servlet/AdminLog session=42 req=Get latest");
        }
        // the second pass leaves its connections open, so the order across them is not fixed
        List seen = new ArrayList(requests);
        Collections.sort(expected);
        Collections.sort(seen);
        assertEquals(expected, seen);
    }
}

package net.syralia.util.net.httpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * HttpServer's main serves the files of the current folder (the module folder under Maven) on
 * httpd.port: a file comes back whole, a missing one as 404.
 */
public class HttpServerTest {

    private static HttpURLConnection get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        return c;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4 KB chunks until read returns -1 at end of stream, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesTheFilesOfTheCurrentFolder() throws Exception {
        // Opening and closing a socket on port 0 yields a port number that the server is then told
        // to use through httpd.port.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        System.setProperty("httpd.port", String.valueOf(port));
        System.setProperty("httpd.bindIPaddr", "127.0.0.1");
        HttpServer.main(new String[0]);
        // the server listens once its thread has started
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                // The test tries to connect up to 101 times, 100 ms apart, about ten seconds in
                // all, before it rethrows the last failure.
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }

        HttpURLConnection file = get(port, "/pom.xml");
        assertEquals(200, file.getResponseCode());
        assertArrayEquals(Files.readAllBytes(new File("pom.xml").toPath()), read(file.getInputStream()));

        HttpURLConnection missing = get(port, "/no-such-file.txt");
        assertEquals(404, missing.getResponseCode());
    }
}

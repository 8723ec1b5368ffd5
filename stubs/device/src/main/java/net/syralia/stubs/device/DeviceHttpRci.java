/*
 * Stand-in for a device's own web server RCI service (what the client's
 * com.pelviza.config.core.RciHttpConnection talks to): an RCI request POSTed to /UE/rci as the
 * body, or to /Forms/rci_request_1 as the multipart/form-data part rci_request_data, is answered
 * from the device's settings tree, the same one that answers RCI through the server; a reboot
 * asked this way ends the device's server connection as one asked through the server does.
 */
package net.syralia.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class DeviceHttpRci implements HttpHandler
{
    private final Device device;
    private final SettingsTree tree;
    private final HttpServer http;

    DeviceHttpRci(Device device, String address, int port) throws IOException
    {
        this.device = device;
        this.tree = device.getTree();
        http = HttpServer.create(new InetSocketAddress(address, port), 5);
        http.createContext("/UE/rci", this);
        http.createContext("/Forms/rci_request_1", this);
        http.start();
    }

    int getPort()
    {
        return http.getAddress().getPort();
    }

    void stop()
    {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] request = (type != null && type.startsWith("multipart/form-data")) ? part(body, type) : body;
            if (request == null)
            {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            byte[] reply = tree.answer(request);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
            if (tree.takeRebootRequest())
                device.reboot();
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * The content of the part named rci_request_data, or null.
     */
    private static byte[] part(byte[] body, String type)
    {
        int b = type.indexOf("boundary=");
        if (b < 0)
            return null;
        String boundary = "--" + type.substring(b + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + boundary.length()))
        {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, start + boundary.length());
            if (headersEnd < 0 || end < 0)
                return null;
            String headers = text.substring(start, headersEnd).toLowerCase();
            if (headers.contains("name=\"rci_request_data\""))
                return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}

/*
 * Adapts a connected Socket to BidirectionalStream. Both stream getters and close delegate to the
 * one socket held, so closing through this object closes the socket and both its streams.
 */
package net.syralia.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.syralia.util.io.BidirectionalStream;

/** A BidirectionalStream over a connected socket.
  */
public class SocketStream implements BidirectionalStream {

    private Socket socket;

    public SocketStream(Socket s) {
        socket = s;
    }

    public Socket getSocket() {
        return socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }
}

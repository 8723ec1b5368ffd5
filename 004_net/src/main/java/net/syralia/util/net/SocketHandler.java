package net.syralia.util.net;

/** The older handler of an accepted connection, called with its stream.
  * @see SocketServer.Handler
  */
public interface SocketHandler {

    /**
     * s wraps the accepted socket. A failure is reported as HandlerException.
     */
    void handle(SocketStream s) throws HandlerException;
}

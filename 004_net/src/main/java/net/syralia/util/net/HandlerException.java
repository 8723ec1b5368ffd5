package net.syralia.util.net;

/** Thrown by a SocketHandler that could not handle its connection.
  */
public class HandlerException extends Exception {

    public HandlerException() {
    }

    /**
     * The message says why the handler gave up on its connection.
     */
    public HandlerException(String msg) {
        super(msg);
    }
}

/*
 * Consumes one reply message. Returning false makes the transport log it as unhandled.
 */
package net.syralia.dc.server;

public interface ReplyHandler {
    boolean handle(byte[] msg) throws Exception;
    String getName();
}

/*
 * Told of each incoming DirectConnectTransport once its thread has started.
 */
package net.syralia.dc.server;

public interface DirectConnectListener {
    void newConnection(DirectConnectTransport connection);

}

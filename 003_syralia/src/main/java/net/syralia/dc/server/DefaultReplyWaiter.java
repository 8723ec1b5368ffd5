/*
 * Reads a reply by polling the transport's available count every 100 ms until it stops changing,
 * then reading exactly that many bytes.
 */
package net.syralia.dc.server;

import java.io.IOException;

class DefaultReplyWaiter implements net.syralia.dc.server.ReplyWaiter {
    private DirectConnectTransport transport;

    public DefaultReplyWaiter(DirectConnectTransport transport) {
        this.transport = transport;
    }

    public byte[] receive(boolean blocking) throws IOException {
        if (!blocking && transport.available() == 0) return null;

        // wait until the number of available bytes stops changing
        int avail = transport.available();
        // Starting at 0 means that with nothing available the loop is skipped, so a blocking call
        // requests zero bytes instead of waiting.
        int prevAvail = 0;
        while (avail != prevAvail) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            prevAvail = avail;
            avail = transport.available();
        }

        return transport.read(avail);
    }
}

/*
 * Supplies reply bytes to the transport. Null means nothing is queued.
 */
package net.syralia.dc.server;

import java.io.IOException;

public interface ReplyWaiter {
    byte[] receive(boolean block) throws IOException;
}

/*
 * Wakeup hooks and expiry times for a connection's receive and transmit sides.
 */
package net.syralia.edp.server;

public interface TimedConnection {
    public void wakeupTx();
    public void wakeupRx();
    public long getExpiresRx();
    public long getExpiresTx();
}

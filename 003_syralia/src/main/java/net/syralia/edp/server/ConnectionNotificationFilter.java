package net.syralia.edp.server;

/**
 * A interface used to filter out events generated from reaching a
 * WakeupConnectionListener's connection with the peer.
 * Connection listener are notified when the connection to a 
 * peer is suddenly available, by "wakeup connection" listeners.
 * This feature allows the user of such listeners to filter out such
 * events, by acting as a "short-circuit" or "gating" mechanism,
 * for communication with the peer, consequentially filtering out the events that would
 * otherwise cause a message to be sent from the peer.
 */
public interface ConnectionNotificationFilter {

    /**
     * Determines whether the events sent to the registered 
     * WakeupConnect listeners are to be filtered out or not.
     * @return <code>boolean</code> <code>true</code>, allow 
     * a <code>ConnectionState</code> event to be sent to listeners.
     */
    public boolean satisfied();
}

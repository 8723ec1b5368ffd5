package net.syralia.edp.server;

/**
 * Listener for messages received from a Facility.
 */
public interface FacilityMessageListener
{
    /**
     * Receives the facility that has a message ready, not the message itself; the listener must
     * read it from that facility.
     */
    public void messageReceived(Facility f);
}

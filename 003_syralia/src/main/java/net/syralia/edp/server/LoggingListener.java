package net.syralia.edp.server;

/**
 * Listener for new incoming logging messages.
 */
public interface LoggingListener
{
    /**
     * Called when Logging.receiveIncomingMessage() is called.  Doing work
     * synchronous within this method will block Logging from receiving more
     * messages, so if more than the most quick actions are taken
     * implementations of this method should spawn a new Thread.
     */
    public void receivedLog();
}

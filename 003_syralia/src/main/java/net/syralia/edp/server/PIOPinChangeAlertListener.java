package net.syralia.edp.server;

/**
 * Listener for pin state change notifications sent from the device.
 *
 */

public interface PIOPinChangeAlertListener
{
    /**
     * A pin change has occurred.  The user might want to call readPins to 
     * see what is going on.
     * @param pio The PIO instance that is notifying us of this pin change.
     */
    void pinChanged(PIO pio);
}

package com.pelviza.config.util;

/**
 * A component that shows the application's busy state and status text.
 */
public interface StatusDisplay
{
    public void updateStatus(boolean busy, String msg);

    /**
     * Busy reads this to keep the current text while nested busy periods end.
     */
    public String getStatusText();
}

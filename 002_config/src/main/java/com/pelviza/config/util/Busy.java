package com.pelviza.config.util;

/**
 * Shows on the registered status display that the application is busy, with a
 * status text, until the matching end().
 */
public class Busy
{
    private static StatusDisplay display;
    /**
     * Number of begin calls not yet ended. The display stays busy until the last end.
     */
    private static int count;

    public static synchronized void registerGUIComponent(StatusDisplay statusDisplay)
    {
        display = statusDisplay;
    }

    public static synchronized void begin(String msg)
    {
        count++;
        if (display != null)
            display.updateStatus(true, msg);
    }

    public static synchronized void end()
    {
        // An end without a begin leaves the count at 0 instead of going negative.
        if (count > 0)
            count--;
        if (display != null)
            display.updateStatus(count > 0, count > 0 ? display.getStatusText() : "");
    }
}

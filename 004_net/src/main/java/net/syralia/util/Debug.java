/*
 * Routes debug text to Log.log with a null first argument; pl and println behave identically.
 */
package net.syralia.util;

import net.syralia.util.log.Log;

/**
 * Utility methods for debug output.
 */
public class Debug {

    public static void
    pl(String message) {
        Log.log(null, message);
    }

    public static void
    println(String message) {
        Log.log(null,message);
    }
}

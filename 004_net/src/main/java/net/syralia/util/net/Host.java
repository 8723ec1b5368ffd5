package net.syralia.util.net;

/**
 *  An abstract class able to represent either an IP address
 *  (per <code>IPAddress</code>) or a hostname (via
 *  <code>Hostname</code>).
 */
public abstract class Host {
    
    /**
     *  Create either an <code>IPAddress</code> or a <code>Hostname</code>,
     *  depending upon the string given.
     */
    public static Host create(String s) {
        // IP address parsing is tried first, so a string valid as both becomes an IPAddress.
        Host h = null;
        try {
            h = new IPAddress(s);
        } catch (IllegalArgumentException e1) {
            try {
                h = new Hostname(s);
            } catch (IllegalArgumentException e2) {
                // When neither form parses, both failure reasons are given in the message.
                String msg = "Couldn't parse \"" + s + "\" as a host: " +
                        "Unable to parse as an IP address - " + e1.getMessage() +
                        "; unable to parse as a hostname - " + e2.getMessage();
                throw new IllegalArgumentException(msg);
            }
        }
        return h;
    }

}

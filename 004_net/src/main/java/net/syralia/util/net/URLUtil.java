package net.syralia.util.net;

import java.util.StringTokenizer;

/** Provides utility methods on URLs, particularly dealing with unsafe 
  * characters and the protocol handlers package string that allows
  * non-default protocol handling.
  */
public class URLUtil {

    /** system property key name that we use to set and test the handler
      * packages string
      */
    private static final String HANDLER_PKGS_PROPERTY = 
        "java.protocol.handler.pkgs";
    
    /**
     * The JDK's java.protocol.handler.pkgs property separates package names with '|'.
     */
    private static final String HANDLER_PKGS_SEPARATOR = "|";
        
    /* Private constructor for utility class
      */
    private URLUtil() {
    }
    
    /** Add the given package name to the HANDLER_PKGS_PROPERTY property,
      * unless it is there already.
      */
    public static void addHandlerPackage(String packageName) {
        // The JDK reads this property only for protocols whose handler it has not yet cached, so
        // add packages before that protocol's first URL is created.
        if (!containsHandlerPackage(packageName)) {
            appendHandlerPackage(packageName);
        }
    }
    
    /** Return true if the given package name is contained in the 
      * HANDLER_PKGS_PROPERTY.
      */
    private static boolean containsHandlerPackage(String packageName) {
        String value = System.getProperty(HANDLER_PKGS_PROPERTY);
        if (value == null) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(value, HANDLER_PKGS_SEPARATOR);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Whole-name match only: "a.b" does not match "a.b.c".
            if (token.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    
    /** Append the given package name to HANDLER_PKGS_PROPERTY.
      */
    public static void appendHandlerPackage(String packageName) {
        String oldValue = System.getProperty(HANDLER_PKGS_PROPERTY);
        String newValue;
        if (oldValue == null) {
            newValue =   packageName;
        } else {
            // Appends without a duplicate check: "x" followed by "y" gives "x|y".
            newValue = oldValue + HANDLER_PKGS_SEPARATOR + packageName;
        }
        System.setProperty(HANDLER_PKGS_PROPERTY, newValue);
    }
    
    /** Returns true if the given string contains any unsafe characters.
      */
    public static boolean hasUnsafeCharacters(String s) {
        // Percent and space are not in this set. A null string throws NullPointerException.
        String unsafeChars = "<>{}|\\^~[]`\"";
        for (int i = 0; i < unsafeChars.length(); i++) {
            char c = unsafeChars.charAt(i);
            if (s.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }
}

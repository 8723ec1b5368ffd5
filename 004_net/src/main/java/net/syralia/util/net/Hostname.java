/*
 * Holds a DNS host name that was checked at construction against label and total-length rules, and
 * compares names without regard to letter case. The constructor calls validateHostname, which
 * splits the name on dots and passes each label to validateLabel. Any broken rule throws
 * IllegalArgumentException, so no object is created.
 */
package net.syralia.util.net;

import java.util.Locale;
import java.util.StringTokenizer;

public class Hostname extends Host {

    /**
     * Total limit in characters, counted by validateHostname as each label plus one character for
     * its separator.
     */
    public static final int MAX_LENGTH = 255;
    public static final int MAX_LABEL_LENGTH = 63;

    /**
     *  Create a new <code>Hostname</code> instance from the given string.
     *  An <code>IllegalArgumentException</code> is thrown if the string
     *  breaks the DNS length or label rules.
     */
    public Hostname(String s) {
        validateHostname(s);
        this.hostname = s;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Hostname)) {
            return false;
        }
        Hostname h = (Hostname) obj;
        // Comparison ignores case, so "Example.COM" equals "example.com".
        return this.hostname.equalsIgnoreCase(h.hostname);
    }

    public int hashCode() {
        // Lowercasing with a fixed locale keeps the hash in line with equalsIgnoreCase whatever
        // the default locale is, so names that are equal hash alike.
        return this.hostname.toLowerCase(Locale.ENGLISH).hashCode();
    }

    public String toString() {
        return this.hostname;
    }

    
    
    //  fields
    
    private String hostname;
    
    //  static helper methods
    
    private static void validateHostname(String s) {
        int length = 0;
        // StringTokenizer drops empty tokens, so repeated, leading or trailing dots produce no
        // empty label here.
        StringTokenizer st = new StringTokenizer(s, ".");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            length++;
            length += token.length();
            validateLabel(token);
        }
        if (length > MAX_LENGTH) {
            String msg = "The maximum length of a hostname is " +
                MAX_LENGTH + ".";
            throw new IllegalArgumentException(msg);
        }
    }

    private static void validateLabel(String s) {
        if (s.length() == 0) {
            String msg = "DNS labels must be at least one character.";
            throw new IllegalArgumentException(msg);
        }
        if (s.length() > MAX_LABEL_LENGTH) {
            String msg = "DNS labels must be " + MAX_LABEL_LENGTH +
                " characters or less.";
            throw new IllegalArgumentException(msg);
        }
        // A label such as "3com" is rejected here because it starts with a digit.
        if (isLetter(s.charAt(0)) == false) {
            String msg = "DNS labels must start with a letter.";
            throw new IllegalArgumentException(msg);
        }
        // A trailing hyphen, as in "host-", fails this check.
        char lastChar = s.charAt(s.length() - 1);
        if ((isLetter(lastChar) == false) &&
                (isDigit(lastChar) == false)) {
            String msg = "DNS labels must end with a letter or digit.";
            throw new IllegalArgumentException(msg);
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((isLetter(c) == false) &&
                    (isDigit(c) == false) &&
                    (isHyphen(c) == false)) {
                String msg = "DNS labels must only contain letters, " +
                    "digits, and hyphens.";
                throw new IllegalArgumentException(msg);
            }
        }
    }

    private static boolean isLetter(char c) {
        // Only ASCII letters are listed, so letters outside ASCII, such as é, are rejected.
        final String LETTERS =
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        return (LETTERS.indexOf(c) != -1);
    }

    private static boolean isDigit(char c) {
        final String DIGITS = "0123456789";
        return (DIGITS.indexOf(c) != -1);
    }

    private static boolean isHyphen(char c) {
        return (c == '-');
    }
}

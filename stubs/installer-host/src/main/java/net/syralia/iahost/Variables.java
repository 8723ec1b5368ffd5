// Part of the installer-host stand-in: the host's variable store. Names are kept without the
// surrounding '$' (set and get take either form); substitute replaces $NAME$ with the value,
// $/$ and $;$ with the file and path separators, $prop.NAME$ with a system property, and an
// unset variable with "".
package net.syralia.iahost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Variables {
    private static final Pattern VAR = Pattern.compile("\\$([A-Za-z0-9_.\\-]+|/|;)\\$");

    private final Map<String, Object> values = new HashMap<String, Object>();

    static String name(String name) {
        int from = 0, to = name.length();
        while (from < to && name.charAt(from) == '$') from++;
        while (to > from && name.charAt(to - 1) == '$') to--;
        return name.substring(from, to);
    }

    public synchronized void set(String name, Object value) {
        if (value == null) values.remove(name(name));
        else values.put(name(name), value);
    }

    public synchronized Object get(String name) {
        return values.get(name(name));
    }

    public synchronized String substitute(String text) {
        if (text == null) return null;
        Matcher m = VAR.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String n = m.group(1);
            String v;
            if (n.equals("/")) v = File.separator;
            else if (n.equals(";")) v = File.pathSeparator;
            else if (values.containsKey(n)) v = String.valueOf(values.get(n));
            else if (n.startsWith("prop.")) v = System.getProperty(n.substring(5), "");
            else v = "";
            m.appendReplacement(out, Matcher.quoteReplacement(v));
        }
        m.appendTail(out);
        return out.toString();
    }
}

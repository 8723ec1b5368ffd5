package net.syralia.util.log;

import net.syralia.util.PropertiesManager;
import net.syralia.util.util.ListPropertyParser;

/**
 * SimpleLogFilterFactory reads properties from the configuration to initialize
 * SimpleLogFilter objects.
 * <ul>
 *<li>Severity options are: debug, info, minor, major</li>
 *<li>Keywords include anything in Log.KEYWORDS[]</li>
 *<li>Threads need an exact match, sorry</li>
 *<li>Default value is "default", -1</li>
 *</ul>
 * A message filter value starting with '-' excludes messages containing the
 * rest of the value; any other value accepts messages containing it.
 *
 * @see LogFilter
 * @see PropertiesManager
 */
public class SimpleLogFilterFactory {

    private static final String SEVERITY_SUFFIX = ".severity";
    private static final String KEYWORDS_SUFFIX = ".keywords";
    private static final String THREAD_SUFFIX = ".thread";
    private static final String CLASSNAME_SUFFIX = ".classname";
    private static final String MSG_SUFFIX = ".msg";

    private static final ListPropertyParser severityValues;

    private static final ListPropertyParser keywordValues;


    static {

        // Unknown names are resolved by ListPropertyParser; "default" maps to SEV_ALL.
        severityValues = new ListPropertyParser();
        severityValues.setDefaultName("default");
        severityValues.setDefaultNumber(SimpleLogFilter.SEV_ALL);

        // getValue turns each number n into the bit 1 << n, so these are Log.SEV_DEBUG to
        // Log.SEV_MAJOR.
        severityValues.addValue("debug", 0);
        severityValues.addValue("info", 1);
        severityValues.addValue("minor", 2);
        severityValues.addValue("major", 3);

        keywordValues = new ListPropertyParser();
        keywordValues.setDefaultName("default");
        keywordValues.setDefaultNumber(SimpleLogFilter.KYW_ALL);

        // add in keywords
        String[] keywordArray = Log.KEYWORDS;

        // Each keyword maps to its index in Log.KEYWORDS, which getValue turns into that
        // keyword's bit, e.g. "Core" (0) into Log.KYW_CORE.
        for (int i=0; i < keywordArray.length; i++)
            keywordValues.addValue(keywordArray[i], i);
    }

    public SimpleLogFilter createFromProperties(String prefix) 
        throws Exception 
    {
        String property;

        SimpleLogFilter simpleLogFilter = new SimpleLogFilter();

        int value;

        try {
            property = PropertiesManager.getInstance().getProperty(prefix + SEVERITY_SUFFIX);
            value = severityValues.getValue(property);

            // SEV_ALL leaves the filter's default, which is also SEV_ALL.
            if (value != SimpleLogFilter.SEV_ALL)
                simpleLogFilter.setSeverity(value); 

        } catch (Exception e) {
            // Any failure becomes a plain Exception keeping only the message text; the cause is
            // lost.
            throw new Exception("Couldn't get severity value: " + e.getMessage());
        }

        try {
            property = PropertiesManager.getInstance().getProperty(prefix + KEYWORDS_SUFFIX);

            // A missing or "default" keywords property leaves KYW_ALL.
            if (property != null && !property.equals("default")) {

                value = keywordValues.getValue(property);

                if (value != SimpleLogFilter.KYW_ALL)
                    simpleLogFilter.setKeywords(value); 
            }

        } catch (Exception e) {
            throw new Exception("Couldn't get keywords value: " + e.getMessage());
        }

        property = PropertiesManager.getInstance().getProperty(prefix + THREAD_SUFFIX);

        if (property != null && !property.equals("default")) {
            simpleLogFilter.setThread(property); 
        }

        property = PropertiesManager.getInstance().getProperty(prefix + CLASSNAME_SUFFIX);

        if (property != null && !property.equals("default")) {
            simpleLogFilter.setClassName(property); 
        }

        // Reads prefix.msg.0, prefix.msg.1, and so on, stopping at the first gap or "default";
        // order matters to the filter.
        for (int i=0; true; i++) {

            property = PropertiesManager.getInstance().getProperty(prefix + MSG_SUFFIX + "." + i);

            if (property == null || property.equals("default")) {
                break;
            }

            String substring = property;
            boolean accept = true;

            try {
                // An empty value throws here and is caught, giving an accepting rule with an empty
                // substring.
                if (property.charAt(0) == '-') {
                    substring = property.substring(1);
                    accept = false;
                }

            } catch (IndexOutOfBoundsException e) {}

            simpleLogFilter.addMsg(substring, accept);
        }

        return simpleLogFilter;
    }
}

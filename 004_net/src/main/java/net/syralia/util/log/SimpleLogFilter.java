/*
 * Decides whether a log entry passes bitmask tests on severity and keywords, exact matches on
 * thread and caller name, and an ordered list of message substring rules. The setters and addMsg
 * configure a filter, and entryAccepted applies the tests in order, rejecting at the first
 * failure.
 */
package net.syralia.util.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.util.lang.StringUtil;

/** 
 * Simple filter for log entries; filters based on the severity, keywords,
 * thread, className, and the message string.
 *
 * @see LogFilter
 */
public class SimpleLogFilter implements LogFilter
{
    /**
     * SEV_ALL and KYW_ALL are compared by equality in entryAccepted and switch the severity or
     * keyword test off.
     */
    public static final int SEV_ALL = -1;

    public static final int KYW_ALL = -1;

    private int severity = SEV_ALL;
    private int keywords = KYW_ALL;
    /**
     * Zero excludes nothing; a bit set here rejects any entry carrying it, even if keywords
     * includes it, since this test runs first.
     */
    private int exclKeywords = 0;
    /**
     * Null leaves the thread or class-name test off; otherwise String.equals, which is
     * case-sensitive, must match.
     */
    private String thread = null;
    private String className = null;

    /**
	 * @supplierCardinality 0..*
	 * @clientCardinality 1
	 */
    private List msgFilters = new ArrayList();

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setKeywords(int keywords)
    {
        this.keywords = keywords;
    }

    public int getKeywords()
    {
        return keywords;
    }

    public void setExclKeywords(int exclKeywords)
    {
        this.exclKeywords = exclKeywords;
    }

    public int getExclKeywords()
    {
        return exclKeywords;
    }

    public void setThread(String thread)
    {
        this.thread = thread;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public class MsgFilter
    {
        public String substring;
        public boolean accept;
    }

    public void addMsg(String substring, boolean accept)
    {
        MsgFilter mf = new MsgFilter();
        mf.substring = substring;
        mf.accept = accept;
        msgFilters.add(mf);
    }

    public boolean entryAccepted(LogEntry logEntry) {

        // An entry passes when its severity shares at least one bit with the mask, e.g. mask
        // 0b1100 accepts 0b0100 but not 0b0001.
        if (severity != SEV_ALL && ((severity & logEntry.getSeverity()) == 0))
            return false;

        if ((exclKeywords & logEntry.getKeywords()) != 0)
            return false;

        if (keywords != KYW_ALL && (keywords & logEntry.getKeywords()) == 0)
            return false;

        if (thread != null && !thread.equals(logEntry.getThread()))
            return false;

        if (className != null && !className.equals(logEntry.getCallerName()))
            return false;

        if (! msgFilters.isEmpty()) {

            Object logEntryMsg = logEntry.getMsg();
            // A null message fails only when message rules exist.
            if (logEntryMsg == null)
                return false;
            String logEntryMsgString = logEntryMsg.toString();

            // the sense of this is unacceptable alone; i.e. -blah will accept anything
            // else and then filter for -blah.  if you want only a few things, you must
            // specify a few things that match first
            MsgFilter firstMF = (MsgFilter)msgFilters.get(0);
            boolean pass = !(firstMF.accept);

            for (Iterator i=msgFilters.iterator(); i.hasNext(); ) {

                MsgFilter mf = (MsgFilter)i.next();
                // Each rule can flip the verdict only toward its own sense: with rules [accept
                // "db", reject "timeout"], "db ok" ends true, "db timeout" goes true then false,
                // and "net" stays false.
                if ((pass != mf.accept) && (StringUtil.contains(logEntryMsgString, mf.substring)))
                    pass = !pass;
            }

            if (pass == false) {
                return false;
            }
        }

        return true;
    }
}

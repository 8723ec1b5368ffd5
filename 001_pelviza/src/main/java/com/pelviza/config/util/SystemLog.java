package com.pelviza.config.util;

import java.io.Serializable;

import net.syralia.util.log.Log;

/**
 * Static front end for the system log. Every overload funnels into log(SystemLogEntry), which
 * builds nothing itself and always returns the entry it was given.
 */
public class SystemLog {

    /**
     * Passed on by the six argument log overload, but that overload builds the entry without it,
     * so the bundle name never reaches SystemLogEntry.
     */
    static String defaultRBName = "com.pelviza.config.resources.ConfigResourceBundle";

    /** The entries logged in this program, for its message log views. */
    private static final SystemLogCtlr systemLogCtlr = new SystemLogCtlr();

    public static SystemLogCtlr getSystemLogCtlr() {
        return systemLogCtlr;
    }

    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName) {
        // Information level with no replacement arguments and no throwable.
        return log(resourceName, (Serializable[]) null, (Serializable[]) null, SystemLogEntry.MSG_LEVEL_INFORMATION, null);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings) {
        // The same array is used for both the base and the detail message, so one set of arguments
        // fills both patterns.
        return log(resourceName, replacementStrings, replacementStrings, SystemLogEntry.MSG_LEVEL_INFORMATION, null);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings, Throwable thrown) {
        // Passing a throwable switches the level to error, as every throwable overload here does.
        return log(resourceName, replacementStrings, replacementStrings, SystemLogEntry.MSG_LEVEL_ERROR, thrown);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Throwable thrown) {
        return log(resourceName, (Serializable[]) null, (Serializable[]) null, SystemLogEntry.MSG_LEVEL_ERROR, thrown);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings) {
        // Detail arguments with no throwable log at information level.
        return log(resourceName, replacementStrings, detailReplacementStrings, SystemLogEntry.MSG_LEVEL_INFORMATION);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, Throwable thrown) {
        return log(resourceName, replacementStrings, detailReplacementStrings, SystemLogEntry.MSG_LEVEL_ERROR, thrown);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, int severityLevel) {
        return log(resourceName, defaultRBName, replacementStrings, detailReplacementStrings, severityLevel, null);
    }

    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    public static SystemLogEntry log(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, int severityLevel, Throwable thrown) {
        return log(resourceName, defaultRBName, replacementStrings, detailReplacementStrings, severityLevel, thrown);
    }


    /////////////////////////////////////////////////////////
    ///  log
    /////////////////////////////////////////////////////////
    // builds the entry from the resource and logs it
    public static SystemLogEntry log(String resourceName, String resourceBundleName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, int severityLevel, Throwable thrown) {
        // The entry constructor can throw MissingResourceException when the base message key is
        // absent; that happens before the try block in log(SystemLogEntry), so it reaches the
        // caller.
        return log(new SystemLogEntry(resourceName, replacementStrings, detailReplacementStrings, severityLevel, thrown)); 
    }

    /////////////////////////////////////////////////////////
    ///  log
    ///  send an exception to the system log. Uses the class name
    ///  of the exception as the message argument
    /////////////////////////////////////////////////////////////////////
    public static SystemLogEntry log(Throwable t) {
        // Throws NullPointerException on a null throwable, since the class name is read before
        // anything is logged.
        return log("GeneralException", new Serializable[]{t.getClass().getName()}, t);
    }


    /////////////////////////////////////////////////////////
    ///  log
    ///  this method is the worker method  all of the log methods
    ///  funnel the SystemLogEntry to be logged through this method
    /////////////////////////////////////////////////////////
    // this is the low level method that hands the entry to the logger
    public static SystemLogEntry log(SystemLogEntry entry) {
        // keep it for the message log views of this program
        systemLogCtlr.addEntry(entry);
        // hand it to the logger
	    try {
            // do translation between msg levels here
            int severity = Log.SEV_DEBUG;
            // Maps entry levels to logger levels: information 2, error 4, fatal 8. Debug, warning
            // and any other value keep the default 1.
            switch (entry.getSeverity()) {
                case SystemLogEntry.MSG_LEVEL_INFORMATION:
                    severity = Log.SEV_INFO;
                    break;
                case SystemLogEntry.MSG_LEVEL_ERROR:
                    severity = Log.SEV_MINOR;
                    break;
                case SystemLogEntry.MSG_LEVEL_FATAL:
                    severity = Log.SEV_MAJOR;
                    break;
            }
            String msg = entry.getMsg();
            SystemLogEntry.ExceptionInfo ei = entry.getExceptionInfo();
            // Exception details are appended only to the outgoing text; the entry's own message is
            // left unchanged.
            if (ei != null) {
                // add the details
                msg = msg + "\ncaused by " + ei.name + ":" + ei.message + "\n" + ei.callStack;
            }
            // send the message out to the logger
	    	Log.log(entry, msg, severity, Log.KYW_CONFIG);
        } catch (Exception e) {
            // A failure inside the logger is never rethrown. The message goes to standard output
            // instead and the entry is still returned.
            System.out.println("Error sending a message to the System Log. Here is the message we were trying to log:");
            System.out.println(entry.getMsg());
            if (entry.hasDetailedMsg()) {
                System.out.println(entry.getDetailedMsg());
            }
            System.out.println("Here are the details of the error that prevented us from logging the message:");
			e.printStackTrace();
        }
        // return the entry to the caller
		return(entry);
    }

    public static SystemLogEntry debug(String msg) {
        return debug(msg, null);
    }

    public static SystemLogEntry debug(String msg, Throwable e) {
        // Routed through the throwable overload, so every debug message is logged at error level
        // even when e is null, unless the resource sets its own severity.
        return log("DebugMsg", new Serializable[]{msg}, e);
    }


} // end of SystemLog

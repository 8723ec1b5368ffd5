/*
 * Builds one log record from a resource key. The constructor formats the main message from the
 * message bundle with the given arguments. It then looks up the bundle keys formed by appending
 * _SEVERITY, _ID and _DETAILS to that key, which can override the severity and add an id and a
 * detail message. Finally it stamps the entry with the thrown exception's text, the creation time
 * and the local host name. SystemLog then reads the message, severity, details and exception info
 * through the getters to write the entry out.
 */
package com.pelviza.config.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;

//*****************************************************************************
//  SystemLogEntry
//
public class SystemLogEntry {

    /**
     * Severity levels, ordered from least to most serious. A number read from a _SEVERITY bundle
     * entry is stored without range checking, so it has to be one of these values.
     */
    public static final int MSG_LEVEL_DEBUG = 0;
    public static final int MSG_LEVEL_INFORMATION = 1;
    public static final int MSG_LEVEL_WARNING = 2;
    public static final int MSG_LEVEL_ERROR = 3;
    public static final int MSG_LEVEL_FATAL = 4;
 
    private static final long serialVersionUID = 4795284070894478266L;
    private String serviceID;
    private String baseMsg;
    private String detailedMsg;
    private int severity;
    private ExceptionInfo exceptionInfo;
    private Calendar creationTime;
    private String systemName;


    //*************************************************************************
    //  SystemLogEntry
    public SystemLogEntry(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, int severity) throws MissingResourceException {
        // Delegates with no exception, so exceptionInfo stays null for entries built this way.
        this(resourceName, replacementStrings, detailReplacementStrings, severity, null);
    }

    //*************************************************************************
    //  SystemLogEntry
    public SystemLogEntry(String resourceName, Serializable[] replacementStrings, Serializable[] detailReplacementStrings, int severity, Throwable thrown) throws MissingResourceException {
        // Formats the main message with the main arguments; for example, a bundle pattern "Device
        // {0} failed" with arguments {"d7"} gives "Device d7 failed".
        baseMsg = getLocalizedMessage(resourceName, replacementStrings, null);
        try {
            // A _SEVERITY entry in the bundle overrides the severity argument, so an entry of "4"
            // stores MSG_LEVEL_FATAL whatever the caller passed. A missing entry keeps the
            // argument. A non-numeric entry is reported through SystemLog and also keeps the
            // argument.
            severity = Integer.parseInt(ConfigResource.getMsgRbStringForce(resourceName + "_SEVERITY"));
        } catch (MissingResourceException e) {
            // just ignore. Keep the given severity.
        } catch (Exception e) {
            // bad file setup
            SystemLog.log("InvalidResource", new Serializable[]{resourceName + "_SEVERITY"});
        }
        this.severity = severity;
        try {
            // When this lookup throws MissingResourceException, the id becomes an empty string
            // rather than null.
            serviceID = ConfigResource.getMsgRbStringForce(resourceName + "_ID");
        } catch (MissingResourceException e) {
            // no id configured, use an empty one
            serviceID = "";
        }
        try {
            // A detail message exists only when a _DETAILS entry is found. It is formatted with
            // the separate detail arguments, which the shorter SystemLog overloads set to the same
            // array as the main arguments.
            if (ConfigResource.getMsgRbStringForce(resourceName + "_DETAILS") != null) {
                detailedMsg = getLocalizedMessage(resourceName + "_DETAILS", detailReplacementStrings, null);
            }
        } catch (MissingResourceException e) {
            detailedMsg = null;
        }
        if (thrown != null) {
            // The exception is turned into plain strings at construction, so the entry keeps the
            // text as it was when it was created.
            exceptionInfo = new ExceptionInfo(thrown);
        }
        creationTime = Calendar.getInstance();
        try {
            // The host name is looked up once for each entry; if the local host cannot be
            // resolved, the entry records "Unknown".
            systemName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            systemName = "Unknown";
        }
    }


    //*************************************************************************
    //  getLocalizedMessage
    private static String getLocalizedMessage(String msgkey, Serializable[] arguments, Locale locale) {
        // Looks up the pattern and fills its {n} placeholders through MessageFormat. With a null
        // argument array, as the one-argument SystemLog.log passes, placeholders are left as
        // written, for example "{0}".
        String localizedString = ConfigResource.getMsgRbString(msgkey);
        MessageFormat mf1 = new MessageFormat(localizedString);
        StringBuffer stringBuffer = new StringBuffer();
    
        // Both callers in this class pass null, so formatting always uses the JVM's default
        // locale.
        if (locale == null)
            locale = Locale.getDefault();
    
        mf1.setLocale(locale);
        mf1.format(arguments, stringBuffer, new FieldPosition(0));
    
        return stringBuffer.toString();
    }

    //*************************************************************************
    //  getMsg
    public String getMsg() {
        return baseMsg;
    }

    //*************************************************************************
    //  getDetailedMsg
    public String getDetailedMsg() {
        if (detailedMsg != null) {
            return detailedMsg;
        }
        return null;
    }

    //*************************************************************************
    //  getSeverity
    public int getSeverity() {
        return severity;
    }

    //*************************************************************************
    //  hasDetailedMsg
    public boolean hasDetailedMsg() {
        // return true if there is a detailed message
        return detailedMsg != null;
    }

    //*************************************************************************
    //  toString
    public String toString() {
        // With no detail message, the text after the "::" separator is "null".
        return "SystemLogEntry = " + getMsg() + "::" + getDetailedMsg();
    }

    //*************************************************************************
    //  getExceptionInfo
    public ExceptionInfo getExceptionInfo() {
        return exceptionInfo;
    }


    //*************************************************************************
    //  getCreationTime
    public Calendar getCreationTime() {
        return creationTime;
    }

    public String getSystemName() {
        return systemName;
    }

    //*************************************************************************
    //  getServiceId
    public String getServiceId() {
        return serviceID;
    }

    //*********************************************************************************
    ///  ExceptionInfo
    //*********************************************************************************
    public class ExceptionInfo implements Serializable {
        /**
         * These hold the exception's class name, its message (null if it has none) and its printed
         * stack trace; SystemLog appends all three to the logged text.
         */
        public String name;
        public String message;
        public String callStack;

        //*****************************************************************************
        //  ExceptionInfo
        public ExceptionInfo(Throwable t) {
            name = t.getClass().getName();
            message = t.getMessage();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including any chain of causes, into the
            // in-memory writer, so callStack holds the text that would otherwise go to standard
            // error.
            t.printStackTrace(pw);
            callStack = sw.getBuffer().toString();
        }
    }

}

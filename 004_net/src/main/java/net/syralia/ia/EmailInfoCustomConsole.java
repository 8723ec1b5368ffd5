/*
 * Console-mode counterpart that asks the user for email notification settings and writes them into
 * the server's XML configuration file. setup must run first, because it stores the console proxy
 * and resolves the install folder that executeConsoleAction later uses to build the file path.
 * executeConsoleAction asks whether to enable email, and only on Yes does it prompt for sender,
 * SMTP host, subject, severities and recipient addresses. The four basic keys are written either
 * way, while the group keys and count are written only on Yes. On Yes, getSeverityStr turns the
 * chosen indexes into a comma-separated list of names, and exceptions during the writes are
 * printed and otherwise ignored.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;

import net.syralia.util.io.FileUtil;

public class EmailInfoCustomConsole extends CustomCodeConsoleAction
{
    public static final boolean DEBUG = false;
    private CustomCodeConsoleProxy _proxy = null;
    public static final String PROP_FILE_NAME = "server.properties";
    public static final String SERVER_CONFIG_FILE = "server-config.xml";
    public static final String PROP_SENDER_NAME = "log.email.senderName";
    public static final String PROP_SENDER_ADDR = "log.email.senderAddr";
    public static final String PROP_SMTP_HOST = "log.email.smtphost";
    public static final String PROP_SUBJECT = "log.email.subject";
    public static final String PROP_EMAIL_GROUPS = "log.email.groups";

    public static final String PROP_GROUP_SEVERITY = "log.email0.severity";
    public static final String PROP_GROUP_ADDRS = "log.email0.addrs";

    /**
     * Becomes true on the first setup call; the guarded block does no other work.
     */
    private boolean _hasInitialized = false;
    private String _installDir = null;

    /**
     * Filled by the multi-choice prompt with indexes into choicesSeverity; getSeverityStr reads
     * its first severityCount entries.
     */
    int[] userChoicesSeverity = null;
    /**
     * Order matters: a chosen index maps to the name at that position, so 0 is Major and 3 is
     * Debug.
     */
    String[] choicesSeverity =
    {
        "Major", "Minor", "Info", "Debug"
    };
    /**
     * Set from userChoicesSeverity.length just before getSeverityStr runs.
     */
    int severityCount = 0;

    public boolean setup()
    {
        _proxy = CustomCodeConsoleAction.consoleProxy;
        // executeConsoleAction relies on both _proxy and _installDir being assigned here.
        _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
        if (! _hasInitialized)
        {
            // initialization if needed
            //
            _hasInitialized = true;
        }
        return true;
    }

    public void executeConsoleAction() 
    throws PreviousRequestException
    {

        String clusterHostname = null;
        String clusterID = null;

        // ConsoleUtils helps us handle console operations.
        // Gather the information needed via ConsoleUtils and store in variables. 
        ConsoleUtils cu = (ConsoleUtils) _proxy.getService (
        consoleUtilsClass == null
        ? consoleUtilsClass = loadClass("com.zerog.ia.api.pub.ConsoleUtils")
        : consoleUtilsClass);

        // Give user some tips about what we are going to cover
        cu.wprintln("\nSpecify the following information that the Content Broker will use to send email notification:");

        // Do they want to enable email notification
        cu.wprintln("\nEnable email notification?");
        // The shown default is 2 ("No"). The API takes the default and returns the choice as
        // 0-based indexes, so 0 means "Yes".
        String prompt = "\nChoose (1 or 2) [2]";
        String[] choicesEnableEmail = { "Yes", "No" };
        int defaultEnableEmail = 1;
        int userChoicesEnableEmail = cu.createChoiceListAndGetValue(prompt, choicesEnableEmail, defaultEnableEmail);

        String senderNameText = null;
        String senderAddrText = null;
        String smtpHostText = null;
        String subjectText = null;
        // Kept only when email is disabled; on Yes it is replaced by the result of getSeverityStr.
        String severityText = "major";
        String addrsText = null;
        // Stays true unless the user picks Yes, and it decides whether the group keys are written.
        boolean noEmail = true;

        if (userChoicesEnableEmail == 0)
        {
            noEmail = false;
            cu.wprintln("\nEnter the email information below:");
            senderNameText = cu.promptAndGetValueWithDefaultValue(" -Sender Name", "Administrator");
            senderAddrText = cu.promptAndGetValueWithDefaultValue(" -Sender Email Address", "ContentBroker@yourdomain.com");
            smtpHostText = cu.promptAndGetValueWithDefaultValue(" -SMTP Server Hostname", "111.222.333.444");
            subjectText = cu.promptAndGetValueWithDefaultValue(" -Subject Text", "Content Broker automated server log message");

            cu.wprintln(" -Severity of event for sending out email:");
            prompt =  "  Enter one or more of the severity of event, separated by comma(e.g., 1,2,4)";
            userChoicesSeverity = cu.createChoiceListAndGetMultipleValues(prompt, choicesSeverity);
            // An empty selection only prints a notice; the empty array later yields an empty
            // severity string.
            if (userChoicesSeverity.length == 0)
            {
                cu.wprintln("User did not specify any choice for severity");
            }
            prompt =  "  -Enter one or more email addresses to send out notifications, separated by comma ";
            String defaultEmailAddresses = "you@yourdomain.com, boss@yourdomain.com";
            addrsText = cu.promptAndGetValueWithDefaultValue(prompt, defaultEmailAddresses);
        }
       
        // Set before the file writes and not changed later in this method, whatever their outcome.
        _proxy.setVariable("E_INITDB_SERVER_FAILED", "yes");
        try
        {
            String srcFilePath = "c:/Program Files/Acme/Relay Suite/RS/prop/server.properties";
            if (_installDir != null)
            {
                srcFilePath = _installDir + (File.separatorChar) + "prop" + File.separatorChar + SERVER_CONFIG_FILE;
            }


            // These four writes run even when email is disabled, in which case every value passed
            // is null.
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SENDER_NAME, senderNameText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SENDER_ADDR, senderAddrText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SMTP_HOST, smtpHostText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SUBJECT, subjectText);


            // Update email list only if the user says yes to email at the beginning
            if (!noEmail)
            {
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_GROUP_ADDRS, addrsText);
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_EMAIL_GROUPS, "1");
                // Only reached when the user chose Yes, so userChoicesSeverity has been assigned
                // by the prompt.
                severityCount = userChoicesSeverity.length;
                severityText = getSeverityStr();
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_GROUP_SEVERITY, severityText);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public String getTitle()
    {
        return "Email Notification Information";
    }

    /**
     * Builds comma-separated names for the first severityCount chosen indexes and skips repeats;
     * for example, choices [0, 2, 0] give "Major" at i=0 and ",Info" at i=1, while i=2 matches
     * entry 0 and is skipped, so the result is "Major,Info".
     */
    public String getSeverityStr()
    {
        String sb = "";
        int i = 0;
        int j = 0;
        for (i = 0; i < severityCount; i++)
        {
            boolean proceedToNext = false;
            // Scans every earlier entry, so a repeat of any previous choice is skipped.
            for (j = 0; j < i; j++)
            {
                if (userChoicesSeverity[i] == userChoicesSeverity[j]) 
                {
                    proceedToNext = true;
                    break;
                }
            }
            if (proceedToNext) continue;
            // Entry 0 has no earlier entries and so is never skipped, which means the first name
            // is written without a leading comma.
            if (i == 0)       // Handling the first entry
                sb += choicesSeverity[userChoicesSeverity[i]];
            else
                sb += ("," + choicesSeverity[userChoicesSeverity[i]]);
        }
        return sb;
    }

    /**
     * Cached after the first lookup, so the class is loaded once rather than on every call.
     */
    private static Class consoleUtilsClass;
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the console action needs no
     * checked-exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

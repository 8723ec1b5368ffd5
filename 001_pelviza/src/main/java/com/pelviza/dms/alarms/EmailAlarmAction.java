/*
 * Alarm action that builds a plain-text email and sends it through the SMTP host named by the
 * system property log.email.smtphost. Null inputs become empty strings, and priority is reduced to
 * normal or high. The To and CC fields are split into individual addresses before sending, and
 * send failures are printed to the console instead of being thrown.
 */
package com.pelviza.dms.alarms;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends email to the recipients.
 *  
 */
public class EmailAlarmAction implements AlarmAction {
    /**
     * Any priority value other than HIGH_PRIORITY is stored as this one.
     */
    public static final int NORMAL_PRIORITY = 0;

    /**
     * Adds urgency headers to the message in execute.
     */
    public static final int HIGH_PRIORITY = 1;

    private String subject = "";

    private String body = "";

    private String toAddress = "";

    private String ccAddress = "";

    private String fromAddress = "";

    private int priority = NORMAL_PRIORITY;

    /**
     * Each null argument keeps the empty-string default, so the getters never return null.
     */
    public EmailAlarmAction(String from, String to, String cc, String subject,
            String body, int priority) {

        if (subject != null)
            this.subject = subject;

        if (body != null)
            this.body = body;

        if (to != null)
            this.toAddress = to;

        if (cc != null)
            this.ccAddress = cc;

        if (from != null)
            this.fromAddress = from;

        this.setPriority(priority);
    }

    /**
     * Only "high", in any case, selects high priority; null or any other text such as "urgent"
     * leaves the normal priority set by the delegated call.
     */
    public EmailAlarmAction(String from, String to, String cc, String subject,
            String body, String priority) {
        this(from, to, cc, subject, body, NORMAL_PRIORITY);

        if (priority != null)
            this.setPriority(priority.equalsIgnoreCase("high") ? HIGH_PRIORITY
                    : NORMAL_PRIORITY);

    }

    public void execute() {
        String host = System.getProperty("log.email.smtphost");

        // A missing or empty host, or the literal value "none", turns sending off and returns
        // without building a message.
        if ((host == null) || (host.length() <= 0) || (host.equals("none")))
            return;

        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);

            Session session = Session.getInstance(props, null);

            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(fromAddress));

            // An empty address list leaves that recipient type unset and does not fail.
            setRecipients(msg, Message.RecipientType.TO, toAddress);
            setRecipients(msg, Message.RecipientType.CC, ccAddress);

            msg.setSubject(subject);
            msg.setText(body);
            msg.setSentDate(new Date());

            // High priority sets three headers: X-Priority 1, Priority Urgent and Importance high.
            if (priority == HIGH_PRIORITY) {
                msg.addHeader("X-Priority", "1");
                msg.addHeader("Priority", "Urgent");
                msg.addHeader("Importance", "high");
            }

            Transport.send(msg);
        } catch (Exception ex) {
            // The caller gets no exception; the stack trace goes only to standard error.
            ex.printStackTrace();
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        if (body == null)
            this.body = "";
        else
            this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        if (subject == null)
            this.subject = "";
        else
            this.subject = subject;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        if (toAddress == null)
            this.toAddress = "";
        else
            this.toAddress = toAddress;
    }

    public String getCcAddress() {
        return ccAddress;
    }

    public void setCcAddress(String ccAddress) {
        if (ccAddress == null)
            this.ccAddress = "";
        else
            this.ccAddress = ccAddress;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        if (fromAddress == null)
            this.fromAddress = "";
        else
            this.fromAddress = fromAddress;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Values are normalised, so 5 or -1 become NORMAL_PRIORITY and only 1 stays high.
     */
    public void setPriority(int priority) {
        this.priority = (priority == HIGH_PRIORITY ? HIGH_PRIORITY : NORMAL_PRIORITY);
    }

    /**
     * The output includes the full body text.
     */
    public String toString() {
        return "EmailAlarmAddress from=" + fromAddress + " to=" + toAddress
                + " cc=" + ccAddress + " priority="
                + (priority == HIGH_PRIORITY ? "high" : "normal")
                + " subject=" + subject + " body=" + body + "";
    }

    private void setRecipients(Message message,
            Message.RecipientType recipientType, String address)
            throws MessagingException {
        ArrayList recipients = new ArrayList();
        if (address == null || address.length() == 0) {
            return;
        }

        String[] emailRecipients = address.split("[\\s*,*]");

        // Empty tokens left by adjacent separators are skipped.
        for (int i = 0; i < emailRecipients.length; i++) {
            if (emailRecipients[i].length() > 0) {
                recipients.add(new InternetAddress(emailRecipients[i]));
            }
        }

        // setRecipients is called only when at least one address was parsed.
        if (recipients.size() > 0) {
            message
                    .setRecipients(recipientType,
                            (Address[]) recipients
                                    .toArray(new InternetAddress[recipients
                                            .size()]));
        }
    }
}

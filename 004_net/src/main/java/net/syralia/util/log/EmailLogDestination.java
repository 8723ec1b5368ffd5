/*
 * Sends each log entry by e-mail, formatted as plain text or XML, to a fixed recipient list
 * through the SMTP host given at construction. write skips entries that carry the e-mail keyword,
 * builds the body with getMsg, then hands it to sendEmail, which builds and sends one MIME message
 * per entry. A failed send is logged with the e-mail keyword, so this destination drops its own
 * failure report instead of trying to mail it again.
 */
package net.syralia.util.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Implements a log destination that sends its output by e-mail.
 *
 */
public class EmailLogDestination implements LogDestination {
	/**
	 * SimpleDateFormat is not thread-safe, so getText locks on this one shared formatter while
	 * formatting.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	private static final int FORMAT_TEXT = 0;
	private static final int FORMAT_XML = 1;
	ArrayList eAddrs = null;
	int formatCode = FORMAT_TEXT;
	String senderAddr = null;
	String senderName = null;
	String subject = null;
	Properties props = null;
	InternetAddress from = null;

	/**
	 * The constructor expects a host name for the SMTP host as well as a valid e-mail address 
	 * of the sender.
	 */
	public EmailLogDestination(ArrayList eAddrs, String formatting,
						String smtpHost, String senderAddr, String senderName, String subject)
			throws Exception {
		if (smtpHost == null) {
			throw (new IllegalArgumentException("Argument smtpHost cannot be null"));
		}
		if (senderAddr == null) {
			throw (new IllegalArgumentException("Argument senderAddr cannot be null"));
		}
		this.eAddrs = eAddrs;
		// Any value other than "XML" in any letter case, including null, selects plain text.
		if ((formatting != null) && formatting.equalsIgnoreCase("XML")) {
			formatCode = FORMAT_XML;
		} else {
			formatCode = FORMAT_TEXT;
		}
		this.senderAddr = senderAddr;
		this.senderName = senderName;
        if (senderName != null) {
            // The sender is resolved once here, and a bad address makes the constructor throw, not
            // each later send.
            from = new InternetAddress(senderAddr, senderName);
        } else {
            from = new InternetAddress(senderAddr);
        }
        // A null subject becomes an empty string, so setSubject always gets a non-null value.
        this.subject = subject == null ? "" : subject;
		props = new Properties();
		props.put("mail.smtp.host", smtpHost);
	}

    public boolean write(LogEntry logEntry) {
		if ((logEntry.getKeywords() & Log.KYW_EMAIL) != 0) {
			// Never recursively send and email.
			return true;
		}
		String msg = getMsg(logEntry);
		if (!sendEmail(msg, eAddrs)) {
			return false;
		}
		return true;
    }
    
	private String getMsg(LogEntry logEntry) {
	    StringBuffer sb = null;
	    if (formatCode == FORMAT_XML) {
            sb = XMLLogDestination.getXML(logEntry);
	    } else {
	    	sb = getText(logEntry);
	    }
	    return sb.toString();
	}
    
  /**
     * Static routine that formats the log message as text.
     */
    public static StringBuffer getText(LogEntry logEntry) {
        String nl = null;
        try {
            nl = System.getProperty("line.separator");
        } catch (Exception e) {
            // Some basic plaforms might not allow access to this property.
            // If we catch this, we just use a default here.
            nl = "\n";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("message: ");
        String msg = logEntry.getMsg().toString();
        if (msg == null) {
        	msg = "";
        }
        sb.append(msg);
        sb.append(nl);
        sb.append("date: ");
        // The lock keeps concurrent writers from corrupting the shared formatter's internal state.
        synchronized (dateFormat) {
            sb.append(dateFormat.format(logEntry.getTime()));
        }
        sb.append(nl);
        sb.append("thread: ");
        sb.append(logEntry.getThread());
        sb.append(nl);
        String callerName = logEntry.getCallerName();
        if (callerName != null) {
            sb.append("class: ");
            sb.append(callerName);
            sb.append(nl);
        }
        String callerInstance = logEntry.getCallerInstance();
        if (callerInstance != null) {
            sb.append("instance: ");
            sb.append(callerInstance);
            sb.append(nl);
        }
        // Only the caller string line is followed by an extra blank line; when it is null the text
        // ends after the last field present.
        String callerString = logEntry.getCallerString();
        if (callerString != null) {
            sb.append("string: ");
            sb.append(callerString);
            sb.append(nl);
        	sb.append(nl);
        }
        return sb;
    }

	private boolean sendEmail(String text, ArrayList eAddrs) {
		try {
			// Each recipient string is parsed again on every send; one malformed address throws
			// and fails the whole send through the catch below.
			InternetAddress[] to = new InternetAddress[eAddrs.size()];
			for (int i = 0; i < eAddrs.size(); i++) {
				to[i] = new InternetAddress((String)eAddrs.get(i));
			}

			// A new session is built per send from the properties, which hold only the SMTP host,
			// with no authenticator.
			Session session = Session.getInstance(props,	null);
			Message msg = new MimeMessage(session);
			msg.setFrom(from);
			msg.setRecipients(Message.RecipientType.TO, to);
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			msg.setText(text);
			Transport.send(msg);
		} catch (Exception e) {
			// The e-mail keyword makes write return early for this entry, so a failing mail server
			// cannot start an endless chain of error mails.
			Log.log(this, "Unable to send e-mail notification of event: " + e.toString(), 
					Log.SEV_MAJOR, Log.KYW_ERROR | Log.KYW_EMAIL);
			return false;
		}
		return true;
	}
}

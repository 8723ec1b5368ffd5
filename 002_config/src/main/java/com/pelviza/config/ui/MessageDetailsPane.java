/*
 * Shows every field of one system log entry as caption and value rows inside a scrollable grid.
 * The constructor runs setupLayout, which builds the grid and keeps each value label in a field.
 * setMessageEntry then fills those labels from an entry: it turns the severity code into
 * resource-bundle text and reformats the multi-line details and call stack as HTML. The value
 * labels stay null until setupLayout has run, so setMessageEntry works only on a fully constructed
 * pane.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.SystemLogEntry;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MessageDetailsPane extends JPanel {
	
	/**
	 * These value labels are created by setupLayout and rewritten on each setMessageEntry call;
	 * the bold caption labels beside them are not kept.
	 */
	JLabel messageID;
	JLabel messageTime;
	JLabel messageSystem;
	JLabel messageSeverity;
	JLabel messageText;
	JLabel messageDetails;
	JLabel messageException;
	
	MessageWindow messageWindow;
	
	public MessageDetailsPane(MessageWindow messageWindow) {
		super();
		// initialize runs before messageWindow is assigned and before any label exists.
		initialize();
		this.messageWindow = messageWindow;
		setupLayout();
	}
	
	public void setMessageEntry(SystemLogEntry msg) {
		// msg must not be null, because every getter is called on it unconditionally. The main
		// text is wrapped in html tags so the label renders it as HTML.
		messageID.setText(msg.getServiceId());
		messageTime.setText(msg.getCreationTime().getTime().toString());
		messageSystem.setText(msg.getSystemName());
		messageText.setText("<html>" + msg.getMsg() + "</html>");

		int severity = msg.getSeverity();
		// A severity that matches none of the five levels keeps this empty text, so severity 7,
		// for example, is shown as " (7)".
		String severityText = "";
		if (severity == SystemLogEntry.MSG_LEVEL_FATAL) {
			severityText = ConfigResource.getUiRbString("FatalMenu");
		} else if (severity == SystemLogEntry.MSG_LEVEL_ERROR) {
			severityText = ConfigResource.getUiRbString("ErrorMenu");
		} else if (severity == SystemLogEntry.MSG_LEVEL_WARNING) {
			severityText = ConfigResource.getUiRbString("WarningMenu");
		} else if (severity == SystemLogEntry.MSG_LEVEL_INFORMATION) {
			severityText = ConfigResource.getUiRbString("InformationMenu");
		} else if (severity == SystemLogEntry.MSG_LEVEL_DEBUG) {
			severityText = ConfigResource.getUiRbString("DebugMenu");
		}
		messageSeverity.setText(severityText + " (" + severity + ")");
		
		if (msg.hasDetailedMsg()) {
			String detailedMessage = msg.getDetailedMsg();
			// Newlines become <br> and each tab becomes four non-breaking spaces. Each pair of
			// spaces then becomes a space plus &nbsp;, because HTML would collapse a run of
			// spaces, so four spaces turn into " &nbsp; &nbsp;".
			detailedMessage = detailedMessage.replaceAll("\n", "<br>");
			detailedMessage = detailedMessage.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
			detailedMessage = detailedMessage.replaceAll("  ", " &nbsp;");
			messageDetails.setText("<html>" + detailedMessage + "</html>");
		} else {
			messageDetails.setText(ConfigResource.getUiRbString("MessageNoneAvailable"));
		}
		
		SystemLogEntry.ExceptionInfo ex = msg.getExceptionInfo();
		if (ex != null) {
			// The call stack gets the same HTML conversion as the detailed message.
			String exceptionMessage = ex.callStack;
			exceptionMessage = exceptionMessage.replaceAll("\n", "<br>");
			exceptionMessage = exceptionMessage.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
			exceptionMessage = exceptionMessage.replaceAll("  ", " &nbsp;");
			messageException.setText("<html>" + exceptionMessage + "</html>");
		} else {
			messageException.setText(ConfigResource.getUiRbString("MessageNoneAvailable"));
		}
	}
	
	/**
	 * Puts a bold caption, read from the resource bundle under the key label, in column 0 of row
	 * y. An empty value label goes in column 2 and takes all the horizontal stretch, and it is
	 * returned for the caller to keep.
	 */
	protected JLabel addField(GridPanel messageDetailsGridPanel, String label, int y) {
		JLabel text = new JLabel(ConfigResource.getUiRbString(label));
		Font textFont = text.getFont();
		text.setFont(new Font(textFont.getFontName(), Font.BOLD, textFont.getSize()));
		messageDetailsGridPanel.add(text, y, 0);
		
		JLabel result = new JLabel();
		messageDetailsGridPanel.add(result, y, 2);
		messageDetailsGridPanel.setStretchFactor(result, 1.0, 0.0);
		messageDetailsGridPanel.setResizePolicy(result, 2);
		
		return result;
	}
	
	protected JLabel addMultiLineField(GridPanel messageDetailsGridPanel, String label, int y) {
		JLabel text = new JLabel(ConfigResource.getUiRbString(label));
		Font textFont = text.getFont();
		text.setFont(new Font(textFont.getFontName(), Font.BOLD, textFont.getSize()));
		messageDetailsGridPanel.add(text, y, 0);
		
		// The value goes on the row below its label.
		JLabel result = new JLabel();
		// Left and top alignment anchor multi-line HTML text at the top-left of its cell. The
		// field uses rows y and y + 1, so the caller must advance y by two after this call.
		result.setHorizontalAlignment(JLabel.LEFT);
		result.setVerticalAlignment(JLabel.TOP);
		messageDetailsGridPanel.add(result, y + 1, 1, 0, 3);
		messageDetailsGridPanel.setStretchFactor(result, 1.0, 0.0);
		messageDetailsGridPanel.setResizePolicy(result, 1);
		
		return result;
	}
	
	protected void setupLayout() {
		// Create the GridPanel for showing the message details.
		GridPanel messageDetailsGridPanel = new GridPanel(5, 10);
		messageDetailsGridPanel.addColumnSpacing(1, 10);
		
		// Add message ID and time.
		int y = 0;
		// Rows used: 0 for ID, 2 for time, 3 for system, 4 for severity, 5 for text, 6 for
		// spacing, 7 and 8 for details, 9 for spacing, 10 and 11 for exception; y ends at 12.
		messageID = addField(messageDetailsGridPanel, "MessageIDLabel", y++);
		// Row 1 is left empty.
		y++;
		messageTime = addField(messageDetailsGridPanel, "MessageTimeLabel", y++);
		messageSystem = addField(messageDetailsGridPanel, "MessageSystemLabel", y++);
		messageSeverity = addField(messageDetailsGridPanel, "MessageSeverityLabel", y++);
		messageText = addField(messageDetailsGridPanel, "MessageTextLabel", y++);
		messageDetailsGridPanel.addRowSpacing(y++, 5);
		// Add message details.
		messageDetails = addMultiLineField(messageDetailsGridPanel, "MessageDetailsLabel", y);
		y += 2;
		messageDetailsGridPanel.addRowSpacing(y++, 5);
		// Add message exception.
		messageException = addMultiLineField(messageDetailsGridPanel, "MessageExceptionLabel", y);
		y += 2;
		// addRowExpansion is called on row 12, the first row after the exception value.
		messageDetailsGridPanel.addRowExpansion(y);

		
		// Add panel to scroll pane
		JScrollPane scrollPane = new JScrollPane(messageDetailsGridPanel);
		
		// Lay out this panel with the scroll pane in the center.
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Empty hook that the constructor calls before the window reference and the labels are set.
	 */
	protected void initialize() {
	}
}

/*
 * Builds an installer panel that collects email notification settings and hands them to the
 * installer as variables. setupUI stores the proxy and, on its first call only, lays out the
 * components through GridBagWindow. The enable checkbox then drives itemStateChanged, which
 * switches every dependent field on or off together. When the user moves on, okToContinue reads
 * the fields, turns the checked severities into a list through getSeverityStr and writes seven
 * variables through the stored proxy, so setupUI must run before it.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EmailInfoCustomPanel extends CustomCodePanel implements ActionListener, ItemListener {
	private static final boolean DEBUG = true;

	/**
	 * Set by the first setupUI call so the components are created and added once, even when
	 * setupUI runs again.
	 */
	private boolean _hasInitialized = false;

	private String _installDir = null;

	/**
	 * Kept from the latest setupUI call. okToContinue writes every variable through it, so it is
	 * null until setupUI has run.
	 */
	private CustomCodePanelProxy _proxy = null;

	private JTextLabel _title1 = new JTextLabel("Specify the following information that the Content Broker will " +
			"use to send email notification.");

	private JLabel _title3 = new JLabel("  ");
	
	private JLabel _senderNameLabel = new JLabel("Sender Name: ");
	private JTextFieldEx _senderName = new JTextFieldEx(20);

	private JLabel _senderAddrLabel = new JLabel("Sender Email Address: ");
	private JTextFieldEx _senderAddr = new JTextFieldEx(20);

	private JLabel _smtpHostLabel = new JLabel("SMTP Server Hostname: ");
	private JTextFieldEx _smtpHost = new JTextFieldEx(20);	

	private JLabel _subjectLabel = new JLabel("Subject: ");
	private JTextFieldEx _subject = new JTextFieldEx(20);

	private JCheckBox _createGroup = new JCheckBox("Enable Email Notification", false);
	private JLabel _eventsLabel = new JLabel("Events: ");
	private JCheckBox _severity1 = new JCheckBox("Major", true);
	private JCheckBox _severity2 = new JCheckBox("Minor", false);
	private JCheckBox _severity3 = new JCheckBox("Info", false);
	private JCheckBox _severity4 = new JCheckBox("Debug", false);
	private JLabel _emailAddrsLabel = new JLabel("Email Addresses: ");
	private JTextArea _addrs = new JTextArea(2,50);
	
	private JScrollPane  _areaScrollPane = null;

	/**
	 * Refreshes the folder and proxy on every call but builds the layout only the first time;
	 * without the flag a second call would add another copy of the form to this panel. Always
	 * returns true.
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		_installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
		_proxy = customCodePanelProxy;

		if (!_hasInitialized) {
			_hasInitialized = true;
			JPanel p = new JPanel();
			GridBagWindow(p);
			setLayout(new BorderLayout());
			add("North", p);
		}

		return true;
	}

	/**
	 * Lays out a single-column form into p: a bold heading, the enable checkbox, four label and
	 * text-field rows, then a titled sub-panel holding the severity checkboxes and the address
	 * area. One constraints object is reused and changed between components, so each setting stays
	 * in force until overwritten; for example the 5-pixel top inset set for the sender address row
	 * also applies to the host and subject rows.
	 */
	public void GridBagWindow(Container p)	{
		p.setForeground(Color.black);
		p.setBackground(Color.white);
		_title1.setForeground(Color.black);
		_title1.setBackground(Color.white);
		_createGroup.setForeground(Color.black);
		_createGroup.setBackground(Color.white);
		_severity1.setForeground(Color.black);
		_severity1.setBackground(Color.white);
		_severity2.setForeground(Color.black);
		_severity2.setBackground(Color.white);
		_severity3.setForeground(Color.black);
		_severity3.setBackground(Color.white);
		_severity4.setForeground(Color.black);
		_severity4.setBackground(Color.white);
		_addrs.setForeground(Color.black);
		_addrs.setBackground(Color.white);
		
		_senderNameLabel.setToolTipText("Name of the sender for the email sent from the Server");
		_senderName.setToolTipText("Name of the sender for the email sent from the Server");
		_senderAddrLabel.setToolTipText("Email address of the sender for the email sent from the Server");
		_senderAddr.setToolTipText("Email address of the sender for the email sent from the Server");
		_subjectLabel.setToolTipText("Subject of the email sent from the Server");
		_subject.setToolTipText("Subject of the email sent from the Server");
		_smtpHostLabel.setToolTipText("SMTP server hostname");
		_smtpHost.setToolTipText("SMTP server hostname");
		_createGroup.setToolTipText("Enable server email notification");
		_emailAddrsLabel.setToolTipText("List of email addresses to which notification will be sent");
		_addrs.setToolTipText("List of email addresses to which notification will be sent");
		_eventsLabel.setToolTipText("Severity of the events for which email will be sent");
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		p.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p.setLayout(gridbag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 5, 0, 5);

		c.anchor = GridBagConstraints.NORTHWEST;
		
		// Enter in any of these four fields reaches actionPerformed; the checkbox reaches
		// itemStateChanged, which is what enables the form.
		_senderName.addActionListener(this);		
		_senderAddr.addActionListener(this);
		_smtpHost.addActionListener(this);		
		_subject.addActionListener(this);		
		_createGroup.addItemListener(this);

		_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		gridbag.setConstraints(_title1, c);
		p.add(_title1);

		c.insets = new Insets(0, 5, 0, 5);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		gridbag.setConstraints(_createGroup, c);
		p.add(_createGroup);
		
		c.insets = new Insets(5, 5, 0, 5);
		// A width of 1 puts the label in the first cell, and the REMAINDER width that follows puts
		// the field after it on the same row; ipadx of 20 versus 150 makes the field much wider
		// than its label.
		c.gridwidth = 1; //next to last in row
		c.ipadx = 20;
		_senderNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_senderNameLabel, c);
		p.add(_senderNameLabel);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.ipadx = 150;
		gridbag.setConstraints(_senderName, c);
		_senderName.setDefaultText("Administrator");
		p.add(_senderName);
		// Every dependent input starts disabled, matching the unchecked enable box;
		// itemStateChanged is the only place that turns them on.
		_senderName.setEnabled(false);

		c.insets = new Insets(5, 5, 0, 5);
		c.gridwidth = 1; //next to last in row
		c.ipadx = 20;
		_senderAddrLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_senderAddrLabel, c);
		p.add(_senderAddrLabel);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.ipadx = 150;
		gridbag.setConstraints(_senderAddr, c);
		_senderAddr.setDefaultText("ContentBroker@yourdomain.com");
		p.add(_senderAddr);
		_senderAddr.setEnabled(false);
		
		c.gridwidth = 1; //next to last in row
		c.ipadx = 20;
		_smtpHostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_smtpHostLabel, c);
		p.add(_smtpHostLabel);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.ipadx = 150;
		gridbag.setConstraints(_smtpHost, c);
		_smtpHost.setDefaultText("111.222.333.444");
		p.add(_smtpHost);
		_smtpHost.setEnabled(false);

		c.gridwidth = 1; //next to last in row
		c.ipadx = 20;
		_subjectLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_subjectLabel, c);
		p.add(_subjectLabel);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.ipadx = 150;
		gridbag.setConstraints(_subject, c);
		_subject.setDefaultText("Content Broker automated server log message");
		p.add(_subject);
		_subject.setEnabled(false);
		
		// The following components belong to the JPanel needed for creating the server group
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		JPanel p1 = new JPanel();
		p1.setForeground(Color.black);
		p1.setBackground(Color.white);
		p1.setBorder(BorderFactory.createTitledBorder("Group Settings"));
		p1.setLayout(gridbag2);
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1.0;
		c2.insets = new Insets(0, 5, 0, 5);
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.gridwidth = 1;
		c2.anchor = GridBagConstraints.CENTER;
		gridbag2.setConstraints(_eventsLabel, c2);
		_eventsLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p1.add(_eventsLabel);
		
		c2.gridwidth = 1;
		c2.anchor = GridBagConstraints.NORTHWEST;
		gridbag2.setConstraints(_severity1, c2);
		_severity1.setEnabled(false);
		p1.add(_severity1);
		
		c2.gridwidth = 1;
		c2.anchor = GridBagConstraints.NORTHWEST;
		gridbag2.setConstraints(_severity2, c2);
		_severity2.setEnabled(false);
		p1.add(_severity2);

		c2.gridwidth = 1;
		c2.anchor = GridBagConstraints.NORTHWEST;
		gridbag2.setConstraints(_severity3, c2);
		_severity3.setEnabled(false);
		p1.add(_severity3);
		
		// Closing the row here keeps the events label and all four severity boxes on one line, so
		// the address label below starts a new row.
		c2.gridwidth = GridBagConstraints.REMAINDER; //end row
		c2.anchor = GridBagConstraints.NORTHWEST;
		gridbag2.setConstraints(_severity4, c2);
		_severity4.setEnabled(false);
		p1.add(_severity4);

		c2.gridwidth = GridBagConstraints.REMAINDER; //end row
		c2.anchor = GridBagConstraints.NORTHWEST;
		_emailAddrsLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag2.setConstraints(_emailAddrsLabel, c2);
		p1.add(_emailAddrsLabel);
		c2.gridwidth = GridBagConstraints.REMAINDER; //end row
		c2.anchor = GridBagConstraints.NORTHWEST;
		// A larger vertical weight lets the address area take extra height inside the sub-panel;
		// the scroll pane never scrolls sideways because lines wrap at word breaks.
		c2.weighty = 2;
		_addrs.setText("you@yourdomain.com, boss@yourdomain.com");
		_addrs.setLineWrap(true);
		_addrs.setWrapStyleWord(true);
		_areaScrollPane = new JScrollPane(_addrs);
		_areaScrollPane.setToolTipText("List of email addresses to which notification will be sent");
		_areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		_areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_areaScrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
		gridbag2.setConstraints(_areaScrollPane, c2);
		p1.add(_areaScrollPane);
		_addrs.setEnabled(false);
		// The text area and its scroll pane start disabled and are re-enabled together in
		// itemStateChanged.
		_areaScrollPane.setEnabled(false);

		//Last component in p1 (so add p1 to main panel)
		c.insets = new Insets(0,0,0,0);
		// The sub-panel fills both directions with no insets and 10 extra pixels of height, so it
		// spans the full width below the form rows.
		c.fill = GridBagConstraints.BOTH;
		c.ipady = 10;      //make this component tall
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(p1, c);
		p.add(p1);
	}

	/**
	 * Adds the new AWT button to this panel itself, not to the form panel built in GridBagWindow.
	 */
	protected void makebutton(String name, GridBagLayout gridbag, GridBagConstraints c)	{
		Button button = new Button(name);
		gridbag.setConstraints(button, c);
		add(button);
	}

	/**
	 * Same as makebutton but with an AWT label, also added to this panel directly.
	 */
	protected void makelabel(String name, GridBagLayout gridbag, GridBagConstraints c)	{
		Label l = new Label(name);
		gridbag.setConstraints(l, c);
		add(l);
	}

	/**
	 * Only prints a fixed line; pressing Enter in a text field changes no state.
	 */
	public void actionPerformed(ActionEvent event) {
		System.out.println("Light ... Sound.... Action");
	}

	/**
	 * Reacts only to the enable checkbox. SELECTED turns on and DESELECTED turns off the same ten
	 * components (the address area, its scroll pane, the four severity boxes and the four text
	 * fields), so their enabled state tracks the box.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		if (e.getSource() == _createGroup && e.getStateChange() == ItemEvent.SELECTED){
			_addrs.setEnabled(true);
			_areaScrollPane.setEnabled(true);
			_severity1.setEnabled(true);
			_severity2.setEnabled(true);
			_severity3.setEnabled(true);
			_severity4.setEnabled(true);
			_senderName.setEnabled(true);
			_senderAddr.setEnabled(true);
			_smtpHost.setEnabled(true);
			_subject.setEnabled(true);
		}
		
		if (e.getSource() == _createGroup && e.getStateChange() == ItemEvent.DESELECTED ) {
			_addrs.setEnabled(false);
			_areaScrollPane.setEnabled(false);
			_severity1.setEnabled(false);
			_severity2.setEnabled(false);
			_severity3.setEnabled(false);
			_severity4.setEnabled(false);
			_senderName.setEnabled(false);
			_senderAddr.setEnabled(false);
			_smtpHost.setEnabled(false);
			_subject.setEnabled(false);
		}
	}
	
	/**
	 * Builds a constraints object from explicit values. The inset parameters come in the order
	 * top, left, right, bottom, which differs from the Insets constructor order of top, left,
	 * bottom, right, so callers must pass right before bottom.
	 */
	private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int gridheight,
			int fill, int anchor, double weightx, double weighty,
			int ipadx, int ipady, int insetstop, int insetsleft, int insetsright, int insetsbottom) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.insets.top = insetstop;
		gbc.insets.left = insetsleft;
		gbc.insets.right = insetsright;
		gbc.insets.bottom = insetsbottom;
		return gbc;
	}
	
	/**
	 * Joins the lowercased labels of the checked severity boxes in the fixed order major, minor,
	 * info, debug, separated by a comma and space. prevOn records whether anything was already
	 * written, so the first entry gets no separator. With Major and Info checked the result is
	 * "major, info"; with none checked it is empty.
	 */
	public String getSeverityStr() {
		
		StringBuffer sb = new StringBuffer();
		boolean prevOn = false;
		
		if (_severity1.isSelected()) {
			if (prevOn){
				// valueOf here is the static String.valueOf applied to the lowercased label, which
				// yields that same text.
				sb.append(", " + _severity1.getText().toLowerCase().valueOf(_severity1.getText().toLowerCase()));
			}
			else {
				sb.append(_severity1.getText().toLowerCase());
				prevOn = true;
			}
		}
		
		if (_severity2.isSelected()){
			if (prevOn)
				sb.append(", " + _severity2.getText().toLowerCase().valueOf(_severity2.getText().toLowerCase()));
			else {
				sb.append(_severity2.getText().toLowerCase());
				prevOn = true;
			}
		}
			
		if (_severity3.isSelected()){
			if (prevOn)
				sb.append(", " + _severity3.getText().toLowerCase().valueOf(_severity3.getText().toLowerCase()));
			else {
				sb.append(_severity3.getText().toLowerCase());
				prevOn = true;
			}	
		}
		
		if (_severity4.isSelected()){
			if (prevOn)
				sb.append(", " + _severity4.getText().toLowerCase().valueOf(_severity4.getText().toLowerCase()));
			else {
				sb.append(_severity4.getText().toLowerCase());
				prevOn = true;
			}
		}
				
		return sb.toString();
	}

	/**
	 * Always returns true, so the panel never holds the user back. Values are written whether or
	 * not notification is enabled, because disabled fields still keep their text.
	 */
	public boolean okToContinue() {
		boolean flag = true;

		String senderNameText 		= _senderName.getText().trim();
		String senderAddrText 		= _senderAddr.getText().trim();
		String smtpHostText 		= _smtpHost.getText().trim();
		String subjectText 			= _subject.getText().trim();
		String severityText 		= getSeverityStr().trim();
		String addrsText			= _addrs.getText().trim();
		boolean createGroup			= _createGroup.isSelected();
		
		// An empty selection falls back to major, so the severity variable is never empty.
		if (severityText == null || severityText.equals("")){
			severityText = "major";
		}

		
		System.out.println("Values are +++++++++ " + senderNameText + " " + senderAddrText + " " +
							smtpHostText + " " + severityText + " addresses " + addrsText);
		
		_proxy.setVariable("E_EMAIL_SENDER_NAME", senderNameText);
		_proxy.setVariable("E_EMAIL_SENDER_ADDR", senderAddrText);
		_proxy.setVariable("E_EMAIL_SMTP_HOST", smtpHostText);
		_proxy.setVariable("E_EMAIL_SUBJECT", subjectText);
		_proxy.setVariable("E_EMAIL_SEVERITY", severityText);
		_proxy.setVariable("E_EMAIL_ADDRS", addrsText);
		// The enable flag is stored as a Boolean object rather than as text, unlike the other six
		// variables.
		_proxy.setVariable("E_EMAIL_CREATE_GROUP", new Boolean (createGroup));
		
		return flag;
	}

	/**
	 * Title the installer shows for this panel.
	 */
	public String getTitle() {
		return "Email Notification Information";
	}
}

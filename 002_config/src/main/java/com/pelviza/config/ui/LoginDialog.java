package com.pelviza.config.ui;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The login to the server: asks for the server (host, port, protocol) and the
 * user name and password, connects, and proves the login by reading the device
 * types. A failed login shows the server's error and leaves the dialog open;
 * a good one opens the main window (DeviceManagementApplication.startApplication).
 *
 * The fields start with, and on login set, the system properties SoapHost,
 * SoapPort, SoapProtocol, SoapUserName and SoapPassword, which every SOAP
 * connection of the program reads.
 */
public class LoginDialog extends CommonDialog
{
	private JTextField host;
	private JTextField port;
	private JComboBox protocol;
	private JTextField userName;
	private JPasswordField password;

	public LoginDialog(Frame owner)
	{
		super(owner, "LoginDialog");
		setupLayout();
	}

	/**
	 * Logs in with the entered values.
	 */
	public void doLogin()
	{
		// A blank host or an empty port stops here, before any property is set. User name and
		// password may be empty.
		if (host.getText().trim().length() == 0 || port.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, getResource("LoginServerMissing"),
				getResource("LoginDialogErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		String user = userName.getText();
		String pw = new String(password.getPassword());

		// Set before connecting, so a failed login still leaves the entered values in the
		// properties that SOAP connections read.
		System.setProperty("SoapHost", host.getText().trim());
		System.setProperty("SoapPort", port.getText());
		System.setProperty("SoapProtocol", (String)protocol.getSelectedItem());
		System.setProperty("SoapUserName", user);
		System.setProperty("SoapPassword", pw);

		try {
			Connectware connectware = new Connectware(user, pw);
			if (connectware.getConnection() == null)
				throw new Exception(getResource("LoginNoConnection"));

			// One request proves the server is there and takes this user.
			connectware.getDeviceTypeManager().refresh();

			// Runs before accept(), so if it throws, the error is shown and the dialog stays open.
			DeviceManagementApplication.startApplication();
		}
		catch (Exception e) {
			SystemLog.debug("LoginDialog.doLogin - login failed", e);
			JOptionPane.showMessageDialog(this,
				getResource("LoginDialogErrorHeading") + "\n" + e.getMessage(),
				getResource("LoginDialogErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Reached only when the connection, the device type refresh and startApplication all
		// succeeded.
		accept();
	}

	protected void setupLayout()
	{
		GridPanel panel = new GridPanel(10, 5);

		host = new JTextField(System.getProperty("SoapHost", "localhost"), 20);
		port = new JTextField(5);
		// The document is set before the text, so the stored port passes the IntegerDocument
		// check. A non-numeric value or one over 65535 is refused and leaves the field empty.
		port.setDocument(new IntegerDocument(65535));
		port.setText(System.getProperty("SoapPort", "80"));
		protocol = new JComboBox(new String[] { "http", "https" });
		// A stored value other than http or https is not in the list, so the selection stays at
		// http.
		protocol.setSelectedItem(System.getProperty("SoapProtocol", "http"));
		userName = new JTextField(System.getProperty("SoapUserName", ""), 20);
		password = new JPasswordField(System.getProperty("SoapPassword", ""), 20);

		addField(panel, 0, "LoginServer", host);
		addField(panel, 1, "LoginPort", port);
		addField(panel, 2, "LoginProtocol", protocol);
		addField(panel, 3, "LoginUserName", userName);
		addField(panel, 4, "LoginPassword", password);
		panel.addRowExpansion(5);

		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(panel, BorderLayout.CENTER);

		try {
			JButton loginButton = new JButton(new ConfigAction("Login", this, "doLogin"));
			getButtonPane().add(loginButton);
			getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
			// Enter in any field presses Login.
			getRootPane().setDefaultButton(loginButton);
		}
		catch (Exception ignore) {}
	}

	private void addField(GridPanel panel, int row, String labelKey, java.awt.Component field)
	{
		panel.add(new JLabel(getResource(labelKey)), row, 0);
		panel.add(field, row, 1);
		panel.setResizePolicy(field, 2);
		panel.setStretchFactor(field, 1.0, 0.0);
	}
}

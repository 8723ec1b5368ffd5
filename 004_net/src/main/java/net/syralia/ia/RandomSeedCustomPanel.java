/*
 * Shows an installer panel that collects a seed string of at least 24 characters and stores it in
 * the installer variable E_RANDOM_SEED. setupUI builds the layout once through GridBagWindow and a
 * help panel, and the Next button starts disabled. Key releases in the seed field re-enable Next
 * once the text reaches 24 characters. Enter and okToContinue repeat the length check and show an
 * error when it fails. okToContinue writes the variable only when the check passes, and the help
 * button opens an installer help page or a fallback support page.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class RandomSeedCustomPanel extends CustomCodePanel implements java.awt.event.ActionListener, java.awt.event.KeyListener {

	/**
	 * DEBUG is a compile-time constant set to true; besides logging, keyReleased keeps its
	 * Next-button check inside the DEBUG block, so that check runs only while this stays true.
	 */
	private static final boolean DEBUG = true;
	private static final String IMAGE_POINTER = "uparrow.gif";
	private static final String IMAGE_HELP = "help-icon.gif";
	private static final String URL_SUPPORT = "http://www.vendor.example/support";
	private static final String URL_INSTALLER_HELP = "installation_help.html#seed";
	/**
	 * Guards setupUI so the components are built and added only on the first call, even when
	 * setupUI runs again.
	 */
	private boolean _hasInitialized = false;
	private String _installDir = null;
	private SeedDialog _dialog = null;
	private JLabel _title1 = new JLabel("Enter a random string of at least 24 characters:");
	private JTextLabel _title2 = new JTextLabel("Use any characters in any combination."
			+ "This seed will be used for secure communications between the server and the devices");
	private JLabel _title3 = new JLabel("(if security is enabled).");
	private JLabel _blank1 = new JLabel("                   ");
	private JTextLabel _title4 = new JTextLabel(
			"Note: The user need not retain the value of this seed. If the Connectware Manager is "
					+ "uninstalled and later re-installed, a different seed may be entered and the existing devices will still work.");
	private JLabel _seedLabel = new JLabel("Seed: ");
	private JTextFieldEx _seedField = new JTextFieldEx(40);
	private java.awt.Image _image = null;
	/**
	 * Static, so every instance shares the frame taken from the most recent setupUI call; it
	 * parents the error dialogs shown for a short seed.
	 */
	private static java.awt.Frame _parentFrame = null;
	private CustomCodePanelProxy _proxy = null;
	private ZGStandardDialog _seedErrorDialog = null;
	// Help Stuff
	private javax.swing.ImageIcon _helpIcon = null;
	private javax.swing.JButton _help = null;
	/**
	 * Set once in setupUI; a null or empty value makes the help button open the support address
	 * instead of the help page.
	 */
	private String _baseURL = null;
	private String _defaultSeedStr = null;

	/**
	 * Creating a HelpPanel also assigns the shared _help button. It uses the help icon when that
	 * resource is found on the system class path and a plain "Help" text button otherwise, and
	 * setupUI relies on this before it wires _help.
	 */
	class HelpPanel extends javax.swing.JPanel {
		public HelpPanel() {
			java.net.URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
			if (iconURL != null) {
				_helpIcon = new javax.swing.ImageIcon(iconURL, "help icon");
				if (DEBUG)
					System.out.println("*** URL " + iconURL.toString());
				_help = new javax.swing.JButton(_helpIcon);
			} else {
				if (DEBUG)
					System.out.println("*****ICON URL NULL");
				_help = new javax.swing.JButton("Help");
			}
			setBackground(java.awt.Color.white);
			setForeground(java.awt.Color.black);

		}
	}

	/**
	 * Builds the panel contents on the first call.
	 * 
	 * @param proxy
	 * @return boolean
	 */
	public boolean setupUI(CustomCodePanelProxy proxy) {
		// The proxy is stored on every call, before the one-time build, because GridBagWindow and
		// the later key and validation handlers fetch GUIAccess through _proxy.
		_installDir = proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_proxy = proxy;

		GUIAccess gui = (GUIAccess) proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
		_parentFrame = gui.getFrame();

		if (_hasInitialized != true) {
			_hasInitialized = true;
			_baseURL = IAUtil.getBaseInstallerHelpURL(proxy);
			javax.swing.JPanel p = new SeedPanel();
			GridBagWindow(p);
			this.setLayout(new java.awt.BorderLayout());
			this.add("North", p);
			/*
			 * Help Panel
			 */
			HelpPanel helpPanel = new HelpPanel();
			helpPanel.setLayout(new java.awt.BorderLayout());
			// Border and content fill are turned off so the icon button blends into the white help
			// panel.
			_help.setBorderPainted(false);
			_help.setContentAreaFilled(false);
			_help.addActionListener(this);
			helpPanel.add("East", _help);
			this.add("South", helpPanel);

		}

		return true;
	}

	/**
	 * Lays the components out in a GridBagLayout: the three title lines each take a full row, the
	 * seed label and field share one row, and the note goes below. It also registers this panel as
	 * action and key listener on the field, and it needs _proxy to be set first because it
	 * disables Next at the end.
	 */
	public void GridBagWindow(java.awt.Container p) {
		p.setForeground(java.awt.Color.black);
		p.setBackground(java.awt.Color.white);

		_title2.setForeground(java.awt.Color.black);
		_title2.setBackground(java.awt.Color.white);

		_title4.setForeground(java.awt.Color.black);
		_title4.setBackground(java.awt.Color.white);

		_seedLabel.setForeground(java.awt.Color.black);
		_seedLabel.setBackground(java.awt.Color.white);

		_seedField.setForeground(java.awt.Color.black);
		_seedField.setBackground(java.awt.Color.white);
		_seedField.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));

		// Set Tool tips
		_seedLabel.setToolTipText("String used to generate the Random seed for security key");
		_seedField.setToolTipText("String used to generate the Random seed for security key");

		java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

		p.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		p.setLayout(gridbag);

		c.fill = java.awt.GridBagConstraints.HORIZONTAL;

		c.weightx = 1.0;
		c.insets = new java.awt.Insets(0, 0, 0, 0);
		c.anchor = java.awt.GridBagConstraints.NORTHWEST;

		_seedField.addActionListener(this);
		_seedField.addKeyListener(this);

		_title1.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12));
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER; // end
		gridbag.setConstraints(_title1, c);
		p.add(_title1);

		c.insets = new java.awt.Insets(10, 0, 0, 0);
		_title2.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title2, c);
		p.add(_title2);

		c.insets = new java.awt.Insets(0, 0, 0, 0);
		_title3.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title3, c);
		p.add(_title3);

		// The same constraints object is reused, so every setting carries over to later components
		// unless changed; the label gets gridwidth 1 and the field then ends the row.
		c.insets = new java.awt.Insets(15, 5, 25, 25);
		c.gridwidth = 1;
		_seedLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_seedLabel, c);
		p.add(_seedLabel);
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER; // end
		// ipadx is not reset afterwards, so _title4 below also gets the 150-pixel internal
		// padding.
		c.ipadx = 150; // Make the text pane big.
		gridbag.setConstraints(_seedField, c);
		p.add(_seedField);
		System.out.println("****Default string " + _defaultSeedStr);

		c.gridwidth = java.awt.GridBagConstraints.REMAINDER; // end
		_title4.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title4, c);
		p.add(_title4);
		// Next starts disabled because the field starts empty; keyReleased enables it once 24
		// characters are typed.
		GUIAccess gui = (GUIAccess) _proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
		gui.setNextButtonEnabled(false);
	}

	/**
	 * Adds an AWT component directly to this outer panel rather than to the inner seed panel, so
	 * whatever layout this panel has at the time applies.
	 */
	protected void makebutton(String name, java.awt.GridBagLayout gridbag, java.awt.GridBagConstraints c) {
		java.awt.Button button = new java.awt.Button(name);
		gridbag.setConstraints(button, c);
		this.add(button);
	}

	protected void makelabel(String name, java.awt.GridBagLayout gridbag, java.awt.GridBagConstraints c) {
		java.awt.Label l = new java.awt.Label(name);
		gridbag.setConstraints(l, c);
		this.add(l);
	}

	/**
	 * Reloads the pointer image on every repaint and draws it at the fixed pixel position (300,
	 * 115), so changing the layout above the seed field would move the field away from the
	 * pointer; any exception while painting is ignored.
	 */
	class SeedPanel extends javax.swing.JPanel {

		// Used for proper paint
		public void paintComponent(java.awt.Graphics g) {
			try {

				// 24th character pointer
				java.net.URL iconURL = ClassLoader.getSystemResource(IMAGE_POINTER);
				if (iconURL != null) {
					_image = java.awt.Toolkit.getDefaultToolkit().getImage(iconURL);
					javax.swing.ImageIcon icon = new javax.swing.ImageIcon(_image, "Pointer indicating 24th character");

					super.paintComponent(g);
					icon.paintIcon(this, g, 300, 115);
				}
			} catch (Exception e) {

			}
		}
	}

	/*
	 * Seed Dialog class
	 */

	private static class SeedDialog extends Dialog implements ActionListener {
		private Button okButton = null;
		private RandomSeedCustomPanel parentPanel = null;

		public SeedDialog(java.awt.Frame parentFrame, String title, RandomSeedCustomPanel panel) {

			super(parentFrame, title, true);
			parentPanel = panel;
			okButton = new Button("OK");
			Panel p1 = new Panel();
			p1.add(new Label("The seed entered is less than 24 characters, please enter again."));
			Panel p2 = new Panel();
			p2.add(okButton);
			add(p1, "Center");
			add(p2, "South");
			setSize(400, 120);
			okButton.addActionListener(this);

		}

		public void actionPerformed(java.awt.event.ActionEvent event) {
			if (event.getSource() == okButton) {
				if (DEBUG)
					System.out.println("OK button pressed");
				setVisible(false);
				parentPanel.getSeedFocused();
			}
		}

	}

	/*
	 * This method is called when a key is pressed inside a Java text field.
	 */
	public void keyPressed(java.awt.event.KeyEvent ke) {

		if (DEBUG) {
			System.out.println("Key pressed event");
			System.out.println(" Key char " + ke.getKeyChar());
			char c = ke.getKeyChar();
			System.out.println(" Key code " + ke.getKeyCode());
			System.out.println("Key text " + java.awt.event.KeyEvent.getKeyText(c));
			if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_Z && ke.isControlDown())
				System.out.println("Control Z pressed");
			
			System.out.println("end KEY PRESSED");
		}

	}

	public void keyTyped(java.awt.event.KeyEvent ke) {
		if (DEBUG) {
			System.out.println("****** Key Typed event");
			System.out.println(" Key char " + ke.getKeyChar());
			char c = ke.getKeyChar();
			System.out.println(" Key code " + ke.getKeyCode());
			System.out.println("Key text " + java.awt.event.KeyEvent.getKeyText(c));
		}

	}

	/*
	 * Enables the Next button only while the seed field holds at least 24
	 * characters.
	 */
	public void keyReleased(java.awt.event.KeyEvent ke) {
		if (DEBUG) {
			System.out.println("Key Released event 2");
			// Enter is excluded because it fires actionPerformed, which runs its own length check.
			// Example: at 23 characters Next stays disabled, the 24th character enables it, and
			// deleting back to 23 disables it again.
			if (ke.getSource().equals(_seedField) && ke.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER) {
				System.out.println("Key Released event");
				String tempStr = ((javax.swing.JTextField) ke.getSource()).getText();
				if (tempStr.length() < 24) {
					GUIAccess gui = (GUIAccess) _proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
					gui.setNextButtonEnabled(false);
				} else {
					GUIAccess gui = (GUIAccess) _proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
					gui.setNextButtonEnabled(true);
				}
			}
		}
	}

	/**
	 * Called from SeedDialog's OK button to return keyboard focus to the seed field.
	 */
	public void getSeedFocused() {
		_seedField.requestFocus();
	}

	public void actionPerformed(java.awt.event.ActionEvent ae) {
		if (DEBUG)
			System.out.println("****in the action event action command " + ae.getActionCommand() + " paramString "
					+ ae.paramString());

		// Enter in the seed field only warns about a short seed; it neither stores the seed nor
		// advances the installer.
		if (ae.getSource().equals(_seedField)) {
			String seed = _seedField.getText();
			if (seed.length() < 24) {
				javax.swing.JOptionPane.showMessageDialog(_parentFrame,
						"The seed entered is less than 24 characters, please enter again.", "Incorrect Seed Length",
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		} else // Help file
		if (ae.getSource() == _help) {
			if (DEBUG) {
				System.out.println("Help button pressed");
				System.out.println("*****  url " + _baseURL);
			}
			try {
				// A null or empty base help URL falls back to the support page, and any exception
				// from opening the browser is ignored.
				if (_baseURL != null && !_baseURL.equals("")) {
					BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
				} else {
					BrowserLauncher.openURL(URL_SUPPORT);
				}

			} catch (Exception exception) {
			}

		}

	}

	/**
	 * Builds a new GridBagConstraints from all fourteen values, writing the insets field by field
	 * into the constraint's own Insets object.
	 */
	private java.awt.GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor,
			double weightx, double weighty, int ipadx, int ipady, int insetstop, int insetsleft, int insetsright,
			int insetsbottom) {
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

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
	 * Fewer than 24 characters shows a modal error, disables Next and returns false without
	 * touching E_RANDOM_SEED; otherwise Next is enabled and the seed is stored exactly as typed.
	 * Example: "abc" (3 characters) is rejected, while any 24-character string is accepted.
	 */
	public boolean okToContinue() {
		boolean retVal = true;
		String seed = _seedField.getText();
		if (seed.length() < 24) {
			_seedErrorDialog = new ZGStandardDialog(_parentFrame, "Error", "Incorrect Seed Length",
					"The seed entered is less than 24 characters, please enter again.");
			_seedErrorDialog.setAlertLevel(1);
			_seedErrorDialog.setVisible(true);
			_seedErrorDialog.setModal(true);
			_seedErrorDialog.addActionListener(this);
			GUIAccess gui = (GUIAccess) _proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
			gui.setNextButtonEnabled(false);
			return false;
		} else {
			GUIAccess gui = (GUIAccess) _proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
			gui.setNextButtonEnabled(true);
		}
		// Seed value is OK set E_RANDOM_SEED variable
		_proxy.setVariable("E_RANDOM_SEED", seed);
		return retVal;
	}

	/**
	 * Replaces the whole line with pattern=value when pattern occurs in src, unless its first
	 * occurrence begins pattern.desc. Example with pattern "port" and value "80": "port=1" becomes
	 * "port=80", "port.desc=Port" is kept, and "export=1" also becomes "port=80", because the
	 * match may fall anywhere in the line.
	 */
	public String replaceLine(String src, String pattern, String value) {
		StringBuffer result = new StringBuffer();

		int idxStart = src.indexOf(pattern);
		src.length();

		// Replace the line when the pattern is found, but not as part of pattern.desc
		if (idxStart != -1 && idxStart != src.indexOf(pattern + ".desc")) {
			result.append(pattern);
			result.append("=");
			result.append(value);
		} else {

			// Keep the line unchanged
			result.append(src);
		}

		return result.toString();
	}

	public String getTitle() {
		return "Security Key Installation";
	}

}

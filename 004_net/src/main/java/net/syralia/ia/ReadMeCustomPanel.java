/*
 * Shows an installer panel with one check box asking whether to view the Readme, and turns its
 * state into the installer variable E_VIEW_README. setupUI builds the layout once, guarded by
 * _hasInitialized, and okToContinue writes "true" or "false" each time the installer leaves the
 * panel. okToContinue returns true in every case, so this panel never blocks the installer.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class ReadMeCustomPanel extends CustomCodePanel implements java.awt.event.ActionListener {

	private static final boolean DEBUG = true;
	private CustomCodePanelProxy _proxy = null;
	private boolean _hasInitialized = false;
	private String _installDir = null;
	private JLabel _title1 = new JLabel("Would you like to view the Readme file? ");
	private JLabel _title2 = new JLabel("   ");
	private JLabel _title3 = new JLabel("The Readme file contains important information you will need for");
	private JLabel _title4 = new JLabel("completing the installation process and running the DMS.");
	private JLabel _title5 = new JLabel("   ");
	/**
	 * Constructed unchecked, but GridBagWindow selects it, so the box first appears checked and
	 * E_VIEW_README becomes "true" unless the user clears it.
	 */
	private JCheckBox _cbViewReadme = new JCheckBox("View Readme", false);

	/**
	 * Builds the panel contents on the first call.
	 * 
	 * @param proxy
	 * @return boolean
	 */
	public boolean setupUI(CustomCodePanelProxy proxy) {
		_installDir = proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_proxy = proxy;
		
		if (_hasInitialized != true) {
			_hasInitialized = true;
			javax.swing.JPanel p = new javax.swing.JPanel();
			GridBagWindow(p);
			this.setLayout(new java.awt.BorderLayout());
			this.add("North", p);

		}

		return true;
	}

	/**
	 * Adds the bold question and a blank spacer row, each spanning the full width, then the check
	 * box with 5-pixel insets on every side. The shared constraints object carries each setting
	 * over to the next component unless it is changed.
	 */
	public void GridBagWindow(java.awt.Container p) {
		p.setForeground(java.awt.Color.black);
		p.setBackground(java.awt.Color.white);
		_cbViewReadme.setForeground(java.awt.Color.black);
		_cbViewReadme.setBackground(java.awt.Color.white);

		// Set Tool tips
		_cbViewReadme.setToolTipText("View readme file");

		java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

		p.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		p.setLayout(gridbag);

		c.fill = java.awt.GridBagConstraints.HORIZONTAL;

		c.weightx = 1.0;
		c.insets = new java.awt.Insets(0, 5, 0, 5);
		c.anchor = java.awt.GridBagConstraints.NORTHWEST;

		_title1.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12));
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER; // end
		gridbag.setConstraints(_title1, c);
		p.add(_title1);

		_title2.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12));
		gridbag.setConstraints(_title2, c);
		p.add(_title2);

		_title3.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title3, c);

		_title4.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title4, c);

		_title5.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
		gridbag.setConstraints(_title5, c);

		c.insets = new java.awt.Insets(5, 5, 5, 5);
		gridbag.setConstraints(_cbViewReadme, c);
		_cbViewReadme.setSelected(true);
		p.add(_cbViewReadme);

	}

	/**
	 * Adds AWT components directly to this outer panel rather than to the inner panel that
	 * GridBagWindow fills.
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
	 * Only logs; the check box state is read in okToContinue, not through events.
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae) {

		if (DEBUG)
			System.out.println("Light ... Sound.... Action");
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
	 * The check box is read only here, so toggling it has no effect until the installer leaves the
	 * panel; the variable is written as the string "true" or "false".
	 */
	public boolean okToContinue() {
		boolean retVal = true;
		if (_cbViewReadme.isSelected()) {
			_proxy.setVariable("E_VIEW_README", "true");

		} else
			_proxy.setVariable("E_VIEW_README", "false");

		return retVal;
	}

	public String getTitle() {
		return "View Readme";
	}

}

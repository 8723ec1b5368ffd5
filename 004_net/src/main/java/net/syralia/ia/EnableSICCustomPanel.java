/*
 * Shows an installer panel with one checkbox that turns a server capability on or off. setupUI
 * stores the proxy and folder and builds the AWT layout once. okToContinue then records yes or no
 * in an installer variable and writes true or false into the server.aic.enable entry of a server
 * configuration file through FileUtil.changeXMLPropertyEntry.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import net.syralia.util.io.FileUtil;

public class EnableSICCustomPanel extends CustomCodePanel implements
		ActionListener, ItemListener {
		
	public static final boolean DEBUG = false;
	public static final String SERVER_CONFIG_FILE = "server-config.xml";
	public static final String SERVER_AIC_PROP = "server.aic.enable";

	private CustomCodePanelProxy _proxy = null;

	private boolean _hasInitialized = false;

	private String _installDir = null;

	private Label _title1 = new Label(
			"Please select the checkbox to enable the Server Initiated");

	private Label _title2 = new Label("Connections (SIC) capability");

	private Checkbox _sic = new Checkbox("Enable Server Initiated Connections ", false);
	
	/**
	 * Refreshes the proxy and folder on every call but adds the layout only on the first, so
	 * returning to the panel does not duplicate it.
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		_proxy = customCodePanelProxy;
		_installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
        
		if (!_hasInitialized) {
			_hasInitialized = true;
			Panel p = new Panel();
			GridBagWindow(p);
			setLayout(new BorderLayout());
			add("North", p);
		}

		return true;
	}

	public void GridBagWindow(Panel p) {
		p.setForeground(Color.black);
		p.setBackground(Color.white);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		p.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p.setLayout(gridbag);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.insets = new Insets(0, 5, 0, 5);
		c.anchor = GridBagConstraints.NORTHWEST;

		_sic.addItemListener(this);

		_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		gridbag.setConstraints(_title1, c);
		p.add(_title1);
		
		_title2.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		gridbag.setConstraints(_title2, c);
		p.add(_title2);
		
		c.insets = new Insets(5, 5, 5, 5);
		_sic.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		gridbag.setConstraints(_sic, c);
		p.add(_sic);
	}

	public void actionPerformed(ActionEvent event) {
		System.out.println("Light ... Sound.... Action");
	}

	/**
	 * Only prints a fixed line; the checkbox state is read later in okToContinue, not here.
	 */
	public void itemStateChanged(ItemEvent e) {
		System.out.println("Light ... Sound.... Action");
	}

	public boolean okToContinue() {
		boolean flag = true;
		
		// Used as is when the folder substitution gave null or an empty string. Otherwise the path
		// becomes the folder plus prop and the file name, for example
		// /opt/app/prop/server-config.xml for the folder /opt/app.
		String srcFilePath = "c:\\Program Files\\Acme\\Connectware Manager\\CWM\\prop\\server-config.xml";
		
        if (_installDir != null && !_installDir.equals("")){
            srcFilePath = _installDir + File.separatorChar +
            		"prop" + File.separatorChar + SERVER_CONFIG_FILE;
		}
		
		// Runs on every continue, so the file is rewritten each time the user passes this panel,
		// with a value matching the current box. Always returns true.
		if (_sic.getState()) {
			_proxy.setVariable("E_ENABLE_SIC", "yes");
			 FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_AIC_PROP, "value", "true");
		}
		else {
			_proxy.setVariable("E_ENABLE_SIC", "no");
			 FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_AIC_PROP, "value", "false");
		}
			
		return flag;
	}

	public String getTitle() {
		return "Connectware Manager";
	}
}

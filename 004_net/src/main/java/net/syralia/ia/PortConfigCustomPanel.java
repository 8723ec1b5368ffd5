/*
 * Collects, in an installer panel, one bind IP address, three port numbers and two SSL flags,
 * checks them when the user tries to move on, and stores them as installer variables. `setupUI`
 * first looks up the local host's addresses. On its first call only, it builds the form through
 * `GridBagWindow`, which reads those addresses into the address list. `itemStateChanged` keeps
 * each SSL box and its port default in step. `actionPerformed` opens help for the help button.
 * `okToContinue` runs the checks in a fixed order and writes the `E_PCONFIG_*` variables only when
 * all blocking checks pass.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel is its own `ActionListener` (address list, port fields, help button and dialogs) and
 * its own `ItemListener` (the two SSL boxes), so both callbacks tell their sources apart by
 * comparing `event.getSource()`.
 */
public class PortConfigCustomPanel extends CustomCodePanel
    implements ActionListener, ItemListener
{
    /**
     * While true, `okToContinue` prints all entered values to standard output before checking
     * them.
     */
    private static final boolean DEBUG = true;
    /**
     * Opened by the help button only when `_baseURL` is null or empty.
     */
    private static final String URL_SUPPORT = "http://www.vendor.example/support";
    /**
     * Appended directly to `_baseURL` to form the help page address.
     */
    private static final String URL_INSTALLER_HELP = "ih_custom_ports.html";
    /**
     * Looked up as a system class path resource by `HelpPanel`; when it is absent the help button
     * shows the text "Help" instead.
     */
    private static final String IMAGE_HELP = "help-icon.gif";

    /**
     * Makes `setupUI` build and add the widgets only on its first call, so a repeated call does
     * not add the components twice.
     */
    private boolean _hasInitialized = false;
    private String _installDir = null;
    private CustomCodePanelProxy _proxy = null;

    /**
     * Textual addresses of the local host, filled by `setupUI` before `GridBagWindow` copies them
     * into `_addressList` after the "all" entry.
     */
    private ArrayList availableIPAddr = new ArrayList();

    /**
     * Holds the most recent error or warning dialog; each failing check in `okToContinue` replaces
     * it.
     */
    private ZGStandardDialog _dbDialog = null;
    /**
     * Static owner frame for every dialog, taken from the `GUIAccess` service in `setupUI`.
     */
    private static Frame _parentFrame = null;

    /**
     * Spacer labels whose width comes only from their spaces; they pad the cell after each port
     * field.
     */
    private JLabel _blank1 = new JLabel("                                ");
    private JLabel _blank2 = new JLabel("         ");
    private JLabel _blank3 = new JLabel("         ");
    private JLabel _blank4 = new JLabel("         ");

    private JTextLabel _title1 = new JTextLabel("Please specify the port numbers and the IP address to bind the ports to or click Next to accept the default settings.");

    private JLabel _addressLabel = new JLabel("Bind to IP Address: ");
    /**
     * Made editable in `GridBagWindow`, so the user may type an address that is not in the list;
     * `okToContinue` reads the selected item as a `String`.
     */
    private JComboBox _addressList = new JComboBox();

    
    private String _bindAddress = null;

    private JLabel _mdhPortLabel = new JLabel("Port Number: ");
    private JTextFieldEx _mdhPort = new JTextFieldEx(5);

    private JLabel _raPortLabel = new JLabel("Port Number: ");
    private JTextFieldEx _raPort = new JTextFieldEx(5);

    private JLabel _mcPortLabel = new JLabel("Port Number: ");
    private JTextFieldEx _mcPort = new JTextFieldEx(5);


    /**
     * Both boxes start checked, which matches the default ports 9443 and 8443 that
     * `itemStateChanged` pairs with SSL on.
     */
    private JCheckBox _raUseSSL = new JCheckBox("Use SSL", true);
    private JCheckBox _mcUseSSL = new JCheckBox("Use SSL", true);


    private ImageIcon _helpIcon = null;
    /**
     * Created by the `HelpPanel` constructor, so it is null until `setupUI` constructs that panel.
     */
    private JButton _help = null;

    
    /**
     * Base help address from `IAUtil`; concatenated with `URL_INSTALLER_HELP` as is, so any
     * separator must already end this string.
     */
    private String _baseURL = null;


    /**
     * Called by the installer to prepare the panel; it returns true in every path, and the address
     * lookup runs before the one-time build because `GridBagWindow` reads `availableIPAddr`.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

	_installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
	_proxy = customCodePanelProxy;

	// Loads the `GUIAccess` `Class` only once, caching it in `guiAccessClass`, then asks the proxy
	// for that service to get the installer's frame.
	GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
	_parentFrame = gui.getFrame();


        /* *** get Adapter IPAddress **** */
	try
	{
           // Resolves every address registered for the local host name, so a multi-homed host adds
           // one string per address; if the name cannot be resolved, nothing is added and the list
           // offers only "all".
           InetAddress [] ipAddrlist = InetAddress.getAllByName (InetAddress.getLocalHost().getHostName());
           for (int i=0;i<ipAddrlist.length;i++)
           {
               availableIPAddr.add(ipAddrlist[i].getHostAddress());
           }
	}
	catch (UnknownHostException e)
	{
	    System.out.println("++++ UnknownHostException ++++");
	}


	if(!_hasInitialized)
        {
            _hasInitialized = true;

            _baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);


            JPanel p = new JPanel();
            // Fills `p` with the title, the address row and the three port groups; it must run
            // before the panel is added to the north side.
            GridBagWindow(p);

            this.setLayout(new BorderLayout());
            this.add("North", p);

              // Panel for Help
            HelpPanel helpPanel = new HelpPanel();
            helpPanel.setLayout(new BorderLayout());
            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener(this);
            helpPanel.add("East", _help);
            this.add("South", helpPanel);
        }
	
	return true;
    }



    /**
     * Lays the form out in `p`: a full-width title, then the address label and list, then three
     * titled sub-panels stacked one per row. Each sub-panel has its own `GridBagLayout` with a
     * port label, a port field and a spacer; the last two also have an SSL box.
     */
    public void GridBagWindow (Container p) 
    {
	//set background color

	p.setForeground(Color.black);
	p.setBackground(Color.white);

	_title1.setForeground( Color.black );
	_title1.setBackground(Color.white);

	_raUseSSL.setForeground(Color.black);
	_raUseSSL.setBackground(Color.white);

	_mcUseSSL.setForeground(Color.black);
	_mcUseSSL.setBackground(Color.white);

	_addressLabel.setToolTipText("Select the IP Address to bind to on a multi-homed host or select 'all' to bind to all IP addresses");

	_mdhPortLabel.setToolTipText("The port number to use for MDH (Message Over Device-Initiated HTTP) connections");
	_raPortLabel.setToolTipText("The port number to use for Remote Application access");
	_mcPortLabel.setToolTipText("The port number to use for Management Console access");

	_raUseSSL.setToolTipText("Whether to use HTTPS for a secure access");
	_mcUseSSL.setToolTipText("Whether to use HTTPS for a secure access");

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	p.setFont(new java.awt.Font("SansSerif", 0, 12));
	p.setLayout(gridbag);
	// The same constraints object `c` is reused for every child of `p`.
	// `GridBagLayout.setConstraints` keeps a copy, so changes made later to `c` do not alter
	// components already registered.
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1;
	c.insets = new Insets(5, 0, 5, 0);
	c.anchor = GridBagConstraints.NORTHWEST;
    

	// `actionPerformed` acts only on the help button, so events from these four sources have no
	// effect.
	_addressList.addActionListener(this);
	_mdhPort.addActionListener(this);
	_raPort.addActionListener(this);
	_mcPort.addActionListener(this);

	_raUseSSL.addItemListener(this);
	_mcUseSSL.addItemListener(this);


	
	_title1.setFont(new java.awt.Font("SansSerif", 0x01, 12));
	// `REMAINDER` ends the row, so the title spans the full width of `p`.
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title1, c);
	p.add(_title1);

	c.insets = new Insets(5, 5, 0, 5);
	c.gridwidth = 1;
	// Adds 20 pixels to the minimum width of the address label and the list that follow.
	c.ipadx = 20;
	_addressLabel.setFont(new java.awt.Font("SansSerif", 0, 12));
    	gridbag.setConstraints(_addressLabel, c);
	p.add(_addressLabel);
	// "all" is always the first entry and is selected by default below; `okToContinue` turns it
	// into an empty bind address.
	_addressList.addItem("all");
        if ((availableIPAddr != null) && (availableIPAddr.size() > 0))
        {
            for (int i=0; i<availableIPAddr.size(); i++)
            {
                 _addressList.addItem(availableIPAddr.get(i));
            }
        }
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_addressList, c);
	_addressList.setSelectedIndex(0);
	_addressList.setEditable(true);
	p.add(_addressList);

   // MDHHTTP Panel ***********************/
	GridBagLayout gridbag2 = new GridBagLayout();
	GridBagConstraints c2 = new GridBagConstraints();

	c2.fill = GridBagConstraints.NONE;
	c2.weightx = 0;
	c2.insets = new Insets(5, 0, 5, 0);
	c2.anchor = GridBagConstraints.NORTHWEST;

	JPanel p2 = new JPanel();
	p2.setForeground(Color.black);
	p2.setBackground(Color.white);
	p2.setBorder(BorderFactory.createTitledBorder("Message Over Device-Initiated HTTP"));

	p2.setLayout(gridbag2);
	c2.insets = new Insets(5, 5, 5, 5);

	// Port number
	c2.gridwidth = 1;
	c2.weightx = 1;
	_mdhPortLabel.setFont(new java.awt.Font("SansSerif", 0, 12));
	// The label is added without its own constraints, so its layout uses the constraints object
	// current when it is added, or the default one.
	p2.add(_mdhPortLabel);
	c2.gridwidth = 1;
	c2.weightx = 0;
	gridbag2.setConstraints(_mdhPort, c2);
	// 80 is also the value `okToContinue` compares against to decide whether to show the firewall
	// warning.
	_mdhPort.setDefaultText("80");
	p2.add(_mdhPort);
	_mdhPort.setEnabled(true);

	//Blank
	c2.insets = new Insets(0,5,0,5);
	c2.gridwidth = GridBagConstraints.REMAINDER;
	gridbag2.setConstraints(_blank1, c2);
	p2.add(_blank1);

	// Each sub-panel fills its cell in both directions and takes a whole row of `p`.
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(p2, c);
	p.add(p2);

   // Remote App Panel ***********************/
	GridBagLayout gridbag3 = new GridBagLayout();
	GridBagConstraints c3 = new GridBagConstraints();

	c3.fill = GridBagConstraints.HORIZONTAL;
	c3.weightx = 0;
	c3.insets = new Insets(5, 0, 5, 0);
	c3.anchor = GridBagConstraints.NORTHWEST;

	JPanel p3 = new JPanel();
	p3.setForeground(Color.black);
	p3.setBackground(Color.white);
	p3.setBorder(BorderFactory.createTitledBorder("Remote Application Access"));

	p3.setLayout(gridbag3);
	c3.insets = new Insets(5, 5, 5, 5);

	// Port number
	c3.gridwidth = 1;
	c3.weightx = 1;
	_raPortLabel.setFont(new java.awt.Font("SansSerif", 0, 12));
	p3.add(_raPortLabel);
	c3.weightx = 0;
	c3.gridwidth = 1;
	gridbag3.setConstraints(_raPort, c3);
	// 9443 is the value `itemStateChanged` swaps with 8080 when the Remote Application SSL box
	// changes.
	_raPort.setDefaultText("9443");
	p3.add(_raPort);
	_raPort.setEnabled(true);

	//Blank
	c3.gridwidth = 1;
	gridbag3.setConstraints(_blank3, c3);
	p3.add(_blank3);

	//Use SSL
	c3.insets = new Insets(0,5,0,5);
	c3.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_raUseSSL, c3); 
	p3.add(_raUseSSL);
        

	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(p3, c);
	p.add(p3);

   // Management Console Panel ********************/
	GridBagLayout gridbag4 = new GridBagLayout();
	GridBagConstraints c4 = new GridBagConstraints();

	c4.fill = GridBagConstraints.HORIZONTAL;
	c4.weightx = 0;
	c4.insets = new Insets(5, 0, 5, 0);
	c4.anchor = GridBagConstraints.NORTHWEST;

	JPanel p4 = new JPanel();
	p4.setForeground(Color.black);
	p4.setBackground(Color.white);
	p4.setBorder(BorderFactory.createTitledBorder("Management Console Access"));

	p4.setLayout(gridbag4);
	c4.insets = new Insets(5, 5, 5, 5);

	// Port number
	c4.gridwidth = 1;
	c4.weightx = 1;
	_raPortLabel.setFont(new java.awt.Font("SansSerif", 0, 12));
	p4.add(_mcPortLabel);
	c4.weightx = 0;
	c4.gridwidth = 1;
	gridbag4.setConstraints(_mcPort, c4);
	// 8443 is the value `itemStateChanged` swaps with 8080 when the Management Console SSL box
	// changes.
	_mcPort.setDefaultText("8443");
	p4.add(_mcPort);
	_raPort.setEnabled(true);

	//Blank
	c4.gridwidth = 1;
	gridbag4.setConstraints(_blank4, c4);
	p4.add(_blank4);

	//Use SSL
	c4.insets = new Insets(0,5,0,5);
	c4.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_mcUseSSL, c4); 
	p4.add(_mcUseSSL);

	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(p4, c);
	p.add(p4);
	
    }



    /**
     * Only the help button does anything here. Any exception from opening the browser is
     * swallowed, so the installer keeps running if no browser can be launched.
     */
    public void actionPerformed(ActionEvent event)
    {

	if(event.getSource() == _help)
        {
	    System.out.println("Help button pressed");

	    try
	    {
                    // For example, with a base ending in "/docs/" the page opened is
                    // "/docs/ih_custom_ports.html"; with a null or empty base the support address
                    // is opened instead.
                    if ((_baseURL != null) && (_baseURL.equals("") == false))
                    {
		        BrowserLauncher.openURL (_baseURL +URL_INSTALLER_HELP);
		    }
		    else
		    {
		        BrowserLauncher.openURL (URL_SUPPORT);
		    }
	    }
	    catch(Exception exception) {}
	}
    }

    /**
     * Swaps a port only while it still holds the opposite default, so a value the user typed is
     * left alone. Example: unchecking Remote Application SSL turns 9443 into 8080, and checking it
     * again turns 8080 back into 9443; a port of 9000 stays 9000 either way. Unchecking both boxes
     * gives both ports 8080, which `okToContinue` accepts because their SSL settings then match.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if ((e.getSource() == _mcUseSSL) && (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED))
	{
	    if ((_mcPort.getText() != null) && (_mcPort.getText().trim().equals("8443")))
	    	_mcPort.setText("8080");
	}

        if ((e.getSource() == _mcUseSSL) && (e.getStateChange() == java.awt.event.ItemEvent.SELECTED))
	{
	    if ((_mcPort.getText() != null) && (_mcPort.getText().trim().equals("8080")))
	    	_mcPort.setText("8443");
	}

        if ((e.getSource() == _raUseSSL) && (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED))
	{
	    if ((_raPort.getText() != null) && (_raPort.getText().trim().equals("9443")))
	    	_raPort.setText("8080");
	}

        if ((e.getSource() == _raUseSSL) && (e.getStateChange() == java.awt.event.ItemEvent.SELECTED))
	{
	    if ((_raPort.getText() != null) && (_raPort.getText().trim().equals("8080")))
	    	_raPort.setText("9443");
	}
    }

    /**
     * Builds a new constraints object with every field given explicitly; the insets are set field
     * by field on the object's own `Insets` instance.
     */
    private GridBagConstraints gbc (int gridx, int gridy,
				  int gridwidth, int gridheight,
				  int fill, int anchor,
				  double weightx, double weighty,
				  int ipadx, int ipady,
				  int insetstop, int insetsleft,
				  int insetsright, int insetsbottom)
    {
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
     * Called when the user tries to leave the panel. It stops at the first failing check, shows an
     * error dialog and returns false. The checks run in this order: number format and range, the
     * reserved port 3197, MDH shared with Remote Application under SSL, MDH shared with Management
     * Console under SSL, and Remote Application shared with Management Console under different SSL
     * settings.
     */
    public boolean okToContinue()
    {

	boolean flag        = true;
	// An editable combo box returns typed text as a `String`, so the cast covers both listed and
	// typed addresses.
	String bindIPAddressText = ((String)_addressList.getSelectedItem()).trim();
	String mdhPortText = _mdhPort.getText().trim();
	String raPortText = _raPort.getText().trim();
	String mcPortText = _mcPort.getText().trim();
	boolean raUseSSL = _raUseSSL.isSelected();
	boolean mcUseSSL = _mcUseSSL.isSelected();

	if (DEBUG)
	{
	    System.out.println(new StringBuffer().append("Values are +++++++++ ").
		append(bindIPAddressText).append(" ").append(mdhPortText).append(" ").append(raPortText).append(" ").append(mcPortText).
		append(" raUseSSL=").append(raUseSSL).append(" mcUseSSL=").append(mcUseSSL));
	}

	//Check that all port numbers are valid integers in range
	try
	{
		// A parse failure ("", "80a") and an out-of-range value ("65536", "-1") both clear `flag`;
		// 0 and 65535 pass.
		if((Integer.parseInt(mdhPortText) < 0) || (Integer.parseInt(mdhPortText) > 65535) 
		|| (Integer.parseInt(raPortText) < 0) || (Integer.parseInt(raPortText) > 65535) 
		|| (Integer.parseInt(mcPortText) < 0) || (Integer.parseInt(mcPortText) > 65535))
		{
		    flag = false;
		}
	}
	catch(NumberFormatException nfe) {
	    flag = false;
	}

	if(!flag)
	{
	    // Alert level 1 is used for every blocking error here, and 0 for the non-blocking warning
	    // further down.
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Error", "Invalid port number", "Please specify a positive integer value between 0 and 65535.");
	    _dbDialog.setAlertLevel(1);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	    return false;
	}

//	do not support binding to 3197: reserved port for MT connections
        if ((Integer.parseInt(mdhPortText) == 3197) ||
            (Integer.parseInt(raPortText) == 3197) ||
            (Integer.parseInt(mcPortText) == 3197))
	{
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Error", "Invalid port number", "Port 3197 is reserved for Message Over TCP (MT) connections.");
	    _dbDialog.setAlertLevel(1);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	    return false;
        }

        // some combinations of UseSSL and port don't make much sense
        if ((Integer.parseInt(mdhPortText) == Integer.parseInt(raPortText)) &&
            raUseSSL)
	{
	    // For example, MDH and Remote Application both on 80 are rejected with SSL checked, but
	    // accepted with it unchecked.
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Error", "Invalid combination", "You can't select SSL when Remote Application Access is using the same Port Number as MDH port.");
	    _dbDialog.setAlertLevel(1);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	    return false;
        }

        if ((Integer.parseInt(mdhPortText) == Integer.parseInt(mcPortText)) &&
            mcUseSSL)
	{
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Error", "Invalid combination", "You can't select SSL when Managment Console Access is using the same Port Number as MDH port.");
	    _dbDialog.setAlertLevel(1);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	    return false;
        }

        // For example, both ports on 8443 with only Management Console SSL checked are rejected;
        // the same port with equal SSL settings is accepted.
        if (((Integer.parseInt(raPortText) == Integer.parseInt(mcPortText)) &&
	    (mcUseSSL != raUseSSL)))
	{
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Error", "Invalid combination", "You must select the same SSL setting when Management Console Access Port Number and Remote Application Access Port Number are the same.");
	    _dbDialog.setAlertLevel(1);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	    return false;
        }

	// This warning does not return, so any MDH port other than 80 is still saved after the dialog
	// is shown.
	if(Integer.parseInt(mdhPortText) != 80)
	{
	    _dbDialog = new com.zerog.awt.ZGStandardDialog(_parentFrame, "Warning", "Warning:", "When the MDH port number is set to a value other than 80, devices behind some firewalls may not be able to connect to server. Please refer to the installation manual.");
	    _dbDialog.setAlertLevel(0);
	    _dbDialog.setFont(new Font("SansSerif", 0, 14));
	    _dbDialog.setVisible(true);
	    _dbDialog.setModal(true);
	    _dbDialog.addActionListener(this);
	}
		
	// 'all' or an empty entry means no specific bind address
	if((bindIPAddressText == null) || (bindIPAddressText.length() <= 0) ||
           bindIPAddressText.equalsIgnoreCase("all"))
	{
	    bindIPAddressText = "";
	}
		
	// Reached only after all blocking checks pass. The ports are stored as trimmed text and the
	// SSL flags as `Boolean` objects.
	_proxy.setVariable("E_PCONFIG_IP_ADDRESS", bindIPAddressText);

	_proxy.setVariable("E_PCONFIG_MDH_PORT", mdhPortText);
	_proxy.setVariable("E_PCONFIG_RA_PORT", raPortText);
	_proxy.setVariable("E_PCONFIG_MC_PORT", mcPortText);

	_proxy.setVariable("E_PCONFIG_RA_USE_SSL", new Boolean(raUseSSL));
	_proxy.setVariable("E_PCONFIG_MC_USE_SSL", new Boolean(mcUseSSL));

	// Always true here, because every failing check has already returned false.
	return flag;
    }

    public String getTitle()
    {
        // Fixed title shown by the installer for this panel.
        return "Product Customization";
    }

    /**
     * Filled on first use in `setupUI` and reused afterwards.
     */
    private static Class guiAccessClass;

    /**
     * Turns the checked `ClassNotFoundException` into `NoClassDefFoundError`, so the inline lookup
     * in `setupUI` needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 

    //class for the help button's panel
    class HelpPanel extends JPanel
    {
	/**
	 * As an inner class, the constructor assigns the outer fields `_helpIcon` and `_help`, and
	 * `setupUI` relies on that before wiring the button.
	 */
	public HelpPanel()
	{

            // Looked up through the system class loader; a null result falls back to a text
            // button.
            URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
            if (iconURL != null)
            {
	        _helpIcon = new ImageIcon(iconURL, "help icon");

		System.out.println(new StringBuffer().append("*** URL ").append(iconURL.toString()));

	    	_help = new JButton(_helpIcon);
    	    } else
    	    {
		System.out.println("*****ICON URL NULL");
		_help = new JButton("Help");
	    }

	    setBackground (Color.white);
	    setForeground (Color.black);

	}

    }

}

/*
 * Collects database connection settings from the user on an installer panel and hands them to the
 * installer as variables. On the first visit, setupUI builds the form and later visits only reset
 * its controls. The panel defaults depend on installer variables read in setupUI: product type,
 * install type, the "alone" flag, discovered instance names and, on Windows, discovered SQL Server
 * ports. okToContinue validates the input and may probe the target database and ask before
 * overwriting it. Only after those checks does it store the E_SERVER_* variables, and
 * resetUIControls reads E_SERVER_CREATEDB back when the panel is shown again.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;


/**
 * The purpose of this class is gather configuration parameters
 * from the user, and log any actions we take to the console.
 * This class drives the UI panel displayed during the installation
 * process, so many of the methods are specific to the 
 * InstallAnywhere API.
 *
 */
public class DBInfoCustomPanel extends CustomCodePanel
		implements ActionListener, ItemListener
{
    private static final boolean DEBUG = true;
    
    /**
     * Fallback port; it is offered when port discovery yields nothing usable.
     */
    private static final String DB_PORT = "1433";
    /**
     * Selects which connection inputs are built and read: "1" uses a datasource name and an
     * instance list, and "4" uses a port list and a JDBC URL. With the value "4" only the port
     * branch runs.
     */
    private static final String JDBC_TYPE = "4";
    private static final String URL_SUPPORT = "http://www.vendor.example/support";
    private static final String URL_CUSTOM_DMS_INSTALLER_HELP= "ih_custom_dms_dbinfo.html";
    private static final String URL_EVAL_DMS_INSTALLER_HELP	= "ih_eval_dms_dbinfo.html";
    private static final String URL_CUSTOM_DAS_INSTALLER_HELP=  "ih_custom_das_dbinfo.html";
    private static final String IMAGE_HELP= "help-icon.gif";
    
    /**
     * Prefix of the JDBC URL that okToContinue builds to probe whether the database already
     * exists.
     */
    private static final String JDBC_PATH = "jdbc:JSQLConnect:";

    /**
     * Makes setupUI build the component tree only once, so that revisiting the panel does not add
     * the widgets a second time.
     */
    private boolean _hasInitialized = false;
    private String _installDir = "";
    /**
     * Space-separated instance names from the installer; empty or "none" means no local instance
     * was found.
     */
    private String _instanceNames = "";
    /**
     * Space-separated port list from native discovery; it stays empty on non-Windows systems.
     */
    private String _sqlPorts = "";
    private String _productType = "";
    private String _installType = "";
    /**
     * True when the installer's "alone" variable contains "yes"; it drives the default choice
     * between creating and reusing a database.
     */
    private boolean _isAlone = false;
    private CustomCodePanelProxy _proxy = null;

    /**
     * Static, so every instance of this panel shares the owner frame of the error and warning
     * dialogs.
     */
    private static java.awt.Frame _parentFrame = null;

    private JLabel _title1 = new JLabel("Setup Connectware Manager server " +
			"database resources: ");
    private JLabel _title2 = new JLabel("   ");
    private JLabel _title3 = new JLabel("   ");
    private JLabel _title4 = new JLabel("----------------------------------" +
			"------------------------------------------");

    private ButtonGroup _cbg1 = new ButtonGroup();
    private JRadioButton _useDB = new JRadioButton("Use existing database", true);
    private JRadioButton _createDB = new JRadioButton("Create new or overwrite" +
			" existing database", false);

    private JLabel _warning1 = new JLabel("Warning! Selecting \"initialize\"" +
			" will delete any existing server tables.");

    private JLabel _dbHostLabel = new JLabel("Database Server Name: ");

    private JTextFieldEx _dbHost = new JTextFieldEx(20);

    private JLabel _userNameLabel = new JLabel("Database Login: ");

    private JTextFieldEx _userName = new JTextFieldEx(20);

    private JLabel _passwdLabel = new JLabel("Database Password: ");

    private JPasswordField _passwd = new JPasswordField(10);

    private JLabel _dbNameLabel = new JLabel("Database Name: ");

    private JTextFieldEx _dbName = new JTextFieldEx(20);

    private JLabel _dsnLabel = new JLabel("Datasource Name: ");

    private JTextFieldEx _dsn = new JTextFieldEx(20);


    private JLabel _portLabel = new JLabel("Database Server Port: ");
    
    
    /**
     * Editable combo box for the JDBC type 4 port; okToContinue reads its selected item as the
     * port text.
     */
    private JComboBox _portsList = new JComboBox();
    
    private JTextFieldEx _port = new JTextFieldEx(20);

    private JLabel _instanceLabel = new JLabel("Database Instance Name: ");

    private JComboBox _instanceList = new JComboBox();

    private JTextFieldEx _instance = new JTextFieldEx(20);
    
    /**
     * Holds the most recent error or overwrite-confirmation dialog so its pressed button can be
     * read after it closes.
     */
    private ZGStandardDialog _dbDialog = null;

    private ImageIcon _helpIcon = null;
    
    private JButton _help = null;

    /**
     * Root for the help pages; when it is null or empty, the help button opens the support address
     * instead.
     */
    private String _baseURL = null;
    
    /**
     * Called for each panel during the installation process.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
    {
        // Kept so that okToContinue can later write the collected values back as installer
        // variables.
        _proxy = customCodePanelProxy;

        // The installer frame becomes the owner of the dialogs shown from okToContinue.
        GUIAccess gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
        _parentFrame = gui.getFrame();

        // get parameters from the installer
        _installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
        // These substitutions are read on every call, so GridBagWindow and resetUIControls see
        // current installer values.
        _instanceNames = customCodePanelProxy.substitute("$MSDE_INSTANCES$");
        _productType = customCodePanelProxy.substitute("$E_PRODUCT_TYPE$");
       _installType = customCodePanelProxy.substitute("$E_INSTALL_TYPE$");
       // For alone installation type:
       String isAlone = customCodePanelProxy.substitute("$E_IS_ALONE$");
       
       // Port discovery uses native code and runs only when the OS name contains "Windows";
       // otherwise _sqlPorts stays "" and the default port is used.
       String os = System.getProperty("os.name");
       if (os.indexOf("Windows") != -1) {
    	   NativeDBSetup dbSetup = new NativeDBSetup();
    	   _sqlPorts = dbSetup.getSQLServerPorts();
       }
       
       // The check is a substring match, so any value containing "yes" sets the flag.
       if((isAlone != null) && (isAlone.indexOf("yes") != -1))
      	{
        	System.out.println("DBInfoCustomPanel.....setupUI()....IS ALONE IS TRUE");
            _isAlone = true;
      	}
      	else
      	{
      		_isAlone = false;
      	}
        
	System.out.println("******DBInfoCustomPanel.....MSDE Instance Names "+_instanceNames);
            // Intialize the state
            if (_hasInitialized == false) 
		{
                // The flag is set before the panel is built; any later call goes to
                // resetUIControls and does not rebuild the form.
                _hasInitialized = true;
		_baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);
		// Build the panel
            	JPanel p = new JPanel();
                GridBagWindow(p);
		setLayout(new BorderLayout());
		add("North", p);
		// HelpPanel's constructor creates _help, so it has to be constructed before _help is
		// styled and wired below.
		HelpPanel helpPanel = new HelpPanel();
		helpPanel.setLayout(new BorderLayout());
		// Removes the button chrome so that only the icon or the "Help" text shows.
		_help.setBorderPainted(false);                                                    
		_help.setContentAreaFilled(false); 
		_help.addActionListener(this);
                helpPanel.add("East",_help);
                add("South", helpPanel);

            } else {
                // Runs on revisits: it re-derives the radio choice and enabled states without
                // adding components again.
                resetUIControls();
            }
            
        return true;
    }
    

    /**
     * Defines what the panel will look like for the user to see.
	 */
    public void GridBagWindow(Container p) {
	
	p.setForeground(Color.black);
	p.setBackground(Color.white);

	// The button group makes the two radio buttons mutually exclusive, so selecting one clears the
	// other.
	_cbg1.add(_useDB);
	_cbg1.add(_createDB);

	_useDB.setBackground(Color.white);
	_useDB.setForeground(Color.black);
	_createDB.setBackground(Color.white);
	_createDB.setForeground(Color.black);

	_useDB.setToolTipText("Use existing database");
	_createDB.setToolTipText("create a new database");
	_userNameLabel.setToolTipText("Database user name with Administrative rights");
	_userName.setToolTipText("Database user name with Administrative rights");
	_passwdLabel.setToolTipText("Password for the user name with " +
			 "Administrative rights");
	_passwd.setToolTipText("Password for the user name with " +
			 "Administrative rights");
	_dbHostLabel.setToolTipText("Database Server Hostname");
	_dbHost.setToolTipText("Database Server Hostname");
	_dbNameLabel.setToolTipText("Name of the server database");
	_dbName.setToolTipText("Name of the server database");
	_dsnLabel.setToolTipText("Datasource Name for the server database");
	_dsn.setToolTipText("Datasource Name for the server database");
	_portLabel.setToolTipText("Database server port number");
	_portsList.setToolTipText("Database server port number");
	_instanceLabel.setToolTipText("Database server instance names");
	_instanceList.setToolTipText("Database server instance names");

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
	p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);
        // These shared constraints are mutated before each add, so gridwidth must be reset to 1
        // for each label and to REMAINDER for each field that ends a row.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5,0,0,0);
	c.anchor = GridBagConstraints.NORTHWEST;

	// This panel receives every listened event; actionPerformed and itemStateChanged filter by
	// source.
	_userName.addActionListener(this);
	_passwd.addActionListener(this);
	_dbHost.addActionListener(this);
	_dbName.addActionListener(this);
	_dsn.addActionListener(this);
	_createDB.addItemListener(this);
	_portsList.addActionListener(this);
	_portsList.addItemListener(this);

	// add title to panel
        _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        // REMAINDER makes the title take a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_title1, c);
        p.add(_title1);

	_title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(_title2, c);

	_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(_title3, c);


	GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();

	// panel with database options
	JPanel p1 = new JPanel();
	p1.setForeground(Color.black);
	p1.setBackground(Color.white);
	p1.setBorder(BorderFactory.createTitledBorder(
					"Choose Connectware Manager Database"));

	p1.setLayout(gridbag2);
	c2.fill = GridBagConstraints.HORIZONTAL;
	c2.weightx = 1.0;
	c2.insets = new Insets(0, 5, 0, 5);
	c2.anchor = GridBagConstraints.NORTHWEST;

	c2.gridwidth = GridBagConstraints.REMAINDER;
	gridbag2.setConstraints(_useDB, c2);
	p1.add(_useDB);

	c2.gridwidth = GridBagConstraints.REMAINDER;
	gridbag2.setConstraints(_createDB, c2);
	p1.add(_createDB);

	// The options box fills both directions and takes a full row of the outer grid.
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(p1, c);
	p.add(p1);

	// Java precedence groups this as (product lacks "no" AND alone) OR quick install. Example:
	// product "dms" with alone true selects create, and a quick install selects create whatever
	// the product.
	if(_productType.indexOf("no") == -1 && _isAlone || _installType.indexOf("quick") != -1 ) {
		System.out.println("DBInfoCustomPanel....ITS ALONE");
		_createDB.setSelected(true);
	} else {
		System.out.println("DBInfoCustomPanel....ITS NOT ALONE");
		_createDB.setSelected(false);
		_useDB.setSelected(true);
	}
	
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(0,0,0,0);
	_title4.setFont(new Font("SansSerif", Font.BOLD, 14));
	gridbag.setConstraints(_title4, c);

	// Form rows get 5-pixel insets on all sides; each label takes one cell and its field ends the
	// row.
	c.insets = new Insets(5,5,5,5);
	c.gridwidth = 1;
	_dbHostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	gridbag.setConstraints(_dbHostLabel, c);
	p.add(_dbHostLabel);
	
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_dbHost, c);

	String hostName = null;
	// With no known local instance the host defaults to "remoteDB"; otherwise it is the local host
	// name, or "localhost" if name lookup throws.
	if ((_instanceNames == null) || (_instanceNames.equals("")) || (_instanceNames.equalsIgnoreCase("none")))
		hostName = "remoteDB";
	else
	{
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch ( Exception ex ) {
			hostName = "localhost";
		}

	}
	
	// The default text comes from JTextFieldEx, a type of this program; okToContinue reads the
	// field back through getText.
	_dbHost.setDefaultText(hostName);
	p.add(_dbHost);

	c.gridwidth = 1;
	_userNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	gridbag.setConstraints(_userNameLabel, c);
	p.add(_userNameLabel);

	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_userName, c);
     	// "sa" is the preset login.
     	_userName.setDefaultText("sa");
	p.add(_userName);


	c.gridwidth = 1;
	_passwdLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	gridbag.setConstraints(_passwdLabel, c);
	p.add(_passwdLabel);

	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_passwd, c);
	// The password field is cleared each time the form is built, so no password is prefilled.
	_passwd.setEchoChar('*');
	_passwd.setText("");
	p.add(_passwd);


	c.gridwidth = 1;
	_dbNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	gridbag.setConstraints(_dbNameLabel, c);
	p.add(_dbNameLabel);

	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_dbName, c);
	
	// Both the "dms" and the "das" product types get the same default name; other types leave the
	// field blank.
	if(_productType.indexOf("dms") != -1)
	{
		_dbName.setDefaultText("ConnectwareDB");
	}
	else
	if(_productType.indexOf("das") != -1)
	{
		_dbName.setDefaultText("ConnectwareDB");
	}
	
	p.add(_dbName);


	// The DSN and instance rows are built only for JDBC type "1"; okToContinue then reads the
	// instance from _instanceList.
	if (JDBC_TYPE.equalsIgnoreCase("1"))
	{
		c.gridwidth = 1;
		_dsnLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_dsnLabel, c);
		p.add(_dsnLabel);

		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_dsn, c);
		
		if(_productType.indexOf("dms") != -1)
		{
			_dsn.setDefaultText("ConnectwareCWMDSN");
		}
		else
		if(_productType.indexOf("das") != -1)
		{
			_dsn.setDefaultText("ConnectwareCWMDSN");
		}

		
		p.add(_dsn);

		c.gridwidth = 1;
		_instanceLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_instanceLabel, c);
		p.add(_instanceLabel);

		c.gridwidth = GridBagConstraints.REMAINDER;
		if ((_instanceNames == null) || (_instanceNames.equals("")) || (_instanceNames.equalsIgnoreCase("none")))
		{
			gridbag.setConstraints(_instanceList, c);
			// With no discovered instances, the list offers the default instance name and stays
			// editable so another name can be typed.
			_instanceList.addItem("MSSQLSERVER");
			_instanceList.setEditable(true);
			// Select the default instance so that a selected item is always present
                        _instanceList.setSelectedIndex(0);
			p.add(_instanceList);
		}
		else
		{	
			gridbag.setConstraints(_instanceList, c);
			// Each space-separated token becomes one entry, and the first entry is selected.
			StringTokenizer st = new StringTokenizer(_instanceNames, " ");
			while (st.hasMoreTokens())
				_instanceList.addItem(st.nextToken());
                       _instanceList.setSelectedIndex(0);
			p.add(_instanceList);

		}
	} else
	if (JDBC_TYPE.equalsIgnoreCase("4"))
	{

		// In the type "4" branch the port row replaces the DSN and instance rows.
		c.gridwidth = 1;
		_portLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(_portLabel, c);
		p.add(_portLabel);

		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_portsList, c);

		// If no SQL Server ports were discovered, fall back to the default port 1433
		if (_sqlPorts == null || _sqlPorts.equals("")) {
			_portsList.addItem(DB_PORT);
			_portsList.setEditable(true);
			_portsList.setSelectedIndex(0);
			p.add(_portsList);
		}
		else
		{
			// The list is cleared before it is refilled, so repeated builds do not accumulate
			// entries.
			if(_portsList.getItemCount() != 0) {
				_portsList.removeAllItems();
			}
			StringTokenizer st = new StringTokenizer(_sqlPorts, " ");
			while (st.hasMoreTokens()) 
			{
				String port = st.nextToken();
				// Only numeric ports in 1..65535 that are not yet listed are added. Example: "1433
				// abc 1433 70000 1434" gives the entries "1433" and "1434".
				if(isValidPort(port) && !isDupPort(port)) {
					_portsList.addItem(port);
				}
			}
			// If every token was rejected, the default port keeps the list non-empty, so the
			// selection of index 0 below cannot fail.
			if(_portsList.getItemCount() == 0) {
				_portsList.addItem(DB_PORT);
			}
			_portsList.setSelectedIndex(0);
			_portsList.setEditable(true);
			p.add(_portsList);
		}

	}

	// A quick install locks the name, port and instance inputs to their defaults; host, login and
	// password stay editable.
	if(_installType.indexOf("quick") != -1)
	{
		_dbName.setEnabled(false);
		_dsn.setEnabled(false);
		_portsList.setEnabled(false);
		_instance.setEnabled(false);
		_instanceList.setEnabled(false);
	}


    }

    /**
     * Restores the radio choice and enabled states when the panel is shown again. A previously
     * stored E_SERVER_CREATEDB wins over the computed defaults.
     */
    protected void resetUIControls() {
	System.out.println("******DBInfoCustomPanel.....resetUIControls()....");
	// Double check new database
	String createDB = CustomCodePanel.customCodePanelProxy.substitute("$E_SERVER_CREATEDB$");
	// A non-empty stored value means okToContinue already ran; "true" in any case selects create,
	// and any other value selects reuse.
	if ((createDB != null) && (createDB.length() > 0))
	{
		if (createDB.equalsIgnoreCase("true"))
		{
			_createDB.setSelected(true);
			_useDB.setSelected(false);
		}
		else
		{
			_useDB.setSelected(true);
			_createDB.setSelected(false);
		}
	}
	else
	if((_productType.indexOf("no") == -1 && _isAlone) || _installType.indexOf("quick") != -1 ) {
		System.out.println("DBInfoCustomPanel....RESET.......ITS FIRST OR ALONE");
		_createDB.setSelected(true);
	} 
        else 
        {
		System.out.println("DBInfoCustomPanel....RESET......ITS NOT ALONE or NOT FIRST");
		_useDB.setSelected(true);
	}
	// Unlike in GridBagWindow, the controls are re-enabled here for non-quick installs, so
	// switching install type between visits takes effect.
	if(_installType.indexOf("quick") != -1)
	{
		_dbName.setEnabled(false);
		_dsn.setEnabled(false);
		_portsList.setEnabled(false);
		_instanceList.setEnabled(false);
	}
	else
	{
		_dbName.setEnabled(true);
		_dsn.setEnabled(true);
		_portsList.setEnabled(true);
		_instanceList.setEnabled(true);
	}
    }

    // layout the 2D labeled table for input
    // modifies the gridbag and container
    private void addLabelTextRows(JLabel[] labels, JTextField[] textFields,
                                  GridBagLayout gridbag, Container container) 
    {
	// Builds two-column rows: each label takes the next-to-last cell at natural width, and its
	// field ends the row and absorbs extra width. Both arrays are indexed in parallel over
	// labels.length.
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.NORTHWEST;
	int numLabels = labels.length;

	for (int i = 0; i < numLabels; i++) {
	    // These values are reset on every pass because the same constraints object was changed for
	    // the previous field.
	    c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
	    c.fill = GridBagConstraints.NONE;      //reset to default
	    c.weightx = 0.0;                       //reset to default
	    gridbag.setConstraints(labels[i], c);
	    container.add(labels[i]);

	    c.gridwidth = GridBagConstraints.REMAINDER;     //end row
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    gridbag.setConstraints(textFields[i], c);
	    container.add(textFields[i]);
	}
    }


    /**
     * Adds an AWT button directly to this panel, not to a nested container, using the supplied
     * layout and constraints.
     */
    protected void makebutton(String name,
			      GridBagLayout gridbag, 
			      GridBagConstraints c) {
	Button button = new Button(name);
	gridbag.setConstraints(button, c);
	add(button);
    }

    /**
     * Same as makebutton but for an AWT label.
     */
    protected void makelabel(String name,
			     GridBagLayout gridbag, 
			     GridBagConstraints c) {
	Label l = new Label(name);
	gridbag.setConstraints(l, c);
	add(l);
    }

    /**
     * Handles action events.
     */
    public void actionPerformed(ActionEvent e) {
	System.out.println("********in action performed");
	
	// Events are routed by source; port-list events only re-apply the current selection and log
	// it.
	if ( _portsList == e.getSource() ){
		System.out.println("***Its ports list");
		// Re-applies the combo's current value as its selection, which for an editable combo is
		// the typed or chosen text.
		_portsList.setSelectedItem(_portsList.getSelectedItem());
		System.out.println("action command "+e.getActionCommand());
		if ("comboBoxEdited".equals(e.getActionCommand()))
		{
			System.out.println("Items are "+_portsList.getItemCount());
		}
		
	} else {
		if (e.getSource() == _help) {
		       System.out.println("Help button pressed "+"installtype "+_installType+" product type "+_productType);
			try {
				// The help page depends on install type and product: quick with "dms" gives the
				// eval page, custom with "dms" or "das" gives the matching custom page, and any
				// other pair opens the support address.
				if(_baseURL == null || _baseURL.equals("")) {
			 		BrowserLauncher.openURL(URL_SUPPORT);
				} else if((_installType.indexOf("quick") != -1 )  && (_productType.indexOf("dms") != -1 )){
				       System.out.println("******dbinfo help url "+_baseURL+URL_EVAL_DMS_INSTALLER_HELP);
			 		BrowserLauncher.openURL(_baseURL+URL_EVAL_DMS_INSTALLER_HELP);
				}
				else if((_installType.indexOf("custom") != -1 ) && (_productType.indexOf("dms") != -1 )){
			 		BrowserLauncher.openURL(_baseURL+URL_CUSTOM_DMS_INSTALLER_HELP);
				}
				else
				if((_installType.indexOf("custom") != -1 ) && (_productType.indexOf("das") != -1 )){
				BrowserLauncher.openURL(_baseURL+URL_CUSTOM_DAS_INSTALLER_HELP);
				}
				else
			 		BrowserLauncher.openURL(URL_SUPPORT);
			} catch(Exception ex) {
			}    
              }
    }
    }

    /**
     * For port-list item changes, re-applies the current selection in the same way as
     * actionPerformed.
     */
    public void itemStateChanged(ItemEvent e) {
    
	if ( _portsList == e.getSource()) {
            System.out.println("***Its ports list");
	    _portsList.setSelectedItem(_portsList.getSelectedItem());
	}
    }

    /**
     * Builds a complete GridBagConstraints from explicit values. The insets are set field by field
     * on the constraints' own Insets instance.
     */
    private GridBagConstraints gbc( int gridx, int gridy,
			     int gridwidth, int gridheight,
			     int fill, int anchor,
			     double weightx, double weighty, 
			     int ipadx, int ipady,
			     int insetstop, int insetsleft, 
			     int insetsright, int insetsbottom) {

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
     * Gathers step configuration information from the user and,
     * if the panel fails to successfully verify the user's input,
     * displays an appropriate warning message.
     */
    public boolean okToContinue() {

	// Returns false to keep the user on this panel; flag is returned unchanged when all checks
	// pass.
	boolean flag = true;
    	int result = 0;
	// Text inputs are trimmed, except the DSN, which is stored as typed.
	String userNameText = _userName.getText().trim();
	String passwdText = new String(_passwd.getPassword()).trim();
	String dbHostText = _dbHost.getText().trim();
	String portText = null;
	String dbNameText = _dbName.getText().trim();
	String dsnText = _dsn.getText();
	String instanceText = null;
	boolean createDB = _createDB.isSelected();

	// A name containing "-" is rejected before any other check, and nothing is stored.
	if (dbNameText.indexOf("-") != -1) 
	{
		_dbDialog = new ZGStandardDialog(_parentFrame , "Error", "Incorrect Database Name", "The character " +"\"" +"-"+ "\"" +" is not valid for a database name.");
		_dbDialog.setAlertLevel(1);                                                 
		_dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
		_dbDialog.setVisible(true);
		_dbDialog.setModal(true);                                                                                 
		_dbDialog.addActionListener(this);
		return false;
	}


        // Only the input matching JDBC_TYPE is read; the other value stays null and is stored as
        // such.
        if (JDBC_TYPE.equalsIgnoreCase("1"))
        {
		instanceText = (String)_instanceList.getSelectedItem();
		instanceText = instanceText.trim();
		System.out.println("***** DBInfoCustomPanel......Values are: "+userNameText+" "+
				"*****"+" "+dbHostText+" "+dbNameText+" instance name "+instanceText);
        	if (instanceText.equalsIgnoreCase("MSSQLSERVER")) 
		{
			System.out.println("********* Using the default instance "+instanceText);
	     		instanceText = "";  
		}
        } 
        else 
        if (JDBC_TYPE.equalsIgnoreCase("4"))
        {
		// The editable port combo's selected item is its current text, trimmed like the other
		// inputs.
		portText = (String)_portsList.getSelectedItem();
		portText = portText.trim();
        }
		System.out.println("***** DBInfoCustomPanel......Values are "+userNameText+" "+
			"*****"+" "+dbHostText+" "+dbNameText+" instance name "+instanceText+" port text "+portText);

	//Check that the database exists
	if (createDB && 
            (JDBC_TYPE.equalsIgnoreCase("4"))
           )
	{
		String connectionURL = JDBC_PATH + "//" + dbHostText + ":" + portText;
		connectionURL += "/" + "user=" + userNameText.trim();
		// The masked copy is built before the real password is appended, so the console log never
		// contains the password.
		String loggedURL = connectionURL + "/" + "password=*****";
		connectionURL += "/" + "password=" + passwdText.trim();
		System.out.println("*** DBInfoCustomPanel: Checking DB "+dbNameText+". ConnectionURL = " + loggedURL);
		try
		{

			// The probe runs only when create or overwrite is chosen. Returning normally is taken
			// to mean the database exists; any exception means it is missing or unreachable, and
			// the install continues.
			SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), connectionURL);
			System.out.println("*** DBInfoCustomPanel: DB exists, showing warning.");
			_dbDialog = new ZGStandardDialog(_parentFrame , "Warning",
					"Initializing Existing Database",
					"Database '" + dbNameText + "' already exists. " + 
					"Are you sure you want to overwrite its contents?");
			_dbDialog.setAlertLevel(0);
			_dbDialog.setCancelButtonVisible(true);
			_dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
			_dbDialog.setVisible(true);
			_dbDialog.setModal(true);
			_dbDialog.addActionListener(this);
			// Only button 1 lets the install proceed; any other button keeps the user on this
			// panel.
			int buttonPressed = _dbDialog.getLastButtonPressed();
			if (buttonPressed != 1)
				return false;
		}
		catch (Exception e2)
		{
			// Database doesn't exist or is inaccessable
			System.out.println("*** DBInfoCustomPanel: DB doesn't exists or is not accessable.");

		}
	}


	// stuff values as environment variables for installer
	_proxy.setVariable("E_SERVER_JDBCTYPE", JDBC_TYPE);
        // Variables are written only after every check passed; resetUIControls later reads
        // E_SERVER_CREATEDB back.
        _proxy.setVariable("E_SERVER_CREATEDB", createDB ? "true" : "false");
        _proxy.setVariable("E_SERVER_USERNAME", userNameText);
        _proxy.setVariable("E_SERVER_PASSWD", passwdText);
        _proxy.setVariable("E_SERVER_HOST", dbHostText);
        _proxy.setVariable("E_SERVER_PORT", portText);
        _proxy.setVariable("E_SERVER_DBNAME", dbNameText);
        _proxy.setVariable("E_SERVER_DSN", dsnText);
        _proxy.setVariable("E_SERVER_INSTANCE", instanceText);

        return flag;

    }

    /**
     * Returns "pattern=value" when pattern occurs in src, unless its first occurrence begins
     * "pattern.desc"; otherwise it returns src unchanged. Example: ("db.name=old", "db.name", "x")
     * gives "db.name=x", and "db.name.desc=y" is returned as is.
     */
    public String replaceLine(String src, String pattern, String value)
    {
	StringBuffer result = new StringBuffer();
	int startIndex = src.indexOf(pattern);
	int endIndex = src.length();
	// When the first match is also the start of "pattern.desc", both indexOf calls return the same
	// position, so such description lines are left alone.
	if ((startIndex != -1) && (startIndex != src.indexOf(pattern + ".desc")))
	{
		result.append(pattern);
		result.append("=");
		result.append(value);
	}
	else
		result.append(src);
	return result.toString();

    }

    /**
     * Heading the installer shows for this panel.
     */
    public String getTitle()
    {
	return "Database Setup: Connectware Manager Server";
    }

	/**
	 * Accepts only decimal integers from 1 to 65535. Example: "0", "65536" and "abc" are rejected.
	 */
	private boolean isValidPort(String port) {
                int p = -1;
                try {
                     p = Integer.parseInt(port);
                }catch ( NumberFormatException ex) {
                     return false;
                }
		// Zero and negative values fail here; values too large for an int were already rejected by
		// parseInt.
		if ( p > 0 && p <= 65535 ) {
		     return true;
		}
		return false;
	}

	/**
	 * Linear scan of the current port list by exact string equality, so "01433" and "1433" count
	 * as different ports.
	 */
	private boolean isDupPort(String port) {
		boolean rtn = false;
        	int size = _portsList.getItemCount();
         	for (int i=0; i < size; i++) {
         	     String p = (String) _portsList.getItemAt(i);
                     if ( port.equals(p) ) {
                        rtn = true;
			break;
                     }
        	}
		return rtn;
	}
	
	/**
	 * Bottom-right strip that holds the help button. Its constructor also creates the outer
	 * panel's _help and _helpIcon fields.
	 */
	class HelpPanel extends JPanel {
		public HelpPanel() {
			// The icon is looked up by name through the system class loader; if it is not found, a
			// text button is used.
			URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
			if (iconURL != null) {
				_helpIcon = new ImageIcon(iconURL, "help icon");    
				System.out.println("*** URL "+iconURL.toString());
				_help = new JButton(_helpIcon);
			}
			else {
				System.out.println("*****ICON URL NULL");
				_help= new JButton("Help");
			}
			setBackground(Color.white);                                                                        
			setForeground(Color.black);                                                                        
                }       
	}
}

/*
 * Presents an installer panel where the user enters connection settings for the Inventory
 * application database, then publishes them as E_INV_* installer variables. setupUI reads values
 * from earlier panels, looks up SQL Server ports on Windows, and builds the form once through
 * GridBagWindow and HelpPanel. okToContinue then validates the database name. When initialization
 * is checked it probes for an existing database and asks for confirmation before writing the
 * variables. actionPerformed opens a help page chosen from the install and product types, so
 * setupUI must run before either of these methods.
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;


public class InventoryDBInfoCustomPanel extends CustomCodePanel
    implements ActionListener, ItemListener 
{
  public static final boolean DEBUG = false;
  private static final String URL_SUPPORT = "http://www.vendor.example/support";
  private static final String URL_CUSTOM_DMS_INSTALLER_HELP = "ih_custom_dms_inventory.html";
  private static final String URL_EVAL_DMS_INSTALLER_HELP = "ih_eval_dms_inventory.html";
  private static final String URL_CUSTOM_DAS_INSTALLER_HELP = "ih_custom_das_inventory.html";
  private static final String IMAGE_HELP = "help-icon.gif";
  // default sql port for connecting to local database
  private static final String DB_PORT = "1433";
  /**
   * Selects which connection fields GridBagWindow lays out and whether okToContinue probes for an
   * existing database: "1" shows datasource and instance fields, "4" shows the port list.
   */
  private static final String JDBC_TYPE = "4";
  private static final String JDBC_PATH = "jdbc:JSQLConnect:";

  private boolean _db_table_delete = false;

  /**
   * Set in setupUI and used by okToContinue to write the collected values back as installer
   * variables.
   */
  private CustomCodePanelProxy _proxy = null;
  // frame for being able to do modal dialog
  private static Frame _parentFrame = null;
  /**
   * Keeps the form from being rebuilt when setupUI is called again, so defaults computed in
   * GridBagWindow reflect only the variables read on the first call.
   */
  private boolean _hasInitialized = false;
  // installer variables
  private String _installDir = null;
  /**
   * Space-separated instance names; an empty value or "none" means no local instances are known.
   */
  private String _instanceNames = null;
  private String _installType = null;
  private String _productType = null;
  /**
   * Space-separated port list from the native lookup; it stays null on non-Windows systems.
   */
  private String _sqlPorts = null;

  
  // UI components
  private JLabel _title1 = new JLabel("Please enter the Inventory application DB configuration:");
  private JCheckBox _createDB = new JCheckBox("Initialize Inventory application database",true);
  private JTextLabel _warning1 = new JTextLabel("Warning! Selecting \"initialize\" will delete any existing Inventory tables.");
  private JLabel _dbHostLabel = new JLabel("Database Server Name: ");
  private JTextFieldEx _dbHost = new JTextFieldEx(20); 
  private String _dbHostName = null;


  // login used to connect to the database
  private JLabel _userNameLabel = new JLabel("Database Login: ");
  private JTextFieldEx _userName = new JTextFieldEx(20);
  private String _dbLoginName = null;
  private JLabel _passwdLabel = new JLabel("Database Password: ");
  private JPasswordField _passwd = new JPasswordField(20);
  private JLabel _dbNameLabel = new JLabel("Database Name: ");
  private JTextFieldEx _dbName = new JTextFieldEx(20);
  private JLabel _portLabel = new JLabel("Database Server Port: ");
  private JComboBox _portsList = new JComboBox();
  private String _dbPort = null;
  private JLabel _dsnLabel = new JLabel("Datasource Name: ");
  private JTextFieldEx _dsn = new JTextFieldEx(20);
  private JLabel _instanceLabel = new JLabel("Database Instance Name: ");
  private JComboBox _instanceList = new JComboBox();

  // modal dialog for database errors and warnings
  private ZGStandardDialog _dbDialog = null;
  private ImageIcon _helpIcon = null;
  private JButton _help = null;
  /**
   * Prefix for the help page names; when it is null or empty, the help button falls back to
   * URL_SUPPORT.
   */
  private String _baseURL=null;


  /**
   * Re-reads the installer variables on every call, but builds the components only on the first,
   * and always returns true.
   */
  public boolean setupUI(CustomCodePanelProxy ccpp) {
    _proxy = ccpp;
    // values that were typed during other panels
    _installDir = ccpp.substitute("$USER_MAGIC_FOLDER_1$");
    _instanceNames = ccpp.substitute("$MSDE_INSTANCES$");
    _installType = ccpp.substitute("$E_INSTALL_TYPE$");
    _productType = ccpp.substitute("$E_PRODUCT_TYPE$");
    _dbHostName = ccpp.substitute("$E_DB_HOST$");
    _dbLoginName = ccpp.substitute("$E_DB_LOGIN$");
    _dbPort = ccpp.substitute("$E_DB_PORT$");
    // Resolves the GUIAccess class once and caches it in the static guiAccessClass, so later calls
    // skip the Class.forName lookup.
    GUIAccess ga = (GUIAccess)
   ccpp.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
    _parentFrame = ga.getFrame();
    // Only an OS name containing "Windows" triggers the native lookup; otherwise _sqlPorts keeps
    // its previous value.
    String os = System.getProperty("os.name");
    if (os.indexOf("Windows") != -1) {
        // the native port lookup is only done on Windows
        NativeDBSetup nds = new NativeDBSetup();
        _sqlPorts = nds.getSQLServerPorts();
    }

   if(!_hasInitialized) { // only execute the following once
      _hasInitialized = true;
      // Fetched only once, so the help base stays fixed for the life of this panel.
      _baseURL = IAUtil.getBaseInstallerHelpURL(ccpp);
       
      JPanel p = new JPanel();
     // Fills p with the title and the "Database Settings" group; the panel is then placed at the
     // top of this BorderLayout.
     this.GridBagWindow(p);

    setLayout(new BorderLayout());

    this.add("North", p);
    // add in the help button
    HelpPanel helpPanel = new HelpPanel();
    helpPanel.setLayout(new BorderLayout());
    // _help is created inside the HelpPanel constructor, so these calls must follow its
    // construction or _help would still be null.
    _help.setBorderPainted(false);
    _help.setContentAreaFilled(false);
    _help.addActionListener(this);
    helpPanel.add("East",_help);
    this.add("South",helpPanel);
   } 
    return true;
  }

  /**
   * Lays out one label and field per row, seeds each field with a default derived from the
   * installer variables, and picks the fields that match JDBC_TYPE.
   */
  public void GridBagWindow(Container p) {
    p.setForeground(Color.black);
    p.setBackground(Color.white);
    _createDB.setBackground(Color.white);
    _createDB.setForeground(Color.black);
    _warning1.setBackground(Color.white);
    _warning1.setForeground(Color.black);
    // set the tool tips for the various components
    _createDB.setToolTipText("create a new database");
    _userNameLabel.setToolTipText("Database user name with Administrative rights");
    _userName.setToolTipText("Database user name with Administrative rights");
    _passwdLabel.setToolTipText("Password for the user name with Administrative rights"); 
    _passwd.setToolTipText("Password for the user name with Administrative rights");  
    _dbHostLabel.setToolTipText("Database Server Hostname");
    _dbHost.setToolTipText("Database Server Hostname");

    _dbNameLabel.setToolTipText("Name of the server database");  
    _dbName.setToolTipText("Name of the Inventory application database");
    _dsnLabel.setToolTipText("Datasource Name for the server database");  
    _dsn.setToolTipText("Datasource Name for the Inventory application database");

    _portLabel.setToolTipText("Database server port number");  
    _portsList.setToolTipText("Database server port number");
    _instanceLabel.setToolTipText("Database server instance names");
    _instanceList.setToolTipText("Database server instance names");      
    // Outer grid holding the title and the titled settings panel; the inner panel p1 uses its own
    // grid and constraints.
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();        
    p.setFont(new Font("SansSerif", Font.PLAIN, 12));
    p.setLayout(gridbag);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 1.0;
    c.insets = new Insets(5,5,0,5);
    c.anchor = GridBagConstraints.NORTHWEST;
    // add listeners
    _dsn.addActionListener(this);
    // These registrations are repeated each time this method runs, which setupUI limits to once.
    _createDB.addItemListener(this);
 
    // Top title
    _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(_title1, c);
    p.add(_title1);

    GridBagLayout gridbag2 = new GridBagLayout();
    GridBagConstraints c2 = new GridBagConstraints();

    JPanel p1 = new JPanel();
    p1.setForeground(Color.black);
    p1.setBackground(Color.white);
    p1.setBorder(BorderFactory.createTitledBorder("Database Settings"));
    p1.setLayout(gridbag2);
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = 1.0;
    c2.insets = new Insets(5,5,0,5);
    c2.anchor = GridBagConstraints.NORTHWEST;

    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_createDB, c2);
    p1.add(_createDB);

    c2.gridwidth = GridBagConstraints.REMAINDER;
    _warning1.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_warning1, c2);
    p1.add(_warning1);

    // Each row pairs a label with gridwidth 1 and a field with REMAINDER, which ends the row; this
    // alternation repeats for every field.
    c2.gridwidth = 1;
    _dbHostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_dbHostLabel, c2);
    p1.add(_dbHostLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_dbHost, c2);
    // if the host name is defined use that
    // else if local instance names are defined use the local host name
    // otherwise use remoteDB as default
    String hostName = null;
    if ((_dbHostName != null) && (!_dbHostName.equals(""))) {
        hostName = _dbHostName;
    }
    else if ((_instanceNames != null) && (!_instanceNames.equals(""))&&
        (!_instanceNames.equalsIgnoreCase("none"))) {
    	try{
            // With local instances known, the machine's own host name becomes the default, e.g. a
            // box named "srv01" pre-fills "srv01".
            hostName = InetAddress.getLocalHost().getHostName();
        }
        // if something fails default to localhost
        catch(Exception ex){
            hostName = "localhost";
        }
    }
    else {
        hostName = "remoteDB";
    }
    // Sets a default that the user can overwrite; okToContinue reads whatever text is present at
    // that point.
    _dbHost.setDefaultText(hostName);
    p1.add(_dbHost);

    // user name
    c2.gridwidth = 1;
    _userNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_userNameLabel, c2);
    p1.add(_userNameLabel);

    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_userName, c2);
    // use the previously entered login, otherwise default to sa
    if ((_dbLoginName != null) && (!_dbLoginName.equals(""))) {
        _userName.setDefaultText(_dbLoginName);
    }
    else {
        _userName.setDefaultText("sa");
    }
    p1.add(_userName);
    // passwd
    c2.gridwidth = 1;
    _passwdLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_passwdLabel, c2);
    p1.add(_passwdLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_passwd, c2);
    // The password always starts empty, with no earlier value carried over from another panel.
    _passwd.setEchoChar('*');
    _passwd.setText("");
    p1.add(_passwd);
    c2.gridwidth = 1;
    // database name
    _dbNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_dbNameLabel, c2);
    p1.add(_dbNameLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_dbName, c2);
    _dbName.setDefaultText("InventoryDB");
    p1.add(_dbName);
    // JDBC type 1 uses a datasource name and an instance name
    if (JDBC_TYPE.equalsIgnoreCase("1")) {

    c2.gridwidth = 1;
    _dsnLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_dsnLabel, c2);
    p1.add(_dsnLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_dsn, c2);
    _dsn.setDefaultText("RegistrationDSN");
    p1.add(_dsn);
    c2.gridwidth = 1;

    // instance names
    _instanceLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_instanceLabel, c2);
    p1.add(_instanceLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    // With "SQLEXPRESS INV" the list holds those two names, and the first is preselected; the list
    // is read-only because it reflects actual local instances.
    if ((_instanceNames != null) && (!_instanceNames.equals("")) && (!_instanceNames.equalsIgnoreCase("none"))) {
    c2.insets = new Insets(5,5,5,5); 
    gridbag2.setConstraints(_instanceList, c2);

      StringTokenizer st = new StringTokenizer(_instanceNames," ");
      while (st.hasMoreTokens()) {
        _instanceList.addItem(st.nextToken());
      }
      _instanceList.setSelectedIndex(0);
      // not editable
      p1.add(_instanceList);
    }
    else { // dont have local info use the default instance name
            c2.insets = new Insets(5,5,5,5); 
    gridbag2.setConstraints(_instanceList, c2);
        _instanceList.addItem("MSSQLSERVER");
        // Made editable so a remote instance name can be typed in when there is no local list.
        _instanceList.setEditable(true);
        _instanceList.setSelectedIndex(0);
      p1.add(_instanceList);
    }
    }

    // JDBC type 4 uses the database listen port
    else if (JDBC_TYPE.equalsIgnoreCase("4")){
    c2.gridwidth = 1;
    c2.insets = new Insets(5,5,5,5); 
    _portLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_portLabel, c2);
    p1.add(_portLabel);
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_portsList, c2);


    // the native method returns a space delimited list of ports
    if ((_sqlPorts != null) && (!_sqlPorts.equals(""))) {
        if (_portsList.getItemCount() == 0) { // defensive
            _portsList.removeAllItems();
        }
        // For "1433 abc 2301", "abc" fails parseInt and is dropped, leaving "1433" and "2301".
        StringTokenizer st = new StringTokenizer(_sqlPorts," ");
        while(st.hasMoreTokens()) {
            String port = st.nextToken();
            try{ // check if token is a valid int
                int  portNumber = Integer.parseInt(port);
                _portsList.addItem(port);
            }
            catch(NumberFormatException nfe) {
            }
        }
        // if no valid port was found use the default of 1433
        if (_portsList.getItemCount() == 0) {
            _portsList.addItem(DB_PORT);
        }
        // Preselects the first detected port; the list is editable so a port the lookup missed can
        // be typed.
        _portsList.setSelectedIndex(0);
        _portsList.setEditable(true);
        p1.add(_portsList);

    }
    // theres nothing in _sqlPorts so add 1433 as default
    else {
		_portsList.addItem(DB_PORT);
		_portsList.setEditable(true);
		_portsList.setSelectedIndex(0);
		p1.add(_portsList);
	   }
    // have found port that is in use previously use that as default
    if ((_dbPort==null)||(_dbPort.equals(""))) {
    }
    else {
        // Linear search over the list; for a previous port "5000" not in ["1433"], "5000" is
        // appended and then selected, and an existing match is selected without adding a
        // duplicate.
        boolean found = false;
        for (int i=0; i<_portsList.getItemCount(); i++) {
            String item = (String)_portsList.getItemAt(i);
            if (item.equals(_dbPort)) {
                found = true;
                break;
            }
        }
        if (!found) {
            _portsList.addItem(_dbPort);
        }
        _portsList.setSelectedItem(_dbPort);
    }
    }
    // The settings group fills the remaining width and height and takes its own full row under the
    // title.
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(p1, c);
    p.add(p1);  

    // if Quick Install then disable other database fields
      if (_installType.indexOf("quick") != -1) {
        // Quick installs accept the default name, datasource, port and instance; only host and
        // credentials stay editable.
        _dbName.setEnabled(false);
        _dsn.setEnabled(false);
        _portsList.setEnabled(false);
        _instanceList.setEnabled(false);
      }

}
  /**
   * Adds an AWT button directly to this panel, not to the inner settings panel, using the
   * constraints passed by the caller.
   */
  protected void makebutton(String name, GridBagLayout gridbag,
                            GridBagConstraints c) {
    Button button = new Button(name);
    gridbag.setConstraints(button, c);
    add(button);
  }

  /**
   * Same as makebutton, but adds an AWT Label under the given constraints.
   */
  protected void makelabel(String name, GridBagLayout gridbag,
                           GridBagConstraints c) {
    Label l = new Label(name);
    gridbag.setConstraints(l, c);
    add(l);
  }
  /**
   * Handles only clicks on the help button; events from the datasource field and from the dialogs
   * fall through with no action.
   */
  public void actionPerformed(ActionEvent e) {
    // help button clicked
    if(e.getSource() == _help) {
        System.out.println("Help button pressed");
        try {
            // Without a base URL, no local help page can be built, so the general support page
            // opens.
            if ((_baseURL==null)||(_baseURL.equals(""))) {
                BrowserLauncher.openURL(URL_SUPPORT);
            }
            else if ((_installType.indexOf("quick") != -1)&&
                (_productType.indexOf("dms") != -1)) {
                // Matches by substring, so an install type such as "quick_eval" combined with a
                // product type containing "dms" selects the evaluation help page.
                System.out.println("******dbinfo help url "+_baseURL+URL_EVAL_DMS_INSTALLER_HELP);
                BrowserLauncher.openURL(_baseURL+URL_EVAL_DMS_INSTALLER_HELP);
            }
            else if ((_installType.indexOf("custom") != -1)&&
                (_productType.indexOf("dms") != -1)) {
                BrowserLauncher.openURL(_baseURL+URL_CUSTOM_DMS_INSTALLER_HELP);
            }
            else if ((_installType.indexOf("custom") != -1)&&
                (_productType.indexOf("das") != -1)) {
                BrowserLauncher.openURL(_baseURL+URL_CUSTOM_DAS_INSTALLER_HELP);
            }
            else {
                // Any other combination, such as a quick install of "das", falls back to the
                // support page; any exception from the browser launch is ignored.
                BrowserLauncher.openURL(URL_SUPPORT);
            }
        }
        catch(Exception ex) {
        }
    }
  }

  /**
   * Registered on _createDB but does nothing; okToContinue reads the checkbox state directly
   * instead.
   */
  public void itemStateChanged(ItemEvent e){ 
  }


  /**
   * Builds a fully specified GridBagConstraints in one call, with the four inset values given in
   * top, left, right, bottom order.
   */
  private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, 
  int gridheight, int fill, int anchor, double weightx, double weighty, 
  int ipadx, int ipady, int insetstop, int insetsleft, int insetsright, 
  int insetsbottom) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = gridx; gbc.gridy = gridy;
    gbc.gridwidth = gridwidth; gbc.gridheight = gridheight;
    gbc.fill = fill; gbc.anchor = anchor;
    gbc.weightx = weightx; gbc.weighty = weighty;
    gbc.ipadx = ipadx; gbc.ipady = ipady;
    gbc.insets.top = insetstop;gbc.insets.left = insetsleft;
    gbc.insets.right = insetsright; gbc.insets.bottom = insetsbottom;
    return gbc;
  }

  /**
   * Returns false to keep the user on the panel (invalid name, or a declined overwrite); otherwise
   * it stores every field as an installer variable and returns true.
   */
  public boolean okToContinue () {
    boolean flag = true;
    int result = 0;
    String srcFilePath = null;
    String initDBFilePath = null;
    String userNameText = _userName.getText();
    // The password is trimmed here, and the user name is trimmed only when the connection URL is
    // built; the stored E_INV_USERNAME keeps the untrimmed text.
    String passwdText = (new String(_passwd.getPassword())).trim();
    String dbHostText = _dbHost.getText();
    String portText = null;
    String dbNameText = _dbName.getText();
    String dsnText = _dsn.getText();
    String instanceText = null;
    boolean createDB = _createDB.isSelected();
    // dashes are invalid in a database name
    if (dbNameText.indexOf("-") != -1) {
        // Rejects any name containing "-", e.g. "Inventory-DB", before any connection attempt is
        // made.
        _dbDialog = new ZGStandardDialog(_parentFrame,"Error",
            "Incorrect Database Name","The character \"-\" is not valid for a database name.");
        _dbDialog.setAlertLevel(1);
        _dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
        _dbDialog.setVisible(true);
        _dbDialog.setModal(true);
        _dbDialog.addActionListener(this);
        return false;
    }
    // instance name (JDBC type 1)
    if (JDBC_TYPE.equalsIgnoreCase("1")){
        // Reads the selected or typed instance, which is only meaningful in the type "1" layout.
        instanceText = ((String)_instanceList.getSelectedItem()).trim();

        // The default instance is passed on as an empty string, so "mssqlserver" in any case
        // becomes "".
        if(instanceText.equalsIgnoreCase("MSSQLSERVER")){
            System.out.println("********* Using the default instance "+instanceText);
            instanceText = "";
            // clear the value when using default instance
        }
    }
    // port number
    else {
        // With type "4", the selected or typed port is read, so instanceText stays null and is
        // stored that way.
        portText = ((String)_portsList.getSelectedItem()).trim();
    }
    // only check for an existing database when it will be initialized
    if (createDB && JDBC_TYPE.equalsIgnoreCase("4")) {
      String connectionURL = "jdbc:JSQLConnect://"+dbHostText+":"+
        portText+"/user="+userNameText.trim()+
        "/password="+passwdText.trim();
      try {
            // A normal return is treated as "database exists" and leads to the overwrite warning;
            // any exception is taken as absent or unreachable, and the panel proceeds.
            SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), connectionURL);
        System.out.println("*** InventoryDBInfoCustomPanel: DB exists, showing warning.");
        _dbDialog = new ZGStandardDialog(_parentFrame,"Warning",
            "Initializing Existing Database","Database '"+dbNameText+
            "' already exists. "+ "Are you sure you want to overwrite its contents?");
        _dbDialog.setAlertLevel(0);
        _dbDialog.setCancelButtonVisible(true);
        _dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
        _dbDialog.setVisible(true);
        _dbDialog.setModal(true);
        _dbDialog.addActionListener(this);
        int buttonPressed = 
        _dbDialog.getLastButtonPressed();
        // Any button other than 1, such as cancel, aborts continuing, so an existing database is
        // only overwritten after explicit confirmation.
        if (buttonPressed != 1) {  // 1 is ok
           return false;
        }
      }
      catch (Exception ex) {
        System.out.println("*** InventoryDBInfoCustomPanel: DB doesn't exists or is not accessable.");
      }
    }
    // store the entered values as installer variables
    _proxy.setVariable("E_INV_JDBCTYPE",JDBC_TYPE);
    _proxy.setVariable("E_INV_CREATEDB",createDB?"true":"false");
    _proxy.setVariable("E_INV_USERNAME",userNameText);
    _proxy.setVariable("E_INV_PASSWD",passwdText);
    _proxy.setVariable("E_INV_HOST",dbHostText);
    _proxy.setVariable("E_INV_PORT",portText); 
    _proxy.setVariable("E_INV_DBNAME",dbNameText);
    _proxy.setVariable("E_INV_DSN",dsnText);
        _proxy.setVariable("E_INV_INSTANCE",instanceText);
    return flag;
  }

  /**
   * Returns "pattern=value" when pattern occurs in src and its first occurrence does not begin
   * pattern+".desc"; otherwise it returns src unchanged. For src "dbname=old", pattern "dbname"
   * and value "x", it returns "dbname=x". For "dbname.desc=..." both indexOf calls give 0, so src
   * comes back as is.
   */
  public String replaceLine(String src, String pattern, String value) {
    StringBuffer result = new StringBuffer();
    int startIndex = src.indexOf(pattern);
    int endIndex = src.length();
    if ((startIndex != -1) && (startIndex != 
        src.indexOf(pattern+".desc"))) {
            result.append(pattern);
            result.append("=");
            result.append(value);
    }
    else {
        result.append(src);
    }
    return result.toString();
  }
  /**
   * Title that the installer shows for this panel.
   */
  public String getTitle() { 
    return "Customization: Inventory Application";
  }

  /**
   * Inner class that creates the outer class's _helpIcon and _help as a side effect, so it must be
   * constructed before _help is used.
   */
  class HelpPanel extends JPanel {
    public HelpPanel() {
        // Looks up the icon through the system class loader; if it is not found, a plain "Help"
        // text button is used instead.
        URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
        if (iconURL != null) {
            _helpIcon = 
            new ImageIcon(iconURL,"help icon");
            System.out.println("*** URL "+iconURL.toString());
            _help = 
            new JButton(_helpIcon);
        } else {  // no icon found;
            System.out.println("*****ICON URL NULL");
            _help = new JButton("Help");
        }
        setBackground(Color.white);
        setForeground(Color.black);
    }
  }

  /**
   * Turns a missing class into a NoClassDefFoundError carrying the same message, so callers need
   * not handle a checked exception.
   */
  static Class classForName(String s) {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

/**
 * Cache for the GUIAccess class, filled on first use in setupUI.
 */
static Class guiAccessClass;
}

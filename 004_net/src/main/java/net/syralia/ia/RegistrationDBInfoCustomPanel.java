/*
 * An installer panel that collects the registration database settings and hands them to later
 * installer steps as variables. setupUI reads installer variables, probes local database ports on
 * Windows, and on its first call builds the form through GridBagWindow and the help panel.
 * GridBagWindow fills default values from those variables, the local host name and the probed
 * ports, and JDBC_TYPE decides which of two field sets it shows. okToContinue checks the entered
 * values, may ask before an existing database is overwritten, and then writes every field through
 * the proxy saved by setupUI, so setupUI must run first. actionPerformed opens a help page chosen
 * from the install and product type.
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


/**
 * Registered as action listener on the help button, the datasource field and each dialog it opens,
 * and as item listener on the initialize checkbox; only events from the help button cause any
 * action.
 */
public class RegistrationDBInfoCustomPanel extends CustomCodePanel 
  implements ActionListener, ItemListener{
    
    private static final boolean DEBUG = false;

    private static final String URL_SUPPORT = "http://www.vendor.example/support";

    //help document urls
    private static final String URL_CUSTOM_DMS_INSTALLER_HELP = 
      "ih_custom_dms_reg.html";
    /**
     * Used when the install type contains "quick" and the product type contains "dms"; the two
     * custom pages cover custom installs of "dms" and "das" product types, and each name is
     * appended to _baseURL.
     */
    private static final String URL_EVAL_DMS_INSTALLER_HELP = 
      "ih_eval_dms_reg.html";
    private static final String URL_CUSTOM_DAS_INSTALLER_HELP = 
      "ih_custom_das_reg.html";
    
    /**
     * Looked up as a resource of the system class loader by HelpPanel; when it is not found the
     * help button shows text instead of an icon.
     */
    private static final String IMAGE_HELP = "help-icon.gif";
    private static final String DB_PORT ="1433";
    
    /**
     * Decides the form variant: "1" shows the datasource and instance fields, "4" shows the port
     * list and enables the existence check in okToContinue; the value is also published as
     * E_REG_JDBCTYPE.
     */
    private static final String JDBC_TYPE = "4";
    
    //JDBC prefix
    private static final String JDBC_PATH ="jdbc:JSQLConnect:";

    private boolean _db_table_delete = false;
    private CustomCodePanelProxy _proxy = null;  
    /**
     * Static, so it is shared by every instance of this panel; setupUI sets it from the installer
     * GUI, and okToContinue uses it as the owner of its dialogs.
     */
    private static Frame _parentFrame = null;  
    /**
     * Guards the one-time build of the form; the components are fields, so building again would
     * add the same components to the panel a second time.
     */
    private boolean _hasInitialized = false;

    private String _installDir = null;
    /**
     * Space-separated list of local instance names; empty, null or "none" is read as having no
     * local instance, which changes the host default and the instance list.
     */
    private String _instanceNames = null;
    private String _installType = null;
    private String _productType = null;
    
    /**
     * Space-separated port list filled only on Windows; elsewhere it stays null and the port list
     * falls back to 1433.
     */
    private String _sqlPorts = null;

    //GUI components
    private JLabel _title1 = new JLabel("Please enter the Registration application DB configuration:");
    private JLabel _title2 = new JLabel("------------------------------------------------------------------------------------ ");
    private JLabel _dmsLabel = new JLabel("Server Hostname: ");
    private JTextFieldEx _dms = new JTextFieldEx(20);
    private JLabel _blank1 = new JLabel("    ");
    /**
     * Selected by default; while selected and JDBC_TYPE is "4", okToContinue checks whether the
     * named database already exists.
     */
    private JCheckBox _createDB = new JCheckBox("Initialize Registration application database",true);
    private JTextLabel _warning1 = new JTextLabel("Warning! Selecting \"initialize\" will delete existing registration tables.");
    private JLabel _dbHostLabel = new JLabel("Database Server Name: ");
    private JTextFieldEx _dbHost = new JTextFieldEx(20);
    /**
     * Value of E_DB_HOST; when non-empty it takes precedence over the host name worked out in
     * GridBagWindow.
     */
    private String _dbHostName =  null;
    private JLabel _userNameLabel = new JLabel("Database Login: ");
    private JTextFieldEx _userName = new JTextFieldEx(20);
    private String _dbLoginName = null;
    private JLabel _passwdLabel = new JLabel("Database Password: ");
    private JPasswordField _passwd = new JPasswordField(20);
    private JLabel _dbNameLabel = new JLabel("Database Name: ");
    private JTextFieldEx _dbName = new JTextFieldEx(20);    
    private JLabel _portLabel = new JLabel("Database Server Port: ");
    private JTextFieldEx _port = new JTextFieldEx(20);
    /**
     * Made editable in GridBagWindow so a port that is not listed can be typed in; okToContinue
     * reads the selected or typed item.
     */
    private JComboBox _portsList = new JComboBox();
    /**
     * Port taken from E_DB_PORT; when non-empty it is preselected in the port list and appended if
     * the list lacks it.
     */
    private String _dbPort = null;
    private JLabel _dsnLabel = new JLabel("Datasource Name: ");
    private JTextFieldEx _dsn = new JTextFieldEx(20);
    private JLabel _instanceLabel = new JLabel("Database Instance Name: ");
    private JComboBox _instanceList = new JComboBox();
    private JTextFieldEx _instance = new JTextFieldEx(20);
    
    /**
     * Holds the most recent error or warning dialog; okToContinue replaces it each time it shows
     * one.
     */
    private ZGStandardDialog _dbDialog = null;
    private ImageIcon _helpIcon = null;
    private JButton _help = null;
    
    // base location of the installer help documents
    private String _baseURL = null;

    // the setupUI call is called from a CustomCodePanel object, 
    // which is currently displayed on the Installer.  Upon recieving 
    // this call, put up the panel.
    public boolean setupUI( CustomCodePanelProxy ccpp )
    {
        // Get all the state variables
        _installDir =  ccpp.substitute("$USER_MAGIC_FOLDER_1$");
        _instanceNames=  ccpp.substitute("$MSDE_INSTANCES$");
        _installType = ccpp.substitute("$E_INSTALL_TYPE$");
        _productType = ccpp.substitute("$E_PRODUCT_TYPE$");
        _dbHostName = ccpp.substitute("$E_DB_HOST$");
        _dbLoginName = ccpp.substitute("$E_DB_LOGIN$");
        _dbPort = ccpp.substitute("$E_DB_PORT$");

        System.out.println("==========RegistrationDBInfoCustomPanel================");

        // Save off the proxy that is passed into this call, for later use.
        _proxy = ccpp;
        
        // Get the frame used as parent for the dialogs.
        GUIAccess gui = (GUIAccess)ccpp.getService(guiAccessClass == null ? 
            (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : 
            guiAccessClass);
        // The frame becomes the parent of every dialog this panel opens; the GUIAccess class
        // object is loaded once and cached in guiAccessClass.
        _parentFrame = gui.getFrame();
        
        //if windows, get the local ports of the sql server database
        String os = System.getProperty("os.name");
        // Matches any OS name containing "Windows"; on other systems _sqlPorts keeps its earlier
        // value, which is null unless set before.
        if (os.indexOf("Windows") != -1){
           NativeDBSetup dbSetup = new NativeDBSetup();
           _sqlPorts = dbSetup.getSQLServerPorts();
        }
    
        // Variables above are reread on each call, but the form below is built only once, so
        // defaults filled from them reflect the first call.
        if (!_hasInitialized) 
        {
            _hasInitialized = true; 

            // get the location of the doc files for the help button.
            _baseURL = IAUtil.getBaseInstallerHelpURL(ccpp);
            
            JPanel p = new JPanel();
            // GridBagWindow reads _sqlPorts, _dbPort, _dbHostName, _dbLoginName, _instanceNames
            // and _installType, so all of them must be assigned before this call.
            GridBagWindow( p );
            setLayout( new BorderLayout() );   
            add("North", p);
      
            // The HelpPanel constructor creates _help, so it must run before the button is styled
            // and wired on the following lines.
            HelpPanel helpPanel = new HelpPanel();
            helpPanel.setLayout( new BorderLayout());
            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener( this);
            helpPanel.add("East",_help);
            // The help panel is only shown when a product type is known; the button is wired
            // either way.
            if (_productType != null && !_productType.equals("")){
               add("South", helpPanel);
            }

        }  
  
        return true;
    }

    /**
     * Builds the form into p: a bold title row, a server host name row, then a nested panel titled
     * "Database Settings" holding the database fields, laid out with a second GridBagLayout.
     */
    public void GridBagWindow( Container p )
    {

        p.setForeground(Color.black);
        p.setBackground(Color.white); 
        _createDB.setBackground(Color.white);
        _createDB.setForeground(Color.black); 
        _warning1.setBackground(Color.white);
        _warning1.setForeground(Color.black); 
        
        //add tooltips
        _dmsLabel.setToolTipText("Fully qualified Server Hostname");
        _dms.setToolTipText("Fully qualified Server Hostname");
        _createDB.setToolTipText("create a new database");
        _userNameLabel.setToolTipText("Database user name with Administrative rights");
        _userName.setToolTipText("Database user name with Administrative rights");
        _passwdLabel.setToolTipText("Password for the user name with Administrative rights");
        _passwd.setToolTipText("Password for the user name with Administrative rights");
        _dbHostLabel.setToolTipText("Database Server Hostname");
        _dbHost.setToolTipText("Database Server Hostname");
        _dbNameLabel.setToolTipText("Name of the Registration application database");
        _dbName.setToolTipText("Name of the server database");
        _dsnLabel.setToolTipText("Datasource Name for the Registration application database");
        _dsn.setToolTipText("Datasource Name for the server database");
        _portLabel.setToolTipText("Database server port number");
        _portsList.setToolTipText("Database server port number");
        _instanceLabel.setToolTipText("Database server instance names");
        _instanceList.setToolTipText("Database server instance names");
        
        // insert the title
        GridBagLayout gridbag = new GridBagLayout(); 
        GridBagConstraints c = new GridBagConstraints();     
        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout( gridbag );

        // The same constraints object is reused for every component; gridwidth REMAINDER ends a
        // row, and gridwidth 1 starts a new row with a label cell.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;       
        c.insets = new Insets(5,5,0,5);
        c.anchor = GridBagConstraints.WEST;
        // add the listener
        _dsn.addActionListener(this);
        _createDB.addItemListener(this);

        _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        // end this line
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_title1, c );
        p.add( _title1 );


        c.gridwidth = 1;
        
        // Server hostname
        _dmsLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(_dmsLabel, c);
        p.add(_dmsLabel);
        // Adds 120 pixels of internal width to the host name field; it is set back to 0 before the
        // settings panel is added.
        c.ipadx = 120;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints( _dms, c);
        String dmsName = "localhost";
        // Resolves the local address back to a name; any failure leaves the default "localhost".
        try{ 
            // resolve the host name through the local host address
            dmsName = InetAddress.getByName
               (InetAddress.getLocalHost().getHostAddress()).getHostName();
        } catch (Exception exc) { }
        
        _dms.setDefaultText(dmsName);
        p.add(_dms);


        
        GridBagLayout gridbag2 = new GridBagLayout();         
        GridBagConstraints c2 = new GridBagConstraints();  
        JPanel p1 = new JPanel();     
        p1.setForeground(Color.black);
        p1.setBackground(Color.white);    

        p1.setBorder(BorderFactory.createTitledBorder("Database Settings"));
        p1.setLayout( gridbag2 );
        // Constraints for the settings panel, where fields stretch horizontally and rows stick to
        // the top left.
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.weightx = 1.0;
        c2.insets = new Insets(0, 5, 5, 0);
        c2.anchor = GridBagConstraints.NORTHWEST;
        
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(_createDB, c2);
        p1.add(_createDB);
    
        c2.gridwidth = GridBagConstraints.REMAINDER;
        _warning1.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints( _warning1, c2);
        p1.add(_warning1);
        
        c2.insets = new Insets(0, 5, 5, 5);
        c2.gridwidth = 1;
        _dbHostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(_dbHostLabel, c2);
        p1.add(_dbHostLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints( _dbHost, c2);
        String hostName = null;
        // Default database host order: E_DB_HOST if non-empty; else, when local instances are
        // listed, the local host name (or "localhost" if lookup fails); else "remoteDB". For
        // example, an empty E_DB_HOST with instance names "none" gives "remoteDB".
        if (_dbHostName != null && !_dbHostName.equals(""))
            hostName = _dbHostName; 
        else if (_instanceNames != null && !_instanceNames.equals("") &&
           !_instanceNames.equalsIgnoreCase("none")) {    
           try 
           { 
              hostName = InetAddress.getLocalHost().getHostName();
           } catch (Exception exc) { hostName = "localhost"; }
        }
        else {hostName = "remoteDB";}   
        
        _dbHost.setDefaultText(hostName);
        p1.add(_dbHost);
      
        c2.gridwidth = 1;
        _userNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(_userNameLabel, c2);
        p1.add(_userNameLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;    
        gridbag2.setConstraints( _userName, c2);
        // The login defaults to "sa" unless E_DB_LOGIN holds a non-empty value.
        if (_dbLoginName != null && !_dbLoginName.equals(""))
            _userName.setDefaultText(_dbLoginName); 
        else
            _userName.setDefaultText("sa");   
        p1.add(_userName);
        
        c2.gridwidth = 1;
        _passwdLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(_passwdLabel, c2);
        p1.add(_passwdLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;    
        gridbag2.setConstraints( _passwd, c2);
        _passwd.setEchoChar('*');
        // The password field is always cleared, so it is never prefilled from earlier input.
        _passwd.setText("");   
        p1.add(_passwd); 
        
        c2.gridwidth = 1;
        _dbNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(_dbNameLabel, c2);
        p1.add(_dbNameLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER; 
        gridbag2.setConstraints( _dbName, c2);
        _dbName.setDefaultText("RegistrationDB");
        p1.add(_dbName); 
    
        // Only one branch runs; with JDBC_TYPE fixed at "4" the port branch is the one taken.
        if (JDBC_TYPE.equalsIgnoreCase("1")) {
            //only show datasource for jdbc type1
            c2.gridwidth = 1;
            _dsnLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
            gridbag2.setConstraints(_dsnLabel, c2);
            p1.add(_dsnLabel);
            c2.gridwidth = GridBagConstraints.REMAINDER; 
            gridbag2.setConstraints( _dsn, c2);
            _dsn.setDefaultText("RegistrationDSN");    
            p1.add(_dsn); 
            // show instance name type1
            c2.gridwidth = 1;
            _instanceLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
            gridbag2.setConstraints(_instanceLabel, c2);
            p1.add(_instanceLabel);
            c2.gridwidth = GridBagConstraints.REMAINDER; 
            if (_instanceNames != null && !_instanceNames.equals("") &&
               !_instanceNames.equalsIgnoreCase("none")){   
              gridbag2.setConstraints( _instanceList, c2);
              // Instance names split on spaces, one list item each, with the first selected; "A B"
              // yields items "A" and "B".
              StringTokenizer st = new StringTokenizer(_instanceNames, " ");
              while (st.hasMoreTokens()){
                 _instanceList.addItem(st.nextToken());
              }
              _instanceList.setSelectedIndex(0);
              p1.add(_instanceList);
            }
            else{//local instance
               gridbag2.setConstraints( _instanceList, c2);
               // Without listed instances a single default instance name is offered, and the list
               // is editable so another can be typed.
               _instanceList.addItem("MSSQLSERVER");
               _instanceList.setEditable(true);
               _instanceList.setSelectedIndex(0);
               p1.add(_instanceList);
            }
        }
        else if (JDBC_TYPE.equalsIgnoreCase("4")){
            //port  for type4
            c2.gridwidth = 1;
            _portLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
            gridbag2.setConstraints(_portLabel, c2);
            p1.add(_portLabel);
            c2.gridwidth = GridBagConstraints.REMAINDER; 
            gridbag2.setConstraints( _portsList, c2);
            if (_sqlPorts != null && !_sqlPorts.equals("")){  
               if (_portsList.getItemCount() == 0)
                  _portsList.removeAllItems();
               // Each space-separated token is kept only if it parses as an int; "1433 abc 2301"
               // adds 1433 and 2301 and drops "abc".
               StringTokenizer st = new StringTokenizer(_sqlPorts, " ");
               while (st.hasMoreTokens()){
                     try { 
                        String port = st.nextToken();
                        // only numeric ports are added
                        Integer.parseInt(port);
                        _portsList.addItem(port);
                     } catch (NumberFormatException exc){}
               }
               // When no token was numeric, 1433 is added so the list is never empty before
               // setSelectedIndex(0).
               if (_portsList.getItemCount() == 0)//add a default
                     _portsList.addItem("1433");
               _portsList.setSelectedIndex(0);
               _portsList.setEditable(true);
               p1.add(_portsList);
            }
            else {
               _portsList.addItem("1433");
               _portsList.setEditable(true);
               _portsList.setSelectedIndex(0);
               p1.add(_portsList);
            }
        }
      
       // A stored port wins over the probed ones: for example E_DB_PORT "1500" not in the list is
       // appended and then selected.
       if (_dbPort != null && !_dbPort.equals("")){
          boolean found = false;
          for (int i=0; i < _portsList.getItemCount(); i++){
              String item = (String)_portsList.getItemAt(i);
              if (item.equals(_dbPort)) {
                 found = true;
                 break;
              }
          }
          if(!found)
             _portsList.addItem(_dbPort);
          _portsList.setSelectedItem(_dbPort);
       }
       //add the p1 panel to the main panel
       c.insets = new Insets(0,0,0,0);
       c.ipadx = 0;
       // The settings panel fills both directions and takes the rest of its row in the outer grid.
       c.fill = c.BOTH;
       c.gridwidth = c.REMAINDER;
       gridbag.setConstraints(p1, c);
       p.add(p1);
      
       // Quick installs lock the database name, datasource, port and instance controls so their
       // defaults are used as shown.
       if (_installType.indexOf("quick") != -1){
           _dbName.setEnabled(false);
           _dsn.setEnabled(false);
           _portsList.setEnabled(false);
           _instanceList.setEnabled(false);
        }
    }

    protected void makebutton(String name, GridBagLayout gridbag, 
       GridBagConstraints c) 
    {
        Button button = new Button(name);
        gridbag.setConstraints(button, c);
        add(button);
    }

    protected void makelabel(String name, GridBagLayout gridbag, 
       GridBagConstraints c) 
    {
        Label l = new Label(name);
        gridbag.setConstraints(l, c);
        add(l);
    }

    /**
     * Help page choice: quick with "dms" opens the eval page, custom with "dms" or "das" opens the
     * matching custom page, any other pair or an empty base URL opens the support page; exceptions
     * from launching the browser are swallowed.
     */
    public void actionPerformed (ActionEvent e)
    {
        // only the help button is handled here.
        if (e.getSource() == _help) 
        {               
            System.out.println("Help button pressed");
            try 
            {
                if (_baseURL != null && !_baseURL.equals(""))
                {
                    // we want to put up the help location that corresponds
                    // to the type of installation (quick or custom)
                    if (_installType.indexOf("quick") != -1 && 
                       _productType.indexOf("dms") != -1)
                    {
                        System.out.println("******dbinfo help url "+
                          _baseURL+URL_EVAL_DMS_INSTALLER_HELP);
                       BrowserLauncher.openURL(
                          _baseURL+URL_EVAL_DMS_INSTALLER_HELP);
                    }
                    else if (_installType.indexOf("custom") != -1 && 
                       _productType.indexOf("dms") != -1)
                    {
                        BrowserLauncher.openURL(
                           _baseURL+URL_CUSTOM_DMS_INSTALLER_HELP);
                    }
                    else if (_installType.indexOf("custom") != -1 && 
                       _productType.indexOf("das") != -1)
                    {
                        BrowserLauncher.openURL(
                           _baseURL+URL_CUSTOM_DAS_INSTALLER_HELP);
                    }
                    else{
                        //for all others launch the URL for the support page
                        BrowserLauncher.openURL(URL_SUPPORT);
                    } 
                }
                else
                {
                    // There is no path, just set to support page.
                    BrowserLauncher.openURL(URL_SUPPORT);
                }
            }
            catch (Exception eee) 
            {

            }
       }
    }
    
        /**
         * Only logs the event source; toggling the checkbox changes nothing else on the form.
         */
        public void itemStateChanged(ItemEvent e){
           System.out.println("source "+e.getSource());
        }
    
    private GridBagConstraints gbc(int gridx, int gridy,int gridwidth, 
       int gridheight, int fill, int anchor, 
       double weightx, double weighty, 
       int ipadx, int ipady, int insetstop, 
       int insetsleft, int insetsright, int insetsbottom) 
    {

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=gridx; gbc.gridy=gridy;
        gbc.gridwidth=gridwidth; gbc.gridheight=gridheight;
        gbc.fill=fill; gbc.anchor=anchor;
        gbc.weightx=weightx; gbc.weighty=weighty;
        gbc.ipadx=ipadx; gbc.ipady=ipady;
        gbc.insets.top = insetstop;
        gbc.insets.left=insetsleft;
        gbc.insets.right=insetsright;
        gbc.insets.bottom=insetsbottom;

        return gbc;
    }

    /**
     * Returning false keeps the installer on this panel; true lets it move on after all values
     * have been written as installer variables.
     */
    public boolean okToContinue(){

        boolean flag = true;//return flag
        int result = 0;

        String dmsText = _dms.getText().trim();
        String userNameText = _userName.getText().trim();
        // The password is read from the field's char array and trimmed like the other text values.
        String passwdText =  new String(_passwd.getPassword()).trim();
        String dbHostText = _dbHost.getText().trim();
        String portText = null;
        String dbNameText = _dbName.getText().trim();
        // The datasource name is passed on untrimmed, unlike the other fields.
        String dsnText = _dsn.getText();
        String instanceText = null;
        boolean createDB = _createDB.isSelected();

        //check the validity of the database name
        
        if (dbNameText.indexOf("-") != -1){ 
           // Any "-" in the database name stops here with an error dialog, before any connection
           // is attempted.
           _dbDialog = new ZGStandardDialog(_parentFrame,
              "Error",
              "Incorrect Database Name",
              "The character \"-\" is not valid for a database name."); 
           _dbDialog.setAlertLevel(1);
           _dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
           _dbDialog.setVisible(true);
           _dbDialog.setModal(true);
           _dbDialog.addActionListener(this);
           return false;
        }
        
        // For type 1 the default instance name is turned into an empty string, so E_REG_INSTANCE
        // is empty for the default instance; portText then stays null.
        if (JDBC_TYPE.equalsIgnoreCase("1")){                   
              instanceText = ((String)_instanceList.getSelectedItem()).trim();
              if(instanceText.equalsIgnoreCase("MSSQLSERVER"))
              {
                 // This is the default instance
                 System.out.println("********* Using the default instance "+
                    instanceText);
                 instanceText = "";
              } 
        }
        else { 
           // For type 4 the port comes from the editable combo box, so it may be typed text;
           // instanceText stays null.
           portText = ((String)_portsList.getSelectedItem()).trim(); 
        }
        
        
        //check the database only if jdbc type is 4
        if (createDB && JDBC_TYPE.equalsIgnoreCase("4")){
           // Example: host "dbsrv", port "1433", user "sa" gives JDBC_PATH followed by
           // "//dbsrv:1433/user=sa/password=" and the entered password.
           String connectionURL = JDBC_PATH+"//"+
              dbHostText+":"+portText+
              "/user="+userNameText.trim()+
              "/password="+passwdText.trim();
           try
           {   
              // A normal return is taken to mean the database exists and leads to the overwrite
              // warning; any exception skips the warning and the check counts as passed.
              SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(),
                 connectionURL);
              System.out.println("*** RegistrationDBInfoCustomPanel: "+
                 "DB exists, showing warning.");

              _dbDialog = new ZGStandardDialog(_parentFrame,
                 "Warning",
                 "Initializing Existing Database",
                 "Database '"+dbNameText+"' already exists. "+
                    "Are you sure you want to overwrite its contents?"); 
              _dbDialog.setAlertLevel(0);
              _dbDialog.setCancelButtonVisible(true);
              _dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
              _dbDialog.setVisible(true);
              _dbDialog.setModal(true);
              _dbDialog.addActionListener(this);
              // Button 1 is taken as confirmation; any other value keeps the user on this panel.
              int buttonPressed = _dbDialog.getLastButtonPressed();
              if (buttonPressed != 1)
              {
                  // user does not want to overwrite the db
                  return false;
              }
           }
           catch(Exception ex)
           {
              System.out.println("*** RegistrationDBInfoCustomPanel: "+
                 "DB doesn't exists or is not accessable.");
           }
        }
        
         // Variables are set only after every check has passed; E_REG_PORT is null for type 1 and
         // E_REG_INSTANCE is null for type 4.
         _proxy.setVariable("E_REG_JDBCTYPE", JDBC_TYPE);
         _proxy.setVariable("E_REG_CREATEDB", (createDB) ? "true" : "false");
         _proxy.setVariable("E_REG_DMS", dmsText);
         _proxy.setVariable("E_REG_USERNAME", userNameText);
         _proxy.setVariable("E_REG_PASSWD", passwdText);
         _proxy.setVariable("E_REG_HOST", dbHostText);
         _proxy.setVariable("E_REG_PORT", portText);
         _proxy.setVariable("E_REG_DBNAME", dbNameText);
         _proxy.setVariable("E_REG_DSN", dsnText);
         _proxy.setVariable("E_REG_INSTANCE", instanceText);

          // Every earlier refusal returns false directly, so reaching this point always yields
          // true.
          return flag;
    }    
    
 /**
  * helper method for replacing lines in a properties file. 
  * This method assumes source contains a line in the form: key=value.
  * If the key matches pattern, replace the value with value.
  * 
  * @param src    The source string which contains a line of text in 
  *               the form key=value.
  * @param pattern The key from key/value pair, the key in the line of 
  *               text in thr form key=value
  * @param value  The new value of key/value pair,  
  *               the value in the line of text in the form key=value
  * 
  * @return The new string with possible value replaced.
  */
 public String replaceLine(String src, String pattern, String value) 
 {
     StringBuffer result = new StringBuffer();
     // Only the first occurrence of pattern is tested; if it is also the start of pattern plus
     // ".desc", src is returned unchanged.
     int startIndex = src.indexOf(pattern);
     
     // Example: src "db.port=1433", pattern "db.port", value "2000" returns "db.port=2000"; src
     // "db.port.desc=x" returns unchanged, and a src without the pattern is returned as given.
     if ((startIndex == -1) 
         || (startIndex == src.indexOf(pattern + ".desc"))) 
     {
         result.append(src);
     } 
     else 
     {
         // The returned string is built only from pattern and value, so any text before the key or
         // after the old value in src is not carried over.
         result.append(pattern);
         result.append("=");
         result.append(value);
     }
        
     return result.toString();
 }
    
    public String getTitle() 
    {
        // Title the installer shows for this panel.
        return "Customization: Registration Application ";
    }

    // Loads a class by name, turning a ClassNotFoundException into
    // a NoClassDefFoundError.

    static Class guiAccessClass;

    /**
     * Wraps Class.forName so a missing class surfaces as NoClassDefFoundError, an Error that
     * callers need not declare or catch.
     */
    static Class classForName(String s)
    {
        Class c = null;
        try
        {
            c = Class.forName(s);
        } 
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return c;
    }    
    
    // Panel shown on the south side holding the help button.
    // The button shows the help icon when it can be found,
    // otherwise the text "Help".

    class HelpPanel extends JPanel
    {
        /**
         * As an inner class it assigns _helpIcon and _help of the enclosing panel, which setupUI
         * then styles and wires.
         */
        public HelpPanel()
        {
            URL helpImage = null;

            // A null resource means the icon is missing, and the button falls back to the text
            // "Help".
            helpImage = ClassLoader.getSystemResource (IMAGE_HELP);
            if (helpImage != null)
            {
                _helpIcon = new ImageIcon(helpImage, "help icon");
                System.out.println("*** URL "+helpImage.toString());
                _help = new JButton (_helpIcon);
            }
            else
            {
                System.out.println("*****ICON URL NULL");
                _help = new JButton ("Help");
            }
      
            setBackground(Color.white);
            setForeground(Color.black);
        }
    }
}

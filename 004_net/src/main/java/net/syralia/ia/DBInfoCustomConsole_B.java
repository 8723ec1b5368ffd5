/*
 * Console installer step that gathers database connection details and publishes them as installer
 * variables for later steps. setup() must run first: it takes the console proxy and reads the
 * installer variables that shape the prompts, and on Windows it asks NativeDBSetup for ports.
 * executeConsoleAction then prompts for host, login, password, database name and port (or
 * datasource and instance). When the create-database variable is true, it checks whether the named
 * database already exists and asks before going on. Only after every prompt and that check succeed
 * does it write the E_SERVER_* variables; declining the overwrite throws PreviousRequestException
 * instead.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;


public class DBInfoCustomConsole_B extends CustomCodeConsoleAction {
    private static final boolean DEBUG = false;
    private CustomCodeConsoleProxy _proxy = null;
    /**
     * Compared against "1" and "4" in executeConsoleAction to choose between the
     * datasource/instance prompts and the port prompt, and to enable the existing-database check;
     * also published as E_SERVER_JDBCTYPE.
     */
    private static final String JDBC_TYPE = "4";
    /**
     * Default value offered in the port prompt.
     */
    private static final String DB_PORT = "1433";
    private static final String VENDOR_JDBC_DRIVER = "J-NETDIRECT";
    private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
    /**
     * Prefix of the connection URL, which is followed by //host:port/user=.../password=....
     */
    private static final String JDBC_PATH = "jdbc:JSQLConnect:";
    
    public static final String PROP_FILE_NAME = "server.properties";
    public static final String INITDB_FILE_NAME = "initDB.sql";
    public static final String PROP_DB_USERNAME = "server.dbmgr.username";
    public static final String PROP_DB_PASSWORD = "server.dbmgr.password";
    public static final String PROP_DB_HOST = "server.dbmgr.host";
    public static final String PROP_DB_PORT = "server.dbmgr.port";
    public static final String PROP_DB_NAME = "server.dbmgr.db";
    public static final String PROP_DB_DSN = "server.odbc.name";
    public static final String PROP_DB_TYPE = "server.jdbc.type";
    public static final String PROP_JDBC4_DRIVER = "server.jdbc4.driver";
    public static final String PROP_JDBC4_PATH = "server.jdbc4.path";
    
    private boolean _hasInitialized = false;
    private String _installDir = "";
    private String _instanceNames = "";
    private String _sqlPorts = "";
    private String _productType = "";
    private String _installType = "";
    private boolean _isAlone = false;
    private String _isAloneStr = "";
    private String _baseURL = null;

    public boolean setup() {
        // executeConsoleAction reads _proxy without setting it, so this must run before it.
        _proxy = CustomCodeConsoleAction.consoleProxy;
        // substitute resolves a $NAME$ installer variable to its current text.
        _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");

        // Decides the default host later: null, empty or "none" (any case) gives "remoteDB",
        // anything else gives the local host name.
        _instanceNames = _proxy.substitute("$MSDE_INSTANCES$");
        // Its first three characters feed the default database name, so a value shorter than three
        // characters makes substring throw in executeConsoleAction.
        _productType = _proxy.substitute("$E_PRODUCT_TYPE$");
        _installType = _proxy.substitute("$E_INSTALL_TYPE$");
        _isAloneStr = _proxy.substitute("$E_IS_ALONE$");

        // Get the SQL ports
        String osName = System.getProperty("os.name");
        // indexOf == 0 means os.name starts with "Windows"; on any other OS _sqlPorts keeps its
        // initial "".
        if (osName.indexOf("Windows") == 0) {
            NativeDBSetup dbSetup = new NativeDBSetup();
            _sqlPorts = dbSetup.getSQLServerPorts();
        }

        if (!_hasInitialized) {
            _hasInitialized = true;
        }
        return true;
    }
    
    public void executeConsoleAction() throws PreviousRequestException {
        String clusterHostname = null;
        String clusterID = null;
        // Every message and prompt in this step goes through this ConsoleUtils service.
        ConsoleUtils cu = (ConsoleUtils) _proxy.getService(ConsoleUtils.class);
        
        // Retrieve values from other panels
        if (_isAloneStr.indexOf("yes") != -1)
          _isAlone = true;
        // Variables used for the user inputs
        String portText = null,
               defaultPortNo = null,
               dbNameText = null,
               dsnText = null,
               instanceText = null,
               helpText = null;

        // Evaluation install predefines default values.
        String srvrName = new String(_productType.substring(0,3));
        // Example: a product type beginning "abc" gives "ABC", which is placed between the default
        // name's prefix and "DB".
        srvrName = srvrName.toUpperCase();
        boolean evalInstall = false;
        // "quick" anywhere in the install type selects the evaluation path: different help text,
        // and a fixed database name with no prompt.
        if(_installType.indexOf("quick") != -1){
        	evalInstall = true;
        }

        int result = 0;

        // User Input window. 

        helpText = "\nEnter the database information below: ";
        cu.wprintln(helpText);

        // Server Database Name/IP Address
        if(evalInstall) {
            helpText = "\n\n- Database Server Name. Normally, it will be the hostname of the machine where you are installing the DMS.\n";
            
        }
        else {
            helpText = "\n\n- Database Server Name. Host name of the server that runs the server database. It can be local or remote - in either case, the database should be running and accessible.\n ";
        }
        cu.wprintln(helpText);
 			// Default value for the User Input
        String defaultDBServerName = null;
        // Local host name lookup can throw, in which case "localhost" is offered instead.
        if(_instanceNames == null || _instanceNames .equals("") || (_instanceNames.equalsIgnoreCase("none")) ){
        			defaultDBServerName = "remoteDB";
        }
        else{
        	try{
       		defaultDBServerName = InetAddress.getLocalHost().getHostName();
        	}catch(Exception e){
        		defaultDBServerName = "localhost";
        	} 
        }
        
        java.lang.String prompt = "  Enter Database Server Name";
        // The answer is used both in the connection URL for the existence check and as
        // E_SERVER_HOST.
        String dbHostText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBServerName);

        helpText = "\n\n- Database Login and Password. The default is \"sa\" with a blank Database Password. If you opt to use a different database login and password, be aware that these must be identical to the database login and password that were used in the earlier setup of the database.\n ";

        cu.wprintln(helpText);

        // Username and Password
        String defaultDBLogin = null;

        defaultDBLogin = "sa";
        prompt = "  Enter Database Login";
        String userNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBLogin);

       prompt = "  Enter Database Password";
       // Password has no default; it is trimmed only when building the connection URL, and stored
       // untrimmed.
       String passwdText = cu.promptAndGetValue(prompt);

        // Server Database Name
        
        if(evalInstall) {
            helpText = "\n- Database Name. The default value is \"ConnectwareDB\". This cannot be changed during the Evaluation Install.\n ";
        }
        else {
            helpText = "\n- Database Name. The default value is \"ConnectwareDBIt can be changed if desired.\n ";
        }
        cu.wprintln(helpText);

        String defaultDBName = "Connectware";
  
        String partialDBName = null;

        if(!evalInstall) {
                defaultDBName  += srvrName + "DB";
                prompt = "  Enter Database Name";
            	boolean tryDBNameAgain = true;
                // Re-prompts until the name contains no "-": "my-db" prints the error and asks
                // again, while "mydb" ends the loop.
                while(tryDBNameAgain) {
                    dbNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBName);

                    if (dbNameText.indexOf("-") != -1) {
                    helpText = "Error: incorrect Database Name. The character \"-\" is not valid for a database name.";
                    cu.wprintln(helpText);
                        tryDBNameAgain = true;
                    } else {
                        tryDBNameAgain = false;
                    }
                }
        }
        else  {
            // Evaluation installs use this fixed name without asking.
            dbNameText = "ConnectwareDB";
        }
        // Server Database Port (ODBC or JDBC) or Instance Name for MSSQL
        if(JDBC_TYPE.equalsIgnoreCase("1")) { // MSSql(SQL2K and MSDE)
                // Get Datasource and Database instance name
           	String defaultDSNName = new String("Connectware");        	
           	String defaultInstanceName = _instanceNames;
           	if(_instanceNames == null || _instanceNames .equals("") || (_instanceNames.equalsIgnoreCase("none")) ){
           		defaultInstanceName = "MSSQLSERVER";
           	}
           	
           	
           	if(!evalInstall) {
	            // Datasource Name
                defaultDSNName += srvrName + "DSN";
                prompt = "- Enter Datasource Name";           
                dsnText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDSNName);
                // Datasource Instance
                prompt = "- Enter Database Instance Name";
                instanceText = cu.promptAndGetValueWithDefaultValue(prompt, defaultInstanceName);
                // like SQLSERVER or MSSQLSERVER
           	}
            else {
                dsnText = "ConnectwareCWMDSN";
                instanceText = "MSSQLSERVER";
            }
        }
        else {
                // User Input window. 
                if(evalInstall) {
                    helpText = "\n- Database Server Port. The installer will automatically detect the Database Server Port number of the local database.\n";
                }
                else {
                    helpText = "\n- Database Server Port.If SQL Server 2000 is used, enter the database server port that was assigned when SQL Server 2000 was installed. If MSDE is used, the installer will automatically detect the correct database server port.\n";
                }
                cu.wprintln(helpText);
                // Default value for the User Input
                defaultPortNo = DB_PORT;
                prompt = "  Enter Database Server Port";
                portText = cu.promptAndGetValueWithDefaultValue(prompt, defaultPortNo);
        }
        // The default instance is passed on as an empty instance name
        if(JDBC_TYPE.equalsIgnoreCase("1") ){        	
        	// An instance name equal to "MSSQLSERVER" (any case) is replaced by "", which stands
        	// for the default instance.
        	if(instanceText.equalsIgnoreCase("MSSQLSERVER")){
        		System.out.println("********* Using the default instance " + instanceText);
        		instanceText = "";
        	}
        }

        // check if DB exists and if so notify the user and get permission to overwrite DB tables
        boolean createDB = new Boolean(_proxy.substitute("$E_SERVER_CREATEDB$")).booleanValue();
        // new Boolean(String) is true only for "true" in any case, so any other variable value
        // skips the existence check entirely.
        if( createDB && (JDBC_TYPE.equalsIgnoreCase("4")) ) {
        	// construct DB connection url
	        String connectionURL = new String(JDBC_PATH + "//" + dbHostText + ":" + portText + "/"
					  + "user=" + userNameText.trim() + "/"
					  + "password=" + passwdText.trim() );
			// Starts as "yes" so that when the check throws (database absent or unreachable), the
			// step proceeds without asking.
			String yesOrNo = "yes"; // default is to overwrite db
			try {
			    SetupServerDBCustomAction.checkRemoteDB ( dbNameText.trim(), connectionURL);
				// if we get here then DB exists and we should notify user and get permission to overwrite
				System.out.println( "*** DBInfoCustomConsole: DB exists, showing warning." );
				prompt = "\nWarning!: Database '" + dbNameText + "' already exists. " +
						"Are you sure you want to overwrite its contents? [yes or no]";
				// The default answer is "no", so accepting the default leads back to the previous
				// step.
				yesOrNo = cu.promptAndGetValueWithDefaultValue(prompt, "no");
			} catch (Exception connexc) {
			    System.out.println( "*** DBInfoCustomConsole: DB doesn't exists or is not accessable." );
			}
			// Any answer other than "yes" (any case) returns to the previous step before any
			// E_SERVER_* variable is written.
			if( ! "yes".equalsIgnoreCase(yesOrNo) ){
		        // go back to previous screen
				throw new PreviousRequestException();
			}
        }
        
 

        // These variables are written only here, so a step that throws above leaves whatever
        // values they had before untouched.
        _proxy.setVariable("E_SERVER_JDBCTYPE", JDBC_TYPE);
        _proxy.setVariable("E_SERVER_USERNAME", userNameText);
        _proxy.setVariable("E_SERVER_PASSWD", passwdText);
        _proxy.setVariable("E_SERVER_HOST", dbHostText);
	_proxy.setVariable("E_SERVER_PORT", portText);
	_proxy.setVariable("E_SERVER_DBNAME", dbNameText);
	_proxy.setVariable("E_SERVER_DSN", dsnText);
	_proxy.setVariable("E_SERVER_INSTANCE", instanceText);

    }
    
    public String getTitle() {
        return "Database Setup: Connectware Manager Server-- Part 2 of 2";
    }
}

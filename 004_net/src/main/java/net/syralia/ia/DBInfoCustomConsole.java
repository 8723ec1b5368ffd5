package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;


/**
 * Console-mode collection of database connection settings. The results are stored as E_SERVER_*
 * installer variables.
 */
public class DBInfoCustomConsole extends CustomCodeConsoleAction
{	
	private static final boolean DEBUG = false;
	
	//consoleProxy is provided by the base class.
	private CustomCodeConsoleProxy            _proxy = null;
	
	private static final String JDBC_TYPE = "4";
	private static final String DB_PORT = "1433";
	private static final String VENDOR_JDBC_DRIVER = "J-NETDIRECT";
	private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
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
	
	private boolean           _hasInitialized = false;	
	private String _installDir = "";
	private String _instanceNames = "";
    private String _sqlPorts = "";
	private String _productType = "";
	private String _installType = "";
	private boolean _isAlone = false;
	private String _isAloneStr = "";
	private String _baseURL = null;

	public boolean setup()
	{
		// Windows-only port detection runs only when os.name starts with "Windows"; elsewhere
		// _sqlPorts stays empty.
		_proxy = CustomCodeConsoleAction.consoleProxy;
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_instanceNames = _proxy.substitute("$MSDE_INSTANCES$");
		_productType = _proxy.substitute("$E_PRODUCT_TYPE$");
		_installType = _proxy.substitute("$E_INSTALL_TYPE$");
		_isAloneStr = _proxy.substitute("$E_IS_ALONE$");
        String osname = System.getProperty("os.name");
		if (osname.indexOf("Windows") == 0){
			//Automatically determine the SQL Server ports.
			NativeDBSetup nativeDBSetup = new NativeDBSetup();
			_sqlPorts = nativeDBSetup.getSQLServerPorts();
		}
		if (_hasInitialized == false)
		{
			_hasInitialized = true;
		}
		return true;
	}//end setup	
		
	/**
	 * Throwing PreviousRequestException sends the user back to the previous step; it is used when
	 * overwriting an existing database is declined.
	 */
	public void executeConsoleAction() throws PreviousRequestException{

		String connectionURL;
		String clusterHostname=null;
		String clusterID=null;

		ConsoleUtils cu = (ConsoleUtils) _proxy.getService(consoleUtilsClass == null ? (consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);
		
		//determine the behavior, based on the type of install
		if (_isAloneStr.indexOf("yes",0) != 0) {
			_isAlone = true;
		}
		
		String portText=null;
		String defaultPortNo=null;
		String dbNameText=null;
		String dsnText=null;
		String instanceText=null;

		//Ask if they want to use the existing DB or create a new one
		int result = 0;
		String prompt = null; //we will use this prompt throughout
		int defaultUseDB;
		// The index is zero-based while the prompt shows a 1-based choice. For example,
		// defaultUseDB 1 is shown as "[2]".
		if (_isAlone == true) {
			defaultUseDB = 1; //assume install server, not cluster server
			prompt = "Choose (1 or 2) [2]";	
		}
		else {
			defaultUseDB = 0; //assume install server (could be the first cluster members)
			prompt = "Choose (1 or 2) [1]";
		}
		cu.wprintln("Use EXISTING Connectware Manager server database or Create NEW database?");
		String choicesUseDB[] = 
			{"USE EXISTING Connectware Manager server database",
			 "CREATE NEW or OVERWRITE existing Connectware Manager server database"};
		choicesUseDB[1] += "\n      Warning! Selecting CREATE NEW or OVERWRITE will delete ";
		choicesUseDB[1] += "any existing server table";

		int userChoicesUseDB = cu.createChoiceListAndGetValue(prompt, choicesUseDB, defaultUseDB);
		//store the values from this installer screen and do something with them in the Custom Action
		boolean createDB = false;
		// Choice 0 keeps the existing database; any other choice creates or overwrites it.
		if (userChoicesUseDB == 0)
			createDB = false;
		else
			createDB = true;


		//request other settings from user
		String defaultDBServerName;
		cu.wprintln("\n----------------------------------");
		//DB Server Name		
		//display default value (localhost or machine name), unless a remote DB instance was defined
		if (_instanceNames == null || 
				_instanceNames.equals("") ||
				_instanceNames.equalsIgnoreCase("none")) {
			defaultDBServerName = "remoteDB";
		}
		else { 
			try {
				defaultDBServerName = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e) {
				//use the "localhost"
				defaultDBServerName = "localhost";			
			}
		}
		prompt = "- Enter Database Server Name";
		String dbHostText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBServerName);	
		
		String defaultDBLogin = "sa";
		prompt = "- Enter Database Login";
		String userNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBLogin);
		
		prompt = "- Enter Database Password";
		String passwdText = cu.promptAndGetValue(prompt);
		
        //only ask for a database name if this is not an evaluation install
		String defaultDBName = "Connectware";
        String partialDBName = null;    //this is the base name of the database (without the instance number)
        // Throws if the product type is shorter than three characters.
        String serverType = _productType.substring(0,3);
		// The name is prompted unless the install type starts with "eval". For example, product
		// type "cwm..." gives the default "ConnectwareCWMDB".
		if (_installType.indexOf("eval") != 0) { //custom, ask the user
            defaultDBName += serverType.toUpperCase() + "DB";
			prompt = "- Enter Database Name";
			boolean valid = true;
			while (valid){
				dbNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBName);				
				// Names containing "-" are rejected and the prompt repeats until a name without
				// one is given.
				if (dbNameText.indexOf("-") != -1) { //invalid DB name
					cu.wprintln("Error: incorrect Database Name. The character \"-\" is not valid for a database name.");
					valid = true;
				}
				else valid = false;
			}
		}
		else {//evaluation install
			dbNameText = "ConnectwareDB";
		}
		
		//ODBC or JDBC type connection
		if (JDBC_TYPE.equalsIgnoreCase("1")) {
			//
			//DATASOURCE NAME
			//	
			String defaultDSNName = "Connectware";
			String defaultInstanceName = _instanceNames; //default instance on local machine, or custom installed
	
			//Use a SQL Server default instance if nothing has been built in.
			if ((_instanceNames == null) ||
					(_instanceNames.equals("")) ||
					(_instanceNames.equalsIgnoreCase("none"))) {
				defaultInstanceName = "MSSQLSERVER";
			}
            if (_installType.indexOf("eval") != 0) { //custom, ask the user
                defaultDSNName += serverType.toUpperCase() + "DSN";
    			prompt = "- Enter Datasource Name";
    			dsnText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDSNName);
    			//
    			//SQL SERVER DATABASE INSTANCE NAME
    			//
    			prompt = "- Enter Database Instance Name";
    			instanceText = cu.promptAndGetValueWithDefaultValue(prompt, defaultInstanceName);
            }
            else { //evaluation
        		dsnText = "ConnectwareCWMDSN";
    			instanceText = "MSSQLSERVER";
    		}			
		}// end determining ODBC connection info
		else { //JDBC connection type  
            defaultPortNo = DB_PORT;
			prompt = "- Enter Database Server Port";
			portText = cu.promptAndGetValueWithDefaultValue(prompt, defaultPortNo);
		}

		// the named default instance is MSSQLSERVER
		// blank instance for SQL Server == MSSQLSERVER
		if (JDBC_TYPE.equalsIgnoreCase("1") &&
				instanceText.equalsIgnoreCase("MSSQLSERVER")) {
			System.out.println("********* Using the default instance " + instanceText);
			instanceText = "";
		}

		//Identify existing databases with the same name and check overwrite
		if ((createDB) &&
			(JDBC_TYPE.equalsIgnoreCase("4"))) { //only do this for JDBC type 4 connections.
            connectionURL = JDBC_PATH + (("//" + dbHostText + ":" + portText + "/") +			
                    "user=" + userNameText.trim() +
					"/password=" + passwdText.trim());
			// It defaults to "yes", so if the check fails because the database is unreachable or
			// absent, setup proceeds without asking.
			String overwrite = "yes";
			try {
	            SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), connectionURL);
	            System.out.println("*** DBInfoCustomConsole: DB exists, showing warning.");
	            prompt = "Warning!: Database '" + dbNameText +
                    "' already exists. " +
                    "Are you sure you want to overwrite its contents? [Yes or No]";
	            overwrite = cu.promptAndGetValueWithDefaultValue(prompt, "No");
			}
			catch (Exception e) { //DB does not exist or is not accessible
	            System.out.println("*** DBInfoCustomConsole: DB doesn't exists or is not accessable.");
			}
			if (!"yes".equalsIgnoreCase(overwrite)) { //User does not want to overwrite existing DB.
				throw new PreviousRequestException();
			}
		}
			
		//store values for IA in the panel object, so they can be used in actions, and retrieved from other panels.
		_proxy.setVariable("E_SERVER_JDBCTYPE", JDBC_TYPE);
		_proxy.setVariable("E_SERVER_CREATEDB", (createDB?"true":"false"));
		_proxy.setVariable("E_SERVER_USERNAME", userNameText);
		_proxy.setVariable("E_SERVER_PASSWD", passwdText);
		_proxy.setVariable("E_SERVER_HOST", dbHostText);
		_proxy.setVariable("E_SERVER_PORT", portText);
		_proxy.setVariable("E_SERVER_DBNAME", dbNameText);
		_proxy.setVariable("E_SERVER_DSN", dsnText);
		_proxy.setVariable("E_SERVER_INSTANCE", instanceText);
		return;
	}// end executeConsoleAction()
	
	public String getTitle(){
		return "Database Setup: Connectware Manager Server";
	}
	
    static Class consoleUtilsClass;

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}

/*
 * Collects registration database connection settings in an installer console step and hands them
 * back as installer variables. setup copies the console proxy and reads the installer variables
 * that seed the prompt defaults, so it must run before executeConsoleAction, which reads those
 * fields. executeConsoleAction then prompts for the manager host, whether to keep or initialize
 * the database, and the server, login, password, database name and port. When initializing, it
 * probes for an existing database and asks before overwriting. It publishes the answers as E_REG_
 * variables.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;


public class RegistrationDBInfoCustomConsole extends CustomCodeConsoleAction {

	private static final boolean DEBUG = true;
	/**
	 * Holds the proxy that setup takes from consoleProxy; executeConsoleAction reads every service
	 * and variable through it.
	 */
	private CustomCodeConsoleProxy _proxy = null;
	/**
	 * The checks against "1" and "4" below choose between the datasource and instance prompts and
	 * the port prompt with the existence check.
	 */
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

	private boolean _hasInitialized = false;

	private String _installDir = "";
	private String _instanceNames = "";
	private String _sqlPorts = "";

	private String _productType = "";
	private String _installType = "";
	private String _dbHostName =  null;
	private String _dbLoginName = null;
	private String _dbPort =  null;

	public boolean setup()
	{
		this._proxy = this.consoleProxy;

		// Each substituted value only seeds a prompt default later, so an empty result just falls
		// through to the built-in default.
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_instanceNames = _proxy.substitute("$MSDE_INSTANCES$");
		_productType = _proxy.substitute("$E_PRODUCT_TYPE$");
		_installType = _proxy.substitute("$E_INSTALL_TYPE$");
		_dbHostName = _proxy.substitute("$E_DB_HOST$");
		_dbLoginName = _proxy.substitute("$E_DB_LOGIN$");
		_dbPort = _proxy.substitute("$E_DB_PORT$");

		String osName =System.getProperty("os.name");
		// indexOf equal to 0 means the OS name begins with "Windows"; on other systems _sqlPorts
		// keeps its empty initial value.
		if (osName.indexOf("Windows")==0){
			NativeDBSetup dbSetup = new NativeDBSetup();
			_sqlPorts = dbSetup.getSQLServerPorts();
		}

		if(!_hasInitialized)
		{
			_hasInitialized = true;
		}

		return true;
	}

	public void executeConsoleAction() throws PreviousRequestException
	{
		ConsoleUtils cu = (ConsoleUtils)this._proxy.getService(com.zerog.ia.api.pub.ConsoleUtils.class);

		int result = 0;

		String dmsName = "localhost";
		try {
			// Resolves the local address back to a name for the default manager host; if any
			// lookup throws, the default stays "localhost".
			dmsName = InetAddress.getByName (InetAddress.getLocalHost ().getHostAddress ()).getHostName();
		} catch (Exception e){}
		String prompt = "Enter Connectware Manager Hostname";
		String dmsText = null;
		dmsText = cu.promptAndGetValueWithDefaultValue(prompt, dmsName);

		cu.wprintln("\n----------------------------------");
		cu.wprintln("USE EXISTING Registration database or INITIALIZE a database?");
		String[] choicesUseDB = new String[2];
		prompt = "Choose (1 or 2) [2]";
		choicesUseDB[0] = "USE EXISTING Registration application database";
		choicesUseDB[1] = "INITIALIZE the Registration application database";
		choicesUseDB[1] = choicesUseDB[1] + "\n       Warning! Selecting INITIALIZE will delete";
		choicesUseDB[1] = choicesUseDB[1] + "any existing registration table";
		int defaultUseDB = 1;
		// The default index 1 preselects INITIALIZE, so only an answer of index 0 (use existing)
		// clears createDB.
		int userChoicesUseDB = cu.createChoiceListAndGetValue(prompt, choicesUseDB, defaultUseDB);
		boolean createDB = true;
		if (userChoicesUseDB == 0)
			createDB = false;


		String hostName = null;
		// The default server name comes from E_DB_HOST when set, otherwise the local host name if
		// any instance is listed other than "none", and otherwise "remoteDB".
		if(_dbHostName != null && !_dbHostName.equals("")) {
			hostName = _dbHostName;
		}
		else if(_instanceNames != null && !_instanceNames.equals("") && !_instanceNames.equalsIgnoreCase("none")) {
				try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (Exception ex) {
				hostName = "localhost";
			}
		}
		else
			hostName = "remoteDB";
		
		prompt = "- Enter Database Server Name";
		String dbHostText = cu.promptAndGetValueWithDefaultValue(prompt, hostName);



		String defaultUserName = "sa";
		if(_dbLoginName != null && !_dbLoginName.equals("")){
			defaultUserName = _dbLoginName;
		}
		prompt = "- Enter Database Login";
		String userNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultUserName);

		prompt = "- Enter Database Password";
		String passwdText = cu.promptAndGetValue(prompt);
		String dbNameText = null;
		String defaultDBName = "RegistrationDB";
		// Only an install type that begins with "eval" skips the database name prompt and uses the
		// fixed name.
		if(_installType.indexOf("eval", 0) != 0)
		{
			boolean tryDBNameAgain = true;
			prompt = "- Enter Database Name";
			// Repeats until the name has no "-"; for example "Reg-DB" prints the error and prompts
			// again, while "RegDB" ends the loop.
			while(tryDBNameAgain)
			{
				dbNameText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDBName);
				if(dbNameText.indexOf("-") != -1)
				{
					cu.wprintln("Error: incorrect Database Name. The character \"-\" is not valid for a database name.");
					tryDBNameAgain = true;
				}
				else
					tryDBNameAgain = false;
			}
		}
		else
		{
			dbNameText = "RegistrationDB";
		}

		String portText = null;
		String defaultPortNo = null;
		String dsnText = null;
		String instanceText = null;

		// With JDBC_TYPE set to "4" this test fails, so the else branch runs; dsnText and
		// instanceText stay null and are published as null below.
		if(JDBC_TYPE.equalsIgnoreCase("1"))
		{
			String defaultDSNName = "RegistrationDSN";
			String defaultInstanceName = _instanceNames;
			if(_instanceNames == null || _instanceNames.equals("") || _instanceNames.equalsIgnoreCase("none"))
				defaultInstanceName = "MSSQLSERVER";
			if(_installType.indexOf("eval", 0) != 0)
			{
				prompt = "- Enter Datasource Name";
				dsnText = cu.promptAndGetValueWithDefaultValue(prompt, defaultDSNName);
				prompt = "- Enter Database Instance Name";
				instanceText = cu.promptAndGetValueWithDefaultValue(prompt, defaultInstanceName);
			}
			else
			{
				dsnText = "RegistrationDSN";
				instanceText = "MSSQLSERVER";
			}
		}
		else
		{
			defaultPortNo = DB_PORT;
			// A non-empty E_DB_PORT overrides the 1433 default, e.g. "1500" becomes the suggested
			// port.
			if(_dbPort != null && !_dbPort.equals("")){
				defaultPortNo = _dbPort;
			}
			prompt = "- Enter Database Server Port";
			portText = cu.promptAndGetValueWithDefaultValue(prompt, defaultPortNo);
		}

		if(JDBC_TYPE.equalsIgnoreCase("1"))
		{
			System.out.println("***** DBInfoCustomPanel......Values are +++++++++ " + userNameText + " ******** " + dbHostText + " " + dbNameText + " instance name " + instanceText);

			// The instance name MSSQLSERVER is replaced by an empty string before it is published.
			if((instanceText.equalsIgnoreCase("MSSQLSERVER")))
			{
				System.out.println("********* Using the default instance " + instanceText );
				instanceText = "";
			}
		}
		else
		{
			System.out.println("***** DBInfoCustomPanel......Values are +++++++++ " + userNameText + " ******** " + dbHostText + " " + dbNameText + " instance name " + instanceText + " port text " + portText);
		}

		// Check if we need to check if db exists
		// and ask permission to overwrite it
		if(createDB && JDBC_TYPE.equalsIgnoreCase("4"))
		{
			String connectionURL = "jdbc:JSQLConnect://"
							 +  dbHostText
							 + ":" + portText
							 + "/user=" + userNameText.trim()
							 + "/password=" + passwdText.trim();

			// Logs the same URL with the password masked, so the real password appears only in
			// connectionURL.
			System.out.println("*** RegistrationDBInfoCustomConsole: Checking DB "
							 + dbNameText
							 + ". ConnectionURL = jdbc:JSQLConnect://"
							 + dbHostText
							 + ":" + portText
							 + "/user=" + userNameText.trim()
							 + "/password=********");
			// Starts as "yes" so that when checkRemoteDB throws (database absent or unreachable)
			// the step proceeds without asking.
			String yesOrNo = "yes";
			try
			{
				// A normal return is taken to mean the database exists, which leads to the
				// overwrite prompt; the prompt defaults to "no", so pressing enter declines.
				SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), connectionURL);
				System.out.println("*** RegistrationDBInfoCustomConsole: DB exists, showing warning.");
				prompt =
					"\nWarning!: Database '" + dbNameText + "' already exists. " +
					"Are you sure you want to overwrite its contents? [yes or no]";
				yesOrNo = cu.promptAndGetValueWithDefaultValue(prompt, "no");
			}
			catch(Exception ex)
			{
				System.out.println("*** RegistrationDBInfoCustomConsole: DB doesn't exist or is not accessable.");
			}
			// Any reply other than a case-insensitive "yes" throws before the variables below are
			// set, so none of the E_REG_ values from this pass are published.
			if(!"yes".equalsIgnoreCase(yesOrNo))
			{
				throw new com.zerog.ia.api.pub.PreviousRequestException();
			}
		}

			_proxy.setVariable("E_REG_JDBCTYPE", JDBC_TYPE);

			// Stored as the strings "true" or "false" rather than a boolean.
			_proxy.setVariable("E_REG_CREATEDB", createDB ? "true" : "false");

			_proxy.setVariable("E_REG_DMS", dmsText);

			_proxy.setVariable("E_REG_USERNAME", userNameText);
			_proxy.setVariable("E_REG_PASSWD", passwdText);
			_proxy.setVariable("E_REG_HOST", dbHostText);
			// Holds the typed port; with a non-"4" type it would be null while E_REG_DSN and
			// E_REG_INSTANCE carry the values.
			_proxy.setVariable("E_REG_PORT", portText);
			_proxy.setVariable("E_REG_DBNAME", dbNameText);
			_proxy.setVariable("E_REG_DSN", dsnText);
			_proxy.setVariable("E_REG_INSTANCE", instanceText);
	}

	/**
	 * Return the text title of the console action.
	 */
	public String getTitle() {
		return "Customization: Registration Application";
	}
}

/*
 * Collects the inventory application's database connection settings in a console installer step
 * and stores them as installer variables. setup() must run first: it caches consoleProxy in
 * _proxy, reads the configured host, login, port, instance names and install type, and on Windows
 * fetches local server ports. executeConsoleAction then prompts in a fixed order: existing or new
 * database, host, login, password, database name, and then either port or datasource and instance,
 * depending on JDBC_TYPE. When a new database is requested and one already exists, the user must
 * answer yes to continue; any other answer throws PreviousRequestException and nothing is stored.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;


/**
 * A custom code panel for obtaining information about the Inventory Applicaton database.
 */
public class InventoryDBInfoCustomConsole extends CustomCodeConsoleAction
{
	// debug flag
	private static final boolean DEBUG = true;
	/**
	 * Set only in setup(); executeConsoleAction calls through it without a null check, so setup()
	 * must have run.
	 */
	private CustomCodeConsoleProxy _proxy = null;

	// constants
	private static final String JDBC_TYPE = "4";

	// Private data
	private boolean _hasInitialized = false;
	/**
	 * Offered as the port default when the configured port is null or empty.
	 */
	private static final String DB_PORT  = "1433"; 
	private static final String VENDOR_JDBC_DRIVER = "J-NETDIRECT";
	private static final String JDBC_DRIVER = "com.zallevia.jsql.JSQLDriver";
	/**
	 * Prefix of the connection URL built before the existence check.
	 */
	private static final String JDBC_PATH = "jdbc:JSQLConnect:";


	// Vars set by calling panels
	private String _installDir      = "";
	/**
	 * An empty value or "none" means there are no local instances, which changes the default host
	 * and, under type 1, the default instance.
	 */
	private String _instanceNames   = "";
	private String _sqlPorts        = "";
	private String _productType     = "";
	private String _installType     = "";
	private String _dbHostName      = null;
	private String _dbLoginName     = null;
	private String _dbPort		    = null;


	/**
	 * Setup the panel.
	 */
	public boolean setup()
	{
		_proxy = consoleProxy;
		// Init visible data
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_instanceNames = _proxy.substitute("$MSDE_INSTANCES$");
		_productType = _proxy.substitute("$E_PRODUCT_TYPE$");
		_installType = _proxy.substitute("$E_INSTALL_TYPE$");
		_dbHostName =   _proxy.substitute("$E_DB_HOST$");
		_dbLoginName =  _proxy.substitute("$E_DB_LOGIN$");
		_dbPort	=  	    _proxy.substitute("$E_DB_PORT$");

		// The check is indexOf == 0, so it matches only names that start with "Windows".
		String osName = System.getProperty("os.name");
		boolean msWindows = false;
		// on ms windows, look up the local SQL Server ports
		if (osName.indexOf("Windows") == 0)
		{
			NativeDBSetup dbSetup = new NativeDBSetup();
			_sqlPorts = dbSetup.getSQLServerPorts();
		}	
		if (!_hasInitialized)
			_hasInitialized = true;
		return true;
	}

	/**Display the console*/
	public void executeConsoleAction() throws PreviousRequestException
	{
		// The service is looked up by class object, which classForName builds from the class name.
		ConsoleUtils cu = (ConsoleUtils) 
		_proxy.getService(classForName("com.zerog.ia.api.pub.ConsoleUtils") );

		String portText = null;
		String defaultPortNo = null;
		String dbNameText = null;
		String dsnText = null;
		String instanceText = null;
		String hostName = null;
		int result = 0;

		// Ask whether to use an existing database or initialize a new one
		cu.wprintln("USE EXISTING Inventory database or INITIALIZE a database?");
		String prompt  = "Choose (1 or 2) [2]";
		String choicesUseDB[] = { "USE EXISTING Inventory application database", "INITIALIZE the Inventory application database" };
		choicesUseDB[1] += "\n       Warning! Selecting INITIALIZE will delete";
		choicesUseDB[1] += "any existing inventory table";
		int defaultUseDB = 1;

		// Index 0 is USE EXISTING and index 1, the default, is INITIALIZE, so createDB ends up
		// false only for 0.
		int userChoicesUseDB = cu.createChoiceListAndGetValue(prompt, choicesUseDB, defaultUseDB);
		boolean createDB=true;
		if(userChoicesUseDB==0)
			createDB = false;

		// The host default is the configured host if there is one; otherwise the local host name
		// when local instances are listed (falling back to "localhost" if the lookup fails);
		// otherwise the placeholder "remoteDB".
		if (_dbHostName != null && !_dbHostName.equals(""))
		{
			hostName = _dbHostName;
		}
		else
		{
			if (_instanceNames != null && !_instanceNames.equals("") && !_instanceNames.equalsIgnoreCase("none"))
			{
				try
				{
					hostName = InetAddress.getLocalHost().getHostName();
				}
				catch (Exception ex)
				{
					hostName = "localhost";
				}
			}
			else
			{
				hostName = "remoteDB";
			}
		}

		prompt = "- Enter Database Server Name";	
		String dbHostText =cu.promptAndGetValueWithDefaultValue(prompt, hostName);

		String defaultUserName = "sa";
		if (_dbLoginName != null && !_dbLoginName.equals(""))
		{
			defaultUserName = _dbLoginName;
		}
		prompt = "- Enter Database Login";
		String userNameText =cu.promptAndGetValueWithDefaultValue(prompt, defaultUserName);
		prompt = "- Enter Database Password";
		// Unlike the other prompts, this one has no default value.
		String passwdText = cu.promptAndGetValue(prompt);

		String defaultDBName = "InventoryDB";
		// The name is prompted for only when the install type does not start with "eval"; for
		// example "evaluation" skips the prompt and uses InventoryDB.
		if (_installType.indexOf("eval", 0) != 0)
		{
			// Required Field - if invalid you cannot go forward
			boolean tryDBNameAgain = true;
			prompt = "- Enter Database Name";
			// Repeats until the name has no "-": "inv-db" is rejected and "invdb" is accepted; no
			// other characters are checked.
			while(tryDBNameAgain)
			{
				dbNameText =cu.promptAndGetValueWithDefaultValue(prompt, defaultDBName);

				// Check for the invalid chars.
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
			dbNameText = "InventoryDB";

		// Type 1 asks for a datasource and an instance; any other type asks for a port, so dsnText
		// and instanceText stay null there.
		if (JDBC_TYPE.equalsIgnoreCase("1"))
		{

			String defaultDSNName = "InventoryDSN";
			String defaultInstanceName = _instanceNames;
			if (_instanceNames == null || _instanceNames.equals("") || _instanceNames.equalsIgnoreCase("none"))
			{
				defaultInstanceName = "MSSQLSERVER";
			}

			if (_installType.indexOf("eval", 0) != 0)
			{
				prompt = "- Enter Datasource Name";	
				dsnText =cu.promptAndGetValueWithDefaultValue(prompt, defaultDSNName);

				prompt = "- Enter Database Instance Name";
				instanceText =cu.promptAndGetValueWithDefaultValue(prompt, defaultInstanceName);
			}
			else
			{
				dsnText = "InventoryDSN";
				instanceText = "MSSQLSERVER";
			}
		}
		else
		{
			defaultPortNo = DB_PORT;
			if (_dbPort != null && !_dbPort.equals(""))
			{
				defaultPortNo = _dbPort;
			}

			prompt = "- Enter Database Server Port";
			portText =cu.promptAndGetValueWithDefaultValue(prompt, defaultPortNo);
		}


		// For debug use
		if (JDBC_TYPE.equalsIgnoreCase("1"))
		{
			// The password is printed as a fixed mask, never as its value.
			if (DEBUG)
				System.out.println("***** DBInfoCustomPanel......Values are +++++++++ " +
			userNameText + " " +
			"********" + " " +
			dbHostText + " " +
			dbNameText + " " +
			"instance name " + instanceText );

			// The default instance name is stored as an empty string, so E_INV_INSTANCE is empty
			// for it.
			if (instanceText.equalsIgnoreCase("MSSQLSERVER"))
			{
				if (DEBUG)
					System.out.println("********* Using the default instance " + instanceText);
				instanceText = "";
			}
		}
		else
		{
			if (DEBUG)
				System.out.println("***** DBInfoCustomPanel......Values are +++++++++ " +
			userNameText + " " +
			"********" + " " +
			dbHostText + " " +
			dbNameText + " " +
			"instance name " + instanceText + " "  +
			"port text " + portText);
		}

		// The existence probe runs only when initializing, since only that path can overwrite
		// data.
		if(createDB && JDBC_TYPE.equalsIgnoreCase("4")) {
			String connectionURL = JDBC_PATH + "//" + dbHostText + ":" + portText + "/user="+userNameText.trim(); 
			if (DEBUG) {
				System.out.println("*** InventoryDBInfoCustomConsole: Checking DB " + dbNameText 
					+ ". ConnectionURL = "+connectionURL);
			}
			// The password is appended after the debug print, so the logged URL does not contain
			// it.
			connectionURL = connectionURL + "/password="+passwdText.trim();
			String yesOrNo = "yes";
			try { 
				// A normal return is taken to mean the database exists. Any exception is treated
				// as absent or unreachable and leaves yesOrNo at "yes", so the step continues.
				SetupServerDBCustomAction.checkRemoteDB(dbNameText.trim(), connectionURL);
				if (DEBUG) {
					System.out.println("*** InventoryDBInfoCustomConsole: DB exists, showing warning.");
				}
				prompt  = "\nWarning!: Database '"+dbNameText+"' already exists. Are you sure you want to overwrite its contents? [yes or no]"; 
				yesOrNo = cu.promptAndGetValueWithDefaultValue(prompt, "no");
			}
			catch(Exception e) {
				if (DEBUG) {
					System.out.println("*** InventoryDBInfoCustomConsole: DB doesn't exist or is not accessable.");
				}
			}
			// Only "yes", in any letter case, continues; the default "no" or any other answer
			// aborts before any variable is set.
			if(!"yes".equalsIgnoreCase(yesOrNo)) {
				throw new PreviousRequestException();
			}
		}

		// These are reached only after all prompts and the overwrite check succeed. Under type 4,
		// the DSN and instance values passed here are null.
		_proxy.setVariable("E_INV_JDBCTYPE", JDBC_TYPE);
		_proxy.setVariable("E_INV_CREATEDB", createDB?"true":"false");
		_proxy.setVariable("E_INV_USERNAME", userNameText);
		_proxy.setVariable("E_INV_PASSWD", passwdText);
		_proxy.setVariable("E_INV_HOST", dbHostText);
		_proxy.setVariable("E_INV_PORT", portText);
		_proxy.setVariable("E_INV_DBNAME", dbNameText);
		_proxy.setVariable("E_INV_DSN", dsnText);
		_proxy.setVariable("E_INV_INSTANCE", instanceText);
	}

	@Override
	public String getTitle() {
		return "Customization: Inventory Application";
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * such as executeConsoleAction need no try/catch.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException err)
		{
			throw new NoClassDefFoundError(err.getMessage());
		}
	}

}

package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * First of two console steps; it only records whether to create or reuse the database.
 */
public class DBInfoCustomConsole_A extends CustomCodeConsoleAction
{	
	private static final boolean DEBUG = false;
	
	//consoleProxy is provided by the base class.
	private CustomCodeConsoleProxy            _proxy = null;
	
	private boolean           _hasInitialized = false;	
	private String _productType = "";
	private String _installType = "";
	private boolean _isAlone = false;
	private String _isAloneStr = "";
	private String _baseURL = null;

	public boolean setup()
	{
		_proxy = CustomCodeConsoleAction.consoleProxy;
		_productType = _proxy.substitute("$E_PRODUCT_TYPE$");
		_installType = _proxy.substitute("$E_INSTALL_TYPE$");
		_isAloneStr = _proxy.substitute("$E_IS_ALONE$");
		if (_hasInitialized == false)
		{
			_hasInitialized = true;
		}
		return true;
	}//end setup	
	

	public void executeConsoleAction() throws PreviousRequestException{

		String clusterHostname=null;
		String clusterID=null;

		ConsoleUtils cu = (ConsoleUtils) _proxy.getService(consoleUtilsClass == null ? (consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);
		
		//determine the behavior, based on the type of install
		if (_isAloneStr.indexOf("yes") != -1) {
			_isAlone = true;
		}
		else {
			_isAlone = false;
		}

		String portText=null;
		String defaultPortNo=null;
		String dbNameText=null;
		String dsnText=null;
		String instanceText=null;
		
		// Throws if the product type is shorter than three characters.
		String serverType = _productType.substring(0,3);
		serverType = serverType.toUpperCase();
		String helpTextEval = "This screen and the next one is used to configure the primary Connectware Manager database, " +
				"which is used to maintain information about devices and applications.\n\n" +
				"The Evaluation Install process is intended for a single box deployment, which assumes that a local database has been installed.";
			
		String helpTextCustom = "This screen and the next one is used to configure the primary " +
				serverType + " database, which is used to maintain information about devices and " +
				"applications.";
		String helpText = null;

		boolean evalInstall = false;
		//determine install type
		if (_installType.indexOf("quick") != -1) {
			evalInstall = true;
		}		

		//Display the standard help text (specific to customer install or evaluation install)
		if (evalInstall)
			cu.wprintln(helpTextEval);
		else
			cu.wprintln(helpTextCustom);

		//Ask if they want to use the existing DB or create a new one
		int result = 0;
		String prompt = null; //we will use this prompt throughout
		int defaultUseDB;
		// Standalone and evaluation installs default to creating the database (index 1, shown as
		// [2]).
		if ((_isAlone == true) || (evalInstall == true)) {
			defaultUseDB = 1; //assume install server, not cluster server
			prompt = "Choose (1 or 2) [2]";	
		}
		else {
			defaultUseDB = 0; //assume install server (could be the first cluster members)
			prompt = "Choose (1 or 2) [1]";
		}
		cu.wprintln("\nUSE EXISTING or INITIALIZE the Connectware Manager server database?");
		if (evalInstall)
			helpText = "\nSelect the CREATE NEW (or INITIALIZE) option. This will cause the database to be setup during this installation.\n"; 
		else
			helpText =
				"\nIf you are installing a standalone " + serverType + " or the first machine in a " +
				serverType + " cluster, select the \"CREATE NEW\" or INITIALIZE the Connectware Manager server database " +
				"option. The database tables will be setup during this " +
				"installation. It is assumed that the database is installed, " +
				"either on the local machine or on a machine within the local network. \n" +
				"\nIf you are installing the second or later machine in a " +
				serverType + " cluster, or if " + 
				"you are installing a standalone " + serverType + " for use with an existing database, " +
				"select the \"USE EXISTING\" Connectware Manager server database option. " +
				"You must have previously setup the database while installing a " + 
				"prior Connectware Manager server. \n";
		cu.wprintln(helpText);
		String choicesUseDB[] = 
			{"USE EXISTING",
			 "CREATE NEW (or INITIALIZE)"};
		choicesUseDB[1] += "\n       Warning! CREATE NEW will delete ";
		choicesUseDB[1] += "any existing server tables";

		int userChoicesUseDB = cu.createChoiceListAndGetValue(prompt, choicesUseDB, defaultUseDB);
		//store the values from this installer screen and do something with them in the Custom Action
		boolean createDB = false;
		if (userChoicesUseDB == 0)
			createDB = false;
		else
			createDB = true;
		
		//store values for IA in the panel object, so they can be used in actions, and retrieved from other panels.
		_proxy.setVariable("E_SERVER_CREATEDB", (createDB?"true":"false"));

		return;
	}// end executeConsoleAction()
	
	public String getTitle(){
		return "Database Setup: Connectware Manager Server-- Part 1 of 2";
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

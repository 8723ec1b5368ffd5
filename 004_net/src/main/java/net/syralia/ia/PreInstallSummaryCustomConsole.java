/*
 * Shows a console summary of the chosen install before files are copied. setup reads the installer
 * variables for product type, product name, install folder and the SDK and documentation flags,
 * adds up a fixed megabyte estimate and reads the free disk space. executeConsoleAction then
 * prints these values, stores the component list in $E_COMPONENTS$ and waits for the user. setup
 * must run first, because executeConsoleAction uses only the fields it fills, including the proxy.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;

public class PreInstallSummaryCustomConsole extends CustomCodeConsoleAction
{
	
	public static final boolean DEBUG = false;
	
	private CustomCodeConsoleProxy _proxy = null;
	/**
	 * Per-component sizes in MB, summed in setup; a product type with neither "dms" nor "das" adds
	 * nothing.
	 */
	final public static double SIZE_DMS = 45;
	final public static double SIZE_DAS = 43;
	final public static double SIZE_DOCS = 8;
	final public static double SIZE_SDK = 39;
	
	private boolean _hasInitialized = false;
	
	private String _productName = "";
	private String _installDocs = "";
	private String _installSDK = "";
	private String _productType  = "";
	private String _installFolder  = "";
	private String _shortcutFolder= "";
	private String _reqDiskSpace  = "";
	private String _availDiskSpace  = "";
	
	private double _mbSize = 0;
	private double _free = 0;
	
	public boolean setup()
	{
		_proxy = consoleProxy;
		
		_installFolder = _proxy.substitute("$USER_INSTALL_DIR$");
		
		_productType = _proxy.substitute("$E_PRODUCT_TYPE$");
		_productName = _proxy.substitute("$PRODUCT_NAME$");
		_installDocs = _proxy.substitute("$E_INSTALL_DOCS$");
		_installSDK = _proxy.substitute("$E_INSTALL_SDK$");
		
		// "dms" is tested first, and any type containing "das", including "dasnodb", gets
		// SIZE_DAS; e.g. dms with docs and SDK gives 45 + 8 + 39 = 92, shown as "92.0".
		if(_productType.indexOf("dms") != -1) 
		{
			_mbSize = SIZE_DMS;
		} else if(_productType.indexOf("das") != -1) {
			_mbSize = SIZE_DAS;
		} else {
			_mbSize = 0;
		}
		
		if(_installDocs.indexOf("true") != -1) {
			_mbSize += SIZE_DOCS;
		}
		
		if(_installSDK.indexOf("true") != -1) {
			_mbSize += SIZE_SDK;
		}
		
		_reqDiskSpace = Double.toString((_mbSize));
		
		InstallerResources ir = (InstallerResources)_proxy.getService(InstallerResources.class);
		_free = ir.getAvailableDiskSpace();
		// The available space figure is divided by 1,000,000 and labelled MB in the printout.
		_free /= 1000000;
		_availDiskSpace = Double.toString(_free);
		
		int index = _availDiskSpace.indexOf(".");
		
		// keep at most two decimal places
		if(index != -1) {
			// Truncates rather than rounds: 123.456789 becomes "123.45"; Math.min keeps a string
			// with one decimal, such as "80.5", whole.
			_availDiskSpace = _availDiskSpace.substring(0, Math.min(index + 3, _availDiskSpace.length()));
		}
		
		if(!_hasInitialized) {
			_hasInitialized = true;
		}	
		
		return true;
	}
	
	public void executeConsoleAction() throws PreviousRequestException
	{
		
		
		ConsoleUtils cu = (ConsoleUtils)_proxy.getService(ConsoleUtils.class);
		
		 cu.wprintln("Please review the following before continuing");
		 
		 
		 cu.wprintln("\nProduct Name: " + _productName); 
		 
		 StringBuffer componentStr = new StringBuffer("");
		
		 
		 // "dasnodb" must be tested before "das", since "das" also matches it and would label it
		 // as with DB.
		 if(_productType.indexOf("dms") != -1)
		 {
			 componentStr.insert(0, " Connectware Manager");
		 }
		 else if(_productType.indexOf("dasnodb") != -1)
		 {
			 componentStr.insert(0, " Content Broker (without DB)");
		 }
		else if(_productType.indexOf("das") != -1)
		{
			componentStr.insert(0, " Content Broker (with DB)");
		}
		
		// Each entry starts with a space, so the trimmed buffer tells whether something came
		// before and a comma is needed; e.g. type "none" with SDK and docs gives " SDK,
		// Documentation".
		if(_installSDK.indexOf("true") != -1) 
		{
			 if (!componentStr.toString().trim().equals(""))
			 {
				 componentStr.append(", SDK");
			 }
			 else  
			 {
				 componentStr.append(" SDK");
			 }
		}
		if (_installDocs.indexOf("true") != -1)
		{
			 if (!componentStr.toString().trim().equals(""))
			 {
				 componentStr.append(", Documentation");
			 }
			 else
			 {
				 componentStr.append(" Documentation");
				 
			 }
		}
		 
		 String installedComponents = componentStr.toString();
		 cu.wprintln("\nProduct Components: " + installedComponents); 
		 cu.wprintln("\nInstall Folder: " + _installFolder ); 
		 
		 cu.wprintln("\nDisk Space Information (for Installation Target):"); 
		 cu.wprintln("     Required: " + _reqDiskSpace + " MB"); 
		 cu.wprintln("     Available: " + _availDiskSpace + " MB"); 
		 
		// Stored untrimmed, keeping its leading space.
		_proxy.setVariable("$E_COMPONENTS$", installedComponents);
		
		cu.wprintln("\n");
		
		String enterPrompt = "Hit \"Enter\" to continue, type \"back\" to go back to the previous screen, or type \"quit\" to cancel and exit.";
		cu.enterToContinue(enterPrompt);
	}
	
	public String getTitle()
	{
		return "PreInstall Summary";
	}


}

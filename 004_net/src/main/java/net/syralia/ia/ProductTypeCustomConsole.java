/*
 * Asks the console user which product to install and whether to add the SDK and documentation. It
 * records the answers as installer variables that later steps, such as the pre-install summaries,
 * read: $E_PRODUCT_TYPE$, $E_INSTALL_SDK$, $E_INSTALL_DOCS$, the product name variables and
 * $E_SDK_DOC_ERR$. setup must run before executeConsoleAction, which uses the proxy it saves.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

public class ProductTypeCustomConsole extends CustomCodeConsoleAction
{
	
	public static final boolean DEBUG = false;
	
	private CustomCodeConsoleProxy _proxy = null;
	
	
	byte[] userInputComponent = new byte[2];
	byte[] userInputSDK = new byte[2];
	byte[] userInputDoc = new byte[2];
	
	private boolean _hasInitialized = false;
	
	private String _installDir = "";
	private String _installType = "";
	private String _productType  = "";
	
	public boolean setup()
	{
		_proxy = consoleProxy;
		
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_installType = _proxy.substitute("$E_INSTALL_TYPE$");
		
		if(!_hasInitialized) 
		{
			_hasInitialized = true;
		}	
		
		return true;
	}
	
	public void executeConsoleAction() throws PreviousRequestException
	{
		
		
		ConsoleUtils cu = (ConsoleUtils)_proxy.getService(ConsoleUtils.class);
		
		 cu.wprintln("\nWhich product do you wish to install?");
		 
		 String prompt = "Choose (1 to 4) [1]";
		 String[] choicesProductType = { "dms", "das", "dasnodb", "none"};
		 String[] productTypeVerbose = { "Connectware Manager", "Content Broker with Database", "Content Broker with no Database", "None (select this option to install SDK and/or Documentation only)" };
		 cu.wprintln("\n");
		 int userChoiceServer = cu.createChoiceListAndGetValue(prompt, productTypeVerbose, 0);
		 // The returned choice is used as an index into choicesProductType, so that array and
		 // productTypeVerbose must stay in the same order; 0, the default, picks "dms".
		 String result = choicesProductType[userChoiceServer];
		 
		 _proxy.setVariable("$E_PRODUCT_TYPE$", result);
		 
		 if (result.startsWith("dms")){
		 	_proxy.setVariable("E_PRODUCT_NAME", "Connectware Manager");
		 	_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", "Connectware Manager".replace(' ', '_'));
		 }
		 else if (result.startsWith("das")){
		 	_proxy.setVariable("E_PRODUCT_NAME", "Content Broker");
		 	_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", "Content Broker".replace(' ', '_'));
		 }
		 else { //"none" was selected
		 	_proxy.setVariable("E_PRODUCT_NAME", "None");
		 	// With no product chosen, the no-spaces name is "SDK" rather than a form of "None".
		 	_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", "SDK");
		 }
		 
			 cu.wprintln("\n----------------------------------");
			 cu.wprintln("\nInstall SDK?");
			 cu.wprintln("\n");
			 prompt = "Choose (1 or 2) [1]";
			 
			 String[] choicesSDK = {"true", "false"};
			 String[] sdkVerbose = {"Yes", "No"};
			 int userChoiceSDK = cu.createChoiceListAndGetValue(prompt, sdkVerbose, 0);
			 // Index 0 ("Yes") maps to "true", the string the summary steps search for.
			 _proxy.setVariable("$E_INSTALL_SDK$", choicesSDK[userChoiceSDK]);

			 cu.wprintln("\n----------------------------------");
			 cu.wprintln("\nInstall Documentation?");
			 cu.wprintln("\n");
		 
			 prompt = "Choose (1 or 2) [1]";
			 
			 String[] choicesDoc = {"true", "false"};
			 String[] docVerbose = {"Yes", "No"};
			 int userChoiceDoc = cu.createChoiceListAndGetValue(prompt, docVerbose, 0);
			 _proxy.setVariable("$E_INSTALL_DOCS$", choicesDoc[userChoiceDoc]);
		 
			 // nothing selected at all: no product, no SDK, no documentation
			 if (userChoiceDoc == 1 && userChoiceSDK == 1 && userChoiceServer == 3)
			 {
				 _proxy.setVariable("$E_SDK_DOC_ERR$", "true");
			 }
			 else
			 {
				 _proxy.setVariable("$E_SDK_DOC_ERR$", "false");
			 }
			 
	}
	
	public String getTitle()
	{
		return "Installer Options";
	}

}

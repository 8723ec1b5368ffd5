/*
 * Console installer step that asks which database type to set up and stores the matching short
 * code in an installer variable. setup() must run first to take the console proxy that
 * executeConsoleAction uses.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

public class DBTypeCustomConsole extends CustomCodeConsoleAction {
    public static final boolean DEBUG = false;
    private CustomCodeConsoleProxy _proxy = null;
    byte[] userInputComponent = new byte[2];
    byte[] userInputSDK       = new byte[2];
    byte[] userInputDoc       = new byte[2];
    private boolean _hasInitialized = false;
    private String _installDir = "";
    private String _installType = "";
    private String _productType = "";
    public boolean setup() {
        _proxy = CustomCodeConsoleAction.consoleProxy;
        if (!_hasInitialized) {
            _hasInitialized = true;
        }
        return true;
    }
    
    public void executeConsoleAction() throws PreviousRequestException {
        ConsoleUtils cu = (ConsoleUtils) _proxy.getService(ConsoleUtils.class);

        cu.wprintln("\nWhich type of database do you wish to setup for the Connectware Manager server and the sample applications?");
        String prompt = "Choose (1 or 2) [1]";
        String[] choicesProductType  = {"MS", "OTHERS"};
        String[] productTypeVerbose = {"MSDE/MSQL", "Others"};
        cu.wprintln("\n");
	// The returned index selects from choicesProductType, so the two arrays must stay in the same
	// order. For example, the second choice, "Others", stores "OTHERS"; the default index 0 stores
	// "MS".
	int userChoiceServer = cu.createChoiceListAndGetValue(prompt, productTypeVerbose, 0);
	String result = choicesProductType[userChoiceServer];

        // The variable name is passed with its $ delimiters, exactly as written here.
        _proxy.setVariable("$E_DB_TYPE$", result);
    }
    
    public String getTitle() {
        return "Product Customization: Database Type";
    }

}

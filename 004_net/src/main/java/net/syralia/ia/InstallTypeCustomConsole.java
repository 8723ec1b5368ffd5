/*
 * Prints both install options as text in the installer's console mode and asks the user to pick
 * one from a numbered list. It then stores the chosen type in an installer variable. setup() must
 * run before executeConsoleAction(), because it copies the shared console proxy into _proxy.
 * executeConsoleAction() uses that proxy both to get the console utility service and to set the
 * variable.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

public class InstallTypeCustomConsole extends CustomCodeConsoleAction {
    public static final boolean DEBUG = false;

    private CustomCodeConsoleProxy _proxy	= null;
    private boolean _hasInitialized		= false;

    public boolean setup() {

        _proxy = CustomCodeConsoleAction.consoleProxy;
	if (!_hasInitialized) {
	    _hasInitialized = true;
        }
        return true;
    }

    public void executeConsoleAction() throws PreviousRequestException {
	// The Class object for ConsoleUtils is looked up once and cached in consoleUtilsClass for
	// later calls; if the class is missing, classForName turns the ClassNotFoundException into a
	// NoClassDefFoundError.
	final ConsoleUtils cu = (ConsoleUtils) _proxy.getService(consoleUtilsClass == null ? (consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);
        String EvalInstall = "Evaluation install: this is a simplified installation for the Connectware ";
	EvalInstall += "Manager on a single machine. It includes the Connectware Manager, the Software ";
	EvalInstall += "Development Kit, and server documentation. It also includes the pre-configured ";
	EvalInstall += "Registration and Bar Code Scanner sample applications. Recommended for new users.";

        String CustomInstall = "Custom install: this installs the Connectware Manager or the ";
	CustomInstall += "Content Broker (with or without database support), the Software Development Kit, ";
	CustomInstall += "and the server documentation. The server can be configured as stand-alone or in a"; 
        CustomInstall += "cluster (with optional management support). Recommended for advanced users.";
 
	cu.wprintln("There are two installation options: Evaluation install and Custom install.\n");
        cu.wprintln(EvalInstall + "\n");
        cu.wprintln(CustomInstall + "\n");

        cu.wprintln("\nInstall Type?\n");
        final String prompt = "Choose (1 or 2) [1]";
        // The two arrays are parallel: position 0 is the first option shown and position 1 the
        // second, and only the short values in choicesInstallType are stored.
        final String[] choicesInstallType = {"quick","custom"};
	final String[] choicesInstallTypeVerbose = {"Quick install","Custom install"};

        // Returns the zero-based index of the picked entry, with 0 as the default, so choosing the
        // second entry gives 1 and stores "custom", while accepting the default stores "quick".
        final int userChoice = cu.createChoiceListAndGetValue(prompt, choicesInstallTypeVerbose, 0); 
        _proxy.setVariable("$E_INSTALL_TYPE$",choicesInstallType[userChoice]);
    }

    public String getTitle() { return "Installer Options"; }

    static Class consoleUtilsClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

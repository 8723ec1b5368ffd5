/*
 * Supplies an installer action with a status message and, during install on Windows, launches a
 * script from the install folder; uninstall does nothing and reports an empty status message.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/*
 * Runs bin/rscript.bat from the install folder on Windows to reboot the machine.
 */
public class RebootCustomAction extends com.zerog.ia.api.pub.CustomCodeAction {
	public static final String FILE_NAME = "readme_dms.txt";

	public void install(InstallerProxy ip) throws InstallException {
		String os = null;
		try {
			String installDir = ip.substitute("$USER_MAGIC_FOLDER_1$");
			ip.substitute("$E_VIEW_FILENAME$");
			java.util.Properties p = java.lang.System.getProperties();
			os = p.getProperty("os.name");
			// The path is built with the platform separator; for example, an install folder C:\App
			// gives C:\App\bin\rscript.bat.
			String filePath = String.valueOf(installDir) + File.separatorChar + "bin" + File.separatorChar + "rscript.bat";
			System.out.println("******RebootCustomAction....install().....os " + os);

			// Substring match on os.name in two casings, so any name containing "Windows" or
			// "windows" runs the script and every other system skips it.
			if (os.indexOf("Windows") != -1 || os.indexOf("windows") != -1) {
				System.out.println("*****RebootCustomAction......install()....executing command to reboot");

				// Any exception in this block is caught and ignored, so install returns normally
				// even when the script cannot be started.
				java.lang.Runtime.getRuntime().exec(new String[] { filePath });

			}
		} catch (Exception e) {

		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getInstallStatusMessage() {
		return "Reboot machine....";
	}

	public String getUninstallStatusMessage() {
		return "";
	}

}

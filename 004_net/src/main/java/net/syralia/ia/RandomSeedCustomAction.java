/*
 * Installer action that, during install, writes the value of E_RANDOM_SEED into the KseedInst file
 * under the install directory's bin folder; uninstall does nothing. A failure sets
 * E_RANDOM_SEED_ERROR to true and records the exception in the installer error log instead of
 * stopping the install.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.RandomAccessFile;

public class RandomSeedCustomAction extends CustomCodeAction
{

	/**
	 * When true, the resolved seed file path is printed to standard output.
	 */
	public static final boolean DEBUG = true;
	// handles installer call backs and communiction to and from VM
	private InstallerProxy _proxy = null;
	private String _installDir = null;
	private static final String SEED_FILE_NAME = "KseedInst";

	public RandomSeedCustomAction()
	{
	}

	public void install(InstallerProxy installerProxy) throws InstallException
	{
		_proxy = installerProxy;
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		String seed = _proxy.substitute("$E_RANDOM_SEED$");
		File srcFile = null;
		RandomAccessFile raf = null;
		try
		{
			/*
			 * write the seed to the seed file
			 */
			String srcFilePath = "c:\\Program Files\\Vendor\\Connectware Manager\\CWM\\bin\\KseedInst";
		
			// The fixed Windows path above is used only when the install folder variable resolves
			// to null.
			if (_installDir != null) {
				srcFilePath = (_installDir + File.separatorChar + "bin" + File.separatorChar + SEED_FILE_NAME);
				if (DEBUG) System.out.println("====> RandomSeedPanel seed file path " + srcFilePath);
			}
			srcFile = new File (srcFilePath);
			// Deleting first matters because rw mode does not truncate: a 10-character seed
			// written over an older 30-byte file would leave 20 stale bytes.
			if (srcFile.exists()) {
				srcFile.delete();
			}
			
			raf = new RandomAccessFile(srcFile, "rw");
			// writeBytes keeps only the low 8 bits of each character.
			raf.writeBytes(seed);

		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			// flag the failure and log it to the installer log

			_proxy.setVariable( "E_RANDOM_SEED_ERROR", "true" );
			// The CustomError class object is cached after its first lookup.
			CustomError errorLog = (CustomError)_proxy.getService(customErrorClass != null ? customErrorClass : (customErrorClass = classForName("com.zerog.ia.api.pub.CustomError")));
			errorLog.appendError(ee.toString(), 97);
			errorLog.setLogDescription("RandomSeedCustomAction Error: ");
			errorLog.setRemedialText("failed to setup security key with Random Seed");
			errorLog.log();
		} // catch
		finally {
			try {
				// If opening failed, raf is still null, and the resulting exception is swallowed
				// here along with any error from close.
				raf.close();
				raf = null;
				srcFile = null;
			}
			catch (Exception ignored) {}
		}
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
	}

	public String getInstallStatusMessage()
	{
		return "Setting up Random seed....";
	}

	public String getUninstallStatusMessage()
	{
		return "Unsetting Random seed.....";
	}
	static Class customErrorClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Console-mode form of the seed action: it explains the random string, prompts until the user
 * enters at least 24 characters, and writes that string into the KseedInst file under the install
 * directory's bin folder. setup must run first, because it stores the console proxy and install
 * directory that executeConsoleAction uses. A failure while writing sets E_RANDOM_SEED_ERROR to
 * true and logs the exception to the installer error log.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.io.RandomAccessFile;

public class RandomSeedCustomConsole extends CustomCodeConsoleAction
{

	private static final boolean DEBUG = false;
	private boolean _hasInitialized = false;
	private String _installDir = null;
	private CustomCodeConsoleProxy _proxy = null;

	public boolean setup()
	{
		// consoleProxy is not declared in this class; it is taken over from the base action as the
		// proxy for later calls.
		_proxy = consoleProxy;
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		if(_hasInitialized == false)
		{
			_hasInitialized = true;
		}
		return true;
	} // setup()

	public void executeConsoleAction() throws PreviousRequestException
	{
		ConsoleUtils cu = (ConsoleUtils) _proxy.getService(consoleUtilsClass != null
			? consoleUtilsClass
			: (consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils")));

		String textToPrint = "Use any characters in any combination for the random ";
		textToPrint += "string to be entered below. The random string will be used ";
		textToPrint += "in the security mechanisms for secure communications between ";
		textToPrint += "the server and the devices, if security is enabled.";
		
		cu.wprintln(textToPrint + "\n");

		int ranSeedLength = 0;
		String ranSeed = null;
		// The starting length of 0 forces at least one prompt. For example, a 10-character entry
		// prints the retry message and prompts again, while an entry of 24 or more characters ends
		// the loop.
		while(ranSeedLength < 24)
		{
			ranSeed = cu.promptAndGetValue("Enter a random string of at least 24 characters");
			ranSeedLength = ranSeed.length();
			if(ranSeedLength < 24)
			{
				cu.wprintln("Length is less than 24 characters. Try again!");
			}
		}

		File srcFile = null;
		RandomAccessFile raf = null;
		try
		{
			/*
			 * write the seed to the seed file
			 */
			String relativeDirPath = "bin";

			// assume acceptable install path found and seed file dir exists
			String srcFilePath = "c:/Program Files/Vendor/Connectware Manager/CWM/bin/KseedInst";

			// The hard-coded path above is used only when the install folder resolves to null.
			if (_installDir != null) {
				srcFilePath = (_installDir + File.separatorChar + relativeDirPath + File.separatorChar + "KseedInst");
			}

			srcFile = new File (srcFilePath);
			// Removed first because rw mode keeps old bytes past the new end, so a shorter seed
			// would otherwise leave a tail of the previous one.
			if (srcFile.exists()) {
				srcFile.delete();
			}

			raf = new RandomAccessFile(srcFile, "rw");
			// Written as one byte per character, keeping only the low 8 bits of each.
			raf.writeBytes(ranSeed);

		} // try
		catch(Exception ee)
		{
			ee.printStackTrace();
			// flag the failure and log it to the installer log
			_proxy.setVariable("E_RANDOM_SEED_ERROR", "true");
			// The error service is requested here with the class literal directly, without the
			// cached-lookup helper.
			CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
			errorLog.appendError(ee.toString(), 97);
			errorLog.setLogDescription("RandomSeedCustomConsole Error: ");
			errorLog.setRemedialText("failed to setup security key with Random Seed");
			errorLog.log();
		}// catch
		finally
		{
			try
			{
				// If opening failed, raf is still null, and the resulting exception is swallowed
				// here along with any error from close.
				raf.close();
				raf = null;
				srcFile = null;
			}
			catch(Exception ignored) {
			}
		}// finally
	}

	public String getTitle()
	{
		return "Security Key Installation";
	}
	static Class consoleUtilsClass;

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

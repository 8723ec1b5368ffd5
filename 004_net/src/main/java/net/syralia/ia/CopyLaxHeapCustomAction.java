package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Installer action that copies the heap settings from the backup of
 * the old lax file and appends them to the new lax file.
 *
 */
public class CopyLaxHeapCustomAction extends CustomCodeAction
{
private  final static String  INSTALL_MESSAGE = "Updating lax property file";
private  final static String UNINSTALL_MESSAGE = " ";
private  final  static String SOURCE_VAR_NAME = "$LaxFile_Source$";
private  final  static String VERSION_VAR_NAME = "$LaxFile_Version$";
public final  static String E_LAX_UPDATE_SUCCESS  = "$E_LAX_UPDATE_SUCCESS$";
	
private  InstallerProxy _proxy = null;
private boolean success = true;


	/**
	 * Gets the lax file path and version from the installer variables and
	 * copies the heap settings from the backed up lax file into it.
	 * Throws a non-fatal exception when an input variable is missing or the
	 * file is not a lax file.
	 */
	public void install(InstallerProxy proxy) throws InstallException {
		String oldFile, versionPath;
		String oldJRElaxFileName;
		_proxy = proxy;
		//The locations are taken from the installer proxy(InstallAnywhere variables).
		oldJRElaxFileName = proxy.substitute(SOURCE_VAR_NAME);
		versionPath = proxy.substitute(VERSION_VAR_NAME);	
		// The flag is set to "true" before validation. Missing inputs or a wrong extension throw
		// with it still "true"; only a copy failure sets it to "false".
		_proxy.setVariable(E_LAX_UPDATE_SUCCESS, "true");

		//make sure all the input values are valid, or log an error 
		if(oldJRElaxFileName == null || oldJRElaxFileName.equals("") ||
			versionPath == null || versionPath.equals("")) {
			System.err.println("*** CopyLaxHeapCustomAction: Missing input variable.");
			logError("Missing input variable.");
			throw new NonfatalInstallException("Missing input variable");
		}

		//Get the older backup file for comparision
		oldFile = BackupFile.getBackupFileName(oldJRElaxFileName,versionPath);

		//we only know how to handle the *.lax file extension. 
		//throw a non-fatal exception if it's something else.
		if(oldJRElaxFileName.toLowerCase().endsWith(".lax")){
			// The backup is the source, and the current lax file is the destination that gets the
			// settings appended.
			copyHeapSettings(oldFile, oldJRElaxFileName);
		}
		else {
			System.err.println("*** CopyLaxHeapCustomAction: Unkown source file extention.");
			logError("Unkown source file extention.");
			throw new NonfatalInstallException("Unkown source file extention");
		}
  }

    /*
     * Since there's nothing to uninstall, we just return
     */
  public void uninstall(UninstallerProxy up) throws InstallException {
  }

    /*
     * Just used to provide feedback to the user.
     */
    public String getInstallStatusMessage() {
	return INSTALL_MESSAGE;
    }

    /*
     * Just used to provide feedback to the user.
     */
    public String getUninstallStatusMessage() {
	return UNINSTALL_MESSAGE;
    }

	/**
	 * Copy the JVM settings from the old lax file to the new one.
	 * Old lax file is read in and each java.heap setting is taken
	 * out, if any, and appended to the new lax file.
	 *
	 * @param sourceFileName - Old lax file
	 * @param destFileName - New lax file
	 * @throws InstallException - On any exception
	 */
	private void copyHeapSettings(String sourceFileName, String destFileName) throws InstallException {
		BufferedReader br = null;
		BufferedWriter bw = null;
		String line;
		String jvmSetting = "\n#   JVM Settings\n#   ------------\n";
		boolean bFirstPass = true;
		try
		{
			br = new BufferedReader(new FileReader(sourceFileName));
			// The file is opened in append mode, so settings go after the existing content.
			// Running this twice appends them twice.
			bw = new BufferedWriter(new FileWriter(destFileName,true));

			// Write out each java.heap setting from the old file
			while((line = br.readLine()) != null) {
				// This is a substring match, so a commented-out line containing a key is copied as
				// well.
				if (isHeapSetting(line)) {
					// Only write the comments before the first java.heap entry is found
					if (bFirstPass) {
						// The header is written once, and only if at least one line matches. With
						// no matches the destination file is left unchanged.
						bw.write(jvmSetting);

						// Set the flag
						bFirstPass = false;
					}
					line += "\n";
					bw.write(line);
					bw.flush();
				}
			}
		}
		catch(Exception e)
		{
			success = false;
			System.err.println("*** CopyLaxHeapCustomAction: exception - " + e.getMessage());
			// Any read or write error is fatal here, unlike the non-fatal validation errors in
			// install.
			throw new FatalInstallException(e.getMessage());
		}
		finally
		{
				// success is an instance field that is never reset to true. After one failure,
				// every later call on the same instance also sets the variable to "false".
				if (!success)
					_proxy.setVariable(E_LAX_UPDATE_SUCCESS, "false");
			try {
				if(br != null) {
					br.close();
				}
// Errors while closing are ignored; the data was already flushed after each line.
if(bw  != null) bw.close();
			} catch(IOException ioe) {
			}
		}
	}

	/**
	 * Determines if string is a java.heap setting.
	 *
	 * @return true if the line contains one of the heap setting keys
	 */
	private boolean isHeapSetting(String s)
	{
		// "additional" matches any line containing that key, whatever option follows it.
		String outputs[] = {
		"lax.nl.java.option.java.heap.size.initial", // For lax file
		"lax.nl.java.option.java.heap.size.max",
		"lax.nl.java.option.additional"
		};

		for (int i=0 ; i < outputs.length ; i++)
		{
			int loc = s.indexOf(outputs[i]);

			if (loc != -1)
				return true;
		}

		return false;
	}

	//Prints an error to the IA log.
	private void logError(String error){

		CustomError cutomErr= (CustomError)_proxy.getService(com.zerog.ia.api.pub.CustomError.class);
cutomErr.appendError(error,	97);
    	cutomErr.setLogDescription("MergeLaxPropertyCustomAction Error");
    	cutomErr.setRemedialText(error);
    	cutomErr.log();
	}

	/**
	 * For testing only
	 */	
	public static void main(String[] args) {
		try 
		{
			CopyLaxHeapCustomAction cla = new CopyLaxHeapCustomAction();
			String lJRESettings = new String("C:/Program Files/ExampleCorp/Connectware Manager/CWM/bin/");
			cla.copyHeapSettings(lJRESettings+"old.lax", lJRESettings+"new.lax");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}

}

/*
 * Rewrites a script under the install's bin directory so that a PATH and LD_LIBRARY_PATH entry
 * follows every line containing a pattern. install reads installer variables, picks the bin
 * subdirectory from the product type, builds the entry string and hands path, pattern and entry to
 * appendEntry, which returns 0 on success or a negative code. A nonzero code is logged through the
 * installer's CustomError service instead of thrown, so the installation goes on. uninstall leaves
 * the file as it is.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 Just say what file you want to change, what pattern
 you want to look at. Then we'll add the specified entry on a new line
 after each line containing the pattern.
*/
public class FileEntryAppendCustomAction  extends CustomCodeAction
{
	private InstallerProxy _proxy =null;

	private String _installDir = null;
	private String _serverType = null;
	private String _fileToChange = null;
	private String patternToRemove=null;
	private static final boolean DEBUG = false;


    public void install(InstallerProxy ip) throws InstallException
	{
		_proxy =ip;
		String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		String _productType = _proxy.substitute( "$E_PRODUCT_TYPE$");
		String patternToFind = _proxy.substitute("$PATTERN$");
		String pathToAdd = (String)_proxy.getVariable("$PATH_TOADD$");
		String ldPathToAdd = (String)_proxy.getVariable("$LDPATH_TOADD$");
		String usePathVariable = _proxy.substitute( "$USE_PATH$");
		String useldPathVariable = _proxy.substitute( "$USE_LDPATH$");

		boolean usePath  = true;
		boolean useldPath  = true;
		int result=0;
		String stringToAppend =null;
		String serverType =null;

		System.out.println("     \n_productType= " + _productType);
		System.out.println("     \npatternToFind= " +patternToFind);

		// "dms" is checked first, so a product type containing both "dms" and "das" gets CWM, and
		// one containing neither leaves serverType null.
		if (_productType.indexOf("dms") != -1)
		{
			serverType = "CWM";
		}
		else
		if (_productType.indexOf("das") != -1)
		{
			serverType = "CB";
		}

		System.out.println("     \nserverType= " +serverType);

		// Any substituted text containing "false", not only an exact "false", turns the flag off;
		// any other value leaves it true.
		if (usePathVariable.indexOf("false") != -1)
		{
			usePath=false;
		}
                if (useldPathVariable.indexOf("false") != -1)
                {
                        useldPath=false;
                }


		 String filePath = _installDir+File.separatorChar+"bin"+File.separatorChar+serverType;

		// With both flags on, install dir "/opt/x", $PATH_TOADD$ ":/usr/lib" and $LDPATH_TOADD$
		// ":/lib" give "PATH=/opt/x/bin:/usr/lib; LD_LIBRARY_PATH=/opt/x/bin:/lib"; with a flag
		// off, the raw variable value stands in that half instead.
		if (usePath)
		{
			stringToAppend = "PATH="+_installDir+ File.separatorChar+"bin"+pathToAdd;
		}
		else
		{
			stringToAppend = pathToAdd;
		}

                if (useldPath)
                {
			stringToAppend = stringToAppend + "; " + "LD_LIBRARY_PATH="+_installDir+ File.separatorChar+"bin"+ldPathToAdd;
                }
		else
		{
			stringToAppend = stringToAppend +"; "+ldPathToAdd;
		}

		System.out.println("     \nstringToAppendpatternToFind= " +stringToAppend);

		result = appendEntry(filePath,patternToFind,stringToAppend);

		// -1 means a FileNotFoundException while opening the file for reading or writing, and -2
		// means any other read or write failure.
		if(result != 0)
		{

			CustomError errorLog = (CustomError) _proxy.getService(com.zerog.ia.api.pub.CustomError.class);
			errorLog.appendError("Unable to add string!", 97);
			errorLog.setLogDescription("FileEntryAppendCustomAction: ");
			errorLog.setRemedialText("failed to add string " + stringToAppend + " to file " + filePath);
			errorLog.log();
		}
	}

	// reads the file into an array of lines, inserting the entry after each line containing the pattern
	public int appendEntry(String filePath, String pattern, String entry)
	{
		// Capacity counts both the original lines and each inserted entry, so a file of 1500 lines
		// with 500 matches fills all 2000 slots.
		int MAX_FILE_SIZE = 2000;
		FileOutputStream fout = null;
		DataOutputStream dout = null;
		File srcFile = null;
		BufferedReader reader=null;
		String[] fileText = new String[MAX_FILE_SIZE];
		int result = 0;

		try
		{
			srcFile = new File(filePath);
			reader = new BufferedReader(new FileReader(srcFile));
			String inline  = null;
			String outline  = null;
			int lineCount = 0;
			boolean patternFound = false;

			System.out.println("  ** In appendEntry...");
			System.out.println("     \nfilePath= " + filePath);
			System.out.println("     \npattern= " + pattern);
			System.out.println("     \nentry " + entry);

			while ((inline = reader.readLine()) != null)
			{
				// An empty pattern matches every line, since indexOf("") is 0.
				int beginIndexFound = inline.indexOf(pattern);

				// Adding 1 maps indexOf's "not found" value of -1 to 0, so the test is true for a
				// match at any position, including position 0.
				if (0 != (beginIndexFound+1))
				{
		       		// A matching line keeps its place and the entry takes the next slot; the
		       		// shared lineCount++ below then moves past the entry, so each match uses two
		       		// slots.
		       		fileText[lineCount] = inline;
					patternFound = true;
					lineCount++;
					fileText[lineCount] = entry;
		 		}
				else
				{
					fileText[lineCount] = inline;
				}
				lineCount++;
			}

 			String osName = System.getProperty("os.name");
			String eolStr = null;
			// Line endings follow the machine running the installer, not the file's own endings:
			// CRLF when os.name starts with "Windows", LF otherwise.
			if(osName.indexOf("Windows")==0)
			{
				eolStr="\r\n";  // windows
			}
			else
			{
				eolStr="\n";   // unix
			}

			// With no match the file is left untouched and the result stays 0.
			if (patternFound)
			{
				// The whole file is already held in fileText, so it can be deleted and rewritten
				// in place.
				srcFile.delete();
				fout = new FileOutputStream(filePath);
				dout = new DataOutputStream(new BufferedOutputStream(fout));

				 for (int i = 0; i<lineCount; i++)
				 {
					 // writeBytes keeps only the low eight bits of each char.
					 dout.writeBytes(fileText[i]);
					 dout.writeBytes(eolStr);
				 }
			}

		}
		catch (FileNotFoundException ex)
		{
 			// FileNotFoundException is a subclass of IOException, so it must be caught first to
 			// keep the -1 code distinct from -2.
 			result = -1;
		}
		catch (IOException ex)
		{
			result = -2;
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the result code already set.
			try
			{
				if (reader!= null)
				{
					reader.close();
					reader  = null;
				}
				if (dout != null)
				{
					dout.close();
					dout = null;
				}

				if (fout != null)
				{
					fout.close();
					fout = null;
				}

				srcFile = null;
				fileText =null;
			}
			catch (Exception e)
			{
				//do Nothing in close call certainly not a new exception!
			}
		}
		return result;
	}

    /**
     * The appended entries are not removed on uninstall.
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
		 return;
	}

	public String getInstallStatusMessage()
	{
		return "Changing file entries....";
	}

	public String getUninstallStatusMessage()
	{
		return "removing file entries.....";
	}

}

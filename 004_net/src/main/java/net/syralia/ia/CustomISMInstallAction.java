/*
 * An installer action copies a plugin jar from the plugins folder of the install directory into
 * the plugins folders of up to two other directories, named by the installer variables $DMS_DIR$
 * and $DAS_DIR$. For each variable, install checks that it is non-empty and strips surrounding
 * quotes. A target is kept only if it names an existing directory. The source is then read once in
 * 512-byte blocks, and each block is written to every kept target, so both copies come out
 * identical. Any failure is rethrown as an InstallException, and uninstall does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class CustomISMInstallAction extends CustomCodeAction {
	public static final String ISM_JAR="net.syralia.cc.jar";
	
	/**
	 * Size of the block used by the copy loop.
	 */
	private static final int BUF_SIZE = 512;

    public void install(InstallerProxy ip) throws InstallException
    {
    	boolean hasDMS = true;
    	boolean hasDAS = true;
    	boolean dmsDirExists = false;
    	boolean dasDirExists = false;
    	
    	
    	//START input validations
    	String dmsDir = ip.substitute("$DMS_DIR$");
    	String dasDir = ip.substitute("$DAS_DIR$");

    	// A null or empty variable means that target is skipped without error.
    	if (dmsDir ==null || dmsDir.equals("")) {
    		hasDMS = false;
    	}
    	if (dasDir ==null || dasDir.equals("")) {
    		hasDAS = false;
    	}
    	
    	// check for leading and ending quotes
    	if (hasDMS) {
    		// Whenever the value starts with a quote, the first and last characters are dropped,
    		// whether or not it ends with one; for example "\"C:\\D\"" becomes C:\D.
    		if (dmsDir.startsWith("\"")) {
    			dmsDir = dmsDir.substring(1,dmsDir.length()-1);
    		}
    	}
    	if (hasDAS) {
    		if (dasDir.startsWith("\"")) {
    			dasDir = dasDir.substring(1,dasDir.length()-1);
    		}
    	}
    	
    	if (hasDMS) {
    		File dQuestFile = new File(dmsDir);
    		// A path that is not an existing directory is skipped silently rather than created.
    		if (dQuestFile.isDirectory()) {
    			dmsDirExists = true;
    		}
    	}
    	if (hasDAS) {
    		File dQuestFile = new File(dasDir);
    		if (dQuestFile.isDirectory()) {
    			dasDirExists = true;
    		}
    	}
    	// Prints whether each variable was set, not whether its directory exists.
    	System.out.println ("Das exists " + hasDAS + " DMS Exists " + hasDMS);
    	
    	
    	//END input validations
    	
    	
    	String installDir = ip.substitute("$USER_INSTALL_DIR$");

		System.out.println ("====> install dir " + installDir);

		if (installDir == null || installDir.equals("")) {
			installDir = "C:\\Program files\\ExampleCorp\\Connectware Manager\\ISM\\";
		}

    	BufferedOutputStream bosDms = null;
    	BufferedOutputStream bosDas = null;
    	BufferedInputStream bis = null;
    		

		try {
			File inFile = new File(installDir +File.separator+"plugins"+ File.separator + ISM_JAR);
			// The source is opened before any target, so a missing jar throws before any target
			// file is touched.
			bis = new BufferedInputStream(new FileInputStream(inFile));

			if (dmsDirExists) {
				// check for write access to DMS file
				RandomAccessFile raf = new RandomAccessFile(dmsDir +File.separator+"plugins"+ File.separator + ISM_JAR,"rw");
				raf.close();
				// FileOutputStream truncates any existing jar at this path before the copy.
				bosDms = new BufferedOutputStream(new FileOutputStream(dmsDir +File.separator+"plugins"+ File.separator + ISM_JAR));
			}
			if (dasDirExists) {
				// check for write access to DAS file
				RandomAccessFile raf2 = new RandomAccessFile(dasDir +File.separator+"plugins"+ File.separator+ISM_JAR,"rw");
				raf2.close();
				bosDas = new BufferedOutputStream(new FileOutputStream(dasDir +File.separator+"plugins"+ File.separator+ISM_JAR));
			}
			
			byte[] buf = new byte[BUF_SIZE];
			int numRead = 0;
			
			// The last block may be shorter than BUF_SIZE, so only numRead bytes are written to
			// each target.
			while ((numRead = bis.read(buf, 0, BUF_SIZE)) != -1) {
				if (dmsDirExists) {
					bosDms.write(buf, 0, numRead);
				}
				if (dasDirExists) {
					bosDas.write(buf, 0, numRead);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The installer receives only the exception's toString text.
			throw new InstallException(e.toString());
		} finally {
			// Close errors are swallowed so they cannot replace an exception already being thrown
			// from the try block.
			try {
				if (bosDas != null) bosDas.close();
				if (bosDms != null) bosDms.close();
				if (bis != null) bis.close();
			} catch (Exception e) {
				// ignore close errors
			}
		}
    }
    
    public void uninstall(UninstallerProxy up) throws InstallException {
    }
    
    public String getInstallStatusMessage() {
    	return "Changing file entries....";
    }
    
    public String getUninstallStatusMessage() {
    	return "removing file entries.....";
    }
    
    /**
     * @param args
     */
    public static void main(String[] args) {
    	try {
	    	CustomISMInstallAction cia = new CustomISMInstallAction();
	    	cia.install(null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}

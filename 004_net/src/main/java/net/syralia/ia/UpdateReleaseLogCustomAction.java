/*
 * Appends a tab-separated line of operation, version and current time to release.log in the
 * install folder, and removes that line on uninstall. install writes the chosen path, operation
 * and version to the installer's log output in that order, and uninstall reads them back in the
 * same order, so the two sequences must stay in step. Uninstall rereads the file, keeps every line
 * lacking either the operation or the version text, deletes the file and rewrites it only if any
 * line remains.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Custom action that records the install or patch in release.log and removes the entry on uninstall
 */

public class UpdateReleaseLogCustomAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
  public static final String LOG_FILE_NAME = "release.log";
  public static final String OP_INSTALL  = "install";
  public static final String OP_PATCH   = "patch";
  public static final String OP_UPGRADE = "upgrade";
  
  private InstallerProxy _proxy = null;

  public UpdateReleaseLogCustomAction() {
    super();
  }

  public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException {
    _proxy = ip;
    BufferedWriter bw = null;
    // Used only when the install folder variable is null or empty.
    String filePath="C:\\Program Files\\Acme\\Device Manager\\DMrelease.log";
    String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
    String patchVersion = _proxy.substitute("$E_PATCH_VERSION$");
    String productVersion = _proxy.substitute("$E_PRODUCT_VERSION$");
    
    if(_installDir != null && _installDir.length() > 0) {
      filePath = _installDir + File.separatorChar + LOG_FILE_NAME;
    }
    
    String operation, version;
    // A non-empty patch version makes this a patch entry; otherwise the product version is logged
    // as an install.
    if(patchVersion != null && patchVersion.length() > 0) {
      operation = OP_PATCH;
      version = patchVersion;
    } else {
      operation = OP_INSTALL;
      version = productVersion;
    }
    // For example, operation "patch" with version "2.1" gives "patch", a tab, "2.1", a tab, then
    // the current Date's toString.
    String line = operation +
        "\t" + version +
        "\t" + new Date();
    // The writer opens in append mode, so earlier entries are kept.
    try {  
      //write opperation to release.log
      bw = new BufferedWriter(new FileWriter(filePath, true));
      bw.write(line);
      bw.newLine();
      bw.flush();
      
      //save uninstall info
      DataOutput dout = ip.getLogOutput();
      // The same three values, in this order, are what uninstall reads back with readUTF.
      dout.writeUTF(filePath);
      dout.writeUTF(operation);
      dout.writeUTF(version);
    } catch (IOException ioe) {
      String errStr = "IO error during release log update : " + ioe.getMessage();
      throw new NonfatalInstallException(errStr);
    } finally {
      if (bw != null) {
        try {
          bw.close();
        } catch (IOException ex) {}
      }
    }
  }

  public void uninstall(UninstallerProxy up) throws com.zerog.ia.api.pub.InstallException {
    DataInput din = up.getLogInput();
    String filePath=null;
    String version=null;
    String operation=null;
    
    try {
      //get log info
      filePath = din.readUTF();
      operation = din.readUTF();
      version = din.readUTF();      
 
      System.out.println("*** UpdateReleaseLogCustomAction: filePath = " + filePath + ", " +
          "operation = " + operation + ", version = " + version);
          
      StringBuffer buffer = new StringBuffer();
      BufferedReader br = null;
      try {
         br = new BufferedReader(new FileReader(filePath));
         String str = null;
         while (( str= br.readLine()) != null) {
           // A line is dropped only if it holds both the operation and the version text of this
           // run's entry.
           if (str.indexOf(operation) == -1 || str.indexOf(version) == -1)
              buffer.append(str).append(System.getProperty("line.separator"));
         }
     } catch (Exception ex) {
      	// A read failure is only printed; the rewrite below still runs with whatever lines were
      	// collected.
      	System.err.println("*** UpdateReleaseLogCustomAction: " + ex);
     } finally {
     	if (br != null) {
     		try {
               br.close();
            } catch (Exception ex) {
              
            }
     	}
      }
            
      //write rest of the file
      BufferedWriter bw = null;
      try {
      	File f = new File(filePath);
      	// The file is deleted first, so if every line matched, no release.log remains.
      	f.delete();
    
      	if (buffer.length() > 0) {
          bw = new BufferedWriter(new FileWriter(filePath));
          bw.write(buffer.toString(), 0, buffer.length());
          bw.flush();
       }
       
      } catch (Exception ex) {
        System.err.println("*** UpdateReleaseLogCustomAction: " + ex);
      } finally {
        if (bw != null) {
          try {
            bw.close();
          } catch (Exception ex) {
          }
        }
      }
     
    } catch (Exception ex) {
      // Reached mainly when the saved path, operation or version cannot be read; file errors are
      // handled inside, so only those reads turn into a nonfatal failure here.
      String errStr = "Error during release log update : " + ex.getMessage();
      throw new NonfatalInstallException(errStr);
    }
  }
  
  public String getInstallStatusMessage() {
    return "Updating release log....";  
  }
 
  public String getUninstallStatusMessage() {
    return "Updating release log....";  
  }
}

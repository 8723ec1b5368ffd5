/*
 * Records one file path when the product is installed and deletes that file when it is
 * uninstalled. install substitutes the $DeleteFile_File$ variable and writes the result to the
 * action's log stream. uninstall reads that single string back from the same log and passes it to
 * deleteFile, which accepts only regular files. An empty or unreadable entry is only reported on
 * standard error, while a failed deletion is rethrown as a NonfatalInstallException.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

public class UninstallDeleteFile extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "Removing file";
  private static final String ERR_MSG = "DeleteFile: no file specified.";
  private static final String FILE_VAR_NAME = "$DeleteFile_File$";
  /**
   * Set on the first uninstall call, so later calls on the same instance return at once.
   */
  private boolean  isLoaded=false;

  public UninstallDeleteFile() {
  }

  public void install(InstallerProxy ip) throws InstallException {
    String fileToDelete = ip.substitute(FILE_VAR_NAME);
   
    /*Write the File to the log file */
    DataOutput dout = ip.getLogOutput();
    try {
          dout.writeUTF(fileToDelete);
    }
    catch(Exception e) {
    }
   
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
	  // Make sure the body only runs once.
	  if (isLoaded)
		  return;
	  isLoaded = true;
    DataInput din = up.getLogInput();
    // Starts empty so that a failed read falls through to the error branch below instead of
    // deleting anything.
    String fileToDelete = "";
    // get the file to delete
    try {
    	fileToDelete = din.readUTF();   // read the file name
        
    } catch (IOException ioe) {
    	System.err.println(ioe);
    }
    
    // If the file to delete was not set, then log an error.
    if (fileToDelete.equals("")) {
      error(fileToDelete);
    } else {
      try {
        deleteFile(fileToDelete);
      } catch (IOException ioe) {
        throw new NonfatalInstallException(ioe.getMessage());
      }
    }
  }

  public String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

  public static void deleteFile(String fileToDelete) throws IOException {
    deleteFile(new File(fileToDelete));
  }

  public static void deleteFile(File fileToDelete) throws IOException {
    // A path that does not exist also fails isFile and gets the directory message.
    if(fileToDelete.isFile()) {
      if (!fileToDelete.delete()) {
        throw new IOException("Couldn't delete file: " + fileToDelete.getAbsolutePath());
      }
    } else {
      throw new IOException("Couldn't delete file because file is a directory: " + fileToDelete.getAbsolutePath());
    }
  }

  private void error(String path) {
    System.err.println(ERR_MSG);
    System.err.println("Path: " + path);
  }
  
 
}

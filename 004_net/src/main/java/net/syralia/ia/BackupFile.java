/*
 * Saves a copy of a file before install and puts it back on uninstall. install reads a source path
 * and a version tag from installer variables, builds a hidden sibling name with getBackupFileName,
 * copies the file there with CopyFile.copyFile, and writes the source and then the destination to
 * the install log stream. uninstall reads those two strings back in the same order, copies the
 * backup over the source and deletes the backup. Failures go through logError, which needs the
 * proxy field that the running lifecycle method sets, and are then raised as a nonfatal install
 * exception.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

public class BackupFile extends CustomCodeAction {

  private static final String INSTALL_MESSAGE  = "Backingup files";
  private static final String UNINSTALL_MESSAGE  = "Restoring files";
  /**
   * Put in front of the file name, so the backup sits next to the original as a dot-prefixed
   * entry.
   */
  private static final String HIDDEN_PREFIX = ".#";
  private static final String SOURCE_VAR_NAME  = "$BackFile_Source$";
  private static final String VERSION_VAR_NAME = "$BackFile_Version$";

  /**
   * Set at the start of install or uninstall. logError uses whichever proxy is non-null to reach
   * the error service.
   */
  private InstallerProxy _proxy = null;
  private UninstallerProxy _uproxy = null;

  public BackupFile() {}


  public void install (InstallerProxy ip) throws InstallException {
      _proxy = ip;

      String source  = ip.substitute(SOURCE_VAR_NAME);
      String version = ip.substitute(VERSION_VAR_NAME);

      // Both variables must resolve to non-empty text before any copy is attempted.
      if ((source == null)  || (source.equals("")) ||
          (version == null) || (version.equals(""))) {

          System.err.println("*** BackupFile: Missing input variable.");
          logError("Missing input variable.");
          throw new NonfatalInstallException("Missing input variable");

      } else {

          String destination = 
                      BackupFile.getBackupFileName(source, version);
     
          try {
              System.out.println("*** BackupFile: " +source +" -> " +destination);
              CopyFile.copyFile(source, destination);

              // The log entry is written only after the copy succeeds. uninstall reads these two
              // values back in exactly this order.
              DataOutput dout = ip.getLogOutput();
              dout.writeUTF(source);
              dout.writeUTF(destination);
          } catch(IOException ioe) {
              logError(ioe.getMessage());
              throw new NonfatalInstallException(ioe.getMessage());
          }

}

  }

  public void uninstall (UninstallerProxy up) throws InstallException {
      _uproxy = up;
      try {
          DataInput din = up.getLogInput();
          
          String source = din.readUTF();
          String destination = din.readUTF();

          if ((source == null)  || (source.equals("")) ||
              (destination == null)  || (destination.equals(""))) {

              System.err.println("*** BackupFile: Missing input variable.");
              logError("Missing input variable.");
              throw new NonfatalInstallException("Missing input variable");

          } else {

              System.out.println("*** RestoreFile: " +destination +" -> " +source);
              // The copy runs in the reverse direction here: the backup is the copy source and the
              // original path is overwritten, and then the backup is removed.
              CopyFile.copyFile(destination, source);
              File f = new File(destination);
              f.delete();
          }
      
  } catch (IOException ioe) {
      logError(ioe.getMessage());
      throw new NonfatalInstallException(ioe.getMessage());
  }
  }

  public String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

  /**
   * Example with separator '/': source /opt/app/conf.xml and version 2 give /opt/app/.#conf.xml-2.
   * If source has no separator, lastIndexOf returns -1, so path is empty and the name is
   * .#conf.xml-2.
   */
  public static String getBackupFileName(String source, String version) {

      String fileName = source.substring((source.lastIndexOf(File.separator) + 1));

      String path = source.substring(0, (source.lastIndexOf(File.separator) + 1));
      return path + HIDDEN_PREFIX + fileName + "-" + version;
  }

  private void logError(String msg) {
      Class errorClass = classForName("com.zerog.ia.api.pub.CustomError");
      CustomError errorLog = (CustomError) (_proxy != null
              ? _proxy.getService(errorClass) : _uproxy.getService(errorClass));
      errorLog.appendError(msg, 97);
      errorLog.setLogDescription("BackupFile Error: ");
      errorLog.setRemedialText(msg);
      errorLog.log();
    }

    /**
     * Wraps the checked lookup, so a missing class surfaces as an unchecked NoClassDefFoundError.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}

/*
 * Copies one file named by installer variables and removes the copy on uninstall. It also provides
 * the static copyFile overloads that BackupFile and CopyDirectory call. install runs once per
 * instance, copies source to destination, then logs only the destination path. uninstall reads
 * that path back and deletes it. Each overload converts its String arguments to File and ends in
 * the File-to-File version, which streams the bytes through OtherUtils.bufStreamCopy.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFile extends CustomCodeAction {


  /*---------------------------------------------------------*/
  /*:Constantes                                              */
  /*---------------------------------------------------------*/
  private static final String INSTALL_MESSAGE  = "Copying files";
  private static final String UNINSTALL_MESSAGE  = "Deleting copied files";
  private static final String ERR_MSG = "CopyFile: no source or destination specified.";
  private static final String SOURCE_VAR_NAME  = "$CopyFile_Source$";
  private static final String DEST_VAR_NAME   = "$CopyFile_Destination$";

  /**
   * Prevents a second copy when install is called again on the same instance.
   */
  private boolean isLoaded = false;
  /*---------------------------------------------------------*/
  /*:Constructeur                                            */
  /*---------------------------------------------------------*/
  public CopyFile() {}
    


  /*---------------------------------------------------------*/
  /*:fonctions du CustomCodeAction                           */
  /*---------------------------------------------------------*/
  public void install (InstallerProxy ip) throws InstallException {
    if(isLoaded) return;
    isLoaded = true;
    String source  = ip.substitute(SOURCE_VAR_NAME);
    String destination = ip.substitute(DEST_VAR_NAME);
    // Empty variables only print a message, and nothing is copied or logged for uninstall.
    if( source.equals("") || destination.equals("")) error(source, destination);
    else {
      try {
	System.err.println(source +" -> " +destination);
	copyFile(source , destination );

        // The destination is logged only after the copy returns, so a copy that throws leaves no
        // entry to delete.
        DataOutput dout = ip.getLogOutput();
        dout.writeUTF(destination);
      }
      catch(IOException ioe) {
	throw new NonfatalInstallException( ioe.getMessage() );
      }
    }
  }


  public void uninstall (UninstallerProxy up) throws InstallException {
      try {
        DataInput din = up.getLogInput();
        // Reads back the single string that install wrote. An IO failure is printed and not
        // rethrown, and the file is left in place.
        String theDestinationPath = din.readUTF();

        File f = new File(theDestinationPath);
        f.delete();

      } catch(IOException ioe) {
          ioe.printStackTrace();
      }
  }

  public String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }



  /*---------------------------------------------------------*/
  /*:copie un fichier                                        */
  /*---------------------------------------------------------*/



  public static void copyFile( String sourceFilePath,
                        String destFilePath )
    throws IOException {
      
      copyFile( new File( sourceFilePath ), new File( destFilePath ) );
  }


  public static void copyFile( File sourceFile,
                        String destFilePath )
    throws IOException {
      
      copyFile( sourceFile, new File( destFilePath ) );
  }


  public static void copyFile( String sourceFilePath,
                        File destFile )
    throws IOException {

    copyFile( new File( sourceFilePath ), destFile );
  }

  /**
   * The output stream opens after the input stream, so a missing source fails before the
   * destination is created or truncated.
   */
  public static void copyFile( File sourceFile,
                        File destFile )
    throws IOException {

    InputStream in = null;
    OutputStream out = null;


    try {
        in = new FileInputStream( sourceFile );

        out = new FileOutputStream ( destFile );  

        OtherUtils.bufStreamCopy( in, out );    

        out.flush();
        out.close();

        in.close();
    } finally {

		// If an exception interrupts the copy, this releases whichever streams were opened, output
		// first.
		if ( null != out ) {
		    out.flush();
		    out.close();
		}

		if ( null != in )
	 	    in.close();
	}
  }

  /*---------------------------------------------------------*/
  /*:error                                                   */
  /*---------------------------------------------------------*/
  private void error(String source, String destination) {
    System.err.println(ERR_MSG);
    System.err.println("Source: " +source);
    System.err.println("Destination: " +destination);
  }
}

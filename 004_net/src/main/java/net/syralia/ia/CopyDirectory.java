/*
 * Recursively copies a directory tree whose source and target come from installer variables.
 * install runs at most once per instance, guarded by isLoaded, and hands the two paths to
 * copyDirectory. If either variable is empty, it only prints a message to standard error. The
 * three convenience overloads convert their arguments and pass them to the File-plus-String
 * version. That version checks the source, creates the target with mkdirs, then walks the listing,
 * recursing for subdirectories and calling CopyFile.copyFile for files. Nothing is recorded for
 * uninstall, which does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CopyDirectory extends CustomCodeAction {


  /*---------------------------------------------------------*/
  /*:Constantes                                              */
  /*---------------------------------------------------------*/
  private static final String INSTALL_MESSAGE  = "Copying directories";
  private static final String UNINSTALL_MESSAGE  = "";
  private static final String  ERR_MSG = "CopyDirectory: no source or destination specified.";
  private static final String SOURCE_VAR_NAME  = "$CopyDirectory_Source$";
  private static final String DEST_VAR_NAME = "$CopyDirectory_Destination$";

  /**
   * Once true, later calls to install on the same instance return at once without copying again.
   */
  private boolean isLoaded = false;

  /*---------------------------------------------------------*/
  /*:Constructeur                                            */
  /*---------------------------------------------------------*/
  public CopyDirectory() {}
    

  /*---------------------------------------------------------*/
  /*:fonctions du CustomCodeAction                           */
  /*---------------------------------------------------------*/
  public void install (InstallerProxy ip) throws InstallException {
    if(isLoaded) return;
    isLoaded = true;
    String source  = ip.substitute(SOURCE_VAR_NAME);
    String destination = ip.substitute(DEST_VAR_NAME);
    // Empty input is only printed, not raised, so install returns normally with nothing copied.
    if( source.equals("") || destination.equals("")) error(source, destination);
    else
      {
      try {	
	copyDirectory(source, destination);
      }
      catch(IOException ioe) {
	// IO failures from any depth of the recursion, including a missing source directory, end up
	// here as a nonfatal install exception.
	throw new NonfatalInstallException( ioe.getMessage() );
      }
    }
  }
  public void uninstall (UninstallerProxy up) throws InstallException {}

  public String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }


  /*---------------------------------------------------------*/
  /*:copies a directory and everything it contains recursively*/
  /*---------------------------------------------------------*/
  public static void copyDirectory( File originalDir, File destDir ) 
    throws FileNotFoundException, IOException {

    String destDirPath = destDir.getAbsolutePath();
    
    copyDirectory( originalDir, destDirPath );
  }
  public static void copyDirectory( String originalDirPath, File destDir )
    throws FileNotFoundException, IOException {
    
      File originalDir = new File( originalDirPath );
      
      String destDirPath = destDir.getAbsolutePath();
      
      copyDirectory( originalDir, destDirPath );
  }
  public static void copyDirectory( String originalDirPath, String destDirPath )
    throws FileNotFoundException, IOException {      
    copyDirectory( new File( originalDirPath ), destDirPath );
  }



    /**
     * Precondition: originalDir must exist and be a directory, or FileNotFoundException is thrown.
     * Example: copying /a, which holds b.txt and sub/c.txt, to /x creates /x and copies /x/b.txt.
     * It then recurses with /a/sub and /x/sub to copy /x/sub/c.txt.
     */
    public static void copyDirectory( File originalDir, String destDirPath )
        throws FileNotFoundException, IOException {
        
        String fileSep = System.getProperty( "file.separator" );

        if( !originalDir.exists() ) {
            throw new FileNotFoundException( "CopyDirectory: sourceDirectory " + originalDir + " not found." );
        }

        if( !originalDir.isDirectory() ) {
            throw new FileNotFoundException( "CopyDirectory: sourceDirectory " + originalDir + " is not a directory.");
        }

        String filesAndDirs[] = originalDir.list();
        int numberFiles = filesAndDirs.length;

        File destDir = new File( destDirPath );

        if( !destDir.exists() ) {

            // mkdirs also creates any missing parents. A false result means the target could not
            // be made.
            if( !destDir.mkdirs() ) {

                throw new IOException( "CopyDirectory: couldn't create directory " +
                                       destDir.getAbsolutePath() );
            }
        }

        // An empty source still leaves an empty target directory behind, because the target is
        // created before this check.
        if( numberFiles == 0 ) {
            return;
        }

        for( int i = 0; i < numberFiles; i++ ) {
        
            // Each path is rebuilt from the parent path, the platform separator and the listed
            // name, because list() returns bare names.
            File currentFile = new File( originalDir.getPath() + fileSep + filesAndDirs[i] );

            if( currentFile.isDirectory() ) {

                // New Destination is the roots plus the directory name.

                copyDirectory( currentFile, destDir.getPath() + fileSep +
                               currentFile.getName() );
            }
            else {

                if( !destDir.exists() ) {

                    if( !destDir.mkdirs() ) {

                        throw new IOException( "CopyDirectory: couldn't make directory " +
                                               destDir.getAbsolutePath() );
                    }
                }

                // A file that already exists at the target is overwritten, since CopyFile opens it
                // with FileOutputStream, which truncates it.
                File newFile = new File( destDir.getPath() + fileSep +
                                         currentFile.getName() );

                CopyFile.copyFile( currentFile, newFile );
            }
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

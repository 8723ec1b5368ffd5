package net.syralia.util;

import java.io.File;
import java.io.IOException;

import net.syralia.util.io.FileUtil;
import net.syralia.util.security.EncryptPasswd;

/**
 * This class updates the database password in the
 * server property file.
*/
public class ChangeDBPasswd {
    // The dbmgr password property in the server property file
    public static final String PROP_DB_PASSWORD = "server.dbmgr.password";
    // The server property file for this product
    public static final String PROP_FILE = "server.properties";

    /**
     * Takes one argument, the clear-text password, which is stored encrypted.
     */
    public static void main(String[] args){
      System.out.println("Acme DBP Database Password Change Utility");
      System.out.println("-----------------------------------------");
      if(args.length != 1) {
          System.out.println("This utility updates the database password in the " +
                             "server property file.\n" +
                             "Please make sure the specified password matches " +
                             "the password set for \n" +
                             "the database at the database server.");
          System.out.println("Usage: ChangeDBPasswd clear-text-password.");
      }else {
        try {
          // Only the encrypted form is written to the property file.
          String passwd = EncryptPasswd.encrypt(args[0]);
          FileUtil.changePropertyValue(getPropertyFilePath(PROP_FILE),
                                       PROP_DB_PASSWORD,passwd);
          System.out.println("Database password change successful");
        } catch (Exception ex){
          // Any failure, whether in encryption or in the file update, produces this one message.
          System.out.println("Error: could not change the Database password");
        }
      }
      System.out.println("-----------------------------------------");
      System.out.println("Hit enter to terminate.");
      // Pauses in every case so the result stays visible in a console window.
      try{System.in.read();}catch(IOException io){}
  }

  //Returns the full path of the given properties file.
  //This method assumes that the property files reside in
  // the prop subdir of the application home
  private static String getPropertyFilePath(String filename){
    String filePath = null;
    // Falls back to treating the name as a path when the home property is unset.
    if(System.getProperty("embrace.application.home") != null){
      StringBuffer filepath = new StringBuffer(System.getProperty("embrace.application.home")).append(File.separatorChar);
      filepath.append("prop").append(File.separatorChar).append(filename);
      filePath = filepath.toString();
    } else {
      filePath = filename; //The filename was already given with full path
    }
    return filePath;
  }
}

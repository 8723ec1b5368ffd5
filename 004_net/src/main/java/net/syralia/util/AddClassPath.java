package net.syralia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import net.syralia.util.io.FileUtil;

/**
 * This class adds a new classpath to the lax class path property 
 * which is used by the installer.
*/
public class AddClassPath {
    public static final String PROP_DB_PASSWORD = "server.dbmgr.password";
    public static final String PROP_FILE = "server.properties";
    // The lax.class.path property
    private static final String CLASS_PATH_PROP = "lax.class.path";

    /**
     * Expects exactly two arguments: the LAX file path, then the class path entries to add.
     */
    public static void main(String[] args){
      System.out.println("Acme DBP AddClassPath Utility");
      System.out.println("-----------------------------------------");
      if(args.length != 2){
          System.out.println("This utility adds the specified classpaths to\n"+
                             "the lax.class.path property in the product LAX file.");
          System.out.println("Usage: AddClassPath laxfile classpath1;classpath2...");
          System.out.println("-----------------------------------------");
          System.out.println("Hit enter to terminate.");
          // Waits for a key press so the message stays visible when run in its own console window.
          try{System.in.read();}catch(IOException io){}
      } else {
          String filePath = args[0];

           // If the argument to add contains the separator character then it might
           // not be written correctly in the property file, for example:
           //"c:\ZServerDir\jar\iPDB2DAccounting.zip;" 
           // the '\' better not be used as part of the escape character. 
           // So we replace this character with '\\';
          String classPath = args[1];

        // Doubles every backslash so that Properties loading does not treat it as an
        // escape; "c:\a.zip" becomes "c:\\a.zip".
        if(classPath.indexOf('\\') != -1){
          StringBuffer sb = new StringBuffer();
          for(int i=0;i<classPath.length();i++){
            if(classPath.charAt(i) == '\\')
              sb.append('\\');
            sb.append(classPath.charAt(i));
          }
          classPath = sb.toString();
        }

        // Ends the entry with a separator so that prepending it keeps the existing entries
        // distinct.
        if(!classPath.endsWith(";")) classPath += ";"; 
        try{
          Properties prop = new Properties();
          prop.load(new FileInputStream(filePath));
          // Get the current lax.class.path property
          String oldClassPath = prop.getProperty(CLASS_PATH_PROP);
          // If the class path to be added does not exist then update
          // the line in the property file
          if(oldClassPath.indexOf(args[1]) == -1){
            // The original argument is used for the duplicate check, but the escaped copy is what
            // gets written.
            if(FileUtil.prependToPropertyValue(filePath,CLASS_PATH_PROP,classPath))
              System.out.println("AddClassPath successful");
            else
              System.err.println("Error: could not update the class path "+
                                 "property in "+filePath);
          } else
            System.out.println("Specified classpath already exists in "+filePath);
        } catch (Exception ex){
              // This also covers a LAX file with no lax.class.path line, where the duplicate check
              // above fails on null.
              System.err.println("Error: could not update the class path "+
                                 "property in "+filePath);
        }
      }
  }
}

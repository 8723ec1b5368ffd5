/*
 * Carries settings from a backed-up configuration file into the newly installed one. install reads
 * the new file path and product version from installer variables, asks
 * BackupFile.getBackupFileName for the backup's path, and dispatches on the file extension. A
 * .properties file is compared through Properties, and an .xml file through the name and value
 * attributes of its property elements. Each key present in both files with a different value gets
 * the old value written into the new file through FileUtil; a failed read or write raises
 * FatalInstallException. $E_PROP_UPDATE_SUCCESS$ starts "true" and is set "false" on failure,
 * while missing variables or an unknown extension are logged and raised as nonfatal.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import net.syralia.util.io.FileUtil;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpdatePropertyFileCustomAction extends CustomCodeAction {
  
  private static final String INSTALL_MESSAGE = "Updating properties file";
  private static final String UNINSTALL_MESSAGE = " ";
  
  private static final String SOURCE_VAR_NAME = "$BackFile_Source$";
  private static final String VERSION_VAR_NAME = "$BackFile_Version$";
    
  public static final String E_DB_PROP_UPDATED      = "$E_DB_PROP_UPDATED$";
  public static final String E_PROP_UPDATE_SUCCESS  = "$E_PROP_UPDATE_SUCCESS$";
    
  private InstallerProxy _proxy = null;
  /**
   * Shared by updateProperty and loadProperty; their finally blocks read it to flip
   * $E_PROP_UPDATE_SUCCESS$, and once false it stays false for this instance.
   */
  private boolean success = true;

  public UpdatePropertyFileCustomAction() {
    super();
  }

  public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException {
    _proxy = ip;
    String source = ip.substitute(SOURCE_VAR_NAME);
    String productVersion = ip.substitute(VERSION_VAR_NAME);
    // Set to "true" first, so only the failure paths ever need to change it.
    _proxy.setVariable(E_PROP_UPDATE_SUCCESS, "true");
    
    // Both the file path and the version must be non-empty, because the backup path is derived
    // from both.
    if (source != null && !source.equals("") && 
        productVersion != null && !productVersion.equals("")) {
        
      String oldSource = BackupFile.getBackupFileName(source, productVersion);
      // The extension test ignores case, e.g. "server.PROPERTIES" takes the properties branch.
      if (source.toLowerCase().endsWith(".properties")) {
        updateProperty(oldSource, source);
      } else if (source.toLowerCase().endsWith(".xml")) {
        updateXmlProperty(oldSource, source);
      } else {
        System.err.println("*** UpdatePropertyFileCustomAction: Unkown source file extention.");
        logError("Unkown source file extention.");
        throw new NonfatalInstallException("Unkown source file extention");
      }
      
    } else {
      System.err.println("*** UpdatePropertyFileCustomAction: Missing input variable.");
      logError("Missing input variable.");
      throw new NonfatalInstallException("Missing input variable");
    }
  }

  public void uninstall(UninstallerProxy up) throws com.zerog.ia.api.pub.InstallException {
  }
  
  public String getInstallStatusMessage() {
      return INSTALL_MESSAGE;  
  }

  public String getUninstallStatusMessage() {
      return UNINSTALL_MESSAGE;  
  }
  
  private void updateProperty(String oldFilePath, String newFilePath) throws InstallException {
    Properties oldProp = new Properties();
    Properties newProp = new Properties();
    System.out.println("*** UpdatePropertyFileCustomAction: updating '" + newFilePath +
      "' from '" + oldFilePath);
    
    try {
      oldProp.load(new FileInputStream(oldFilePath));
      newProp.load(new FileInputStream(newFilePath));
      
      for (Enumeration e = oldProp.propertyNames(); e.hasMoreElements();) {
        String propName = (String) e.nextElement();
        
        // Keys starting with "db.version" or ending in ".desc" keep the new file's value, e.g.
        // "db.version.schema" or "report.desc" are never copied.
        if (propName.startsWith("db.version") || propName.endsWith(".desc"))
          continue;
        
        // Keys found only in the old file are dropped, and keys found only in the new file keep
        // their new values.
        if (newProp.containsKey(propName)) {
          if (newProp.getProperty(propName).equals(oldProp.getProperty(propName))) {
              continue;
          }
          String oldValue = oldProp.getProperty(propName);
          // Each backslash is doubled because a backslash is an escape in properties syntax, e.g.
          // "C:\data" becomes "C:\\data".
          if (oldValue.indexOf('\\') != -1) {
            StringBuffer sb = new StringBuffer();
            for (int idx = 0; idx < oldValue.length(); idx++) {
              if (oldValue.charAt(idx) == '\\') {
                sb.append('\\');
              } 
              sb.append(oldValue.charAt(idx));
            }
            oldValue = sb.toString();
          }
          // The first key that FileUtil fails to change stops the loop; keys already written
          // before it stay changed in the new file.
          if (!FileUtil.changePropertyValue(newFilePath, propName, oldValue)) {
            success = false;
            String msg = "*** UpdatePropertyFileCustomAction: failed to update property '" + 
              propName + "' in " + newFilePath;
            System.err.println(msg);
            throw new FatalInstallException(msg);
          }
        }
      }
    } catch (IOException e) {
      // Covers failures loading either file; the FatalInstallException thrown above is not an
      // IOException, but it still reaches the finally block after success was cleared.
      success = false;
      System.err.println("*** UpdatePropertyFileCustomAction: exception - " + e.getMessage());
      throw new FatalInstallException(e.getMessage());
    } finally {
      if (!success)
        _proxy.setVariable(E_PROP_UPDATE_SUCCESS, "false");
    }
  }
  /**
   * Unlike updateProperty, this path skips no key names and does not double backslashes, and it
   * records at most one $E_DB_PROP_UPDATED$ flag.
   */
  private void updateXmlProperty(String oldFilePath, String newFilePath) throws InstallException {
    Properties oldProp = loadProperty(oldFilePath);
    Properties newProp = loadProperty(newFilePath);
    boolean updated = false;
   
    for (Enumeration e = oldProp.propertyNames(); e.hasMoreElements();) {
        String propName = (String) e.nextElement();
        if (newProp.containsKey(propName)) {
          if (!newProp.getProperty(propName).equals(oldProp.getProperty(propName))) {
            if (FileUtil.changeXMLPropertyEntry(newFilePath, propName, oldProp.getProperty(propName))) {
              updated = true;
            } else {
                _proxy.setVariable(E_PROP_UPDATE_SUCCESS, "false");
                String msg = "*** UpdatePropertyFileCustomAction: failed to update property '" + 
                  propName + "' in " + newFilePath;
                System.err.println(msg);
                throw new FatalInstallException(msg);
            }
          }
        }
    }
    
    // True once at least one XML entry was rewritten.
    if (updated)
        _proxy.setVariable(E_DB_PROP_UPDATED, "true");
        
  }
 
  private Properties loadProperty(String filePath) throws InstallException {
    Properties prop = new Properties();
    try {
      FileInputStream is = new FileInputStream(filePath);
      DOMParser parser = new DOMParser();
      // do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      Document doc = parser.getDocument();

      // Every property element anywhere in the document is read. A missing name or value attribute
      // makes getAttributeNode return null, and the resulting exception becomes fatal below. For
      // duplicate names, the last element wins.
      NodeList nodes = doc.getElementsByTagName("property");
      
      for (int j = 0; j < nodes.getLength(); j++) {
        Element elem = (Element) nodes.item(j);
        String name = elem.getAttributeNode("name").getValue().trim();
        String value = elem.getAttributeNode("value").getValue().trim();
        prop.setProperty(name.trim(), value.trim());
      }
    } catch (Exception e) {
      success = false;
      System.err.println("*** UpdatePropertyFileCustomAction: exception - " + e.getMessage());
      logError(e.getMessage());
      throw new FatalInstallException(e.getMessage());
    } finally {
      if (!success)
        _proxy.setVariable(E_PROP_UPDATE_SUCCESS, "false");
    }
    return prop;
  }

  /**
   * Uses _proxy, so it may only run after install has stored the proxy.
   */
  private void logError(String msg) {
    CustomError err = (CustomError) _proxy.getService(CustomError.class);
    err.appendError(msg, 97);
    err.setLogDescription("UpdatePropertyFileCustomAction Error");
    err.setRemedialText(msg);
    err.log();
  }
  
}

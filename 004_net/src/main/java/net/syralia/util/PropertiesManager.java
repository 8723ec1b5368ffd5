package net.syralia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.syralia.util.db.DB;
import net.syralia.util.db.Property;
import net.syralia.util.db.PropertyDB;
import net.syralia.util.db.PropertySQLObj;
import net.syralia.util.db.Table2;
import net.syralia.util.io.FileUtil;
import net.syralia.util.log.Log;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  Manages all the properties in the system (both user and configuration
 *  properties).  Properties may be located within a database as well as within
 *  an XML file.
 */
public class PropertiesManager implements PropertyConstants {

  /** Singleton instance */
  private static PropertiesManager instance = null;
  
  /** Do we have a database? */
  private static boolean hasDB = false;
  
  /**
   *  This is the constructor method to instantiate the object.
   *
   */
  private PropertiesManager() {
  }


  /**
   *  Sets the database availability.
   */
  public synchronized void setDB() {
    // The flag is static and there is no way to clear it; once set, every instance and every later
    // call reads from and writes to the database.
    hasDB = true;
  }


  /**
   *  This function returns the singleton object to the caller.
   *
   * @return   The instance of the singleton object
   */
  public static PropertiesManager getInstance() {
    // The null check and assignment are not synchronized, so two threads calling this at the same
    // moment can each create an instance; callers rely on it being called early from one thread.
    if (instance == null) {
      instance = new PropertiesManager();
    }
    return instance;
  }


  /**
   *  This function loads the properties in the specified XML property file.
   *
   * @param  file       name of the property file
   * @exception  Exception  if file can't be loaded.
   */
  public synchronized void loadProperties(String file) throws Exception {
    // Load the properties from the file into database
    if (file != null) {
      // Only names ending in .xml, ignoring case, use the XML and database path; any other name
      // goes to the older properties loader.
      if(file.toLowerCase().endsWith(".xml")) {
        // get XML property definition
        File xmlFile = new File(getFilePath(file));
        if(xmlFile.exists()) {
          loadPropertiesFromXML(xmlFile);
        } else {
          // A missing XML file is not an error: the properties already stored in the database are
          // loaded instead, and nothing is loaded when there is no database.
          Log.log(this, "Properties file '" + getFilePath(file) + "' not found!", Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          // Load the properties from the database.
          loadPropertiesFromDB();
        }
      } else {
        // load properties in the old format
        KaveriProperties.loadProperties(file);
      }
    } else {
      String msg = "File name is null.";
      Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
      throw new Exception(msg);
    }
  }


  /**
   *  Checks to see if the property is defined in either the system properties
   *  or in the database.
   *
   * @param  p  The name of the property
   * @return    True if either the system properties or in the database. False
   *      otherwise.
   */
  public boolean isDefined(String p) {
    // Check the system properties
    if (KaveriProperties.isDefined(p)) {
      return true;
    }
    // Check the database
    if (isDefinedInDB(p)) {
      return true;
    }
    return false;
  }


  /**
   *  Returns whether a property is defined in the database.
   *
   * @param  p  The name of the property
   * @return    True if defined, false otherwise.
   */
  public boolean isDefinedInDB(String p) {
    return getPropertyObjectFromDB(p) != null;
  }


  /**
   *  Gets the system property indicated by the specified key. Will first check
   *  in the KaveriProperties and then in the database to see if property is
   *  defined.
   *
   * @param  p  The name of the property
   * @return    The property or null if not found
   */
  public String getProperty(String p) {
    // Values already in the system properties win over the database, and a value found in the
    // database is copied into the system properties, so later database changes made elsewhere are
    // not seen by this method.
    String value = KaveriProperties.getProperty(p);
    if (value == null) {
      // Check the database
      Property prop = getPropertyObjectFromDB(p);
      if (prop != null) {
        value = prop.getPropValue();
        // Set the value for fast retrieval next time
        if (value != null) {
          // System.setProperty rejects a null value, which is why only non-null values are cached.
          System.setProperty(p, value);
        }
      }
    }
    return value;
  }


  /**
   *  Gets the system property from the database indicated by the specified key.
   *
   * @param  p  The name of the property
   * @return    The property or null if not found
   */
  public String getPropertyFromDB(String p) {
    String value = null;
    Property prop = getPropertyObjectFromDB(p);
    if (prop != null) {
      value = prop.getPropValue();
    }
    return value;
  }


  /**
   *  Gets the system property value indicated by the specified key. The first
   *  parameter is the name of the property. The second parameter is the value
   *  to return if the property is not found. The property may exist in the
   *  KaveriProperties or database.
   *
   * @param  p  The name of the parameter
   * @param  d  The default value for the property
   * @return    The property value
   */
  public String getProperty(String p, String d) {
    String value = getProperty(p);
    if (value == null) {
      return d;
    }
    return value;
  }


  /**
   *  Gets the system property value indicated by the specified key from the
   *  database The first parameter is the name of the property. The second
   *  parameter is the value to return if the property is not found.
   *
   * @param  p  The name of the parameter
   * @param  d  The default value for the property
   * @return    The property value
   */
  public String getPropertyFromDB(String p, String d) {
    String value = getPropertyFromDB(p);
    if (value == null) {
      return d;
    }
    return value;
  }


  /**
   *  Gets the system property value indicated by the specified key. The value
   *  is interpreted as an integer. The property may be found in the
   *  KaveriProperties or the database.
   *
   * @param  p                         The property name
   * @return                           The numeric property value
   * @exception  NumberFormatException  thrown when property value cannot be
   *      parsed as an integer
   */
  public int getNumericProperty(String p) throws NumberFormatException {
    String value = getProperty(p);
    try {
      // A missing property passes null here, which Integer.parseInt rejects with
      // NumberFormatException, so the one-argument form fails for absent properties as well as for
      // malformed ones.
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      String msg = "Couldn't parse " + p + " property as an integer.";
      throw new NumberFormatException(msg);
    }
  }


  /**
   *  Gets the system property value indicated by the specified key. The value
   *  is interpreted as an integer. The property is found only in the database.
   *
   * @param  p                         The property name
   * @return                           The numeric property value
   * @exception  NumberFormatException  thrown when property value cannot be
   *      parsed as an integer
   */
  public int getNumericPropertyFromDB(String p) throws NumberFormatException {
    String value = getPropertyFromDB(p);
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      String msg = "Couldn't parse " + p + " property as an integer.";
      throw new NumberFormatException(msg);
    }
  }


  /**
   *  Gets the system property value indicated by the specified key. The value
   *  is interpreted as an integer and the second parameter is the value used
   *  when the property is not found. The property may exist in the
   *  KaveriProperties or database.
   *
   * @param  p                         The property name
   * @param  d                         The default value for the property
   * @return                           The numeric property value
   * @exception  NumberFormatException  thrown when property value cannot be
   *      parsed as an integer
   */
  public int getNumericProperty(String p, int d)
      throws NumberFormatException {
    String value = getProperty(p);
    if (value == null) {
      return d;
    }
    // The property is looked up a second time; the default covers only a missing property, and a
    // value that is not an integer still throws.
    return getNumericProperty(p);
  }


  /**
   *  Gets the system property value indicated by the specified key. The value
   *  is interpreted as an integer and the second parameter is the value used
   *  when the property is not found. The property is found only in the
   *  database.
   *
   * @param  p                         The property name
   * @param  d                         The default value for the property
   * @return                           The numeric property value
   * @exception  NumberFormatException  thrown when property value cannot be
   *      parsed as an integer
   */
  public int getNumericPropertyFromDB(String p, int d)
      throws NumberFormatException {
    String value = getPropertyFromDB(p);
    if (value == null) {
      return d;
    }
    return getNumericPropertyFromDB(p);
  }


  /**
   *  Gets the boolean value of the specified property. The property may exist
   *  in the KaveriProperties or database.
   *
   * @param  pName  The name of the boolean property
   * @return        The boolean value of the property
   */
  public boolean getBooleanProperty(String pName) {
    // Any value other than "true", ignoring case, including a missing property, gives false.
    return Boolean.valueOf(getProperty(pName)).booleanValue();
  }


  /**
   *  Gets the boolean value of the specified property. If the property cannot
   *  be determined, the defaultValue is used. The property may be found in the
   *  KaveriProperties or database.
   *
   * @param  pName         The name of the boolean property
   * @param  defaultValue  The value to return if the property is not found
   * @return               The boolean value of the property
   */
  public boolean getBooleanProperty(String pName, boolean defaultValue) {
    String pValue = getProperty(pName);
    if (pValue == null) {
      return defaultValue;
    } else {
      return Boolean.valueOf(pValue).booleanValue();
    }
  }


  /**
   *  This function returns the corresponding Property from the database.
   *
   * @param  p  The name of the property
   * @return    The Property from the database or null if not found.
   */
  public Property getPropertyObjectFromDB(String p) {
    if(hasDB) {
      PropertySQLObj probj = new PropertySQLObj();
      probj.setName(p);
      // A new table object and connection wrapper are made for every lookup; nothing is cached
      // here, so each call reaches the database.
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      return (Property) propertyDB.get(probj);
    }
    return null;
  }
  
  
  /**
   *  This function returns the corresponding Property from the XML file.
   *
   * @param  p  The name of the property
   * @param  file  The name of the property file
   * @return    The Property from the XML file or null if not found.
   */
  public Property getPropertyObjectFromXml(String p, String file) {
    Property pr = null;
    FileInputStream is = null;
    try {
      is = new FileInputStream(getFilePath(file));
      DOMParser parser = new DOMParser();
      // Do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      Document doc = parser.getDocument();
      NodeList nodes = doc.getElementsByTagName("property");
      boolean found = false;
      Element elem = null;
      // The first element whose name matches, ignoring case, is used; later duplicates are
      // ignored.
      for( int j = 0; j < nodes.getLength(); j++ ) {
        elem = (Element) nodes.item(j);
        // A missing name attribute throws from getAttributeNodeValue and ends the search, so one
        // bad element hides every later match; the catch below then returns null.
        if(p.equalsIgnoreCase(getAttributeNodeValue("name", elem))) {
          found = true;
          break;
        }
      }
      if(found) {
        String name = getAttributeNodeValue("name", elem);
        String uiname = getAttributeNodeValue("uiname", elem);
        String description = getAttributeNodeValue("description", elem);
        String type = getAttributeNodeValue("type", elem);
        String value = getAttributeNodeValue("value", elem);
        String defaultValue = getAttributeNodeValue("default", elem);
        String restart = getAttributeNodeValue("restart", elem);
        String access = getAttributeNodeValue("access", elem);
        int valueType;
        // boolean maps to 3, integer to 1 and string to 2; here an unknown type is logged and
        // treated as a string, whereas loading the file rejects it.
        if("boolean".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_BOOLEAN;
        } else if("integer".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_INT;
        } else if("string".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_STRING;
        } else {
          String msg = "Invalid type '" + type + "' specified.";
          Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          valueType = Property.VALUE_STRING;
        }
        int accessType;
        if("read-only".equalsIgnoreCase(access)) {
          // read-only maps to 2, read-write to 1, and both not-accessible and ui-managed to 3; the
          // same mapping is used when loading, so the two must be kept in step.
          accessType = Property.PROPERTY_RONLY;
        } else if("read-write".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_RW;
        } else if("not-accessible".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_HIDDEN;
        } else if("ui-managed".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_HIDDEN;
        } else {
          String msg = "Invalid access '" + access + "' specified.";
          Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          accessType = Property.PROPERTY_HIDDEN;
        }
        // The access type parsed above is passed on to the Property.
        pr = new Property(name, uiname, description, accessType,
            valueType, value, defaultValue, "yes".equalsIgnoreCase(restart));
      }
    } catch(FileNotFoundException e) {
      Log.log(this, "getPropertyObjectFromXml: Can't find file '" + file + "'.",
        Log.SEV_MINOR, Log.KYW_INITIALIZATION);
    } catch( Exception e ) {
      String msg = "getPropertyObjectFromXml: Failure to parse property file '"
        + file + "'. " + e.getMessage();
      Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }
    return pr;
  }


  /**
   *  This function returns all the corresponding Properties from the DB, 
   *  including read only properties.
   *
   * @return    The Collection of Property objects, or null if there is no
   *      database.
   */
  public Collection getAllPropertiesFromDB() {
    if(hasDB) {
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      return propertyDB.getList();
    }
    // Returns null when there is no database, unlike getPropertiesFromDB, which returns an empty
    // list; callers must check for null.
    return null;
  }
  
  
  /**
   * This function returns the collection of properties from the XML file
   * that are read-write.
   * 
   * @param file name of the XML properties file
   * @return collection of all modifiable properties.
   */
  public Collection getModifiableProperties(String file) {
    ArrayList c = new ArrayList();
    FileInputStream is = null;
    try {
      is = new FileInputStream(getFilePath(file));
      DOMParser parser = new DOMParser();
      // Do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      Document doc = parser.getDocument();
      NodeList nodes = doc.getElementsByTagName("property");
      for( int j = 0; j < nodes.getLength(); j++ ) {
        Element elem = (Element) nodes.item(j);
        String access = getAttributeNodeValue("access", elem);
        // Only properties whose access is exactly read-write, ignoring case, are returned; every
        // other access value, even one that is not valid, is skipped without a log entry.
        if("read-write".equalsIgnoreCase(access)) {
          String name = getAttributeNodeValue("name", elem);
          String uiname = getAttributeNodeValue("uiname", elem);
          String description = getAttributeNodeValue("description", elem);
          String type = getAttributeNodeValue("type", elem);
          String value = getAttributeNodeValue("value", elem);
          String defaultValue = getAttributeNodeValue("default", elem);
          String restart = getAttributeNodeValue("restart", elem);
          int valueType;
          if("boolean".equalsIgnoreCase(type)) {
            valueType = Property.VALUE_BOOLEAN;
          } else if("integer".equalsIgnoreCase(type)) {
            valueType = Property.VALUE_INT;
          } else if("string".equalsIgnoreCase(type)) {
            valueType = Property.VALUE_STRING;
          } else {
            String msg = "Invalid type '" + type + "' specified.";
            Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
            valueType = Property.VALUE_STRING;
          }
          Property pr = new Property(name, uiname, description, 
            Property.PROPERTY_RW, valueType, value, defaultValue, 
            "yes".equalsIgnoreCase(restart));
          c.add(pr);
        }
      }
    } catch(FileNotFoundException e) {
      Log.log(this, "getModifiableProperties: Can't find file '" + file + "'.",
        Log.SEV_MINOR, Log.KYW_INITIALIZATION);
    } catch( Exception e ) {
      String msg = "getModifiableProperties: Failure to parse property file '"
        + file + "'. " + e.getMessage();
      Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }
    // On a missing or unparsable file the list holds whatever was collected before the failure,
    // possibly nothing, rather than signalling an error.
    return c;
  }
  
  
  /**
   *  This function returns all the corresponding Properties from the DB.
   *
   * @return    The Collection of Property objects, empty if there is no
   *      database.
   */
  public Collection getPropertiesFromDB() {
    if(hasDB) {
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      return propertyDB.getList();
    }
    return new ArrayList();
  }

  
  /**
   * This function sets the system property. It is sets the property into
   * system properties, database and the property file (XML, or the
   * properties format if the XML update fails.)
   *
   * @param name the name of the property.
   * @param value value of the property.
   */
  public void setProperty(String name, String value) {
    // Put this property in the system as well.
    System.setProperty(name.trim(), value.trim());
    // Only a property that already exists in the database is changed; an unknown name is not
    // added.
    setPropertyInDB(name, value);
    // The plain properties file is written only when the XML update reports failure; the database
    // and system properties are updated either way.
    if(!setPropertyInXML(name, value))
      setPropertyInFile(name, value);
  }

  
  /**
   * This function sets the specified property in the database.
   *
   * @param name the name of the property.
   * @param value value of the property.
   */
  public synchronized void setPropertyInDB(String name, String value) {
    // Change value in the database
    Property prop = getPropertyObjectFromDB(name.trim());
    if(prop != null) {
      prop.setPropValue(value.trim());
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      propertyDB.add(prop, true);
    }
  }
  
  /**
   * This function sets the specified property in the XML file with the
   * specified value.
   *
   * @param name the name of the property.
   * @param value specified value for the property.
   * @return true if the property is set in XML file. False otherwise.
   */
  public synchronized boolean setPropertyInXML(String name, String value) {
    boolean rc = false;
    String filePath = getFilePath("server-config.xml");
    rc = FileUtil.changeXMLPropertyEntry(filePath, name.trim(), value.trim());
    return rc;
  }


  /**
   * This function sets the specified property in the text file with the
   * specified value.
   *
   * @param name the name of the property.
   * @param value specified value for the property.
   * @return true if the property is set in text file. False otherwise.
   */
  public synchronized boolean setPropertyInFile(String name, String value) {
    String filePath = getFilePath("server.properties");
    boolean rc = false;
    try {
      FileUtil.changePropertyValue(filePath, name.trim(), value.trim());
      rc = true;
    } catch (Exception e) {
    }
    return rc;
  }

  /**
   * Resets the value of the property in database to the default one.
   * 
   * @param name name of the property.
   */
  public synchronized void resetProperty(String name) {
    Property prop = getPropertyObjectFromDB(name.trim());
    if(prop != null) {
      // A null default value would throw here; the default is trimmed before it is stored and
      // cached.
      prop.setPropValue(prop.getDefValue().trim());
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      propertyDB.add(prop, true);
      // Set this property in the in-memory system copy
      System.setProperty(name.trim(), prop.getDefValue().trim());
    }
  }


  /**
   *  This function adds the property into database.
   *
   * @param  prop                      The specified Property
   * @exception  Exception  if the property already exists or can't be added.
   */
  public synchronized void addProperty(Property prop) throws Exception {
    addProperty(prop, false);
  }


  /**
   *  This function adds the property into database and replaces the value if
   *  the property exists.
   *
   * @param  prop                      The specified Property
   * @param  replace                   true if need to replace, false otherwise.
   * @exception  Exception  if the property exists and replace is false, or if
   *      it can't be added.
   */
  public synchronized void addProperty(Property prop, boolean replace)
      throws Exception {
    // Check if it already exists
    Property pr = getPropertyObjectFromDB(prop.getName());
    // With replace false an existing property is rejected; otherwise add(prop, true) overwrites
    // it, and the value is cached in memory only when the write succeeds.
    if ((pr != null) && !replace) {
      throw new Exception("Property '" + prop.getName() + "' already exists.");
    } else {
      Table2 propertyDB = new Table2(new DB(), new PropertyDB());
      // Let's add or update this property in DB
      if(propertyDB.add(prop, true)) {
        Log.log(this, "Added property '" + prop.getName() + "' to the database.",
          Log.SEV_DEBUG, Log.KYW_INITIALIZATION);
        // Let's also reflect this in the memory copy
        System.setProperty(prop.getName(), prop.getPropValue());
      } else {
        throw new Exception("Failed to add property '" + prop.getName() +
          "' to the database.");
      }
    }
  }


  /**
   * This function loads all the properties from the configuration XML
   * file.
   *
   * @param file the configuration XML file.
   * @exception Exception thrown when error parsing XML file.
   */
  private void loadPropertiesFromXML(File file)
      throws Exception {
    boolean updateDBProperties =
      ("true".equalsIgnoreCase(System.getProperty("server.update.dbprop")));
    Log.log(this, "Loading properties from " + file + ".",
        Log.SEV_DEBUG, Log.KYW_INITIALIZATION);
    try {
      FileInputStream is = new FileInputStream(file);
      DOMParser parser = new DOMParser();
      // Do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      Document doc = parser.getDocument();
      NodeList nodes = doc.getElementsByTagName("property");
      for( int j = 0; j < nodes.getLength(); j++ ) {
        Element elem = (Element) nodes.item(j);
        String name = getAttributeNodeValue("name", elem);
        String uiname = getAttributeNodeValue("uiname", elem);
        String description = getAttributeNodeValue("description", elem);
        String type = getAttributeNodeValue("type", elem);
        String value = getAttributeNodeValue("value", elem);
        String defaultValue = getAttributeNodeValue("default", elem);
        String restart = getAttributeNodeValue("restart", elem);
        String access = getAttributeNodeValue("access", elem);
        String persistence = getAttributeNodeValue("persistence", elem);
        // Any property with a persistence other than "database" or "file" aborts the whole load,
        // leaving earlier properties in the file applied and later ones not.
        if(!("database".equalsIgnoreCase(persistence))
          && !("file".equalsIgnoreCase(persistence))) {
          String msg = "Invalid persistence '" + persistence + "' specified.";
          Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          throw new Exception(msg);
        }
        int accessType;
        if("read-only".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_RONLY;
        } else if("read-write".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_RW;
        } else if("not-accessible".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_HIDDEN;
        } else if("ui-managed".equalsIgnoreCase(access)) {
          accessType = Property.PROPERTY_HIDDEN;
        } else {
          String msg = "Invalid access '" + access + "' specified.";
          Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          throw new Exception(msg);
        }
        int valueType;
        if("boolean".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_BOOLEAN;
        } else if("integer".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_INT;
        } else if("string".equalsIgnoreCase(type)) {
          valueType = Property.VALUE_STRING;
        } else {
          String msg = "Invalid type '" + type + "' specified.";
          Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
          throw new Exception(msg);
        }
        // Database-persisted properties are stored in the DB as well as in memory
        if(hasDB && "database".equalsIgnoreCase(persistence)) {
          // keep the existing DB value unless an update is requested
          String dbValue = null;
          if(!updateDBProperties)  {
            dbValue = getPropertyFromDB(name);
          }
          // A value already stored in the database wins over the XML value unless
          // server.update.dbprop is "true", so edits made at run time survive a restart; with the
          // flag set, the XML value overwrites the stored one.
          String newValue = (dbValue == null) ? value : dbValue;
          Property pr = new Property(name, uiname, description, accessType, valueType,
            newValue, defaultValue, "yes".equalsIgnoreCase(restart));
          // Add this property to DB
          Table2 propertyDB = new Table2(new DB(), new PropertyDB());
          if(propertyDB.add(pr, true)) {
            if(dbValue == null) {
              Log.log(this, "Added property '" + name + "' to the database.",
                Log.SEV_DEBUG, Log.KYW_INITIALIZATION);
            }
          } else {
            Log.log(this, "Failed to add property '" + name + "' to the database.",
              Log.SEV_MINOR, Log.KYW_INITIALIZATION);      
          }
          // Set this property in the in-memory system copy
          System.setProperty(name, newValue);
        } else {
          // File-persisted properties, and every property when there is no database, go only into
          // the system properties and are lost on restart unless the XML file holds them.
          System.setProperty(name, value);
        }
      }
    } catch( Exception e ) {
      String msg = "Failure to parse property file '" + file + "'. "
        + e.getMessage();
      Log.log(this, msg, Log.SEV_MINOR, Log.KYW_INITIALIZATION);
      // Any failure, including the validation errors thrown above, is rethrown with only the
      // message, so the original exception type and stack trace are lost.
      throw new Exception(msg);
    }
  }


  /**
   * This function loads all the properties that is defined in the
   * database.
   */
  private void loadPropertiesFromDB() {
    if(hasDB) {
      Log.log(this, "Loading properties from database.",
        Log.SEV_DEBUG, Log.KYW_INITIALIZATION);
      Collection dbProp = getPropertiesFromDB();
      Iterator iter = dbProp.iterator();
      while(iter.hasNext()) {
        Property prop = (Property) iter.next();
        System.setProperty(prop.getName(), prop.getPropValue());
      }
    }
  }


  /**
   * This function returns the path of the specified file.
   *
   * @param file the name of the file.
   * @return the path of the file.
   */
  public String getFilePath(String file) {
    String filePath;
    // With embrace.application.home set, "server-config.xml" becomes home/prop/server-config.xml
    // using the platform separator; without it the name is used as given, relative to the working
    // directory.
    if (System.getProperty("embrace.application.home") != null) {
      filePath = System.getProperty("embrace.application.home") +
        System.getProperty("file.separator") +
        "prop" + System.getProperty("file.separator") + file;
    } else {
      filePath = file;
    }
    return filePath;
  }


  /**
   * This function returns the value of the attribute in the specified
   * element.
   *
   * @param name the name of the attribute.
   * @param elem the XML element.
   * @return the value of the attribute.
   */
  private String getAttributeNodeValue(String name, Element elem) {
    // A missing or null attribute throws rather than returning null, so every attribute read by
    // the callers is required; values are trimmed of surrounding whitespace.
    if(elem.getAttributeNode(name) != null) {
      String value = elem.getAttributeNode(name).getValue();
      if(value != null) {
        return value.trim();
      } else {
        throw new RuntimeException("Null value for attribute '" + name + "'.");
      }
    } else {
      throw new RuntimeException("Missing attribute '" + name + "' in " + elem);
    }
  }

}

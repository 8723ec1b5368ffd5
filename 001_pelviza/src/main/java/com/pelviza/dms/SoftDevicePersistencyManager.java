package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.dp.persistent.PersistentClassDescriptor;
import net.syralia.util.db.ByteArrayBlob;

/**
 * SoftDevicePersistencyManager
 * 
 * Broker between the SoftDeviceImpl class and the persistency layer.  It
 * stores and fetches per-device data as SoftDevicePersistentEntity instances.
 */
public class SoftDevicePersistencyManager
{
  /** initialization flag, we need to make sure we run this class initialization only once **/
  private static boolean firstCall = true;
  
  /** The key used for persistent core data **/
  public static int SD_CORE_KEY = 1;
  
  /** The key used for persistent settings data **/
  public static int SD_SETTINGS_KEY = 2;
  
  /** The key used for persistent state data **/
  public static int SD_STATE_KEY = 3;
  
  /** The key used for persistent backup data **/
  public static int SD_BACKUP_KEY = 4;
  
  /** The key used for persistent pda-attached core data **/
  public static int PDA_CORE_KEY = 5;
  
  /** The number of digits to use for key used when storing keys in the database **/
  private static int ATTR_KEY_ASCII_LEN = 8;


  /**
   * Returns the bytes stored for the given device and type, or null if
   * nothing is stored or the lookup fails.
   */
  public static byte[] get(String deviceIdString, int type)
  {
  	// Null is returned both when no row exists and when the lookup raises SQLException, so callers
  	// cannot tell the two apart.
  	byte[]	retVal = null;
  	
  	try
  	{
  		SoftDevicePersistentEntity softDeviceInstance =
  			(SoftDevicePersistentEntity)getPersistencyManager().getInstance(SoftDevicePersistentEntity.class,
  																																			makeDeviceIdAttributeKey(deviceIdString, type));
  																				
    	
  		// see if this entity exists
  		if (null != softDeviceInstance)
  		{
  			retVal = softDeviceInstance.getBytes();
  		}
  	}
  	catch (SQLException e)
  	{
  		SystemLog.log("SoftDevSQLFail", new Serializable[] {"get", e}, e);
  	}
  	
    return retVal;
  }

  /**
   * put (String deviceIdString, int type, byte[] value)
   * 
   * store the value for the given device and type, adding or updating the entry
   * 
   * @param String deviceIdString, int type, byte[] value
   */
  public static void put(String deviceIdString, int type, byte[] value)
  {
  	// create a temp entity to fool updateInstance into 
  	// behaving properly.
  	SoftDevicePersistentEntity tempInstance = 
  					new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, type),
                  													new ByteArrayBlob(value));
                                                                    
    // Update is only used when a row with this key already exists; otherwise the entity is added,
    // so put works for both new and existing entries.
    try
    {
      // get the instance we'll be updateing out of the db.
      PersistencyManager pm = getPersistencyManager();
      SoftDevicePersistentEntity softDeviceInstance = (SoftDevicePersistentEntity) 
      				pm.getInstance(SoftDevicePersistentEntity.class,
                           tempInstance.getDeviceIdAttributeKey());
                           
      if (null == softDeviceInstance)
      {											
        pm.addInstance(tempInstance);
      }
      else
      {
        pm.updateInstance(tempInstance);
      }
    }
    catch (SQLException e)
    {
    	// A database failure is logged and swallowed; the caller gets no sign the value was not
    	// stored.
    	SystemLog.log("SoftDevSQLFail", new Serializable[] {"put", e}, e);
    }
  }
  
  /**
   * remove (String deviceIdString, int type)
   * 
   * @param String deviceIdString
   * @param int type
   * 
   * remove an instance of the SoftDevicePersistentEntity class.
   * 
   */ 
  public static void remove(String deviceIdString, int type)
  {
    // Deleting goes by key alone, so the temp entity carries a null blob; any SQLException,
    // including a missing row, is silently ignored.
    try
    {
      // create a temp entity
    	SoftDevicePersistentEntity tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, type), null);
      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * remove (String deviceIdString)
   * 
   * @param String deviceIdString
   * 
   * remove all instances of SoftDevicePersistentEntity for this deviceidstring.
   * 
   */ 
  public static void remove(String deviceIdString)
  {
  	// Each type is deleted in its own try so a failure on one key still lets the remaining keys be
  	// removed; a new key type must be added here too.
  	SoftDevicePersistentEntity tempInstance = null;
    try
    {
      // create a temp entity
    	tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, SD_CORE_KEY), null);

      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
    
    try
    {
      // create a temp entity
    	tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, SD_SETTINGS_KEY), null);

      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
    
    try
    {
      // create a temp entity
    	tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, SD_STATE_KEY), null);

      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
    
		try
		{
			// create a temp entity
			tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, SD_BACKUP_KEY), null);

      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
    
		try
		{
			// create a temp entity
			tempInstance = new SoftDevicePersistentEntity(makeDeviceIdAttributeKey(deviceIdString, PDA_CORE_KEY), null);

      // get the instance we'll be deleting out of the db.
      getPersistencyManager().deleteInstance(tempInstance);
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * Serializes the object with standard Java serialization and stores the bytes under the device
   * and type key; any failure, including a non-serializable field, is logged and dropped.
   */
  public static void putObject(String deviceIdString, int type, Serializable object)
  {
  	try
  	{
  		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
  		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
  		objectOutputStream.writeObject(object);
  		objectOutputStream.close();
  		put(deviceIdString, type, byteArrayOutputStream.toByteArray());
  		SystemLog.debug("Saved persistency key " + type + " to cache for device " + deviceIdString);
    }
    catch(Exception e)
  	{
  	  SystemLog.log("PersistancyFailure", new Serializable[] {"save", deviceIdString, Integer.toString(type), e}, e);
  	}
  }
  
  /**
   * Returns null when nothing is stored, the read fails, or the bytes cannot be deserialized, such
   * as after a stored class changes incompatibly.
   */
  public static Serializable getObject(String deviceIdString, int type)
  {
    Serializable retObject = null;
    byte[] fetchedBytes = get(deviceIdString, type);
    if (null == fetchedBytes)
    {
    	SystemLog.debug("Persistency key " + type + " not present in cache for device " + deviceIdString);
    	return null;
    }
    try
    {
    	ByteArrayInputStream bais = new ByteArrayInputStream(fetchedBytes);
    	ObjectInputStream ois = new ObjectInputStream(bais);
    	retObject = (Serializable) ois.readObject();
    	SystemLog.debug("Fetched persistency key " + type + " from cache for device " + deviceIdString);
    }
    catch(Exception e)
    {
      SystemLog.log("PersistancyFailure", new Serializable[] {"fetch", deviceIdString, Integer.toString(type), e}, e);
    }    
    return retObject;
  }

  /**
   * getPersistencyManager ()
   * 
   * get a new PersistencyManager, registering the persistent class on the
   * first call
   * 
   * @param none
   * @return PersistencyManager pm - the reference
   */
  private static synchronized PersistencyManager getPersistencyManager() throws SQLException
  {
    // The flag is cleared before registering because addPersistentClass calls back into this
    // method; without it the two would recurse forever. If registration throws, it is not retried
    // on later calls.
    if (firstCall)  // first call flag
    {
      firstCall = false;
      SoftDevicePersistencyManager.addPersistentClass();
    }
    // get a new persistency manager
    return new PersistencyManager();
  }

  /**
   * addPersistentClass
   * 
   * This registers the SoftDevicePersistentEntity class with the persistency
   * layer, unless it is already defined there.
   * 
   * @param none
   * @return none
   */
  private static synchronized void addPersistentClass () throws SQLException
  {
    PersistentClassDescriptor pcd = null;
    
    pcd = new PersistentClassDescriptor(SoftDevicePersistentEntity.class, 1);
    pcd.addElement("deviceIdAttributeKey", 3);
    pcd.addElement("byteBlob", 1);
    pcd.addElement("byteBlobFormat", 1);
    
    // Registration is skipped when the class is already defined, so repeated startups against an
    // existing store do not redefine it.
    if (!getPersistencyManager().isDefined(SoftDevicePersistentEntity.class))
    {
      getPersistencyManager().addPersistentClass(pcd);
    }
  }

  /**
   * removePersistentClass
   * 
   * This removes the SoftDevicePersistentEntity class from the persistency
   * layer if it is defined there.
   */
  private static synchronized void removePersistentClass () throws SQLException
  {
    if (getPersistencyManager().isDefined(SoftDevicePersistentEntity.class))
    {
      getPersistencyManager().removePersistentClass(SoftDevicePersistentEntity.class);
    }
  }

  /**
   * makeDeviceIdAttributeKey (String deviceId, int type)
   * 
   * @param String deviceId   the deviceID
   * @param int type          the datatype we are referencing
   * 
   * make a key from the deviceIdString and the type. The type goes right up front,
   * zero-padded to ATTR_KEY_ASCII_LEN digits, followed by "-" and the deviceIdString
   * 
   * @return String deviceId consisting of type put together with deviceIdString id
   */
  private static String makeDeviceIdAttributeKey (String deviceIdString, int type)
  {
    String strValue = Integer.toString(type);
    String leadingZeros = "";
    
    // Pads the type to ATTR_KEY_ASCII_LEN digits, so type 3 with device "abc" gives
    // "00000003-abc"; a longer type is left unpadded, and a negative type keeps its minus sign
    // inside the padded part.
    for(int i = strValue.length(); i < ATTR_KEY_ASCII_LEN; i++)
    	leadingZeros += "0";
    
    return leadingZeros + strValue + "-" + deviceIdString;
  }
}

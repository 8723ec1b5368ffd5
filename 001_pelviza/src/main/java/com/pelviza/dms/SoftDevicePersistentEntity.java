package com.pelviza.dms;

import java.sql.Blob;
import java.sql.SQLException;

import net.syralia.util.db.ByteArrayBlob;

/**
 * SoftDevicePersistentEntity
 * 
 * This class allows the storage of key-value pairs within the persistent
 * object store.
 */
public class SoftDevicePersistentEntity
{
  // the string format deviceId attribute key
  private String deviceIdAttributeKey;
  // the byte blob sored on behalf of this attribute
  private ByteArrayBlob byteBlob;
  // the blob format
  private byte byteBlobFormat;

  // valid values of the byte blob format
  // FORMAT_UNCOMPRESSED is the only supported value for now
  private static byte FORMAT_UNCOMPRESSED = 1;
  private static byte FORMAT_ZLIB         = 2;
  private static byte FORMAT_DEFLATE      = 3;
  private static byte FORMAT_GZIP         = 4;

  /**
   * The no-argument constructor is left for the persistency layer to build instances when reading
   * rows.
   */
  public SoftDevicePersistentEntity()
  {
  }
  
  public SoftDevicePersistentEntity(String id, ByteArrayBlob bab)
  {
  	setDeviceIdAttributeKey(id);
  	setByteBlob(bab);
  	// New entities are always written as uncompressed; the other format values are never set by
  	// this code.
  	setByteBlobFormat(FORMAT_UNCOMPRESSED);
  }

  /**
   * getDeviceIdAttributeKey
   * 
   * returns the deviceIdAttributeKey
   * 
   * @return String deviceIdAttributeKey
   */
  public String getDeviceIdAttributeKey ()
  {
    return deviceIdAttributeKey;
  }

  /**
   * setDeviceIdAttributeKey
   * 
   * setter method for the deviceIdAttributeKey
   * 
   * @argument String deviceIdAttributeKey
   * @return void
   */
  public void setDeviceIdAttributeKey (String s)
  {
    deviceIdAttributeKey = s;
  }

  /**
   * getByteBlob
   * 
   * returns the byteBlob
   * 
   * @return Blob byteBlob
   */
  public Blob getByteBlob ()
  {
    return byteBlob;
  }

  /**
   * setByteBlob
   * 
   * setter method for the byte blob
   * 
   * @argument Blob byteBlob  the new byteBlob
   * @return void
   */
  public void setByteBlob (Blob bytes)
  {
    // Any Blob passed in must be a ByteArrayBlob, otherwise the cast throws ClassCastException.
    this.byteBlob = (ByteArrayBlob)bytes;
  }

  /**
   * getByteBlobFormat
   * 
   * returns the byteBlobFormat
   * 
   * @return byte byteBlobFormat
   */
  public byte getByteBlobFormat ()
  {
    return byteBlobFormat;
  }

  /**
   * setByteBlobFormat
   * 
   * setter method for the byteBlobFormat
   * 
   * @argument byte byteBlobFormat  the new byteBlobFormat
   * @return void
   */
  public void setByteBlobFormat (byte theByteBlobFormat)
  {
    byteBlobFormat = theByteBlobFormat;
  }
 
 
  /**
   * Returns null when no blob is set or reading it raises SQLException, which is swallowed.
   */
  public byte[] getBytes()
  {
  	byte[] retVal = null;
  	try
  	{
  		if (null != byteBlob)
  		{
  			retVal = byteBlob.getBytes();
  		}
    }
    catch(SQLException e)
    {
    }
    return retVal;
  }
}

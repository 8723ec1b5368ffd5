package net.syralia.edp.common;

import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * This class acts as a repository for default DevProto security settings (and
 * should be used to share information with other modules within the DevProto
 * stack).  For example, if the value of the authentication property is changed,
 * this change should be reflected in this object before spawning new threads.
 * In this way, all new threads will be initialized correctly, even if they
 * happen before the property is changed on any individual device.
 *
 */
public class DefaultSecuritySettings implements SecuritySchemeSettings
{
	private static final SecurityConstants SC = new SecurityConstants();
	
    // Constants used to access Java system property values (used in allowing
    // the methods that set up the default security settings to be overwritten
	// by system properties).
    private static final String DEVPROTO_SECURITY_ID = "devproto.security.authentication";
    // Default security authentication (encrypted IDs)
    private static final byte DEVPROTO_SECURITY_ID_DEF = 1; 

    private static final String DEVPROTO_SECURITY_NONMP = "devproto.security.discovery";
    private static final byte DEVPROTO_SECURITY_NONMP_DEF = 1;
    private static final String DEVPROTO_SECURITY_MP = "devproto.security.messagepassing";
    // Default message passing security (none)
    private static final byte DEVPROTO_SECURITY_MP_DEF = 0;

    // The actual values that are being used for other threads at the moment.
	private byte _idVerification = DEVPROTO_SECURITY_ID_DEF;
	private byte _nonMpSchema = DEVPROTO_SECURITY_NONMP_DEF; 
	private byte _mpSchema = DEVPROTO_SECURITY_MP_DEF;
	/**
	 * The licensed maximum key size, where 0 means none is licensed; the constructor then replaces
	 * it with 16.
	 */
	private byte _keySizeMax = (byte)PropertiesManager.getInstance().getNumericProperty ("license.maxkeysize",0);
	private byte _keySize = _keySizeMax;
	private boolean _appEnforced = false;

    private static DefaultSecuritySettings _instance = null;

    /**
     * Private constructor that initializes default security settings. The
     * Singleton pattern prevents other classes from calling this directly
     * (They must initialize an object by calling the getInstance() method)
     */
    private DefaultSecuritySettings()
    {
        // Each scheme can be overridden by a property, with the constants above as defaults. The
        // key size passed here is 0, so the constructor replaces it with the maximum.
        this((byte)PropertiesManager.getInstance().getNumericProperty (DEVPROTO_SECURITY_ID,DEVPROTO_SECURITY_ID_DEF),
        	 (byte)PropertiesManager.getInstance().getNumericProperty (DEVPROTO_SECURITY_NONMP,DEVPROTO_SECURITY_NONMP_DEF),
        	 (byte)PropertiesManager.getInstance().getNumericProperty (DEVPROTO_SECURITY_MP,DEVPROTO_SECURITY_MP_DEF),
             false,
             (byte)0);        
    }


    /**
     * Constructor that allows most fields to be set individually (though an
     * invalid key size is replaced by the maximum key size before saving it)
     * and checks for a valid set of parameters before returning a reference
     * to the initialized object.
     * 
     * @param idVerification
     * @param nonMpSchema
     * @param mpSchema
     * @param appEnforced
     * @param keySize
     */
    private DefaultSecuritySettings(byte idVerification, 
    							    byte nonMpSchema,  
                                    byte mpSchema, 
                                    boolean appEnforced,
                                    byte keySize)
    {
	   _appEnforced = appEnforced;
	   _idVerification = idVerification; 
	   _nonMpSchema = nonMpSchema; 
	   _mpSchema = mpSchema;
	   // fall back to a 16-byte key when no maximum is licensed
	   if (_keySizeMax == 0) _keySizeMax = 16;
	   // A key size that is zero, negative, or above the maximum is not rejected but raised or
	   // lowered to the maximum.
	   if ( (keySize <= 0) || (keySize > _keySizeMax) )
	   {
		   // just change the value to a valid value
		   keySize = _keySizeMax;
	   } 
	   _keySize = keySize;
 
	   // Check that the values to set are consistent
	   validate();       
    }

    
    /**
     * Returns the only instance of this class.
     *
     * @return  The only instance of this class.
     */
    public static synchronized DefaultSecuritySettings getInstance()
    {
        if (_instance == null)
        {
            _instance = new DefaultSecuritySettings();
        }

        return _instance;
    }

    /**
     * Checks that the current set of default security settings are valid.  For
     * example, if the device ID is not encrypted, any scheme besides no
     * security is considered invalid.
     */
    public void validate()
    {
    	// Only authentication scheme 0 is checked: without ID verification, both the discovery and
    	// message-passing schemes must also be 0.
    	if (_idVerification == SecurityConstants.SECURITY_IDV_SIMPLE)
        {
            // no IDs are encrypted, so all security schemes besides no security
            // should be invalid
            if (_nonMpSchema != SecurityConstants.SECURITY_ENCR_NONE ||
                _mpSchema != SecurityConstants.SECURITY_ENCR_NONE)
            {
                 Log.log(this, "Error: Inconsistent Default Security Settings", 8, 8708);

                throw new RuntimeException("Error: Inconsistent security settings");
            }
        }
    }


    /**
     * Returns the scheme that should be used when verifying a device's Id.
     */
    public byte getAuthenticationScheme()
    {
        return _idVerification;
    }
 
    
    /**
     * @return  The scheme that should be used when devices are created
     */
    public byte getDiscoveryScheme()
    {
        return _nonMpSchema;
    }


    /**
     * @return  The scheme that should be used when messages are sent
     */
    public byte getMessagePassingScheme()
    {
    	return _mpSchema;
    }


    /**
     * @return  The maximum key size (defined by the license)
     */
    public byte getMaxEncryptionKeySize()
    {
        return _keySizeMax;
    }  

    /**
     * @return  The current key size
     */
    public byte getEncryptionKeySize()
    {
        return _keySize;
    }    

    /**
     * @return  true if the application enforces port rules
     */
    public boolean isApplicationEnforcedMessagePassingSecurity()
    {
    	return _appEnforced;
    }  

    /**
     * Let the application knows that it enforces port rules  
     */
    public void setApplicationEnforcedMessagePassingSecurity(boolean appEnforced)
    {
    	_appEnforced = appEnforced;
    }       

    // Initialization methods (only useful during setup, for changes it won't work for the current thread (or any thread running)

    /**
     * Allows the value of the authenticationScheme to be changed.
     *
     * @param  scheme  The id verification scheme to be used in all new device
     *                 object instances.
     */
    public void setIdVerification (byte scheme)
    {
        // The setters do not call validate, so a caller that needs the consistency check must call
        // it after changing schemes.
        _idVerification = scheme;
    }
    
    /**
     * Allows the value of the nonMpSchema to be changed.
     *
     * @param  scheme  The default scheme to be used
     */
    public void setNonMpSchema (byte scheme)
    {
    	_nonMpSchema = scheme;
    }
    
    /**
     * Allows the value of the mpSchema to be changed.
     *
     * @param  scheme  The default scheme to be used
     */
    public void setMpSchema (byte scheme)
    {
    	_mpSchema = scheme;
    }

    
    /**
     * Allows setting the max encryption key size
     * @param keySizeMax
     */ 
    public void setMaxEncryptionKeySize (byte keySizeMax) {
    	// Changing the maximum also resets the current key size to the new maximum, discarding any
    	// smaller size chosen earlier.
    	_keySizeMax = keySizeMax;
    	if (_keySizeMax == 0) _keySizeMax = 16;
    	_keySize = _keySizeMax;
    } // setMaxEncryptionKeySize
    
    /**
     * Returns a String representation of this object.
     *
     * @return  String representation of the object.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("[");
        buffer.append(_idVerification);
        buffer.append("/");
        buffer.append(_nonMpSchema);
        buffer.append("/");
        buffer.append(_mpSchema);
        buffer.append("/");
        buffer.append(_appEnforced);
        buffer.append("/");
        buffer.append(_keySize);
        buffer.append("]");

        return buffer.toString();
    }
}

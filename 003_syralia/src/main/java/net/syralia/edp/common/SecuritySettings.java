/*
 * Holds one set of scheme codes, an application-enforcement flag and a negotiation key size,
 * seeded from DefaultSecuritySettings and overridable through constructors or setters. Every
 * constructor ends in the five-argument one, which clamps the key size and then runs validate, so
 * an inconsistent combination fails at construction. The getters expose the values through
 * SecuritySchemeSettings. The setters change them later without validating again.
 */
package net.syralia.edp.common;

import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.util.log.Log;

/**
 * Simple implementation of the SecuritySchemeSettings interface.
 * Allows settings to be specified programatically, and validates
 * them when created.
 */

public class SecuritySettings implements SecuritySchemeSettings {

    private static final SecurityConstants SC = 
                               new SecurityConstants();

	/**
	 * Field initializers run before any constructor body, so keySizeMax already holds the default
	 * key size when the five-argument constructor clamps against it; the other fields are
	 * overwritten there.
	 */
	private byte idVerification = DefaultSecuritySettings.getInstance().getAuthenticationScheme();
	private byte nonMpSchema = DefaultSecuritySettings.getInstance().getDiscoveryScheme();
	private byte mpSchema = DefaultSecuritySettings.getInstance().getMessagePassingScheme();
    private byte keySizeMax = DefaultSecuritySettings.getInstance().getEncryptionKeySize(); //max allowed key size by EDP
    private byte keySize = keySizeMax; //largest size to be used for negotiation
	private boolean appEnforced = DefaultSecuritySettings.getInstance().isApplicationEnforcedMessagePassingSecurity();


    public SecuritySettings() {
        this(   DefaultSecuritySettings.getInstance().getAuthenticationScheme(),
                DefaultSecuritySettings.getInstance().getDiscoveryScheme(),
                DefaultSecuritySettings.getInstance().getMessagePassingScheme()
            );
    }

	public SecuritySettings(byte idVerification, byte nonMpSchema, byte mpSchema) {
        this(idVerification,nonMpSchema,mpSchema,
                DefaultSecuritySettings.getInstance().isApplicationEnforcedMessagePassingSecurity(),
                DefaultSecuritySettings.getInstance().getEncryptionKeySize());
    }

	public SecuritySettings(byte idVerification, byte nonMpSchema, 
            byte mpSchema, boolean applicationEnforcedMPSecurity) {
        this(idVerification,nonMpSchema,mpSchema,
                applicationEnforcedMPSecurity,
                DefaultSecuritySettings.getInstance().getEncryptionKeySize());
    }

	public SecuritySettings(byte idVerification, byte nonMpSchema, 
            byte mpSchema, boolean applicationEnforcedMPSecurity,
            byte encryptionKeySize) {

        this.appEnforced = applicationEnforcedMPSecurity;
        
        this.idVerification = idVerification;
        this.nonMpSchema = nonMpSchema;
        this.mpSchema = mpSchema;
        // Values outside 1..keySizeMax fall back to the maximum, and since byte is signed a
        // negative size lands here too. For example, with a maximum of 16, 8 is kept while 0 or 20
        // becomes 16.
        if ( encryptionKeySize > 0 && encryptionKeySize <= keySizeMax ) {
            this.keySize = encryptionKeySize;
        } else {
            this.keySize = keySizeMax;
        }

        // validate runs last, once every field holds its final value; if it throws, the
        // constructor fails and no object is returned.
        validate();
	}

	/**
	 * Only the simple ID-verification scheme is checked, and it requires SECURITY_ENCR_NONE for
	 * both the discovery and message-passing schemes; any other ID scheme accepts every
	 * combination.
	 */
	protected void validate() {
		// scheme 0 is "simple"
		if ( idVerification == SecurityConstants.SECURITY_IDV_SIMPLE ) {
			if ( ! ( ( nonMpSchema == SecurityConstants.SECURITY_ENCR_NONE ) &&
                     ( mpSchema == SecurityConstants.SECURITY_ENCR_NONE ) ) ) {
				Log.log(this,"Inconsistent security settings: ID "+
                            "verification is \"simple\", but Non-MP coding "+
                            "scheme is \""+nonMpSchema+"\" "+
                            "and MP coding scheme is \""+mpSchema+"\".",
                        8,8708);
				throw new RuntimeException("Inconsistent security settings");
			}
		}
	}

    public byte getAuthenticationScheme() {
        return idVerification;
    }

    public byte getDiscoveryScheme() {
        return nonMpSchema;
    }

    public byte getMessagePassingScheme() {
        return mpSchema;
    }

    public boolean isApplicationEnforcedMessagePassingSecurity() {
        return appEnforced;
    }

    public byte getMaxEncryptionKeySize() {
        return keySizeMax;
    }

    public byte getEncryptionKeySize() {
        return keySize;
    }

    public void setApplicationEnforcedMessagePassingSecurity(boolean flag) {
        appEnforced = flag;
    }

    /**
     * Like the other scheme setters, this does not call validate, so a combination rejected at
     * construction can still be reached afterwards.
     */
    public void setIdVerification(byte idVerification) {
        this.idVerification = idVerification;
    }

    public void setNonMpSchema(byte nonMpSchema) {
        this.nonMpSchema = nonMpSchema;
    }

    public void setMpSchema(byte mpSchema) {
        this.mpSchema = mpSchema;
    }

    /**
     * Applies the same clamp as the constructor, against the maximum fixed when the object was
     * built.
     */
    public void setKeySize(byte keySize) {
        if ( keySize > 0 && keySize <= keySizeMax ) {
            this.keySize = keySize;
        } else {
            this.keySize = keySizeMax;
        }
    }

	/**
	 * Produces "[idVerification/nonMpSchema/mpSchema/appEnforced/keySize]", with bytes printed as
	 * signed decimals; the maximum key size is left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(idVerification);
		sb.append("/");
		sb.append(nonMpSchema);
		sb.append("/");
		sb.append(mpSchema);
        sb.append("/");
        sb.append(appEnforced);
        sb.append("/");
        sb.append(keySize);
		sb.append("]");
		return sb.toString();
	}


}

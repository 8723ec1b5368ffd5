package net.syralia.edp.common;

/**
 * View of the security scheme settings used by EPS/EDP implementations.
 *
 */
public interface SecuritySchemeSettings {
    /**
     * All schemes are plain byte codes; the values are defined by the security layer, not here.
     */
    byte getAuthenticationScheme();
    byte getDiscoveryScheme();
    byte getMessagePassingScheme();
    byte getEncryptionKeySize();
    byte getMaxEncryptionKeySize();
    boolean isApplicationEnforcedMessagePassingSecurity();
}

/*
 * Picks the IEncrypt implementation named by the "devproto.encryption" system property, defaulting
 * to AES, and also offers a fixed AES choice.
 */
package net.syralia.util.security;

public class Encryption {

    private static final String DEVPROTO_ENCRYPTION = "devproto.encryption";
    private static final String DEVPROTO_ENCRYPTION_DEF = "AES";
 
    /**
     * Read once at class initialization, so setting the property afterwards has no effect.
     */
    private static final String encryption = 
        System.getProperty(DEVPROTO_ENCRYPTION, DEVPROTO_ENCRYPTION_DEF);

    
    public static IEncrypt getEncryption() {
        
        // Each call returns a new instance.
        EncrAbstract ea = null;
        if (encryption.equals("RC4")) {
            ea = new RC4();
            
        } else if (encryption.equals("XOR")) {
            ea = new XOR();
            
        } else if (encryption.equals("AES")) {
            ea = new AES();

            
        } 
        // Matching is case-sensitive, so a value like "aes" is rejected.
        if (ea == null) {
            throw new IllegalArgumentException("The property " + DEVPROTO_ENCRYPTION + 
                    " has an illegal value: " + encryption);
        }
        return ea;
    }

    /**
     * Ignores the property.
     */
    public static IEncrypt getAESEncryption() {
            return new AES();
    }

    /**
     * Return the name of the encryption algorithm in the system.
     */
    public static String getAlgorithm() {
        return encryption;
    }
}

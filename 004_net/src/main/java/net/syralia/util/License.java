/*
 * Holds a product license as a set of properties and decides whether it is genuine by checking
 * that the stored license ID is a DSA signature over the other license values. The constructors
 * call load, which fills prop from the database or a stream and sets validFormat only when the
 * required keys are present and the subscriber count parses. Every accessor first calls isValid,
 * which needs validFormat and then compares the stored ID with getId; getId accepts the ID only if
 * certifyID verifies it against the bytes built by getLicenseContent and the embedded certificate.
 * Accessors read database values first when a database exists and the caller allows it, and fall
 * back to the loaded properties. store re-verifies the ID, writes the properties back to the
 * license file and can copy them into the database.
 */
package net.syralia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.CRC32;

import net.syralia.util.db.DB;
import net.syralia.util.db.Property;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.security.EncrKey;
import net.syralia.util.security.Encryption;
import net.syralia.util.security.IEncrypt;

public class License {
    /**
     * Resolved under the application home's prop directory when embrace.application.home is set,
     * in the same way as the constructor's file name, and used by lastModifiedDate and store.
     */
    public static final String LIC_PROPERTIES = "license.properties";

    /**
     * Every key below except LICENSE_ID feeds getLicenseContent, so changing any of those values
     * breaks the signature held under LICENSE_ID.
     */
    public static final String MAX_KEY_SIZE = "license.maxkeysize";
    public static final String PRODUCT_NAME = "license.product";
    public static final String PRODUCT_RELEASE = "license.release";
    public static final String LICENSE_ID = "license.id";
    public static final String NUM_OF_SUBSCRIBERS = "license.nos";
    public static final String SERIAL_NUMBER = "license.serial.number";
    public static final String CUSTOMER_NAME = "license.customer.name";
    public static final String LICENSE_DATE = "license.date";

    /**
     * Same value that getNumOfSubscribers returns when the license is not valid or its count does
     * not parse.
     */
    public static final int NUM_OF_SUBSCRIBERS_DEF = 5;

    /**
     * Written as the header comment of the stored file by store; Properties.store puts a '#'
     * before the first line, which is why only the later lines carry their own.
     */
    public static String LICENSE_WARNING = "----------------------------------------------------------------\n"
        + "# WARNING: No customer modifiable data exits in this file.\n"
        + "#          Any attempts to modify will invalidate this license.\n"
        + "#---------------------------------------------------------------\n#";
    /**
     * Licensing key.
     */
    private static final byte[] raw = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Filled by load, read by the accessors when the database has no value, and written to disk by
     * store.
     */
    private Properties prop = new Properties();

    /**
     * Set true only at the end of a load that found all required keys and a numeric subscriber
     * count; isValid and store refuse to work while it is false.
     */
    private boolean validFormat = false;

    /**
     * Create the default instance of a license
     */
    public License() {
        // With a null stream the properties come from the database only if it holds a license (a
        // subscriber count is present); otherwise load returns at once, prop stays empty and
        // isValid is always false.
        load(null, true);
    }

    /**
     * Create a license instance from a file
     *
     * @param fileName
     * @throws FileNotFoundException
     */
    public License(String fileName) throws FileNotFoundException {
        this(fileName, false);
    }

    /**
     * Create a license instance from a file
     *
     * @param fileName
     * @param useDb
     * @throws FileNotFoundException
     */
    public License(String fileName, boolean useDb) throws FileNotFoundException {
        String file;
        // With the home property set to /opt/app and fileName license.properties, this gives
        // /opt/app/prop/license.properties; without it the name is used as given, relative to the
        // working directory.
        if (System.getProperty("embrace.application.home") != null) {
            file = System.getProperty("embrace.application.home") + System.getProperty("file.separator")
                + "prop" + System.getProperty("file.separator") + fileName;
        } else {
            file = fileName;
        }
        // A missing file makes FileInputStream throw before load runs; when useDb is true and the
        // database holds a license, the stream's content is not read.
        load(new FileInputStream(file), useDb);
    }

    /**
     * Create a license from an imputstream.
     */
    public License(InputStream stream) {
        prop = new Properties();
        // No database lookup here, so the license is judged only on the stream content; a null
        // stream leaves it invalid.
        load(stream, false);
    }

    /**
     * Validate the content of the license file
     *
     * @return true if the license is valid, false otherwise
     */
    public boolean isValid(boolean useDb) {
        // Any exception, including the RuntimeException getId throws when the signature does not
        // verify, turns into false.
        try {
            if (!validFormat) {
                return false;
            }

            String id = null;

            // The database ID is used only when a database exists and the caller asks for it; a
            // null result falls back to the file value.
            if (DB.hasDatabase() && useDb) {
                id = PropertiesManager.getInstance().getPropertyFromDB(LICENSE_ID);
            }
            if (id == null) {
                id = prop.getProperty(LICENSE_ID);
            }

            if (id == null) {
                return false;
            }

            // getId returns the ID only after its signature verifies over the license content,
            // otherwise it throws and the catch returns false, so true means the signature checked
            // out.
            return id.trim().equals(getId(useDb));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Validate the Release of the license.
     *
     * @return true if this license's major release is greater or equal than
     *         the configured product release.
     */
    public boolean isValidRelease(boolean useDb) {
        try {
            if (!isValid(useDb)) {
                return false;
            }
            PropertiesManager mp = PropertiesManager.getInstance();
            // Only the major fields are compared, so a license whose release has major 3 passes
            // when the required major is 3 or lower, whatever the minor parts; an exception while
            // building either Release gives false.
            Release relReq = new Release(mp.getProperty("release.product.version"));
            Release lrel = new Release(getRelease(useDb));
            return lrel.major >= relReq.major;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the number of subscribers the java license file has, but only if the
     * java license is valid. If not valid, will return the default.
     *
     * @see NUM_OF_SUBSCRIBERS_DEF
     * @return the number of subscribers the java license has, but only if the
     *         java license is valid
     */
    public int getNumOfSubscribers() {
        // Stays 5 unless the license is valid and its count parses.
        int nos = 5;
        String sNos = null;
        if (isValid(true)) {
            try {
                // The database is read whenever one exists, because isValid above was called with
                // database use on.
                if (DB.hasDatabase()) {
                    sNos = PropertiesManager.getInstance().getPropertyFromDB(NUM_OF_SUBSCRIBERS);
                }
                if (sNos == null) {
                    sNos = prop.getProperty(NUM_OF_SUBSCRIBERS);
                }
                // A missing value also ends here, since Integer.parseInt(null) throws
                // NumberFormatException and the count stays 5.
                nos = Integer.parseInt(sNos);
            } catch (NumberFormatException nfe) {
            }
        }
        return nos;
    }

    /**
     * Get the product name the java license file has
     *
     * @return The product name the java license has, but only if the java
     *         license is valid
     */
    public String getProductName(boolean useDb) {
        // Null when the license is invalid; otherwise the database value if present, else the file
        // value.
        String res = null;
        if (isValid(useDb)) {
            if (DB.hasDatabase() && useDb) {
                res = PropertiesManager.getInstance().getPropertyFromDB(PRODUCT_NAME);
            }
            if (res == null) {
                res = prop.getProperty(PRODUCT_NAME);
            }
        }
        return res;
    }

    /**
     * Get the product release the java license file has
     *
     * @return the product release the java license has, but only if the java
     *         license is valid
     */
    public String getRelease(boolean useDb) {
        // Returns null for an invalid license; isValidRelease relies on this value for its
        // major-release comparison.
        String res = null;
        if (isValid(useDb)) {
            try {
                if (DB.hasDatabase() && useDb) {
                    res = PropertiesManager.getInstance().getPropertyFromDB(PRODUCT_RELEASE);
                }
                if (res == null) {
                    res = prop.getProperty(PRODUCT_RELEASE);
                }
            } catch (NumberFormatException nfe) {
            }
        }
        return res;
    }

    /**
     * Get the max key size of the key stores
     *
     * @return max number of usable encryption keys
     */
    public int getMaxEncrKey() {
        // Zero unless the license is valid; the size itself is read only from the loaded
        // properties, never from the database.
        int max = 0;
        // Only a valid license provides a key size
        if (isValid(true)) {
            try {
                String nos = null;
                nos = prop.getProperty(MAX_KEY_SIZE);
                // A missing key counts as 0, and a non-numeric value also leaves 0 through the
                // catch below.
                if (nos == null) {
                    nos = "0";
                }
                max = Integer.parseInt(nos);
            } catch (Exception e) {
            }
        }
        return max;
    }

    /**
     * Get the "NUM_OF_SUBSCRIBERS" property regardless of license validity.
     * Returning 0 means that no limit has been provided in the file.
     * 
     * @return "NUM_OF_SUBSCRIBERS" value.
     */
    public int getNumOfSubscribersProperty() {
        // No validity check: a missing or non-numeric value gives 0, any number is returned as
        // written.
        int res = 0;
        String nos = null;
        try {
            nos = prop.getProperty(NUM_OF_SUBSCRIBERS);
            if (nos != null) {
                res = Integer.parseInt(nos);
            }
        } catch (NumberFormatException nfe) {
        }
        return res;

    }

    /**
     * Return the last modified date, if any. The caller must do check for a null
     * value.
     * 
     * @return Date or null if file not found
     */
    public Date lastModifiedDate() {
        String fileName;

        if (System.getProperty("embrace.application.home") != null) {
            fileName = System.getProperty("embrace.application.home") + System.getProperty("file.separator")
                + "prop" + System.getProperty("file.separator") + LIC_PROPERTIES;
        } else {
            fileName = LIC_PROPERTIES;
        }
        File f = new File(fileName);
        // File.lastModified returns 0 when the file does not exist or cannot be read, which is
        // mapped to null.
        long ts = f.lastModified();
        if (ts != 0) {
            return new Date(ts);
        }
        return null;
    }

    /**
     * Store the new contents of license to LIC_PROPERTIES
     */
    public synchronized void store() {
        store(false);
    }

    /**
     * Store the new contents of license to LIC_PROPERTIES and, if requested,
     * in the database
     */
    public synchronized void store(boolean storeInDb) {
        // A license that failed load's format check cannot be stored; the RuntimeException tells
        // the caller.
        if (validFormat) {
            String fileName;
            if (System.getProperty("embrace.application.home") != null) {
                fileName = System.getProperty("embrace.application.home") + System.getProperty("file.separator")
                    + "prop" + System.getProperty("file.separator") + LIC_PROPERTIES;
            } else {
                fileName = LIC_PROPERTIES;
            }
            try {
                FileOutputStream fos = new FileOutputStream(fileName);

                // getId(false) verifies the file-held ID against the file-held values and writes
                // the same ID back; if verification fails it throws, and the catch below reports a
                // failed store.
                prop.setProperty(LICENSE_ID, getId(false));

                // Properties.store also adds a timestamp comment line after the warning header and
                // writes keys in no fixed order.
                prop.store(fos, License.LICENSE_WARNING);
                fos.close();

                if (storeInDb && DB.hasDatabase()) {
                    PropertiesManager pm = PropertiesManager.getInstance();
                    // One Property object serves all eight writes; only name and value change
                    // between addProperty calls, so its other constructor settings apply to every
                    // entry.
                    Property ep = new Property("", "", "", 3, 2, "", "", true);
                    ep.setName(CUSTOMER_NAME);
                    ep.setPropValue(prop.getProperty(CUSTOMER_NAME));
                    pm.addProperty(ep, true);

                    ep.setName(LICENSE_ID);
                    ep.setPropValue(prop.getProperty(LICENSE_ID));
                    pm.addProperty(ep, true);

                    ep.setName(NUM_OF_SUBSCRIBERS);
                    ep.setPropValue(prop.getProperty(NUM_OF_SUBSCRIBERS));
                    pm.addProperty(ep, true);

                    ep.setName(PRODUCT_NAME);
                    ep.setPropValue(prop.getProperty(PRODUCT_NAME));
                    pm.addProperty(ep, true);

                    ep.setName(PRODUCT_RELEASE);
                    ep.setPropValue(prop.getProperty(PRODUCT_RELEASE));
                    pm.addProperty(ep, true);

                    ep.setName(SERIAL_NUMBER);
                    ep.setPropValue(prop.getProperty(SERIAL_NUMBER));
                    pm.addProperty(ep, true);

                    ep.setName(LICENSE_DATE);
                    ep.setPropValue(prop.getProperty(LICENSE_DATE));
                    pm.addProperty(ep, true);

                    // A missing maximum key size is stored as "0", the same default load uses when
                    // reading a database license.
                    ep.setName(MAX_KEY_SIZE);
                    if (prop.getProperty(MAX_KEY_SIZE) != null) {
                        ep.setPropValue(prop.getProperty(MAX_KEY_SIZE));
                    } else {
                        ep.setPropValue("0");
                    }
                    pm.addProperty(ep, true);
                }
            } catch (Exception e) {
                // The cause is reduced to its message, so callers see one RuntimeException type
                // for file and database failures.
                throw new RuntimeException("Failed to store new license file - " + e.getMessage());
            }
        } else {
            throw new RuntimeException("License file is not valid");
        }
    }

    /**
     * Load the license properties from the database, if requested and present,
     * or else from the given stream
     */
    private void load(InputStream licenseStream, boolean checkForDbLicense) {
        try {
            PropertiesManager pm = PropertiesManager.getInstance();
            // The database branch is taken only when asked for, a database exists and it holds a
            // subscriber count. LICENSE_DATE is not copied, and a null value for any copied key
            // makes Properties.setProperty throw, which is wrapped below.
            if (checkForDbLicense && DB.hasDatabase() && pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS) != null) {
                prop.setProperty(CUSTOMER_NAME, pm.getPropertyFromDB(CUSTOMER_NAME));
                prop.setProperty(LICENSE_ID, pm.getPropertyFromDB(LICENSE_ID));
                prop.setProperty(NUM_OF_SUBSCRIBERS, pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS));
                prop.setProperty(PRODUCT_NAME, pm.getPropertyFromDB(PRODUCT_NAME));
                prop.setProperty(PRODUCT_RELEASE, pm.getPropertyFromDB(PRODUCT_RELEASE));
                prop.setProperty(SERIAL_NUMBER, pm.getPropertyFromDB(SERIAL_NUMBER));

                if (pm.getPropertyFromDB(MAX_KEY_SIZE) != null) {
                    prop.setProperty(MAX_KEY_SIZE, pm.getPropertyFromDB(MAX_KEY_SIZE));
                } else {
                    prop.setProperty(MAX_KEY_SIZE, "0");
                }
            } else {
                // No stream and no database license: return with validFormat still false.
                if (licenseStream == null) {
                    return;
                }
                prop.load(licenseStream);
                // The stream is closed here only after a successful load.
                licenseStream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to load license file - " + e.getMessage());
        }

        // LICENSE_ID, LICENSE_DATE and MAX_KEY_SIZE are not required at this stage; their absence
        // shows up later when getLicenseContent or getId runs.
        if (prop.getProperty(PRODUCT_NAME) == null || prop.getProperty(PRODUCT_RELEASE) == null
            || prop.getProperty(SERIAL_NUMBER) == null || prop.getProperty(CUSTOMER_NAME) == null
            || prop.getProperty(NUM_OF_SUBSCRIBERS) == null) {
            return;
        }
        try {
            // A count such as "abc" ends loading here, leaving the license in invalid format even
            // though all keys exist.
            Integer.parseInt(prop.getProperty(NUM_OF_SUBSCRIBERS));
        } catch (NumberFormatException nfe) {
            return;
        }
        validFormat = true; // license has all necessary properties
    }

    /**
     * Compute the legacy License ID - encrypted MD5 hash, or CRC32 when no key
     * size is set
     */
    private String getIdV1(boolean checkForDbLicense) {

        PropertiesManager pm = PropertiesManager.getInstance();

        if (!validFormat) {
            throw new RuntimeException("License file is not valid");
        }
        String productName;
        String productRel;
        String sn;
        String customer;
        int numOfUsers;
        byte keySize;

        if (DB.hasDatabase() && checkForDbLicense && pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS) != null) {
            productName = pm.getPropertyFromDB(PRODUCT_NAME).trim();
            productRel = pm.getPropertyFromDB(PRODUCT_RELEASE).trim();
            sn = pm.getPropertyFromDB(SERIAL_NUMBER).trim();
            customer = pm.getPropertyFromDB(CUSTOMER_NAME).trim();
            numOfUsers = Integer.parseInt(pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS).trim());

            String maxkey = pm.getPropertyFromDB(MAX_KEY_SIZE);

            if (maxkey != null) {
                keySize = (byte) Integer.parseInt(maxkey.trim());
            } else {
                keySize = (byte) 0x00;
            }

        } else {
            productName = prop.getProperty(PRODUCT_NAME).trim();
            productRel = prop.getProperty(PRODUCT_RELEASE).trim();
            sn = prop.getProperty(SERIAL_NUMBER).trim();
            customer = prop.getProperty(CUSTOMER_NAME).trim();
            numOfUsers = Integer.parseInt(prop.getProperty(NUM_OF_SUBSCRIBERS).trim());

            String maxkey = prop.getProperty(MAX_KEY_SIZE);
            if (maxkey != null) {
                keySize = (byte) Integer.parseInt(maxkey.trim());
            } else {
                keySize = (byte) 0x00;
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = productName.getBytes();
        baos.write(b, 0, b.length);
        b = productRel.getBytes();
        baos.write(b, 0, b.length);
        b = sn.getBytes();
        baos.write(b, 0, b.length);
        b = customer.getBytes();
        baos.write(b, 0, b.length);
        b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // The following is big-endian
            b[i] = (byte) (numOfUsers >> ((b.length - (i + 1)) << 3));

        }
        baos.write(b, 0, b.length);

        // Add the file name into the mix.
        b = LIC_PROPERTIES.getBytes();
        baos.write(b, 0, b.length);

        String id;
        if (keySize > 0) {
            byte[] bKeySize = new byte[1];
            bKeySize[0] = keySize;
            baos.write(bKeySize, 0, 1);

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException nse) {
                throw new RuntimeException("Error: Digest MD5 not supported - " + nse.toString());
            }
            IEncrypt encr = Encryption.getEncryption();
            encr.setEncryptionKey(new EncrKey(raw));

            md.reset();
            md.update(baos.toByteArray());
            id = ByteUtil.toHexString(encr.process(md.digest()));
        } else {
            CRC32 digest = new CRC32();
            digest.update(baos.toByteArray());
            id = digest.getValue() + "";
        }
        return id;
    }

    /**
     * Get License ID, verified against the signed license content
     */
    private String getId(boolean checkForDbLicense) {

        // Every failure below, including a null ID or a bad signature, is reported as the same
        // "License file is not valid" exception.
        try {
            String id = null;

            PropertiesManager pm = PropertiesManager.getInstance();
            // The ID source follows the same condition as load's database branch, so the ID and
            // the content come from the same place.
            if (DB.hasDatabase() && checkForDbLicense && pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS) != null) {
                id = pm.getPropertyFromDB(LICENSE_ID);
            } else {
                id = prop.getProperty(LICENSE_ID);
            }

            if (certifyID(id, getLicenseContent(checkForDbLicense))) {
                return id;
            } else {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            throw new RuntimeException("License file is not valid");
        }
    }

    /**
     * Get the properties that represent the license content. It is necessary for
     * them be in order as they are fed to the signature.
     * 
     * @param checkForDbLicense Get from the DB or from a file?
     * @return The license values concatenated in key order.
     */
    private byte[] getLicenseContent(boolean checkForDbLicense) throws Exception {
        PropertiesManager pm = PropertiesManager.getInstance();

        // TreeMap sorts the keys, giving customer name, date, max key size, subscriber count,
        // product, release, serial number; this order must match the one used when the ID was
        // signed.
        TreeMap tmap = new TreeMap();
        tmap.put(CUSTOMER_NAME, (checkForDbLicense) ? pm.getPropertyFromDB(CUSTOMER_NAME).trim() : prop
            .getProperty(CUSTOMER_NAME, null).trim());

        // Each value is trimmed before signing, so leading or trailing spaces in the file do not
        // change the result; a missing key makes trim throw, so a license lacking any of these
        // seven values can never verify.
        tmap.put(LICENSE_DATE, (checkForDbLicense) ? pm.getPropertyFromDB(LICENSE_DATE, null).trim() : prop.getProperty(
            LICENSE_DATE, null).trim());

        tmap.put(MAX_KEY_SIZE, (checkForDbLicense) ? pm.getPropertyFromDB(MAX_KEY_SIZE, null).trim() : prop.getProperty(
            MAX_KEY_SIZE, null).trim());

        tmap.put(NUM_OF_SUBSCRIBERS, (checkForDbLicense) ? pm.getPropertyFromDB(NUM_OF_SUBSCRIBERS, null).trim() : prop
            .getProperty(NUM_OF_SUBSCRIBERS, null).trim());

        tmap.put(PRODUCT_NAME, (checkForDbLicense) ? pm.getPropertyFromDB(PRODUCT_NAME, null).trim() : prop.getProperty(
            PRODUCT_NAME, null).trim());

        tmap.put(PRODUCT_RELEASE, (checkForDbLicense) ? pm.getPropertyFromDB(PRODUCT_RELEASE, null).trim() : prop
            .getProperty(PRODUCT_RELEASE, null).trim());

        tmap.put(SERIAL_NUMBER, (checkForDbLicense) ? pm.getPropertyFromDB(SERIAL_NUMBER, null).trim() : prop.getProperty(
            SERIAL_NUMBER, null).trim());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Values are joined with no separator in the platform default charset, e.g. values "A" and
        // "B" yield the bytes of "AB".
        for (Object key : tmap.keySet()) {
            String value = (String) tmap.get(key);
            if (value == null) {
                throw new RuntimeException("Invalid license content.");
            }
            baos.write(value.getBytes());
        }
        return baos.toByteArray();
    }

    /**
     * Validate the license ID against the license file is not tampered with.
     * 
     * @param licID      License ID
     * @param cLicenseContent from getLicenseContent()
     * @return true if the ID is the same as the file or DB or false if not.
     */
    private boolean certifyID(String licID, byte[] cLicenseContent) throws Exception {

        Certificate cert = null;
        InputStream inCert = null;
        if (licID != null) {
            // The certificate is parsed from the embedded PEM text on every call; only its public
            // key is used.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            inCert = new ByteArrayInputStream(pubCert.getBytes());
            cert = certFactory.generateCertificate(inCert);

            // The content bytes are checked against the ID, read as hex-encoded signature bytes; a
            // false result makes getId throw.
            Signature sig = Signature.getInstance("SHA1withDSA");
            sig.initVerify(cert.getPublicKey());
            sig.update(cLicenseContent);
            return sig.verify(ByteUtil.parseHexBytes(licID));
        } else {
            // A null ID cannot be verified and is turned by getId into an invalid-license error.
            throw new RuntimeException("ID is invalid or doesn't exist");
        }
    }

    /**
     * PEM-encoded X.509 certificate whose public key verifies every license ID; replacing it
     * invalidates IDs signed for the current key.
     */
    private static final String pubCert = "-----BEGIN CERTIFICATE-----\n"
        + "MIIDLzCCAu0CBEK8HK0wCwYHKoZIzjgEAwUAMH0xCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJNTjET\n"
        + "MBEGA1UEBxMKTWlubmV0b25rYTEbMBkGA1UEChMSRGlnaSBJbnRlcm5hdGlvbmFsMRkwFwYDVQQL\n"
        + "ExBDdXN0b21lciBTZXJ2aWNlMRQwEgYDVQQDEwtEaWdpIE5vdGFyeTAeFw0wNTA2MjQxNDQ2MDVa\n"
        + "Fw0xNTA2MjIxNDQ2MDVaMH0xCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJNTjETMBEGA1UEBxMKTWlu\n"
        + "bmV0b25rYTEbMBkGA1UEChMSRGlnaSBJbnRlcm5hdGlvbmFsMRkwFwYDVQQLExBDdXN0b21lciBT\n"
        + "ZXJ2aWNlMRQwEgYDVQQDEwtEaWdpIE5vdGFyeTCCAbgwggEsBgcqhkjOOAQBMIIBHwKBgQD9f1OB\n"
        + "HXUSKVLfSpwu7OTn9hG3UjzvRADDHj+AtlEmaUVdQCJR+1k9jVj6v8X1ujD2y5tVbNeBO4AdNG/y\n"
        + "ZmC3a5lQpaSfn+gEexAiwk+7qdf+t8Yb+DtX58aophUPBPuD9tPFHsMCNVQTWhaRMvZ1864rYdcq\n"
        + "7/IiAxmd0UgBxwIVAJdgUI8VIwvMspK5gqLrhAvwWBz1AoGBAPfhoIXWmz3ey7yrXDa4V7l5lK+7\n"
        + "+jrqgvlXTAs9B4JnUVlXjrrUWU/mcQcQgYC0SRZxI+hMKBYTt88JMozIpuE8FnqLVHyNKOCjrh4r\n"
        + "s6Z1kW6jfwv6ITVi8ftiegEkO8yk8b6oUZCJqIPf4VrlnwaSi2ZegHtVJWQBTDv+z0kqA4GFAAKB\n"
        + "gQCQz214pU4lxY+WnIexHnGx+6zVCqdL1vaeQ//63VxeR+17+xPL+/4bOZIbVMIEv3iHSuLtAOLo\n"
        + "mQoM5sc14PPLxbzk8HzHGFPbzfJgWoumqF8yXgXTaVbUG/+vsgoCqC9OUYeVCporU3EcHfgMSdkh\n"
        + "BPxCXcymON5/Mox7FfOvFjALBgcqhkjOOAQDBQADLwAwLAIUEjqIiZmTj8/4AeJ2B951iStaHXEC\n"
        + "FC4BrDMmNABa+D8LKxbbBRD/s3im\n" + "-----END CERTIFICATE-----\n";

}

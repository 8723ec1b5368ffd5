package net.syralia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.syralia.util.lang.ByteUtil;

/**
 * Provides access to the certified release number.  The
 * release has the format major.minor.build similar to the Java JRE.  The purpose of this class
 * is to store and verify the integrity of the release number.<br>
 * <p>
 * The release properties file is a text file; its content is verified against a signature
 * before it is trusted.
 */
public class Release
{
	/**
	 * Relative path to the release file.
	 */
	public static final String RELEASE_PROPERTIES = "release.properties";
	
	/**
	 * Licensed product code.
	 */
	public static final String PRODUCT_CODE = "release.product.code";
	
	/**
	 * Licensed product name.
	 */
	public static final String PRODUCT_NAME = "release.product.name";
	
	/**
	 * Licensed product version.
	 */
	public static final String PRODUCT_VERSION = "release.product.version";
	
	/**
	 * Hex value of the file's signed content.
	 */
	public static final String PRODUCT_ID = "release.product.id";
	
	/**
	 * Warning header for the release properties file.
	 */
	public static String RELEASE_WARNING = 
		"------------------------------------------------------------------\n" +
		"# WARNING: No customer modifiable data exits in this file.\n" +
		"#          Any attempts to modify could result in system failures.\n" +
		"#-----------------------------------------------------------------\n#";
	
    /**
     * -1 marks a part that is absent or could not be parsed.
     */
    public int major = -1;
    public int minor = -1;
    public int build = -1;

    /**
     * This is filled only by load(), which certify() calls. Until then it is null.
     */
    private Properties prop;
    
	/*
     * Holds an X.509 certificate that contains the public key
     * used to verify the release signature.
     */
    private static final String pubCert =
        "-----BEGIN CERTIFICATE-----\n" +
        "MIIDLzCCAu0CBEK8HR4wCwYHKoZIzjgEAwUAMH0xCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJNTjET\n" +
        "MBEGA1UEBxMKTWlubmV0b25rYTEbMBkGA1UEChMSRGlnaSBJbnRlcm5hdGlvbmFsMRkwFwYDVQQL\n" +
        "ExBDdXN0b21lciBTZXJ2aWNlMRQwEgYDVQQDEwtEaWdpIE5vdGFyeTAeFw0wNTA2MjQxNDQ3NTha\n" +
        "Fw0xNTA2MjIxNDQ3NThaMH0xCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJNTjETMBEGA1UEBxMKTWlu\n" +
        "bmV0b25rYTEbMBkGA1UEChMSRGlnaSBJbnRlcm5hdGlvbmFsMRkwFwYDVQQLExBDdXN0b21lciBT\n" +
        "ZXJ2aWNlMRQwEgYDVQQDEwtEaWdpIE5vdGFyeTCCAbgwggEsBgcqhkjOOAQBMIIBHwKBgQD9f1OB\n" +
        "HXUSKVLfSpwu7OTn9hG3UjzvRADDHj+AtlEmaUVdQCJR+1k9jVj6v8X1ujD2y5tVbNeBO4AdNG/y\n" +
        "ZmC3a5lQpaSfn+gEexAiwk+7qdf+t8Yb+DtX58aophUPBPuD9tPFHsMCNVQTWhaRMvZ1864rYdcq\n" +
        "7/IiAxmd0UgBxwIVAJdgUI8VIwvMspK5gqLrhAvwWBz1AoGBAPfhoIXWmz3ey7yrXDa4V7l5lK+7\n" +
        "+jrqgvlXTAs9B4JnUVlXjrrUWU/mcQcQgYC0SRZxI+hMKBYTt88JMozIpuE8FnqLVHyNKOCjrh4r\n" +
        "s6Z1kW6jfwv6ITVi8ftiegEkO8yk8b6oUZCJqIPf4VrlnwaSi2ZegHtVJWQBTDv+z0kqA4GFAAKB\n" +
        "gQCqMEZJjrxyVYm3DjjXhOL76C5hqhhDscVpAC/x49XYXLrQSOCcIcVjA0gq572MBhixz4IquJJm\n" +
        "1LRWxGcpgfaOI/YX3xTds52BaL0f/ce0pRL15rVnVq87TJhA/FImqvU1GSQmEk19czYszTskANSP\n" +
        "2c0XQJyirLyW3iH6xRvcGTALBgcqhkjOOAQDBQADLwAwLAIUd4VJBXYvP3laVxSsGHNrUlChXPoC\n" +
        "FGMHjvMiWUKheigv3nvpQUzxqc0k\n" +
        "-----END CERTIFICATE-----\n";
    
	/**
	 * Any parse failure resets all three parts to -1. For example, "2.x" gives -1.-1.-1, not major
	 * 2.
	 */
	public Release(String version)
	{
		super();
		try
		{
			parse(version);
		}
		catch (Exception e)
		{
			major = -1;
			minor = -1;
			build = -1;
		}
	}

	private void parse(String value)
	{
		// "2.5.100" gives 2, 5 and 100. "2" gives 2, -1 and -1. Any tokens after the third are
		// ignored.
		StringTokenizer tokenizer =  new StringTokenizer(value.trim(), ".");
		
		major = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) 
			   											   : -1;
		minor = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) 
		   											   : -1;
		build = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) 
													   : -1;			
	}
	
	public boolean isValid()
	{
		// Valid means major is 1..99, minor is -1..99, and build is -1 or 1..9999. For example,
		// "3" passes but "0.1.5" does not.
		if (major  <= 0 || major > 99 ||
			minor < -1 || minor > 99 ||
			build < -1 || build == 0 || build > 9999)
			return false;
		
		if (build == 0)
			return false;
		
		return true;
	}

	/**
	 * This overloads equals and does not override Object.equals, so collections will not use it. A
	 * null argument throws NullPointerException.
	 */
	public boolean equals(Release release)
	{
		return this.major == release.major &&
			   this.minor == release.minor &&
			   this.build == release.build;
	}
	
	/**
	 * Use this method to verify that this release is legitimate.  The properties file with the licensing
	 * information must exist and the contents must be verified as accurate through a certification process.
	 * @return false if verification failed.
	 */
	public boolean certify()
	{
		try
		{
			load(RELEASE_PROPERTIES);
			byte[] domain = getReleaseContent();
	        
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
	        Certificate cert = factory.generateCertificate(new ByteArrayInputStream(pubCert.getBytes()));
	        
	        // The algorithm must match the DSA key carried in the embedded certificate.
	        Signature sig = Signature.getInstance("SHA1withDSA");
	        sig.initVerify(cert.getPublicKey());
	        sig.update(domain);
	        // The signature is the hex text of release.product.id. If it is missing, an empty
	        // signature is checked, which is never accepted.
	        return sig.verify(ByteUtil.parseHexBytes(prop.getProperty(PRODUCT_ID,"")));
		}
        catch (Exception e)
        {
        	// Every failure, including a missing file or bad hex, is reported only as false.
        	return false;
        }
	}
	
	/**
	 * Returns an array of bytes whose signature is verified.
	 */
	private byte[] getReleaseContent()
		throws Exception
	{
		// three properties are concatenated and returned as an array of bytes
		TreeMap<String,String> map = new TreeMap<String,String>();
		// A missing property makes trim() throw here, and certify() turns that into false.
		map.put(PRODUCT_CODE,prop.getProperty(PRODUCT_CODE, null).trim());	
		map.put(PRODUCT_NAME,prop.getProperty(PRODUCT_NAME, null).trim());	
		map.put(PRODUCT_VERSION,prop.getProperty(PRODUCT_VERSION, null).trim());	
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The TreeMap iterates its keys in sorted order: code, name, then version. The signed
		// bytes are those values joined with no separator, in the platform default charset.
		for (String key : map.keySet()) {
			String value = map.get(key);
			if (value != null) {
				bos.write(value.getBytes());
			}
			else
				throw new RuntimeException("Invalid release content.");
		}
		return bos.toByteArray();
	}

	private void load(String fileName) throws IOException
	{
		FileInputStream in = null;
		
		try
		{
			// When the home property is set, the file is read from <home>/prop/release.properties.
			// Otherwise the name is resolved against the working directory.
			if (System.getProperty("embrace.application.home") != null)
			{
				String install = System.getProperty("embrace.application.home");
				String path = System.getProperty("file.separator");
				
				fileName = install + path + "prop" + path + fileName;
			}
			
			prop = new Properties();
			in = new FileInputStream(fileName);
			prop.load(in);
		}
		finally
		{
			// The stream is closed on every path, including when load() throws.
			if (in != null)
				in.close();
		}
	}

	/**
	 * Returns a version number of the Release object.
	 * @return the version number as major[.minor[.build]].
	 */
	@Override
	public String toString() 
	{
		// 2.5.100 gives "2.5.100". Minor -1 gives "2". Build -1 gives "2.5". Build is shown only
		// when minor is present.
		String number = String.valueOf(major);
		
		if (minor > -1)
		{
			number += "." + String.valueOf(minor);
			
			if (build > 0)
				number += "." + String.valueOf(build);
		}
		return number;
	}
	
}

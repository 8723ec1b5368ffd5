package com.pelviza.config.core;

import com.pelviza.config.util.PathLocater;
import com.pelviza.config.util.SystemLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

/**
 * Maintains information about the current build version.
 */
class VersionInfo {
    // Variables
	private int versionMajor;
	private int versionMinor;
	private int versionRevision;
	private int versionInternal;

	private int buildNumber;
	private Date buildDate;

	/**
	 * Name of the file containing the version information for this
	 * application. By default, this is "version.ini".
	 */
	private static String versionFilename = "version.ini";

	// Constructors

	/**
	 * Contructs a VersionInfo object.
	 */
	public VersionInfo() {
		// Fields are reset to zero and the build date to null first, so a missing or unreadable
		// version file leaves these defaults.
		initialize();
		loadVersionInfo();
	}

	// Public Methods

	/**
	 * Returns the version number.
	 *
	 * @return The version number.
	 */
	public int getMajorVersion() {
		return versionMajor;
	}

	/**
	 * Returns the minor version number.
	 *
	 * @return The minor version number.
	 */
	public int getMinorVersion() {
		return versionMinor;
	}

	/**
	 * Returns the revision number.
	 *
	 * @return The revision number.
	 */
	public int getRevision() {
		return versionRevision;
	}

	/**
	 * Returns the releases' internal version number.
	 *
	 * @return The releases' internal version number.
	 */
	public int getInternalRelease() {
		return versionInternal;
	}

	/**
	 * Returns a string representing the full version number including
	 * revision number (if available).
	 *
	 * @return The full product version string.
	 */
	public String getVersion() {
		String version = "";
		version += versionMajor + "." + versionMinor + "." +
		versionRevision;
		if (versionInternal > 0) {
			version += "." + versionInternal;
		}
		return version;
	}

	/**
	 * Returns the build number.
	 *
	 * @return The build number.
	 */
	public int getBuildNumber() {
		return buildNumber;
	}

	/**
	 * Returns the build date.
	 *
	 * @return The build date.
	 */
	public Date getBuildDate() {
		return buildDate;
	}

	// Protected Methods

	protected void loadVersionInfo() {
		InputStream    stream = null;
		int            month;
		int            day;
		int            year;
		int            hour;
		int            min;
		int            sec;
		Properties     props;
		String         buildDateString;
		String         buildTimeString;

		if ((stream = openVersionInfo()) == null) {
			return;
		}

		try {
			props = new java.util.Properties();
			props.load(stream);
		}
		catch (Exception e) {
			SystemLog.debug("Unable to load version properties", e);
			return;
		}

		// A property that is present but not numeric makes parseInt throw a NumberFormatException
		// out of the constructor; only a missing key falls back to "0".
		versionMajor    = Integer.parseInt(
			props.getProperty("app.version.major", "0"));
		versionMinor    = Integer.parseInt(
			props.getProperty("app.version.minor", "0"));
		versionRevision = Integer.parseInt(
			props.getProperty("app.version.revision", "0"));
		versionInternal = Integer.parseInt(
			props.getProperty("app.version.internal", "0"));
		buildNumber     = Integer.parseInt(
			props.getProperty("app.build.number", "0"));

		// The date is read as MMDDYYYY and the time as HHMMSS, so "03152004" with "142530" becomes
		// 2004-03-15 14:25:30 local time. A shorter string makes substring throw.
		buildDateString = props.getProperty("app.build.date", "00000000");
		month           = Integer.parseInt(buildDateString.substring(0, 2));
		day             = Integer.parseInt(buildDateString.substring(2, 4));
		year            = Integer.parseInt(buildDateString.substring(4, 8));
		buildTimeString = props.getProperty("app.build.time", "000000");
		hour            = Integer.parseInt(buildTimeString.substring(0, 2));
		min             = Integer.parseInt(buildTimeString.substring(2, 4));
		sec             = Integer.parseInt(buildTimeString.substring(4, 6));

		// The deprecated Date constructor takes a year offset from 1900 and a zero-based month.
		// The all-zero defaults roll over to a date in 1 BC instead of failing.
		buildDate = new java.util.Date(year - 1900, month - 1, day, hour, min,
			sec);
	}

	/**
	 * Looks in three places in order: the local save file, then the applet document base, then the
	 * class path. A missing file moves on to the next place, while any other error stops the
	 * search and returns null. The caller must close the stream it gets back.
	 */
	protected InputStream openVersionInfo() {
		String filename;
		URL    confURL;

		try {
			// Always try local filesystem first:
			filename = PathLocater.getDefaultSaveFileName(versionFilename);
			return new FileInputStream(filename);
		}
		catch (FileNotFoundException e) {
			// Remote user
		}
		catch (Exception e) {
			SystemLog.debug("Unable to load version file '"+ versionFilename +
				"' from web file system", e);
			return null;
		}

		try {
			// Remote user, check web docbase:
			if (PathLocater.getDocumentBase() != null) {
				confURL = new URL(PathLocater.getDocumentBase(), versionFilename);
				return confURL.openStream();
			}
		}
		catch (IOException e) {
			// Remote user
		}
		catch (Exception e) {
			SystemLog.debug("Unable to load version file '"+ versionFilename +
				"' from JAR library", e);
			return null;
		}

		try {
			// Check jar file:
			confURL = this.getClass().getClassLoader().getResource(versionFilename);
			if (confURL == null) {
				return null;
			}
			return confURL.openStream();
		}
		catch (Exception e) {
			SystemLog.debug("Unable to load version file '"+ versionFilename +
				"' from local file system", e);
			return null;
		}
	}

	protected void initialize() {
		versionMajor    = 0;
		versionMinor    = 0;
		versionRevision = 0;
		versionInternal = 0;
		buildNumber     = 0;
		buildDate       = null;
	}

}

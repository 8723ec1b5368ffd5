package com.pelviza.config.core;

/**
 * Static helper methods for validating various field values.
 */
public class ValidationHelper {

	/**
	 * Returns whether the specified string represents a valid port value.
	 *
	 * <p>A valid port value should be a 16-bit unsigned integer.</p>
	 *
	 * @param addr the port value representing an address
	 * @return true if the port is a valid port value
	 */
	public static boolean isValidNetworkPort(String addr) {
		// Accepts only plain decimal text from 0 to 65535, so "0" passes and hex or blank text
		// fails; no check is made that the port is in use or assigned.
		return isValidUnsigned16(addr);
	}

	/**
	 * Returns whether the specified string represents a valid IP address.
	 *
	 * <p>A valid IP address should have the form AAA.BBB.CCC.DDD, where each
	 * octet is an integer ranging from 0 to 255 (inclusively).  In addition,
	 * an IP address of all ones (255.255.255.255) is invalid.</p>
	 *
	 * @param addr the String representing an IP address
	 * @return true if the IP address is valid
	 */
	public static boolean isValidIPAddress(String addr) {
		if (addr == null)
			return false;

		// First check for a valid format.
		if (!isValidNetworkAddress(addr))
			return false;

		// Safe to split and index four parts here because isValidNetworkAddress has already
		// required exactly four dot-separated digit groups.
		String[] octets;
		octets = addr.split("[.]");

		// Ensure that this IP address isn't all 1's.
		if ((Integer.parseInt(octets[0]) == 255) &&
			(Integer.parseInt(octets[1]) == 255) &&
			(Integer.parseInt(octets[2]) == 255) &&
			(Integer.parseInt(octets[3]) == 255))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns whether the specified string represents a valid network address.
	 *
	 * <p>A valid network address should have the form AAA.BBB.CCC.DDD, where each
	 * octet is an integer ranging from 0 to 255 (inclusively).</p>
	 *
	 * @param addr the String representing a network address
	 * @return true if the value is valid
	 */
	public static boolean isValidNetworkAddress(String addr) {
		if ((addr == null) || (addr.length() > 15) || (addr.length() < 7))
			return false;

		String expression = "^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$";
		if (!addr.matches(expression))
			return false;

		// Check that each octet doesn't exceed 255.
		String[] octets;
		octets = addr.split("[.]");
		if ((Integer.parseInt(octets[0]) > 255) ||
			(Integer.parseInt(octets[1]) > 255) ||
			(Integer.parseInt(octets[2]) > 255) ||
			(Integer.parseInt(octets[3]) > 255))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the specified string represents a valid host name.
	 *
	 * <p>A valid host name can either be an IP address or a string of
	 * alpha-numeric characters.  This also allows for a hyphen (-), underscore (_),
	 * and a period (.) within the host name.</p>
	 *
	 * @param hostname the host name
	 * @return true if the host name is valid
	 */
	public static boolean isValidHostname(String hostname) {
		if (hostname == null)
			return false;

		// Check if this is a valid IP address.
		if (isValidIPAddress(hostname))
			return true;

		// If this is not an IP address, check for alpha-numeric characters.
		String expression = "^[a-zA-Z0-9._-]+$";
		if (!hostname.matches(expression))
			return false;

		return true;
	}

	/**
	 * Returns whether the specified string represents a valid email address.
	 *
	 * @param email the string representing email(s)
	 * @return true if the email address is valid
	 */
	public static boolean isValidEmailAddress(String email) {
		return isValidEmailAddress(email, false);
	}

	/**
	 * Returns whether the specified string represents valid email address(es).
	 *
	 * @param email the string representing email(s)
	 * @param allowMultiple if multiple email addresses are allowed (separated by
	 *  commas or spaces)
	 * @return true if the email is valid
	 */
	public static boolean isValidEmailAddress(String email, boolean allowMultiple) {
		if (email == null)
			return false;

		int ii;
		String[] emails;
		// Exactly one "@" with at least one allowed character on each side; "a@b" passes and there
		// is no check that the domain has a dot.
		String expression = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+$";

		if (allowMultiple) {
			// Split the string into the different addresses.
			emails = email.split("[\\s*,*]");

			// Check each address for validity.
			for (ii = 0; ii < emails.length; ii++) {
				// Ignore empty addresses.
				if (emails[ii].length() > 0) {
					if (!emails[ii].matches(expression))
						return false;
				}
			}
		} else {
			if (!email.matches(expression))
				return false;
		}
		return true;
	}

	/**
	 * Returns whether the specified string represents a valid device ID.
	 *
	 * @param deviceID a String representing a device ID of a specific device
	 */
	public static boolean isValidDeviceID(String deviceID) {
		if (deviceID == null)
			return false;

		/*
		 * Verify that this device ID follows the format:
		 *  12345678-12345678-12345678-12345678
		 */
		String expression = "^[a-fA-F0-9]{8}-[a-fA-F0-9]{8}-[a-fA-F0-9]{8}-[a-fA-F0-9]{8}$";
		if (!deviceID.matches(expression))
			return false;

		return true;
	}

	/**
	 * Returns whether the specified string represents a valid MAC address.
	 *
	 * <p>A valid MAC address should have the form AA:BB:CC:DD:EE:FF, where each
	 * octet is a two-digit hexadecimal number ranging from 0 to FF (inclusively).
	 * <p>In addition, valid MAC addresses can be represented using the format
	 * 0xAABBCCDDEEFF, where no hex values are grouped together.</p>
	 *
	 * @param mac a String representing a MAC address
	 */
	public static boolean isValidMACAddress(String mac) {
		if (mac == null)
			return false;

		String expression;

		/*
		 * Verify that this MAC address follows the format:
		 *  AA:BB:CC:DD:EE:FF
		 */
		expression = "^[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}$";
		if (mac.matches(expression))
			return true;

		/*
		 * If this MAC does not follow the previous format, it may be
		 * represented as:
		 *  0xAABBCCDDEEFF
		 */
		expression = "^0[xX][a-fA-F0-9]{12}$";
		if (mac.matches(expression))
			return true;

		return false;
	}

	/**
	 * Returns whether the specified string represents a valid integer value.
	 *
	 * @param value the String to verify
	 * @return true if the value is a valid integer
	 */
	public static boolean isValidInteger(String value) {
		if ((value == null) || (value.length() == 0))
			return false;

		// Check that the value is a number (with an optional +/-).
		String expression = "^[+-]{0,1}\\d+$";
		if (!value.matches(expression))
			return false;

		return true;
	}

	/**
	 * Returns whether the specified string represents a valid integer value
	 * within a given range.
	 *
	 * @param value the String to verify
	 * @param low the smallest value (inclusive) for the given value
	 * @param high the largest value (inclusive) for the given value
	 * @return true if the value is a valid integer within the given range
	 */
	public static boolean isValidRange(String value, long low, long high) {
		long numVal;

		// An empty range, where low is greater than high, is rejected for every value.
		if ((value == null) || (low > high))
			return false;
		// First check if the string is a valid integer value.
		if (!isValidInteger(value))
			return false;
		// The regex has already passed, so a NumberFormatException here means the digits exceed
		// the long range; that is treated as out of range.
		try {
			numVal = Long.parseLong(value);
			if ((numVal < low) || (numVal > high))
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 32-bit signed number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 32-bit signed integer
	 */
	public static boolean isValidSigned32(String value) {
		return isValidRange(value, -2147483648, 2147483647);
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 32-bit unsigned number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 32-bit unsigned integer
	 */
	public static boolean isValidUnsigned32(String value) {
		// The upper bound is 4294967295, so unsigned values at or above 2^31
		// are accepted.
		return isValidRange(value, 0, 4294967295L);
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 16-bit signed number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 16-bit signed integer
	 */
	public static boolean isValidSigned16(String value) {
		return isValidRange(value, -32768, 32767);
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 16-bit unsigned number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 16-bit unsigned integer
	 */
	public static boolean isValidUnsigned16(String value) {
		return isValidRange(value, 0, 65535);
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 8-bit signed number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 8-bit signed integer
	 */
	public static boolean isValidSigned8(String value) {
		return isValidRange(value, -128, 127);
	}

	/**
	 * Again checks if the specified string represents a valid integer value.
	 *
	 * <p>This is the check for a 8-bit unsigned number.
	 *
	 * @param value the String to verify
	 * @return true if the value is a 8-bit unsigned integer
	 */
	public static boolean isValidUnsigned8(String value) {
		return isValidRange(value, 0, 255);
	}
}

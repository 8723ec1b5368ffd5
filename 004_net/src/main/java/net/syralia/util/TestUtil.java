package net.syralia.util;

/**
 * Use in test code only.
 * 
 */
public class TestUtil {
	/**
	 * This method compares two byte arrays and returns true if they are equal.
	 * This method does not have any encoding dependencies.
	 * 
	 * @param wire
	 *            The incoming byte array
	 * @param match
	 *            The test byte array
	 * @return True if the two arrays are equal
	 */
	public static boolean byteArraysEqual(byte[] wire, byte[] match) {
		// Arrays of different length are never equal, so the element loop below never reads past
		// either array; a null argument throws NullPointerException.
		if (wire.length != match.length) {
			return false;
		}
		for (int i = 0; i < wire.length; ++i) {
			if (wire[i] != match[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The generateComparison methods generates a comparison between expected
	 * and the received byte array. The index, the expected character value,
	 * the expected integer value, the received character value and the
	 * received integer value are displayed. This is to be used when debugging.
	 */
	public static String generateComparison(byte[] expected, byte[] recieved) {
		StringBuilder builder = new StringBuilder();
		int length = expected.length > recieved.length ? expected.length
				: recieved.length;
		// The loop runs to the longer length, and a missing byte on the shorter side is shown as
		// 0, so 3 bytes against 5 gives 5 lines with zeros at index 3 and 4.
		for (int i = 0; i < length; ++i) {
			byte e, r;
			try {
				e = expected[i];
			} catch (ArrayIndexOutOfBoundsException ex) {
				e = 0;
			}
			try {
				r = recieved[i];
			} catch (ArrayIndexOutOfBoundsException ex) {
				r = 0;
			}
			// CR and LF print as a space so that each index stays on one output line.
			builder.append(i).append(" ").append(
					(e == '\r' || e == '\n') ? " " : String.valueOf((char) e))
					.append(" ").append(e).append(" ").append(
							(r == '\r' || r == '\n') ? " " : String
									.valueOf((char) r)).append(" ").append(r)
					.append("\n");
		}
		return builder.toString();
	}

	/**
	 * This method compares two references and returns true if they are equal or
	 * their values are equal. This method does not have any encoding
	 * dependencies.
	 * 
	 * @param obj1
	 *            Object for comparison
	 * @param obj2
	 *            Object for comparison
	 * @return True if the two objects are equal or equivalent
	 */
	public static boolean refEquals(Object obj1, Object obj2) {
		// Two nulls count as equal; a null first argument with a non-null second is unequal, and a
		// non-null first argument decides through its own equals.
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 != null && obj1.equals(obj2)) {
			return true;
		}
		return false;
	}
}

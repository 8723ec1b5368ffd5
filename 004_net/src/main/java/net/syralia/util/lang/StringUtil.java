package net.syralia.util.lang;

import java.util.Collection;
import java.util.StringTokenizer;

/**
 * A collection of static string utility methods.
 */
public class StringUtil
{
	private StringUtil()
	{
	}
	
	public static String toSpecificLength(String s, int len)
	{
		return toSpecificLength(s, len, true);
	}

	/**
	 * Forces string to specific length, padding with whitespace or cutting it.
	 * 
	 * @param left If true, pad with whitespace to the right; if false, pad with
	 * whitespace to the left (ie. right justify string in given width).
	 */
	public static String toSpecificLength(String s, int len, boolean left)
	{
		if (s == null)
		{
			s = "";
		}
			
		int length = s.length();
		if (length < len)
		{
			StringBuffer sb = new StringBuffer();
			if (left)
			{
				sb.append(s);
			}
			// One space is added per missing character, e.g. "ab" at length 5 gets three spaces.
			for (int i = length; i < len; i++)
			{
				sb.append(" ");
			}
			if (!left)
			{
				sb.append(s);
			}
			return sb.toString();
		}
		else if (left)
		{
			// When s is too long, left mode keeps the first len characters; right mode keeps the
			// last len, e.g. "abcdef" at 4 gives "cdef".
			return s.substring(0, len);
		}
		else
		{
			return s.substring(length - len, length);
		}
	}

	/**
	 * Rewrites the the given string with at most the given number of 
	 * characters per line and prepending the given prefix to each linw.
	 */
	public static String wrapLines(String s, int l, String prefix)
	{
		int length = s.length();
		StringBuffer sb = new StringBuffer();
		char[] chars = new char[length];
		s.getChars(0, length, chars, 0);

		sb.append(prefix);
		int charsThisLine = 0;
		for (int i = 0; i < length; i++)
		{
			char c = chars[i];
			sb.append(c);
			charsThisLine++;
			// A newline in the input resets the count, so explicit line breaks still take a
			// prefix.
			if (c == '\n')
			{
				sb.append(prefix);
				charsThisLine = 0;				
			}
			// A break is added only when more characters follow, so the output never ends with a
			// bare prefix line.
			if ((charsThisLine == l) && (i < length - 1))
			{
				sb.append('\n');
				sb.append(prefix);
				charsThisLine = 0;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Rewrite s like wrapLines() but cut off lines at word boundaries.
	 * 
	 * Tabs are turned into four spaces, spaces at the start of a line are
	 * dropped and an explicit '\n' starts a new line. Words longer than the
	 * maximum length are split.
	 * 
	 * Word boundaries are determined using StringTokenizer with the delimiters
	 * " \t\n\r\f", which are returned as tokens.
	 */
	public static String wrapWords(String s, int l, String prefix)
	{	
		// A limit below 1 would make the long-word split loop emit a break before every character,
		// so it is rejected up front.
		if (l < 1)
		{
			throw new IllegalArgumentException("Maximum length must be >= 1.");
		}
		
		int length = s.length();
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(s, " \t\n\r\f", true);
		sb.append(prefix);
		int charsThisLine = 0;
		while (st.hasMoreTokens())
		{
			String w = st.nextToken();
			if (w.equals("\t"))
			{
				w = "    ";
			}
			int wLen = w.length();
			
			if (w.equals("\n"))
			{
				sb.append(w);
				sb.append(prefix);
				charsThisLine = 0;
			}
			else if (charsThisLine + wLen > l)
			{
				// A new line is started only when the current line has text, so a word that is too
				// long never leaves an empty prefixed line above it.
				if (charsThisLine != 0)
				{
					sb.append('\n');
					sb.append(prefix);
					charsThisLine = 0;
				}
				if (wLen > l)
				{
					char[] wChars = new char[wLen];
					w.getChars(0, wLen, wChars, 0);
					for (int i = 0; i < wLen; i++)
					{
						char c = wChars[i];
						if (charsThisLine == l)
						{
							sb.append('\n');							
							sb.append(prefix);
							charsThisLine = 0;
						}
						sb.append(c);
						charsThisLine++;
					}
				}
				else if (w.equals(" "))
				{
					continue;
				}
				else
				{
					sb.append(w);
					charsThisLine += wLen;
				}
			}
			else if ((charsThisLine == 0) && w.equals(" "))
			{
				continue;
			}
			else
			{
				sb.append(w);
				charsThisLine += wLen;
			}
		}
				
		return sb.toString();
	}
	
	public static boolean contains(String s1, String s2)
	{
		return s1.indexOf(s2) != -1;
	}

	public static String removeChar(String s, char c)
	{
		int sLength = s.length();
		StringBuffer sb = new StringBuffer(sLength);
		for (int i = 0; i < sLength; i++)
		{
			char sc = s.charAt(i);
			if (sc != c)
			{
				sb.append(sc);
			}
		}
		return sb.toString();
	}
	
	public static String truncate(String s, int l)
	{
		if (s.length() > l)
		{
			return s.substring(0, l);
		}
		else
		{
			return s;
		}
	}
	
	/**
	 * Given a base string and a collection, "uniqifies" the string by modifying
	 * it until it is not found in the collection. If the string is in the
	 * collection, the first attempt is to increment a counter appended to the
	 * string.
	 */
	public static String uniqify(String s, Collection c)
	{
		return uniqify(s, c, Integer.MAX_VALUE);
	}
	
	/**
	 * Given a base string and a collection, "uniqifies" the string by modifying
	 * it until it is not found in the collection. If the string is in the
	 * collection, the first attempt is to increment a counter appended to the
	 * string. The maximum length of the string can be specified; the base is
	 * cut down to make room for the counter. A RuntimeException is thrown if
	 * no unique string can be made.
	 */
	public static String uniqify(String s, Collection c, int l)
	{
		String base = truncate(s, l);
		if (!c.contains(base))
		{
			return base;
		}
		// Counting starts at 2, so the first clash of "name" is tried as "name2".
		int i = 2;
		int baseLen = base.length();
		while (true)
		{
			String iString = Integer.toString(i);
			int iStringLen = iString.length();
			if (iStringLen > l)
			{
				throw new RuntimeException();
			}
			
			// If we need to cut down the string we are appending the counter
			// to, do so
			if (baseLen + iStringLen > l)
			{
				// Cutting starts from the original s, not from the shortened base, so the base
				// shrinks only as far as each wider counter needs, e.g. with l=5, "abcde" becomes
				// "abc10" at i=10.
				base = s.substring(0, l - iStringLen);
				baseLen = base.length();
			}
			String candidate = base + iString;
			if (!c.contains(candidate))
			{
				return candidate;
			}
			else
			{
				// The check stops the counter before it would wrap to a negative number.
				if (i == Integer.MAX_VALUE)
				{
					throw new RuntimeException();
				}
				i++;
			}
		}
	}

	/**
	 * Formats an input string using the CSV spec. Wraps the string
	 * in quotes if commas, quotes or line breaks appear in the input
	 * (" chars are doubled and line breaks are replaced with spaces.)
	 */
	public static String formatCSV(String value) {

		// Only values holding a comma, a quote or a line break are quoted; all others are returned
		// as they are.
		if (value.indexOf(",") != -1 || value.indexOf("\"") != -1 ||
				value.indexOf("\n") != -1 || value.indexOf("\r") != -1) {
			String ret = "\"";
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\n' || c == '\r') {
					ret += ' ';
					continue;
				}
				ret += c;
				if (c == '\"') {
					ret += '\"';
				}
			}
			ret += '\"';
			return ret;
		}
		return value;
	}


}

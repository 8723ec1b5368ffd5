package net.syralia.util.lang;

/**
 * Escapes text for use in XML content and attribute values.
 */
public class XMLencode
{
	/**
	 * Replaces the five markup characters by their entities; all other
	 * characters are kept. Null gives "".
	 */
	public static String encode(String s)
	{
		if (s == null)
			return "";
		// Sized for the input. Each escaped character makes the output longer: "a<b", 3
		// characters, becomes "a&lt;b", 6.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}

/*
 * Reads typed values from Properties, throwing PropertyException when a key is absent; the methods
 * taking a default use it instead, and throw only when the default is null too.
 */
package net.syralia.util.util;

import java.util.Properties;
import java.util.StringTokenizer;

/**
* Helpers for reading typed values from {@link Properties}.
*/
public class PropertyUtil{


	public static String getRequiredProperty(String key, Properties properties)
		throws PropertyException{

		String value = properties.getProperty(key);

		if(value == null){
			throw new PropertyException("Property not found: " + key);
		}

		return value;
	}

	public static boolean getPropertyBoolean(
		String key,
		String dfault,
		Properties properties
	)
		throws PropertyException{

		String value = properties.getProperty(key, dfault);

		if(value == null){
			throw new PropertyException("Property not found: " + key);
		}

		// Only true or yes in any case, or exactly 1, count as true; any other text, such as on or
		// 2, gives false.
		if(value.equalsIgnoreCase("true"))
			return true;
		else if(value.equalsIgnoreCase("yes"))
			return true;
		else if(value.equals("1"))
			return true;
		else
			return false;
	}

	public static int getPropertyInt(
		String key,
		String dfault,
		Properties properties
	)
		throws PropertyException{

		String value = properties.getProperty(key, dfault);

		if(value == null){
			throw new PropertyException("Property not found: " + key);
		}

		int ivalue;
		try{
			// Leading or trailing spaces make parseInt fail.
			ivalue = Integer.parseInt(value);
		}catch(NumberFormatException e){
			throw new PropertyException("Property value not integer: " + key);
		}

		return ivalue;
	}

	public static String[] getPropertyStringArray(
		String key,
		Properties properties
	)
		throws PropertyException{

		String value = properties.getProperty(key);

		if(value == null){
			throw new PropertyException("Property not found: " + key);
		}

		// Both comma and space split tokens and empty tokens are dropped, so "a, b,,c" gives a, b,
		// c, and a value made only of separators fails the count check below.
		StringTokenizer p = new StringTokenizer(value, ", ");

		int cnt = p.countTokens();
		if(cnt < 1){
			throw new PropertyException("Property format error: " + key);
		}

		String[] result = new String[cnt];
		for(int i = 0; i < result.length; i++){
			result[i] = p.nextToken();
		}

		return result;
	}

	public static char[] getPropertyCharArray(String key, Properties properties)
		throws PropertyException{

		String[] strings = getPropertyStringArray(key, properties);

		char[] chars = new char[strings.length];
		for(int i = 0; i < chars.length; i++){
			// Keeps just the first character of each token, so "ab, c" gives a and c.
			chars[i] = strings[i].charAt(0);
		}

		return chars;
	}
}

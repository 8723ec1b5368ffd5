/*
 * Rewrites JDBC-style brace escapes in SQL text into native SQL. processSql runs a character state
 * machine over sqlText that copies plain text and quoted strings through and collects each brace
 * body. convertEscape then dispatches each body by its prefix. Function escapes go to mapFunction
 * and, failing that, to the subclass's translateFunction. Date, time and timestamp escapes are
 * checked and rewritten as quoted literals, and procedure-call and outer-join escapes are
 * rejected. A closing escape-character clause makes the parser restart on the text before it with
 * the new escape character.
 */
package com.zallevia.jsql;

/**
* SQL Syntax processing for accepted keywords. This class processes the
* SQL and performs a mapping of the accepted keywords.
*
*/

public abstract class EscapeProcessor {
	/**
	 * The statement that processSql parses; it is package-visible so subclasses in the package can
	 * read it.
	 */
	String sqlText;
	private JSQLConnection connection;

	/**
     * Constructor for the EscapeProcessor object
     *
     * @param connection the connection
     * @param sqlText    the SQL to process
     */
    public EscapeProcessor( JSQLConnection connection, String sqlText )
	{
		this.sqlText = sqlText;
	}
	
	/**
     * Translate an escaped function into the database-native syntax.
     *
     * @param functionName the function escape body
     * @return native SQL for the function
     * @exception JSQLException on translation errors
     */
    public abstract String translateFunction( String functionName )
	    throws JSQLException;
	    
	/**
	 * Returns true for an empty string, and the loop stops at the first non-digit.
	 * Character.isDigit also accepts non-ASCII digits.
	 */
	private static boolean isDigits( String s )
	{
	    boolean result = true;
	    for ( int i = 0; result && i < s.length(); i++ )
	    {
			result =  result && Character.isDigit( s.charAt( i ) );
	    }
	    return result;
	}
	
	/**
	 * Returns the index of the first non-whitespace character at or after pos, or the string
	 * length if there is none.
	 */
	private static int skipWhitespace( String s, int pos )
	{
	    while ( pos < s.length() && Character.isWhitespace( s.charAt( pos ) ) )
	    {
			pos++;
	    }
	    return pos;
	}
	
	/**
	 * Skips at most one quote character, single or double, and does not require it to match the
	 * opening quote.
	 */
	private static int skipQuote( String s, int pos )
	{
	    if ( pos < s.length() 
		    && ( ( s.charAt( pos ) == '\'' || s.charAt( pos ) == '"' ) ) )
	    {
			pos++;
	    }
	    return pos;
	}
	
	private String parseDate( String escape )
	    throws JSQLException
	{
	    String dateStr;
	    String result;
	    int pos, p2;
	    int length;
	    // Skips the two-character prefix that convertEscape matched, for example "d " in "d
	    // 'YYYY-MM-DD'".
	    pos = 2;
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    length = escape.length() - pos;
	    // The length check guarantees that the characters at pos+4 and pos+7 and the three
	    // substrings below all exist, so none of them can go out of bounds.
	    if ( length < 10 
		    || escape.charAt( pos + 4 ) != '-' 
		    || escape.charAt( pos + 7 ) != '-' )
	    {
			throw new JSQLException( connection, null, "Escape::Date Invalid date format", false );
	    }
	    dateStr = escape.substring( pos, pos + 4 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Date Invalid date format", false );
	    }
	    // The year, month and day are joined without dashes, so "YYYY-MM-DD" becomes YYYYMMDD;
	    // only the digits are checked, not the value ranges.
	    result = dateStr;
	    p2 = pos + 5;
	    dateStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Date Invalid date format", false );
	    }
	    result = result + dateStr;
	    p2 = pos + 5 + 3;
	    dateStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Date Invalid date format", false );
	    }
	    result = result + dateStr;
	    // Now check we've got to the end of the String.
	    pos += 10;
	    // After the ten date characters, only whitespace, one optional closing quote and more
	    // whitespace may follow; any other text is rejected.
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    pos = skipWhitespace( escape, pos );
	    if ( pos < escape.length() )
	    {
			throw new JSQLException( connection, null, "Escape::Date Invalid date format", false );
	    }
	    return( "'" + result + "'" );
	}
	
	private String parseTime( String escape ) 
	    throws JSQLException 
	{
	    String timeStr;
	    String result;
	    int pos, p2;
	    int length;
	    pos = 2;
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    length = escape.length() - pos;
	    // Needs at least 8 characters in the form hh:mm:ss. Unlike the date, the colons are kept
	    // in the output, which is the same hh:mm:ss in quotes.
	    if ( length < 8 
		    || escape.charAt( pos + 2 ) != ':'
		    || escape.charAt( pos + 5 ) != ':' )
	    {
			throw new JSQLException( connection, null, "Escape::Time Invalid time format", false );
	    }
	    timeStr = escape.substring( pos, pos + 2 );
	    if ( !isDigits( timeStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Time Invalid time format", false );
	    }
	    result = timeStr;
	    p2 = pos + 3;
	    timeStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( timeStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Time Invalid time format", false );
	    }
	    result = result + ":" + timeStr;
	    p2 = pos + 3 + 3;
	    timeStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( timeStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Time Invalid time format", false );
	    }
	    result = result + ":" + timeStr;
	    // Now check we've got to the end of the String.
	    pos += 8;
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    pos = skipWhitespace( escape, pos );
	    if ( pos < escape.length() )
	    {
			throw new JSQLException( connection, null, "Escape::Time Invalid time format", false );
	    }
	    return( "'" + result + "'" );
	}
	
	
	/**
     * Translates a JDBC timestamp escape into SQL Server syntax 
     * @param escape      timestamp escape sequence
     * @return            timestamp in SQL Server format
     * @exception JSQLException 
     */
    private String parseTimestamp( String escape )
	    throws JSQLException
	{
	    String timeStr;
	    String result;
	    int pos, p1, p2;
	    int length;
	    pos = 2;
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    length = escape.length() - pos;
	    // Nineteen characters is the minimum for "YYYY-MM-DD hh:mm:ss", so the whitespace check at
	    // pos+10 below stays in bounds.
	    if ( length < 19 
		    || escape.charAt( pos + 4 ) != '-' 
		    || escape.charAt( pos + 7 ) != '-' )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    String dateStr = escape.substring( pos, pos + 4 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    result = dateStr;
	    p2 = pos + 5;
	    dateStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    result = result + dateStr;
	    p2 = pos + 5 + 3;
	    dateStr = escape.substring( p2, p2 + 2 );
	    if ( !isDigits( dateStr ) )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    result = result + dateStr;
	    pos += 10;
	    // At least one whitespace character must separate the date from the time; skipWhitespace
	    // then allows any number of them.
	    if ( !Character.isWhitespace( escape.charAt( pos ) ) )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    pos = skipWhitespace( escape, pos );
	    length = escape.length() - pos;
	    // The remaining text is checked again because the whitespace run may have used up
	    // characters counted in the first length check.
	    if ( length < 8 
		    || escape.charAt( pos + 2 ) != ':' 
		    || escape.charAt( pos + 5 ) != ':' )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    p1 = pos;
	    result = result + " " + escape.substring( pos, pos + 2 );
	    p2 = p1 + 3;
	    result = result + ":" + escape.substring( p2, p2 + 2 );
	    p2 = p1 + 3 + 3;
	    result = result + ":" + escape.substring( p2, p2 + 2 );
	    // Now we have up to the seconds value. see if we have milliseconds
	    timeStr = "000";
	    // The fraction is normalised to three digits. ".5" becomes 500 and ".123456" is cut to
	    // 123. A bare "." or no fraction at all gives 000, so the result is always 'YYYYMMDD
	    // hh:mm:ss.fff'.
	    int ms = p1 + 8;
	    if ( escape.length() > ms && escape.charAt( ms ) == '.' )
	    {
			timeStr = "";
			ms++;
			while ( escape.length() > ms 
			        && isDigits( escape.substring( ms, ms + 1 ) ) )
			{
			    timeStr = timeStr + escape.substring( ms, ms + 1 );
			    ms++;
			}
			if ( timeStr.length() <= 3 )
			{
			    while ( timeStr.length() < 3 )
			    {
			    	timeStr = timeStr + "0";
			    }
			}
			else
			{
			    timeStr = timeStr.substring( 0, 3 );
			}
	    }
	    result = result + "." + timeStr;
	    // Now check we've got to the end of the String.
	    pos = ms;
	    pos = skipWhitespace( escape, pos );
	    pos = skipQuote( escape, pos );
	    pos = skipWhitespace( escape, pos );
	    if ( pos < escape.length() )
	    {
			throw new JSQLException( connection, null, "Escape::Timestamp Invalid timestamp format", false );
	    }
	    return( "'" + result + "'" );
	}
	
	/**
     * Converts an escape sequence into database-native SQL.
     * 
     * @param escape      escape sequence to convert
     * @return            converted escape sequence
     * @exception JSQLException
     */
    public String convertEscape( String escape ) throws JSQLException
	{
	    String result = null;
	    // Trimming removes the whitespace just inside the braces. Each prefix test below is
	    // case-sensitive and needs a single space after the keyword.
	    String s = new String( escape );
	    s = s.trim();	
	    
		if ( s.startsWith( "fn " ) )	
		{
			String fn  = s.substring( 3 );
			// A null result from mapFunction means there is no built-in mapping, so the subclass
			// translates the function body.
			result = mapFunction( fn );
			if ( result == null )
				result = translateFunction( fn );
		}
		else if ( s.startsWith( "call " )
				|| ( s.startsWith( "?=" ) && s.substring( 2 ).trim().startsWith( "call " ) ) )
			throw new JSQLException( connection, null, "Not supported", false );
		else if ( s.startsWith( "d " ) )
			result = parseDate( s );
		else if ( s.startsWith( "t " ) )
			result = parseTime( s );
		else if ( s.startsWith( "ts ") )
			result = parseTimestamp( s );
		else if ( s.startsWith( "oj " ) )
			throw new JSQLException( connection, null, "Not supported", false );
		else
		{	
			// Any unknown prefix ends up here, and the message quotes the untrimmed escape body.
			throw new JSQLException( connection, null, 
				"Escape:: Invalid escape sequence-\n" + escape, false);		
		}

		return result;
	}
	/**
     * Maps a function escape to a native function.
     *
     * @param function jdbc function escape to map
     * @return the native function, or null if there is no mapping
     */
    public String mapFunction( String function )
	{
	    String result = null;		
	    // Only the exact text user() is matched, ignoring case. The reply is padded with spaces so
	    // it cannot run into the tokens around it.
	    if ( function.equalsIgnoreCase( "user()" ) )
			result = " user_name() ";
		return result;
	}
	/**
     * General purpose top level routine for SQL parsing and processing. 
     *
     * @return the SQL with its escapes converted
     */
    public String processSql()
	    throws JSQLException
	{
		// Parsing starts with backslash as the LIKE escape character; a final escape clause can
		// replace it.
		return parseEscapes( sqlText, '\\' );
	}

	private String parseEscapes( String sql, char escapeChar )
	    throws JSQLException
	{
	    int pos;
	    String result = "";
	    String trimmed = "";
	    int esc = -1;
	    final int sNORMAL = 0;
	    final int sSTRING = 1;
	    final int sSTRING_ESC = 2;
	    final int sESCAPE = 3;
	    final int sESCAPE_STRING = 4;
	    final int sESCAPE_STRING_ESC = 5;
	    int state = sNORMAL;
	    for ( pos = 0; pos < sql.length(); pos++ )
	    {
			char ch = sql.charAt( pos );
			switch ( state )
			{
			case sNORMAL:
			    // The opening brace is not copied. esc records where the escape starts so that an
			    // escape clause can cut the SQL at that point.
			    if ( ch == '{' )
			    {
					esc = pos;
					trimmed = "";
					state = sESCAPE;
			    }
			    else 
			    {
					result = result + ch;
					// After a single quote the parser is in string state, where braces are copied
					// as plain text.
					if ( ch == '\'' )
					    state = sSTRING;
			    }
			    break;
			case sSTRING:
			case sSTRING_ESC:
			    // Inside a string, the escape character followed by _ or % is emitted as a
			    // backslash and that character. With escape character '!', for example, a!_b
			    // becomes a\_b.
			    if ( pos + 1 < sql.length() 
			          && ( ch == escapeChar ) 
				      && ( ( sql.charAt( pos + 1 ) == '_' ) 
				            || ( sql.charAt( pos + 1 ) == '%' ) ) )
			    {
					pos++;
					ch = sql.charAt( pos );
					result = result + '\\' + ch;
					break;
			    }
			    result = result + ch;
			    if ( state == sSTRING_ESC )
				    state = sSTRING;
			    else 
			    {
					// Inside a string, a backslash makes the next character literal, so \' does
					// not end the string.
					if ( ch == '\\' )
					    state = sSTRING_ESC;
					if ( ch == '\'' )
					    state = sNORMAL;
			    }
			    break;
			case sESCAPE:
			    if ( ch == '}' )
			    {
					if ( trimmed.startsWith( "escape " ) )
					{
					    // The escape clause must be the last thing in the statement. The text
					    // before it is then parsed again from the start with the new character,
					    // and that result replaces everything built so far.
					    if ( pos + 1 != sql.length() )
					    {
							throw new JSQLException( connection, null, "Escape - Invalid statement syntax  ", false );
					    }
					    escapeChar = parseEscapeChar( sql.substring( esc ) );
					    result = parseEscapes( 
						sql.substring( 0, esc ), escapeChar );
					    state = sNORMAL;
					    break;
					}
					state = sNORMAL;
					// Any other escape body is replaced by its converted native SQL.
					result = result + convertEscape( trimmed );
					esc = -1;
					break;
			    }
			    trimmed = trimmed + ch;
			    // Quotes inside an escape body are tracked so that a closing brace inside them
			    // does not end the escape early.
			    if ( ch == '\'' )
				    state = sESCAPE_STRING;
			    break;
			case sESCAPE_STRING:
			case sESCAPE_STRING_ESC:
			    trimmed = trimmed + ch;
			    if ( state == sESCAPE_STRING_ESC )
			    {
				    state = sESCAPE_STRING;
			    }
			    else 
			    {
					if ( ch == '\\' )
					    state = sESCAPE_STRING_ESC;
					if ( ch == '\'' )
					    state = sESCAPE;
			    }
			    break;
			default:
			    throw new JSQLException( connection, null, "Escape::Parsing error", true );
			}
	    }
	    // Ending inside an escape, or right after a backslash in a string, is an error; ending
	    // inside an unclosed string is allowed.
	    if ( state != sNORMAL && state != sSTRING )
	    {
			throw new JSQLException( connection, null, "Escape::Syntax violation", false );
	    }
	    return result;
		}
	/**
     * parses escapeChar when a '{escape' has been encountered.
     *
     */char parseEscapeChar( String escape )
	    throws JSQLException
	{
	    String s = new String( escape );
	    s = s.trim();
	    // Twelve characters is the length of the shortest valid form, {escape 'x'}.
	    if ( ( s.charAt( 0 ) != '{' ) 
		    || ( s.charAt( s.length() - 1 ) != '}' ) 
		    || ( s.length() < 12 ) )
	    {
		throw new JSQLException( connection, null, "Escape::Internal Error", true );
	    }
	    s = s.substring( 1, s.length() - 1 );
	    s = s.trim();
	    if ( !s.startsWith( "escape" ) )
	    {
			throw new JSQLException( connection, null, "Escape::Internal Error", true );
	    }
	    // Removes the word escape, leaving only the quoted character.
	    s = s.substring( 6 );
	    s = s.trim();
	    // What is left must be exactly a quote, one character and a quote, so {escape '!'} returns
	    // '!'.
	    if ( ( s.length() != 3 ) 
		    || ( s.charAt( 0 ) != '\'' ) 
		    || ( s.charAt( 2 ) != '\'' ) )
	    {
		throw new JSQLException( connection, null, 
		    "Escape::Invalid escape - |" + escape + "|", false );
	    }
	    return s.charAt( 1 );
	}
}

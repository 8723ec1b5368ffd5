/*
 * Limits a text document to group-name characters. It builds the text that an insertion would
 * produce and beeps instead of inserting when that text holds anything other than letters, digits,
 * underscore, dot, space or hyphen.
 */
package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Only allows the entering of valid group name characters.
 */
class GroupNameDocument extends CommonDocument
{
	
	private static final int MAXIMUM_LENGTH = 64;

	public GroupNameDocument ()
	{
		super(MAXIMUM_LENGTH);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.text.Document#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString ( int offset, String str, AttributeSet a )
		throws BadLocationException
	{
		if (str == null )
			return;
		
		String newValue = null;
		int length = getLength();
		
		if (length == 0)
		{
			newValue = str;
		}
		else
		{
			if (offset == 0)
				newValue = str + getText(0, length);
			else if (offset == length - 1)
				newValue = getText(0, length) + str;
			else
				newValue = getText(0, offset) + str + getText(offset, length - offset);
		}
		
		// The whole resulting text is checked, so a pasted string with one bad character is
		// rejected entirely.
		if (!newValue.matches("^[a-zA-Z0-9_. -]*$"))
		{
			sendBeep();
			return;
		}
		super.insertString(offset, new String( str ), a);
	}
}

package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for text fields that take a non-negative integer up to a maximum value.
 */
public class IntegerDocument extends CommonDocument
{
	private long maximumValue;

	public IntegerDocument(long maximumValue)
	{
		// The length limit is the digit count of the maximum, e.g. 65535 allows 5 characters.
		super(String.valueOf(maximumValue).length());
		this.maximumValue = maximumValue;
	}

	/**
	 * Only allows the insert if the resulting text is all digits and no larger
	 * than the maximum value.
	 */
	public void insertString(int offset, String insert, AttributeSet attr) throws BadLocationException
	{
		if (insert == null)
			return;
		// Checks the text as it would read after the insert. Typing "7" after "6553" gives 65537,
		// which is over 65535, so it is refused. Empty text passes.
		String val = getText(0, offset) + insert + getText(offset, getLength() - offset);
		if (!val.matches("^[0-9]*$") || (val.length() > 0 && Long.parseLong(val) > maximumValue)) {
			sendBeep();
			return;
		}
		super.insertString(offset, insert, attr);
	}
}

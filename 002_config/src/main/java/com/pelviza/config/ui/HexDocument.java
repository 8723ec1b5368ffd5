package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for text fields that take hexadecimal digits, up to a maximum length.
 */
public class HexDocument extends CommonDocument
{
	public HexDocument(int maxLength)
	{
		super(maxLength);
	}

	public void insertString(int offset, String insert, AttributeSet attr) throws BadLocationException
	{
		if (insert == null)
			return;
		// One character that is not a hex digit refuses the whole insert, so pasting "0x1F" adds
		// nothing.
		if (!insert.matches("^[A-Fa-f0-9]*$")) {
			sendBeep();
			return;
		}
		super.insertString(offset, insert, attr);
	}
}

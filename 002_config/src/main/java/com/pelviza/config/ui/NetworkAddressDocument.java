package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for text fields that take an IPv4 address: four dotted parts of up
 * to three digits.
 */
public class NetworkAddressDocument extends CommonDocument
{
	public NetworkAddressDocument()
	{
		// 15 is four parts of three digits plus three dots.
		super(15);
	}

	public void insertString(int offset, String insert, AttributeSet attr) throws BadLocationException
	{
		if (insert == null)
			return;
		String val = getText(0, offset) + insert + getText(offset, getLength() - offset);
		// The limit -1 keeps trailing empty parts, so "1.2.3.4." counts five parts and is refused.
		String[] parts = val.split("[.]", -1);
		boolean ok = val.matches("^[0-9.]*$") && parts.length <= 4;
		for (int i = 0; ok && i < parts.length; i++)
			ok = parts[i].length() <= 3;
		if (!ok) {
			sendBeep();
			return;
		}
		super.insertString(offset, insert, attr);
	}
}

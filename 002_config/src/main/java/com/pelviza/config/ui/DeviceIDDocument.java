package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document used to validate data entered in a device ID text box.
 * 
 */
public class DeviceIDDocument extends CommonDocument
{
	public DeviceIDDocument()
	{
		// A limit of 35 equals four 8-digit parts plus three hyphens.
		super(35);
	}
	
	/**
	 * Only allows the insert if the resulting text is made of hexadecimal
	 * digits and hyphens, with at most four parts of up to eight digits.
	 */
	public void insertString(int offset, String insert, AttributeSet attr) throws BadLocationException
	{
		if (insert == null)
			return;
		
		// Build the compound string.
		String val = null;
		// The text after insertion is rebuilt here so the check applies to the whole result, not
		// just the inserted piece.
		if (getLength() == 0) {
			val = insert;
		}
		else if (offset == 0) {
			// The text was inserted into the beginning.
			val = insert + getText(0, getLength());
		}
		else if (offset == getLength()) {
			// The text was appended to the end.
			val = getText(0, getLength()) + insert;
		}
		else {
			val = getText(0, offset) + insert + getText(offset, getLength() - offset);
		}
		if (val.length() == 0)
			return;
		
		// Verify compound string.
		String[] splitVal;
		// Splitting with limit -1 keeps empty trailing parts, so "AB-" counts as two parts. That
		// way a fifth part is refused as soon as its hyphen is typed.
		if (!val.matches("^[A-Fa-f0-9-]*$") ||
			(splitVal = val.split("[-]", -1)).length > 4) {
			sendBeep();
			return;
		}

		// Validate the device ID length.
		for (int i=0; i < splitVal.length; i++) {
			// Empty parts are allowed while an ID is still being typed.
			if (splitVal[i].length() == 0)
				continue;
			if (splitVal[i].length() > 8) {
				sendBeep();
				return;
			}
		}

		// Data is good, insert it into the document.
		super.insertString(offset, new String(insert), attr);
	}
}

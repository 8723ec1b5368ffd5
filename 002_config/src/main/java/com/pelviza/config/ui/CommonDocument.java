package com.pelviza.config.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 * An improved document for JTextField.
 */
public class CommonDocument extends PlainDocument {

	// Variables.
	private int		maximumLength	= -1;		// The maximum String length.


	/** 
	 * Creates a new <code>CommonDocument</code> object.
	 * No length limit is set.
	 */
	public CommonDocument() {
		// A value of -1 (or any value of 0 or less) switches the length limit off.
		this(-1);
	}

	/** 
	 * Creates a new <code>CommonDocument</code> object.
	 *
	 * @param maxLength Maximum length of the document.
	 *
	 * @see PlainDocument
	 */
	public CommonDocument(int maxLength) {
		// Initialization.
		initialize();
		setMaximumLength(maxLength);
	}

	/**
	 * Gets the maximum length of this document.
	 *
	 * @return Maximum length of the document.
	 *
	 * @see #setMaximumLength(int)
	 */
	public int getMaximumLength() {
		return maximumLength;
	}

	/**
	 * Sets the maximum length of this document.
	 *
	 * <p>Default value is '-1', indicating an unlimited document length.
	 *
	 * @param maximumLength The maximum length (number of characters) of this document.
	 *
	 * @see #getMaximumLength()
	 */
	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	/**
	 * Sends a beep indicating the user input was rejected.
	 */
	public void sendBeep() {
		// Sends a native beep(). 
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Inserts the specified String at the specified offset.
	 *
	 * @param offs Offset in the document for the string.
	 * @param str String to insert.
	 * @param a Attributes of the inserted text.
	 *
	 * @throws BadLocationException If offset is illegal.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

		// Check for null string.
		if (str == null) {
			return;
		}
		
		// Check to see if implicit length check is enabled.
		int maxLength = getMaximumLength();
		// The limit is checked on the text as it would be after the insert; an insert that would
		// go past it is dropped completely with a beep, not cut short.
		if (maxLength > 0) {
			// With an empty document, only the length of the new string counts: a limit of 5
			// rejects "abcdef".
			if (getLength() == 0) {
				if (str.length() > maxLength) {
					sendBeep();
					return;
				}
			}
			else {
				String tmp = new String();
				if (offs == 0) {
					// Only the length of this combined string is compared, so the order in which
					// the pieces are joined has no effect on the result.
					tmp = str + getText(0, getLength());
				}
				else if (offs == getLength()-1) {
					tmp = getText(0, getLength()) + str;
				}
				else {
					tmp = getText(0, offs) + str + getText(offs, getLength()-offs);
				}
				if (tmp.length() > maxLength) {
					sendBeep();
					return;
				}
			}
		}

		// Insert the specified string.
		super.insertString(offs, new String(str), a);
	}

	/**
	 * Common initialization function.
	 */
	protected void initialize() {
		// Resets the limit to "unlimited" before the constructor applies the value passed in.
		maximumLength = -1;
	}
}

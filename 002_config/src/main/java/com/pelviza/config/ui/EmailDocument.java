package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * <code>EmailDocument</code> is a customized Swing <code>Document</code>
 * class used as the model for an input field where an email is expected.
 * When the <code>insertString()</code> method specifies a character to
 * add that is not valid, the action is not performed and an audio
 * indication is given.
 */
public class EmailDocument extends CommonDocument {
	private boolean listAllowed = false;
	
	/**
	  * Create a new <code>EmailDocument</code>.
	  */
	public EmailDocument() {
	  setListAllowed(false);
	}

	 /**
	  * Create a new <code>EmailDocument</code> for the specified list allowed or not.
	  */
	public EmailDocument(boolean listAllowed) {
	  setListAllowed(listAllowed);
	}
	/**
	 * Override the <code>insertString</code> method to constrain the
	 * text to appropriate characters.
	 *
	 * @param offset    Position in the document to insert the string.
	 * @param str       <code>String</code> to insert.
	 * @param attr      Attributes of the inserted string.
	 *
	 * @exception BadLocationException  Thrown if the specified position
	 *   is invalid.
	 */
	public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException {
		if(str == null) {
			return;
		}

		String newValue = null;
		int length;

		length = getLength();

		// The whole text after the insert is built here so the character and '@' checks apply to
		// the result, not only to the typed piece.
		if(length == 0) {
			newValue = str;
		} else {
			String currentContent = getText(0, length);

			if(offset == 0) {
				newValue = str + currentContent;
			} else if(offset == length) {
				newValue = currentContent + str;
			} else {
				String begString = getText(0, offset);
				String endString = getText(offset, length - offset);
				newValue = begString + str + endString;
			}
		}
		
		// Inserting an empty string changes nothing, so it is accepted silently without a beep.
		if(newValue.length() == 0)
			return;
		
		if(isListAllowed()) {
			// With a list allowed, commas may separate several addresses; otherwise only the
			// single-address characters pass.
			if(!newValue.matches("^[a-zA-Z0-9_.@,-]*$")) 
			{
				sendBeep();
				return;
			}
		} else {
			if(!newValue.matches("^[a-zA-Z0-9_.@-]*$"))
			{
				sendBeep();
				return;
			}
		}
		
		// Each address is split out on whitespace, comma or '*', so a text like "a@b,c@d" passes
		// while "a@b@c" beeps.
		String strArray[] = newValue.split("[\\s*,*]");
		
		for(int i=0; i<strArray.length; i++) {
			if(strArray[i].length()>0) {
				int length1 = 0;
				
				for(int j=0; j < strArray[i].length(); j++) {
					if(strArray[i].charAt(j) == '@') {
						length1++;
					}
					
					// A second '@' inside one address rejects the whole insert.
					if(length1 > 1) {
						sendBeep();
						return;
					}
				}
			}
		}
		//if the string matches is a valid string then insert it
		super.insertString(offset, new String(str), attr);
	}

	public void setListAllowed(boolean listAllowed) {
		this.listAllowed = listAllowed;
	}

	public boolean isListAllowed() {
		return listAllowed;
	}
}

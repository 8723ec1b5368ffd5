package com.pelviza.config.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

//===============================================================================
//
// NetworkHostnameDocument
//
//===============================================================================

public class NetworkHostnameDocument extends CommonDocument
{
	//== Public Constructors ======================================================
	
	public NetworkHostnameDocument()
	{
		this( -1 );
	}


	public NetworkHostnameDocument( int maxLength )
	{
		super( maxLength );
		
		initialize();
	}

	
	//== PlainDocument ============================================================
	
	public void insertString( int offset, String string, AttributeSet a ) throws BadLocationException
	{
		// A null insert is ignored without a beep.
		if ( string == null )
			return;
		
		String newValue = null;
		
		// Inserted string could be wholesale replacement, therefore we
		// can't just use the string parameter
		
		if ( getLength() == 0 )
			newValue = string;
		else
		{
			// The candidate full text is built before checking, so the rule applies to the whole
			// resulting value. The append branch tests getLength() - 1, so an insert at the very
			// end falls into the middle branch, which gives the same text.
			if ( offset == 0 )
			{
				// Prepend
				newValue = string + getText( 0, getLength() );
			}
			else if ( offset == getLength() -1 )
			{
				// Append
				newValue = getText( 0, getLength() ) + string;
			}
			else
			{
				// Insert in middle
				newValue = getText( 0, offset ) + string + getText( offset, getLength() - offset );
			}
		}
		
		// An empty insert into an empty document is a no-op.
		if ( newValue.length() == 0 )
			return;
		
		// Accept only ASCII letters, digits, dot, underscore and hyphen
		
		if ( !newValue.matches( "^[a-zA-Z0-9._-]*$" ) )
		{
			sendBeep();
			return;
		}
		
		// Only the inserted piece is passed to the superclass. The combined text is used just for
		// the check.
		super.insertString( offset, new String( string ), a );
	}

	
}

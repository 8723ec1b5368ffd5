package net.syralia.edp.common;

import java.io.IOException;

/**
 * Signals that the remote sever has too many connections.
 */

public class OverloadException extends IOException
{
	public OverloadException ( String msg )
	{
		super ( msg );
	}	
}

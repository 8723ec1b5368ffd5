package net.syralia.util.log;

/**
 * Utility class for testing logging.  Write messages to System.out
 * using the TextLogDestination and the XMLLogDestination.
 */
public class TestLog { 
	
	public static void main(String[] args) { 
		// Destinations are added to the shared Log instance, so both formats print every message
		// to standard output.
		Log log = Log.getInstance();

		// direct to "out"; each under its own name, since the unnamed form replaces the last one
		log.addLogDestination("text", null, new TextLogDestination(System.out));
		log.addLogDestination("xml", null, new XMLLogDestination(System.out));
		
		// write some test messages
		TestLog tl = new TestLog();
		tl.log("short");
		tl.log("short\nmultiline\nmessage");
		// The long lines exercise word wrapping in the text destination at its default width of 70
		// columns.
		tl.log("longer message "
			 + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX test.");
		tl.log("longer message with multiple lines "
			 + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX.\n" 
			 + "short line\n" 
			 + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX."
			 + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX test.");
	}
	
	
	private TestLog() { }
	
	/** Write a message. */
	private void log(String msg) { 
		Log.log(this, msg);
	}
}

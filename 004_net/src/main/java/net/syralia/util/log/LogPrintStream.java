package net.syralia.util.log;

import java.io.PrintStream;

/**
 * replacement for System.out or System.err that logs messages on a line basis with
 * severity and keywords INFO and OUT.
 * 
 * NOTE: This class ignores the constructor provided by PrintStream 
 * that allows you to set the autoflush behavior of the class.
 */
public class LogPrintStream extends PrintStream
{
   private String name;

   /**
    * Creates a new PrintStream displaying all output sent to it 
    * under the given name.
    * @param name The name to identify this PrintStream.
    */
   public LogPrintStream( String name )
   {
      // Writes that skip the overrides below still reach the log through LogOutputStream.
      super( new LogOutputStream(name) );
      this.name = name;
   }

   /**
    * Logs a message noting that a single byte was written.
    */
   public void write( int b )
   {
      // Overridden so single bytes give a notice instead of reaching the inner stream.
      Log.log( this, "Received write of a single byte.", Log.SEV_MINOR, 1032 );
   }

   /**
    * Throws the bytes to the log cast as a string, trimmed, and not blank.
    */
   public void write( byte[] b, int off, int len )
   {
      // Bytes are decoded with the platform default charset.
      String m = new String( b, off, len );
      String msg = m.trim(); 
      if ( msg.length() != 0 ) {
         this.log( msg );
      }
   }

   /**
    * Prints the message to the log, if not an empty string ("").
    */
   public void println( String x )
   {
      // A null x is printed as "null", as PrintStream does.
      if ( x == null ) x = "null";
      if ( x.length() != 0 )
      {
         log(x);
      }
   }

   /*
    * Protected method called to actually log the message.
    * @param msg The message to be logged.
    * @see LogPrintStream#println(String x)
    */
   protected void log( String msg )
   {
      Log.log(this, msg, Log.SEV_DEBUG, Log.KYW_UTIL);
   }

   /**
    * Returns the name of the PrintStream object.
    * @return The name of the PrintStream object.
    */
   public String toString()
   {
      return name;
   }
}

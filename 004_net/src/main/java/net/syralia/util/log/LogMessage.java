package net.syralia.util.log;

/** This interface provide a method to allow any object passed
	into the Log system to control it's display on the log when 
	it is displayed.<p>
	The Logging system is really only concerned with getting a 
	String and timestamp from it's clients. This interface exists
	because sometimes one would like the string to be returned through
	some more dynamic process, such as the object returned by a specific
	method. This interface is an alternative to handing the logging
	system a String.
 */
public interface LogMessage {
	
	/**
	 * When using any of the Log methods which take Objects, the Object passed in can either like the "reference type"
	 * such as a String, or implement this interface. The important difference is that using objects which implement
	 * this LogMessage interface are registered by the logging system only when needed. The toString() method is called 
	 * on the object at the time that the logging system needs a String representation of this object. So for example, 
	 * if the object has a collection which is different than it's state when the log message was passed in, the 
	 * logging system could choose to not even register the log message. In such a case, the toString() method is called
	 * possibly never, and then never look at this object.
	 */
	public String toString();
}

package net.syralia.util;

/**
 * This exception class holds an embedded exception within itself.
 *
 *
 */
public class KaveriException extends Exception {

  private Exception ex;

  public KaveriException() {
        // An empty message makes toString print ": " followed by nothing.
        this(null, "");
  }

  public KaveriException(String s) {
        this(null, s);
  }

  public KaveriException(Exception e) {
        this(e, "");
  }

  // Instantiates the KaveriException class that enapsulates an underlying exception
  public KaveriException(Exception e, String s) {

        super(s);
        ex = e;
  }


  // returns the message contained in the exception
  public String getMessage() {
        return super.getMessage();
  }

  // Returns the message contained in the encapsulated exception
  public String getWrappedMessage() {
        // Returns an empty string, never null, when no exception is wrapped.
        return (ex != null) ? ex.getMessage() : "";
  }

  // Return the Exception that is wrapped inside this Exception
  public Exception getException()
  {
    return this.ex;
  }

  // Returns a detailed message
  public String toString() {
        // Combines both messages; with no wrapped exception the text ends with ": ".
        String e = (ex != null) ? ex.toString() : "";
        return super.getMessage() + ": " + e;
  } // toString()

}

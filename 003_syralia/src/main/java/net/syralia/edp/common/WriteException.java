package net.syralia.edp.common;

import java.io.IOException;

/**
 * RuntimeException thrown when an IOException occurs when writing.
 */
public class WriteException extends RuntimeException {
  
  private IOException exception;

  public WriteException(IOException e) {
    // Pass net error message to parent
    super(e.getMessage());
    // The cause is kept so that callers can unwrap the checked IOException from this unchecked
    // wrapper.
    exception= e;
  }
  
  public IOException getIOException() {
      return exception;
  }
  
}

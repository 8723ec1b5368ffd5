package net.syralia.util.lang.exception;

/**
 * Container for exception thrown due to an attempt to read beyond the
 * bounds of the contents of a collection.
 *
 */
public class OverflowException extends IndexOutOfBoundsException {

    /**
     * Thrown with no detail message, so getMessage() returns null.
     */
    public OverflowException() {
    }

    public OverflowException( String msg ) {
        super( msg );
    }
}

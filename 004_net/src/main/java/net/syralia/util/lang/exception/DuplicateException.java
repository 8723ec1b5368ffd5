package net.syralia.util.lang.exception;

/**
 * Container for exception thrown due to an attempt to insert a duplicate
 * item into a collection.
 *
 */
public class DuplicateException extends IllegalArgumentException {

    /**
     * Thrown with no detail message, so getMessage() returns null.
     */
    public DuplicateException() {
    }

    public DuplicateException( String msg ) {
        super( msg );
    }
}

package net.syralia.util.db;

/**
 * Specific exception thrown when the DB is unavailable.
 */
public class DbUnavailableException extends RuntimeException {
    

    public DbUnavailableException(String s) {
	// Unchecked, so callers need not declare it.
	super(s);
    }

}

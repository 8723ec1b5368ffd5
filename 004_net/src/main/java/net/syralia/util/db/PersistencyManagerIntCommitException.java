package net.syralia.util.db;

import java.sql.SQLException;

/**
 * Thrown when the data base did not commit a transaction of the persistency manager.
 */
public class PersistencyManagerIntCommitException extends SQLException {

	/**
	 * Carries a fixed message only, with no SQL state, vendor code or cause.
	 */
	public PersistencyManagerIntCommitException() {
		super("The transaction could not be committed");
	}
}

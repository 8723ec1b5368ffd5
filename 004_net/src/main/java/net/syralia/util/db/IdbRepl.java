package net.syralia.util.db;

public interface IdbRepl {

	/**
	 * Returns the table in which the object is stored.
	 */
	public String getTableName();

	/**
	 * Returns the database dependent type of a field passed in argument.
	 */
	public String getDbType(String field);
	
	/**
	 * Returned as a plain int level.
	 */
	public int getDepLevel();
	
}

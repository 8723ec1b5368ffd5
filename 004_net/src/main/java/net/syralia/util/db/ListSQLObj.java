package net.syralia.util.db;

/**
 * 	The Interface ListSQLObj.
 * An extension of SQLObj for artifacts that represents a list of objects.
 *
 */
public interface ListSQLObj extends SQLObj
{
	/**
	 * Records the last item fetched, presumably used to continue a listing.
	 */
	public void setLastItem (IdbObj item);

	public IdbObj getLastItem();

	void setAscending(boolean ascending);

	boolean isAscending();

	void setSortKey(int keyid);

	int getSortKey();

	/**
	 * Restores the implementation's default sort key.
	 */
	public void setSortKeyDefault();
}

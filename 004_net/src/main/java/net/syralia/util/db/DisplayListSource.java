/*
 * Supplies the rows matching an SQLObj filter, up to a limit, their count, and any errors.
 */
package net.syralia.util.db;

import java.util.ArrayList;
import java.util.HashMap;

public interface DisplayListSource {
	public ArrayList getList(SQLObj filter, int limit);
	public int getCount(SQLObj filter);
	public HashMap getErrors();
}

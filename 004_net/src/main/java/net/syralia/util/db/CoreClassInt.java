package net.syralia.util.db;

import java.util.ArrayList;

/**
 * A persistent class of the core, stored in a table of its own.
 */
public class CoreClassInt extends PersistentClassInt {

	private String table;

	/**
	 * Takes the same arguments as a persistent class, plus the name of the table its objects are
	 * stored in.
	 */
	public CoreClassInt(Class persistent, Class parent, ArrayList elements,
			int version, int properties, String table) {
		super(persistent, parent, elements, version, properties);
		this.table = table;
	}

	public String getTable() {
		return table;
	}
}

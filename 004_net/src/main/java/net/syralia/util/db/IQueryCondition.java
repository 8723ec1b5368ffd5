/*
 * Describes a query condition that yields its SQL text, the values it uses, the tables it needs
 * and its joins.
 */
package net.syralia.util.db;

import java.util.ArrayList;

public interface IQueryCondition {


	/**
	 * Builds the SQL text of this condition.
	 */
	public abstract String getSQLQuery(ArrayList tabs, PCDescriptorTable pcdTab);
	public abstract ArrayList getSQLQueryValues();
	public abstract ArrayList getSQLQueryTables(ArrayList tabs, PCDescriptorTable pcdTab);

	public abstract ArrayList getJoins();

}

package net.syralia.util.db;

/**
 * Builds a filter clause for Property queries from two optional criteria, combined through
 * SQLObjUtils.addPredicate. The clause always ends by sorting on name.
 */
public class PropertySQLObj extends WhereSQLAbs
{
	protected String name = null;
	/**
	 * -1 means that property type is not filtered.
	 */
	protected int propertyType = -1;

	//---------------------------------------------------------------------
	public void setName (String name)
	//---------------------------------------------------------------------
	{	this.name = name;
	}
	//---------------------------------------------------------------------
	public void setPropertyType (int propertyType)
	//---------------------------------------------------------------------
	{	this.propertyType = propertyType;
	}

	public String toString()
	{	String sql = "";
		
		if (propertyType != -1)
			sql = SQLObjUtils.addPredicate (sql, "propertyType = " + propertyType);
		// quotes in the name are doubled so it stays a single SQL literal
		if (name != null && !name.equals (""))
			sql = SQLObjUtils.addPredicate (sql, "name = '" + name.replace ("'", "''") + "'");
		// Added even when there are no predicates, so an empty filter still sorts by name.
		sql = sql + " ORDER BY name ASC";
		return sql;
	}
}

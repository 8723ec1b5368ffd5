/*
 * Maps Property objects onto the "Property" table for the ObjectDB base class. It passes column
 * names, parallel SQL types and the key column to the base class, and converts rows in both
 * directions. buildObject and getElementObjects both rely on the position order of DB_ELEMENTS, so
 * the three arrays must stay aligned.
 */
package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PropertyDB extends ObjectDB
{
	public static final String[] DB_ELEMENTS = new String [] {
		"name", "displayName", "description", "propertyType", "valueType",
		"propValue", "defValue", "restart" };

	/**
	 * Entry i is the SQL type of column DB_ELEMENTS[i]; getElementObjects passes these strings to
	 * DB.truncate.
	 */
	public static final String[] DB_TYPES = new String [] {
		"varchar(255)", "varchar(255)", "varchar(1023)", "int", "int", "varchar(255)",
		"varchar(255)", "int" };

	public static final String DB_TABLE = "Property";
	
	/**
	 * Rows are identified by name alone, which getKeyObjects supplies.
	 */
	public static final String[] DB_KEYS = new String [] { "name"	};
	//---------------------------------------------------------------------
	public PropertyDB()
	//---------------------------------------------------------------------
	{	super (PropertyDB.DB_TABLE, PropertyDB.DB_ELEMENTS, PropertyDB.DB_TYPES, PropertyDB.DB_KEYS);
	}

	//--------------------------------------------------------------------
	public IdbObj buildObject (ResultSet result) throws SQLException
	//---------------------------------------------------------------------
	{	String name = DB.getString (result, 1);
		String displayName = DB.getString (result, 2);
		String description = DB.getString (result, 3);
		int propertyType = result.getInt (4);
		int valueType = result.getInt (5);
		String propValue = DB.getString (result, 6);
		String defValue = DB.getString (result, 7);
		
		// The restart column is true only when it holds exactly 1; any other value reads as false.
		int restart = result.getInt (8);
		Property pr = new Property (name, displayName, description,
				propertyType, valueType, propValue, defValue, (restart == 1));
		return pr;
	}
	//---------------------------------------------------------------------
	public Object[] getElementObjects (IdbObj obj)
	//---------------------------------------------------------------------
	{	Property pr = (Property) obj;
		Object[] sa = new Object[PropertyDB.DB_ELEMENTS.length];
		// String values go through DB.truncate together with their column's declared type, for
		// example varchar(1023) for description.
		sa[0] = DB.truncate(pr.getName(), DB_TYPES[0]);
		sa[1] = DB.truncate(pr.getDisplayName(), DB_TYPES[1]);
		sa[2] = DB.truncate(pr.getDescription(), DB_TYPES[2]);
		sa[3] = new Integer (pr.getPropertyType());
		sa[4] = new Integer (pr.getValueType());
		sa[5] = DB.truncate(pr.getPropValue(), DB_TYPES[5]);
		sa[6] = DB.truncate(pr.getDefValue(), DB_TYPES[6]);
		
		// Written back as 1 or 0, matching what buildObject reads.
		sa[7] = new Integer ((pr.getRestart() ? 1 : 0));
		return sa;
	}
	//---------------------------------------------------------------------
	public Object[] getKeyObjects (IdbObj obj)
	//---------------------------------------------------------------------
	{	Property pr = (Property) obj;
		Object[] ret = { pr.getName() };
		return ret;
	}
}

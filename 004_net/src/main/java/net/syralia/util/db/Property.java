/*
 * Carries one named setting: its display name, description, access kind (the PROPERTY_ codes),
 * value kind (the VALUE_ codes), current value and default value, all kept as strings, plus a flag
 * for whether a change needs a restart. PropertyDB converts it to and from a row of the Property
 * table.
 */
package net.syralia.util.db;

public class Property implements IdbObj
{
	public static final int PROPERTY_RW = 1;
	public static final int PROPERTY_RONLY = 2;
	public static final int PROPERTY_HIDDEN = 3;

	public static final int VALUE_INT = 1;
	public static final int VALUE_STRING = 2;
	public static final int VALUE_BOOLEAN = 3;
	
	protected String name;
	protected String displayName;
	protected String description;
	/**
	 * Expected to hold one of the PROPERTY_RW, PROPERTY_RONLY or PROPERTY_HIDDEN codes.
	 */
	protected int propertyType;
	/**
	 * Expected to hold a VALUE_ code, saying how the string in propValue is to be read.
	 */
	protected int valueType;
	protected String propValue;
	protected String defValue;
	/**
	 * The boolean is stored as 1 or 0, matching the int column that PropertyDB writes; getRestart
	 * reports true only for 1.
	 */
	protected int restart;

	//---------------------------------------------------------------------
	public Property (String name, String displayName, String description,
			int propertyType, int valueType, String propValue, String defValue,
			boolean restart)
	//---------------------------------------------------------------------
	{	this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.propertyType = propertyType;
		this.valueType = valueType;
		this.propValue = propValue;
		this.defValue = defValue;
		this.restart = (restart ? 1 : 0);
		
	}

	public String getName()
	{	return this.name;
	}
	public String getDefValue()
	{	return this.defValue;
	}
	public String getDescription()
	{	return this.description;
	}
	public String getDisplayName()
	{	return this.displayName;
	}
	public int getPropertyType()
	{	return this.propertyType;
	}
	public String getPropValue()
	{	return this.propValue;
	}
	public boolean getRestart()
	{	return (this.restart == 1);
	}
	public int getValueType()
	{	return this.valueType;
	}
	public void setDefValue(String defValue)
	{	this.defValue = defValue;
	}
	public void setDescription(String description)
	{	this.description = description;
	}
	public void setDisplayName(String displayName)
	{	this.displayName = displayName;
	}
	public void setName(String name)
	{	this.name = name;
	}
	public void setPropertyType(int propertyType)
	{	this.propertyType = propertyType;
	}
	public void setPropValue(String propValue)
	{	this.propValue = propValue;
	}
	public void setRestart(boolean restart)
	{	this.restart = (restart ? 1 : 0);
	}
	public void setValueType(int valueType)
	{	this.valueType = valueType;
	}
}

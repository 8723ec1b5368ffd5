/*
 * Holds one persistent element's name, key kind (SIMPLE, INDEXED or IDENTIFIER) and an optional
 * default value. PersistentClassesMgr compares these kind codes to decide whether a column gets an
 * index or a UNIQUE constraint. The protected constructor copies only the name and properties from
 * a PCElement, leaving the default null.
 */
package net.syralia.util.db;

public class PersistentElementInt 
{ protected PersistentElementInt (PCElement pce)
  {	this.name = pce.getName();
    this.properties = pce.getProperties();
    this.defValue = null;
  }

  public PersistentElementInt (String name, int properties, Object defValue)
  {	  this.name = name;
      this.properties = properties;
      this.defValue = defValue;
  }

  public static final int SIMPLE = 1;     // simple element (not key)
  public static final int INDEXED = 2;    // non-unique keyed element
  public static final int IDENTIFIER = 3; // unique keyed element

  private String name;
  private int properties;
  private Object defValue;

  public Object getDefValue()
  {	return defValue;
  }
  public void setDefValue(Object defValue)
  {	this.defValue = defValue;
  }
  public int getProperties()
  {	return properties;
  }
  public void setProperties(int properties)
  {	this.properties = properties;
  }
  public String getName()
  {	return name;
  }
  public void setName(String name)
  {	this.name = name;
  }
  public boolean isIdentifier()
  {
	  // True only for the unique-key kind, code 3.
	  return properties == IDENTIFIER;
  }
}

/*
 * One persistent attribute: its name, its type name, property flags, a position ordinal and an
 * optional default value. PCDescriptor numbers ordinary elements from ELEM_FIRST_ORD upward.
 */
package net.syralia.util.db;

public class PCElement {

    /**
     * The ordinal ranges: 0 is reserved under this name, key columns start at 1 and regular
     * elements at 100.
     */
    public static final int PCTYPE_ORD        = 0;
    
    public static final int PRIMKEY_FIRST_ORD = 1;
    
    public static final int ELEM_FIRST_ORD    = 100;
    
    private String name;

    private String type;

    private int properties;

    private int ordinal;
    
    /**
     * Untyped default, taken from PersistentElementInt.getDefValue when built by PCDescriptor.
     */
    private Object defValue;

    /**
     * Leaves the default value null.
     */
    public PCElement(String name, String type, int properties, int ordinal) {
        this(name,type, properties, ordinal, null);
    }
    
    public PCElement(String name, String type, int properties, int ordinal, Object defValue) {
        this.name = name;
        this.type = type;
        this.ordinal = ordinal;
        this.properties = properties;
        this.defValue = defValue;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getProperties() {
        return this.properties;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }
    
    public Object getDefValue(){
        return defValue;
    }
    
    public void setDefValue(Object defValue){
        this.defValue = defValue;
    }
}

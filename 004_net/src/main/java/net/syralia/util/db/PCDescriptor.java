/*
 * Metadata for one persistent class: id, name, parent class name, version, table, property flags,
 * an ordered list of elements, the identifier element and a list of derived descriptors. It is
 * built either from stored values, with elements supplied later through setElements, or from a
 * PersistentClassInt whose element types are read through PMUtils. The identifier is recomputed
 * whenever the element list is set. PCDescriptorTable.load fills the derived list.
 */
package net.syralia.util.db;

import java.util.ArrayList;

public class PCDescriptor {

    /**
     * These flags occupy distinct bits.
     */
    public static final int PERSISTENT            = 0x01;
    public static final int CORE                  = 0x02;
    private int classId;
    private String className;
    private String parentClass;
    private ArrayList elements;
    private ArrayList derived;
    private int version;
    private String table;
    private PCElement identifier;
    private int properties;
    
    /** Creates a new instance of PCDescriptor.
     * @param className persistent class name. */
    public PCDescriptor(int classId, String className, String parentClass, int version, String table,int properties) {
        this.classId = classId;
        this.className = className;
        // An empty parent name is stored as null, so hierarchy walks stop at null.
        if(parentClass == null || parentClass.equals("")) this.parentClass = null;
        else this.parentClass = parentClass;
        this.version = version;
        this.table = table;
        this.properties = properties;
        elements = new  ArrayList();
        this.derived = new ArrayList();
        this.identifier = null;
    }

    /**
     * Builds a descriptor from class metadata; element types are taken from the persistent Java
     * class itself.
     */
    public PCDescriptor(PersistentClassInt pcd, int classId, String table){
        this.classId = classId;
        this.className = pcd.getPersistent().getName();
        this.parentClass = null;
        if(pcd.getParent() != null)
            this.parentClass = pcd.getParent().getName();
        this.version = pcd.getVersion();
        this.properties = pcd.getProperties();
        this.table = table;

        this.elements = new  ArrayList();

        ArrayList elementsList = pcd.getElements();

        for(int i=0; i<elementsList.size();i++){
            PersistentElementInt ped = (PersistentElementInt) elementsList.get(i);

            String type = getType(pcd.getPersistent(), ped.getName());
                    
            // Ordinals start at ELEM_FIRST_ORD, so the third element gets ordinal 102.
            this.elements.add(new PCElement(ped.getName(),type,ped.getProperties(),i+PCElement.ELEM_FIRST_ORD, ped.getDefValue()));
        }

        // Called only after every element has been added, so it can see the whole list.
        this.setIdentifier();
    }
    
    private String getType(Class objClass, String elemName){
        Class elemType = PMUtils.getElementClass(objClass,elemName);
        // Returns the fully qualified class name, for example "java.lang.String".
        return elemType.getName();
    }
    
    public int getClassId() {
        return this.classId;
    }

    public String getClassName() {
        return this.className;
    }

    public ArrayList getElements() {
        return this.elements;
    }
    
    public String getParentClass(){
        return this.parentClass;
    }

    public String getTable() {
        return this.table;
    }

    public int getVersion() {
        return this.version;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setElements(ArrayList elements) {
        this.elements = elements;
        
        // Keeps the identifier consistent with the new list.
        this.setIdentifier();
    }

    public void setParentClass(String parentClass) {
        this.parentClass = parentClass;
    }
    
    public void setTable(String table) {
        this.table = table;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public PCElement getIdentifier(){
        return identifier;
    }
    
    // The identifier is the first element whose properties equal 3.
    private void setIdentifier(){
        // Properties must be exactly equal; an element with extra flags set does not qualify. If
        // no element matches, whatever identifier was set before is kept.
        for(int i=0; i<this.elements.size(); i++){
            PCElement pce = (PCElement)this.elements.get(i);
            if(pce.getProperties() == PersistentElementInt.IDENTIFIER){
                this.identifier = pce;
                break;
            }
        }
    }

    /**
     * After load this holds every descendant of the class, not only its direct subclasses.
     */
    public ArrayList getDerived(){
        return this.derived;
    }
    public void setDerived(ArrayList derived){
        this.derived = derived;
    }
    
    public int getProperties(){
        return this.properties;
    }
    public void setProperties(int properties){
        this.properties = properties;
    }
    
}

/*
 * Cache of class descriptors indexed both by class name and by numeric class id, filled from
 * PersistentClassesMgr. load replaces both maps and then adds each class to the derived list of
 * every ancestor. Lookups made before load find nothing.
 */
package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PCDescriptorTable implements ManagedCache{

     public final static String CACHEID = "net.syralia.util.db.PCDescriptorTable";

    private HashMap pcTableType = null;
    private HashMap pcTableId = null;
    private PersistentClassesMgr theMgr = null;

    public PCDescriptorTable(DB theDb){
        theMgr = new PersistentClassesMgr(theDb);
        pcTableType = new HashMap();
        pcTableId = new HashMap();
    }
   
    public PCDescriptor getDescriptor(String pcType){
        return (PCDescriptor)pcTableType.get(pcType);
    }
    
   
    /**
     * With class id 0 and a non-null table, it scans the descriptors and returns the first whose
     * table matches. Otherwise it looks up by id. Both paths throw instead of returning null.
     */
    public PCDescriptor getDescriptor(int classId, String table){
        PCDescriptor ret;
        
        if(classId == 0 && table != null){
            Iterator it = this.pcTableId.values().iterator();
            while(it.hasNext()) {
                ret = (PCDescriptor)it.next();
                if(ret.getTable().equals(table)) return ret;
            }
            throw new IllegalArgumentException(" No Persistent class for Table " + table);
          
        } else {   
            ret = (PCDescriptor)this.pcTableId.get(new Integer(classId));
            if(ret == null)
                throw new IllegalArgumentException("Persistent class with id " + classId + " not defined.");
            else return ret;
        }
    }
    
    public void load() throws SQLException {
        // Fresh maps, so entries from an earlier load do not survive.
        this.pcTableType = new HashMap();
        this.pcTableId = new HashMap();
        theMgr.getData( this.pcTableType, this.pcTableId);
        Iterator classes = this.pcTableId.values().iterator();
        while(classes.hasNext()){
            PCDescriptor pcd = (PCDescriptor) classes.next();
            String parent = pcd.getParentClass();
            // Climbs to the root: for C extends B extends A, C is added to both B's and A's
            // derived lists.
            while(parent != null){
                PCDescriptor ppcd = getDescriptor(parent);
                ArrayList derived = ppcd.getDerived();
                derived.add(pcd);
                parent = ppcd.getParentClass();
            }
        }
       
    }
     public String getId(){
        return CACHEID;
    }
    
}

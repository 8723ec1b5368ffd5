package net.syralia.edp.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton that registers mappings of name to Facility instances.
 */
public class FacilitiesRegistry
{
    /**
     * Created lazily by getInstance() through FacilitiesFactory.create().
     */
    private static FacilitiesRegistry instance;
    
    public static synchronized FacilitiesRegistry getInstance()
    {
        if(instance == null)
            instance = FacilitiesFactory.create();

        return instance;
    }
    
    private Map facilities = new HashMap(); // mapping of name to Facility instance
    
    protected FacilitiesRegistry() 
    {
        // Do nothing.
    }
    
    public RegisteredFacility getFacility(String name)
    {
        // An unknown name fails loudly instead of returning null, so callers never need a null
        // check.
        RegisteredFacility f = (RegisteredFacility) facilities.get(name);
        if(f == null)
            throw new RuntimeException("Facility not registered: " + name);
        
        return f;
    }
    
    public void register(String name, RegisteredFacility f)
    {
        // A second registration under the same name replaces the first one.
        facilities.put(name, f);
    }

    public Iterator getFacilities()
    {
        // Iterates names, not facilities; the map is not synchronized, so registering while
        // iterating may throw ConcurrentModificationException.
        return facilities.keySet().iterator();
    }
}

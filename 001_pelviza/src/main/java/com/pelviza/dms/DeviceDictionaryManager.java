/*
 * Keeps one shared cache of loaded device dictionaries, keyed by device type and version, and
 * loads each dictionary on its first request. DeviceDictionary calls back into getDeviceInfo to
 * resolve an extends parent, so a parent is cached before the child that extends it. main is a
 * manual check that builds descriptors by hand and loads two dictionaries from files.
 */
package com.pelviza.dms;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class DeviceDictionaryManager {

    ////////////////////////////////////////////////////////////////////////////
    /////  Private data
    ////////////////////////////////////////////////////////////////////////////
    // this is the one and only instance of the service
    private static DeviceDictionaryManager instance = null;
    private HashMap dictionaryCache = new HashMap();
    
    //*************************************************************************
    ////////////////////////////////////////////////////////////////////////////
    /////  Private methods 
    ////////////////////////////////////////////////////////////////////////////
    private DeviceDictionaryManager() {
    
    }

    //*************************************************************************
    ////////////////////////////////////////////////////////////////////////////
    /////  Static getInstance   no public constructor. Call this when an 
    /////  instance of the class is needed.
    ////////////////////////////////////////////////////////////////////////////
    public static DeviceDictionaryManager getInstance() {
        // The instance is created on the first call and reused afterwards.
        if(instance == null) {
            instance = new DeviceDictionaryManager();
        }
        return instance;
    }

    //*************************************************************************
    public DeviceDictionary getDeviceInfo(String deviceType, String deviceVersion) throws Exception {
        // Keyed by type and version together. A failed load caches nothing and is retried next call.
        Object key = Arrays.asList(new Object[] {deviceType, deviceVersion});
        // Lists from Arrays.asList compare by content, so separate calls with equal type and
        // version strings find the same entry. For example, two requests for ("DigiConnectCDS",
        // "v1.0") read the file only once.
        DeviceDictionary dd = (DeviceDictionary) dictionaryCache.get(key);
        if (dd == null) {
            dd = DeviceDictionary.loadDictionary(deviceType, deviceVersion);
            // The entry is stored only after the whole load returns, parents included, so an
            // extends chain must not lead back to a type that is still being loaded.
            dictionaryCache.put(key, dd);
        }
        return dd;
    }

    //*************************************************************************
    public void dump(OutputStream o, String prefix) throws IOException {
        // Dumps every cached dictionary, in the HashMap's unspecified iteration order.
        Iterator it = dictionaryCache.values().iterator();
        while (it.hasNext()) {
            DeviceDictionary dd = (DeviceDictionary) it.next();
            dd.dump(o, prefix);
        }
    }


    //*************************************************************************
    public static void main(String args[]) {

        // Needs the two named dictionary files to be present at the paths DeviceDictionary builds;
        // any failure is only printed.
        try {
            FieldDescriptor field_one = new FieldDescriptor();

            field_one.setName("f1");
            field_one.setCount(1);
            field_one.setContainer("fblah");
            field_one.dump(System.out, "1: ");

            FieldDescriptor cat_one = new FieldDescriptor();

            cat_one.setName("c1");
            cat_one.setCount(0);
            cat_one.setContainer("cblah");
            cat_one.dump(System.out, "2: ");

            cat_one.addChild(field_one);
            cat_one.dump(System.out, "3: ");

            DeviceDictionaryManager ddm = DeviceDictionaryManager.getInstance();
            DeviceDictionary devDic;
            devDic = ddm.getDeviceInfo("DigiConnectCDS", "v1.0");
            devDic.dump(System.out, "");
            devDic = ddm.getDeviceInfo("DigiConnectCRB", "v1.0");
            devDic.dump(System.out, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}   // end of DeviceDictionaryManager class

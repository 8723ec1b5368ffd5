/*
 * Builds DeviceProtocol instances from process-wide static state: a map from names to
 * TransportFactory objects, one ProtocolContext, one SecuritySchemeSource and an optional list of
 * ConnectionStateListeners. A caller either names a transport, which getTransport resolves through
 * the map, or passes in a ready ProtocolTransport. create then instantiates every facility in the
 * FacilitiesRegistry singleton and wires the connection-control facility back to the protocol. It
 * also attaches the transport, the security source and the listeners. The context, source and
 * listeners are read when a protocol is created, so changing them later does not affect protocols
 * that already exist.
 */
package net.syralia.edp.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.edp.common.SecuritySchemeSource;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.common.TransportFactory;
import net.syralia.util.loader.PluginFinder;
import net.syralia.util.log.Log;

public class DeviceProtocolFactory {
    /**
     * Starts as a DefaultSecuritySource from the static block and is passed to each new protocol
     * in create, so replacing it leaves protocols created earlier holding the old source.
     */
    private static SecuritySchemeSource securitySource;
    
    // for now, there is only one context that
    // the DeviceProtocols maintained by this factory
    // can use and it is set with setProtocolContext
    private static ProtocolContext context = null;

    /**
     * Raw map from transport name to TransportFactory; adding a second factory under an existing
     * name replaces the first one.
     */
    private static Map transport = null;

    private static DeviceProtocol theDeviceProtocol = null;

    /**
     * Stays null until the first addConnectionStateListener and goes back to null in
     * clearConnectionStateListener, so every reader checks for null first.
     */
    private static List connStateListeners;
    
    static {
        securitySource = new DefaultSecuritySource();
        transport = new HashMap();
        connStateListeners = null;
    }
    
    public static void setSecuritySchemeSource(SecuritySchemeSource src) {
        securitySource = src;
    }
    
    public static void setProtocolContext(ProtocolContext context) {
        DeviceProtocolFactory.context = context;
    }
    
    public static void addTransportFactory(String name, TransportFactory trans) {
        transport.put(name, trans);
    }
    
    public static void removeTransportFactory(String name) {
        transport.remove(name);
    }
    
    public static TransportFactory getTransportFactory(String name) {
        return (TransportFactory)transport.get(name);
    }
    
    /**
     * Returns a new list of the current names, so changing the returned list does not alter the
     * map.
     */
    public static List getTransportFactoryNames() {
        return new ArrayList(transport.keySet());
    }

    /**
     * Resolves the named transport first, so a missing factory throws before any protocol or
     * facility is created.
     */
    public static DeviceProtocol create(String netConnName, boolean initiator) {
        return create(getTransport(netConnName), initiator);
    }

    /**
     * Logs and throws RuntimeException both when no factory is registered under the name and when
     * the factory yields a null transport; otherwise it returns whatever the factory's
     * getTransport produced.
     */
    public static ProtocolTransport getTransport(String netConnName) {
        TransportFactory trans = getTransportFactory(netConnName);

        if(trans == null) {
            String msg = "Transport factory '" + netConnName + "' not found.";
            log(msg);
            throw new RuntimeException(msg);
        }

        ProtocolTransport transport = trans.getTransport();

        if(transport == null) {
            String msg = "Transport factory '" + netConnName + "' unable to create transport.";
            log(msg);
            throw new RuntimeException(msg);
        }

        return transport;
    }

    public static DeviceProtocol create(ProtocolTransport transport, boolean initiator) {
        DeviceProtocol dp = new DeviceProtocol(context, initiator);
        //create the facilities
        FacilitiesRegistry registry = getRegistry();
        // The walk over registered facilities runs under the registry's monitor; each facility is
        // built from its class name and added under its registered subchannel and name, and one
        // that cannot be built is logged and skipped instead of aborting the protocol.
        synchronized(registry) {
            //transfer registered facilities to dp
            Iterator it = registry.getFacilities();
            while(it.hasNext()) {
                String name = (String)it.next();
                RegisteredFacility rf = registry.getFacility(name);
                Facility f = createFacility(rf.getClassName());
                if(f != null)
                    dp.add(rf.getSubchannel(), f, name);
                else {
                    log("Unable to create facility: " + name);
                }
            }
        }
    
    
        // Both report listeners point back at the new protocol, which relies on a facility
        // registered under the name Facility_CC having been created in the loop above.
        getCC(dp).setRedirectReportListener(dp);
        getCC(dp).setConnectionReportListener(dp);
        dp.setTransport(transport);
        dp.setSecuritySchemeSource(securitySource);
        
        // add any ConnectionStateListeners sent to the factory
        if(connStateListeners != null)
        {
            // Adds each listener registered with the factory at this moment; listeners added to
            // the factory afterwards never reach this protocol.
            Iterator i = connStateListeners.iterator();
            ConnectionStateListener listener;
            while(i.hasNext())
            {
                listener = (ConnectionStateListener)i.next();
                dp.addConnectionStateListener(listener);
            }
        }

        return dp;
    }
    
    public static DeviceProtocol create(ProtocolTransport transport) {
        return create(transport, false);
    }
    private static FacilitiesRegistry getRegistry() {
        return FacilitiesRegistry.getInstance();
    }

    /**
     * Loads the class by name and gets an instance through PluginFinder; any exception, such as a
     * missing class or a failed cast, is logged and becomes a null return, which create treats as
     * a facility to skip.
     */
    private static Facility createFacility(String facilityClassName)
    {
        Facility ufac = null;
        try {
            Class fc = Class.forName(facilityClassName);
            ufac = (Facility)PluginFinder.getInstance().getInstance(fc);
        }
        catch(Exception e) {
            net.syralia.util.log.Log.log(null, "DPF.create: " + e.toString(), 4, 8192);
        }
        return ufac;
    }
    
    /**
     * Duplicates are not filtered, so a listener added twice is registered twice on every protocol
     * created afterwards.
     */
    public static void addConnectionStateListener(ConnectionStateListener listener)
    {
        if(connStateListeners == null)
        {
            connStateListeners = new ArrayList();
        }
        connStateListeners.add(listener);
    }
    
    public static void removeConnectionStateListener(ConnectionStateListener listener)
    {
        if(connStateListeners == null)
        {
            return;
        }
        
        // indexOf compares with equals and finds only the first match, so one call removes one
        // occurrence of a listener that was added more than once.
        int where = connStateListeners.indexOf(listener);
        if(where == -1)
        {
            return;
        }
        // if the listener exists in our list, remove it
        connStateListeners.remove(where);
    }
    
    /**
     * Drops the whole list; the next addConnectionStateListener starts a new one.
     */
    public static void clearConnectionStateListener()
    {
        if(connStateListeners == null)
        {
            return;
        }
        
        connStateListeners.clear();
        connStateListeners = null;
    }
    
    private static String errorString(String message, Exception e) {
        return e.toString() + ": " + message;
    }

    /**
     * Looks the facility up by the same string that EDPDeviceConnection declares as FAC_CC, then
     * casts it to ConnectionControl.
     */
    private static ConnectionControl getCC(DeviceProtocol dp) {
        return (ConnectionControl)getFacility(dp, "Facility_CC");
    }
    
    private static Facility getFacility(DeviceProtocol dp, String name) {
        return dp.getFacility(name);
    }
    
    private static void log(String s) {
        Log.log(null, s, 8, 9220);
    }
    
}

/*
 * Exposes the server protocol as a ProtocolPlugin. Transport factories and the protocol context
 * are passed through to the static DeviceProtocolFactory, so every instance of this plugin shares
 * one transport table and one context. start and stop walk the registered transport names and
 * start or stop the listening control of each factory.
 */
package net.syralia.edp.server;

import java.util.Iterator;
import java.util.List;

import net.syralia.edp.common.en.Handler;
import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.DefaultDeviceIdentifierFactory;
import net.syralia.protocol.common.DeviceIdentifierFactory;
import net.syralia.protocol.common.ListeningControl;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.common.TransportFactory;

public class EmbraceDeviceProtocolPlugin implements ProtocolPlugin {
    private String name;
    private String deviceType;
    private String description;
    private ProtocolContext context;
	private ConnectionMechanism conMech;

    public EmbraceDeviceProtocolPlugin() {
        // Runs Handler.install every time a plugin is constructed.
        net.syralia.edp.common.en.Handler.install();
    }

    public void setProtocolContext(ProtocolContext ctx) {
        this.context = ctx;
        // Also sets the factory-wide context, which every protocol created afterwards receives.
        DeviceProtocolFactory.setProtocolContext(ctx);
    }

    public ProtocolContext getProtocolContext() {
        return context;
    }

	public void setConnectionMechanism(ConnectionMechanism mech) {
		conMech = mech;
	}

	public ConnectionMechanism getConnectionMechanism() {
		return conMech;
	}

    /**
     * Each call returns a new default factory.
     */
    public DeviceIdentifierFactory getDeviceIdentifierFactory() {
        return new DefaultDeviceIdentifierFactory();
    }

    public void addTransportFactory(String name, TransportFactory trans) {
        DeviceProtocolFactory.addTransportFactory(name, trans);
    }
    
    public void removeTransportFactory(String name) {
        DeviceProtocolFactory.removeTransportFactory(name);
    }
    
    public TransportFactory getTransportFactory(String name) {
        return DeviceProtocolFactory.getTransportFactory(name);
    }
    
    public List getTransportFactoryNames() {
        return DeviceProtocolFactory.getTransportFactoryNames();
    }

    /**
     * Tells the Protocol Plugin to begin its work.
     */
    public void start() {
		// The names come from a copied list, and factories whose getListeningControl returns null
		// are skipped. Several factories can return the same control, as every EDPTransportFactory
		// does, so this loop can call start on one control more than once.
		Iterator it = getTransportFactoryNames().iterator();
		String transportName = null;
		while(it.hasNext()) {
			transportName = (String)it.next();
			ListeningControl lc = getTransportFactory(transportName).getListeningControl();
			if(lc != null) {
				lc.start();
			}
		}
    }
    
    /**
     * Tells the Protocol Plugin to stop its work.
     */
    public void stop() {
		String transportName = null;
        Iterator it = getTransportFactoryNames().iterator();
		while(it.hasNext()) {
			transportName = (String)it.next();
			ListeningControl lc = getTransportFactory(transportName).getListeningControl();
			if(lc != null) {
				lc.stop();
			}
		}
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    
    public void setDescription(String desc) {
        this.description = desc;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDeviceType() {
        return deviceType;
    }
    
    public String getDescription() {
        return description;
    }
}

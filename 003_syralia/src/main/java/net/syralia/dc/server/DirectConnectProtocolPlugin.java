/*
 * Plugin entry point for DC. Constructing it installs the dc URL handler package. It hands out
 * DCTransportFactory and DefaultDeviceIdentifierFactory instances. It holds the protocol context,
 * connection mechanism and bean properties set on it, but reads none of them itself. start, stop
 * and addTransportFactory do nothing.
 */
package net.syralia.dc.server;

import java.util.ArrayList;
import java.util.List;

import net.syralia.dc.common.dc.Handler;
import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.DefaultDeviceIdentifierFactory;
import net.syralia.protocol.common.DeviceIdentifierFactory;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.common.TransportFactory;

public class DirectConnectProtocolPlugin implements ProtocolPlugin {
    private String name, deviceType, description;

    private ProtocolContext context;

    private ConnectionMechanism conMech;

    /**
     * Every construction calls Handler.install again.
     */
    public DirectConnectProtocolPlugin() {
        Handler.install();
    }

    public void setProtocolContext(ProtocolContext context) {
        this.context = context;
    }

    public ProtocolContext getProtocolContext() {
        return context;
    }

    /**
     * Each call returns a new factory.
     */
    public DeviceIdentifierFactory getDeviceIdentifierFactory() {
        return new DefaultDeviceIdentifierFactory();
    }

    /**
     * The given factory is discarded. getTransportFactory builds a DCTransportFactory whatever is
     * registered here.
     */
    public void addTransportFactory(String name, TransportFactory transportFactory) {
    }

    public void setConnectionMechanism(ConnectionMechanism conMech) {
        this.conMech = conMech;
    }

    public ConnectionMechanism getConnectionMechanism() {
        return conMech;
    }

    /**
     * The name is ignored. Each call returns a new DCTransportFactory.
     */
    public TransportFactory getTransportFactory(String name) {
        return new DCTransportFactory();
    }

    /**
     * Returns a new empty list, so no names are advertised, although getTransportFactory accepts
     * any name.
     */
    public List getTransportFactoryNames() {
        return new ArrayList();
    }

    public void start() {
    }

    public void stop() {
    }

    // beans
    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDescription(String description) {
        this.description = description;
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

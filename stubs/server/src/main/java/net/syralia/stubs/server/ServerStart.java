/*
 * Stand-in for the host server platform's start (the "embrace" server, net.syralia.dp.*, is not
 * part of the project): it loads the server settings from ${embrace.application.home}/prop/,
 * does for the device protocol plug-in what the host does (protocol context, MT and MDH transport
 * factories, MT connection mechanism, start), starts the Quartz scheduler and the mini HTTP server
 * the MDH servlet runs on, then reads console commands (see Console) from standard input.
 */
package net.syralia.stubs.server;

import net.syralia.edp.server.EDPTransportFactory;
import net.syralia.edp.server.EmbraceDeviceProtocolPlugin;
import net.syralia.edp.server.MDHTransportFactory;
import net.syralia.edp.server.MTConnectionMechanism;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.log.SimpleLogFilter;
import net.syralia.util.log.TextLogDestination;
import net.syralia.util.net.httpd.HttpServer;

import org.quartz.impl.StdSchedulerFactory;

public class ServerStart
{
    private EmbraceDeviceProtocolPlugin plugin;
    private DeviceManagementStart deviceManagement;

    public static void main(String[] args) throws Exception
    {
        ServerStart server = new ServerStart();
        server.start();
        new Console(server).run(System.in, System.out);
    }

    public void start() throws Exception
    {
        PropertiesManager pm = PropertiesManager.getInstance();
        pm.loadProperties("server.properties");
        SimpleLogFilter filter = new SimpleLogFilter();
        filter.setSeverity(pm.getNumericProperty("server.log.severity", SimpleLogFilter.SEV_ALL));
        Log.getInstance().addLogDestination(filter, new TextLogDestination(System.out));

        plugin = new EmbraceDeviceProtocolPlugin();
        plugin.setName("EDP");
        plugin.setProtocolContext(new KeyContext(pm.getProperty("server.kek.secret", "")));
        plugin.addTransportFactory("MT", new EDPTransportFactory());
        plugin.addTransportFactory("MDH", new MDHTransportFactory());
        plugin.setConnectionMechanism(new MTConnectionMechanism());

        // the inactive-connection job runs on the default scheduler
        StdSchedulerFactory.getDefaultScheduler().start();
        plugin.start();
        if ("true".equalsIgnoreCase(pm.getProperty("server.miniserver.enabled")))
            HttpServer.getInstance().run();
        // the device-management plug-in and the web admin's SOAP service
        deviceManagement = new DeviceManagementStart();
        deviceManagement.start();
        Log.log(this, "Server started.", 2, 64);
    }

    public EmbraceDeviceProtocolPlugin getPlugin()
    {
        return plugin;
    }

    public DeviceManagementStart getDeviceManagement()
    {
        return deviceManagement;
    }
}

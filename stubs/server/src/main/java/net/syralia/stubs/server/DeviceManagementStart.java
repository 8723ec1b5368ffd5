/*
 * Stand-in for the host server platform's start of the device-management plug-in (the host is
 * not part of the project): it creates the plug-in's management class and calls the plug-in's
 * start, pluginsLoaded and shutdown as the host does, and serves the web admin's Apache SOAP
 * rpcrouter servlet (/webadmin/servlet/rpcrouter) in Jetty, with the services deployed from
 * ${embrace.application.home}/webadmin/WEB-INF/DeployedServices.xml, and the log archive the web
 * admin reads the device sessions' logs from (the database log destination).
 */
package net.syralia.stubs.server;

import java.io.File;
import java.net.InetSocketAddress;

import com.pelviza.dms.main.Plugin;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.DBLogDestination;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.LogFilter;

import org.apache.soap.server.http.RPCRouterServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class DeviceManagementStart
{
    private Plugin plugin;
    private Server webAdmin;
    private DeviceDiagnosticStart deviceDiagnostic;

    /**
     * Starts the plug-in, then the web admin on webadmin.bindIPaddr:webadmin.port.
     */
    public void start() throws Exception
    {
        // the web admin's log archive: the device sessions' logs (entries tagged with a session
        // id), in the database
        Log.getInstance().addLogDestination("archive", new LogFilter()
        {
            public boolean entryAccepted(LogEntry entry)
            {
                return entry.getTag() != null && entry.getTag().length() > 0;
            }
        }, new DBLogDestination());

        plugin = new Plugin("com.pelviza.dms.main.Startup");
        plugin.start();
        plugin.pluginsLoaded();

        PropertiesManager pm = PropertiesManager.getInstance();
        webAdmin = new Server(new InetSocketAddress(pm.getProperty("webadmin.bindIPaddr", "127.0.0.1"),
                                                    pm.getNumericProperty("webadmin.port", 8080)));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/webadmin");
        context.setResourceBase(new File(System.getProperty("embrace.application.home", "."), "webadmin").getAbsolutePath());
        ServletHolder rpcRouter = new ServletHolder(new RPCRouterServlet());
        rpcRouter.setInitParameter("ConfigFile", "WEB-INF/soap.xml");
        context.addServlet(rpcRouter, "/servlet/rpcrouter");
        // the device diagnostic plug-in and its web admin pages
        deviceDiagnostic = new DeviceDiagnosticStart();
        deviceDiagnostic.start(context);
        webAdmin.setHandler(context);
        webAdmin.start();
        // the host calls the plug-in's shutdown when the server stops, waiting for it at most 5 s
        final Thread shutdown = new Thread("DeviceManagement shutdown")
        {
            public void run()
            {
                try
                {
                    DeviceManagementStart.this.stop();
                }
                catch (Exception e)
                {
                }
            }
        };
        shutdown.setDaemon(true);
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                shutdown.start();
                try
                {
                    shutdown.join(5000);
                }
                catch (InterruptedException e)
                {
                }
            }
        });
        Log.log(this, "Web admin listening on port " + getWebAdminPort() + ".", 2, 64);
    }

    public int getWebAdminPort()
    {
        return ((ServerConnector) webAdmin.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception
    {
        if (webAdmin != null)
            webAdmin.stop();
        if (deviceDiagnostic != null)
            deviceDiagnostic.stop();
        if (plugin != null)
            plugin.shutdown();
    }
}

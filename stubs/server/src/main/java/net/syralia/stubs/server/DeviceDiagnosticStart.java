/*
 * Stand-in for the host server platform's start of the device diagnostic plug-in (the host is not
 * part of the project): it creates the plug-in's management class and calls the plug-in's start,
 * pluginsLoaded and shutdown as the host does, and serves the web admin's Struts actions (*.do,
 * ${embrace.application.home}/webadmin/WEB-INF/struts-config.xml) and their JSP views in the web
 * admin's context.
 */
package net.syralia.stubs.server;

import java.nio.file.Files;

import javax.servlet.ServletContext;

import net.syralia.devicediag.Plugin;

import org.apache.struts.action.ActionServlet;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.JarScanner;
import org.apache.tomcat.SimpleInstanceManager;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;

public class DeviceDiagnosticStart
{
    private Plugin plugin;

    /**
     * Starts the plug-in and adds the web admin's Struts and JSP servlets to the context (before
     * the context starts).
     */
    public void start(ServletContextHandler context) throws Exception
    {
        plugin = new Plugin("net.syralia.devicediag.Startup");
        plugin.start();
        plugin.pluginsLoaded();

        // JSP views, compiled on first use; the class path holds no tag libraries to scan
        context.setClassLoader(getClass().getClassLoader());
        context.setAttribute(ServletContext.TEMPDIR, Files.createTempDirectory("webadmin-jsp").toFile());
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        StandardJarScanner scanner = new StandardJarScanner();
        scanner.setScanClassPath(false);
        context.setAttribute(JarScanner.class.getName(), scanner);
        context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        context.addServlet(JettyJspServlet.class, "*.jsp");
        // Struts reads its servlet mapping from WEB-INF/web.xml
        ServletHolder action = new ServletHolder("action", ActionServlet.class);
        action.setInitOrder(1);
        context.addServlet(action, "*.do");
    }

    public void stop()
    {
        if (plugin != null)
            plugin.shutdown();
    }
}

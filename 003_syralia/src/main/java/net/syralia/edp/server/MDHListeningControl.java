package net.syralia.edp.server;

import net.syralia.protocol.common.ListeningControl;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;
import net.syralia.util.net.httpd.HttpServer;

/**
 * Converts MDHServlet in a ListeningControl. Starting will register the MDHServlet
 * on the HTTP server.
 */


public class MDHListeningControl implements ListeningControl, PropertyConstants
{
    private static MDHListeningControl instance;
    
    /**
     * Set only when MDH is enabled; stop() clears it, but the servlet stays registered on the HTTP
     * server.
     */
    private boolean started = false;
    
    
    public static synchronized MDHListeningControl getInstance()
    {
        if(instance == null)
        {
            instance = new MDHListeningControl();
        }
        
        return instance;
    }
    
    private MDHListeningControl()
    {
    }
    
    /**
     * Stop listening for MDH, 
     * DOES NOT UNREGISTER FROM HTTP SERVERS
     */
    public void stop()
    {
        started = false;
    }
    
    
    /**
     * This will register the MDHServlet with the HTTP server if MDH and the
     * mini server are enabled.
     */
    public void start()
    {
        if ( !started)
        {
            //activation, admitted: MDH proxies and devices are enabled
            if ("true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("devproto.mdh.enabled")))
            {
                //register only if httpd listeners are enabled at all
                if ("true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("server.miniserver.enabled")))
                    HttpServer.getInstance().setServlet(MDHServlet.getInstance());

                // Marked started even when the mini server is off and no servlet was registered.
                started = true;
                
                Log.log(this, "Started listening to MDH requests.", 2, 8192);
            }
            else
            {
                //just announce disability
                Log.log(this, "MDH connections are disabled.", 2, 8192);
            }
        }
    }
    
    /**
     * @return true if the MDHServlet was registered and now listening to MDH requests
     */
    public boolean isStarted()
    {
        return started;
    }
    
    /**
     * Returns the category name
     */
    public String toString()
    {
        return "MDH Listening";
    }
}

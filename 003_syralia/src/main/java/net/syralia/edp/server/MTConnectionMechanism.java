/*
 * Starts a device connection by marking the properties with transport name "MT", adding the
 * listener under "connectionstatelistener", and handing them to a new EDPConnectionInitiator.
 */
package net.syralia.edp.server;

import net.syralia.protocol.common.ConnectionException;
import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;

public class MTConnectionMechanism
    implements ConnectionMechanism
{
    public static final boolean DEBUG = false;
    
    private ConnectionStateListener listener;
    
    public MTConnectionMechanism()
    {
        // Passing null installs the do-nothing listener, so connectImpl never stores a null
        // listener in the properties.
        setConnectionStateListener(null);
    }
    
    public void setConnectionStateListener(
        ConnectionStateListener listener)       
    {
        this.listener = listener;

        // A null argument at any later time also falls back to the do-nothing listener instead of
        // clearing it.
        if(this.listener == null)
        {
            this.listener = new ConnectionStateListener()
            {
                public void connectionFailed(DeviceIdentifier deviceID)
                {
                    // Do nothing.
                }
                    
                public void connectionComplete(DeviceIdentifier deviceID)
                {
                    // Do Nothing.
                }
            };
        }
    }
    
    /**
     * Connect implementation.
     */
    public void connectImpl(ConnectionProperties properties)
        throws ConnectionException
    {                                        
        properties.getDeviceIdentifier();

        properties.getInetAddress();

        //transport name is always set to MT here
        properties.setTransportName("MT");
        
        //pass the listener on to the connection
        properties.setProperty("connectionstatelistener", listener);
        
        //fire things up
        try
        {
        	// A fresh initiator is created for each call, so no connection state is kept between
        	// calls to connectImpl.
        	EDPConnectionInitiator edci = new EDPConnectionInitiator();
        		
        	edci.connect(properties);
        	
        	return;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// Any exception from the initiator, checked or unchecked, comes out as a
        	// ConnectionException whose message holds the cause's toString text.
        	throw new ConnectionException("MTDeviceConnection throwing exception" + e.toString());
        }
    }
}

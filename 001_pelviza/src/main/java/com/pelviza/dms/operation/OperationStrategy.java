package com.pelviza.dms.operation;

import com.pelviza.ddnsclient.DDNSClient;
import com.pelviza.ddnsclient.DDNSManager;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.alarms.DeviceAlarmsManager;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.InfoLog;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apisrvint.DeviceManagerImpl;

/**
 * This strategy code is executed when a device connects.  
 *
 */
public class OperationStrategy implements Strategy
{

  /**
   * Executed when a device connects.
   * @see net.syralia.dp.api.Strategy#execute(net.syralia.dp.api.Context)
   */
  public void execute(Context context)
  { 
      context.getSession();      
      // Steps mirror LostConnectionStrategy: adapter first, then alarms, then DDNS.
      handleConnection(context);
      updateAlarms(context);
      updateDDNS(context);
  }
  
  /**
   * Handles the connection for the device
   * @param context The Context of this event.
   */
  private void handleConnection(Context context)
  {
      Object id = context.getIdentifier();
      PhysicalDeviceAdapterManager.getInstance().handleDeviceConnection(id.toString());
  }
  
  /**
   * Informs device alarms manager that a device has connected, which will
   * trigger an alarms message.
   * @param context Context of new connection.
   */
  private void updateAlarms(Context context)
  {
      DeviceAlarmsManager.getInstance().deviceConnected(context);      
  }
  
  /**
   * Updates the DDNS server.
   * @param context Context of new connection.
   */
  private void updateDDNS(Context context)
  { 
      Object identifier = context.getIdentifier();
      String deviceId = identifier.toString();
      
      DDNSClient ddnsClient = DDNSManager.getDDNSClient(deviceId);
      // DDNS is updated only when enabled for this device; devices without a hostname are skipped
      // silently.
      if(ddnsClient.isDDNSEnabled())
      {
          String hostname = getDM().getHostName(context.getIdentifier());
          if(hostname == null || "".equals(hostname))
          {
              return;
          }
          String lastKnownAddress = getDM().getLastKnownAddress(
                  context.getIdentifier());
          // An empty address is logged as a failure, unlike a missing hostname, which is a normal
          // skip.
          if(lastKnownAddress == null || lastKnownAddress.length() == 0)
          {
              context.getSession().log("DDNS update failed. No last known " +
                                       "address.", new MinorLog(this));
              return;
          }
          // Supersede replaces any earlier record for the hostname with the current address.
          if(ddnsClient.supersede(hostname, lastKnownAddress))
          {
              // Saved only on success so LostConnectionStrategy deletes only records that were
              // actually registered.
              saveDDNS(context.getSession(), hostname, lastKnownAddress);
              context.getSession().log("DDNS update successful", 
                      new InfoLog(this));
          } else
          {
              context.getSession().log(
                      "DDNS update failed with error[" + 
                      ddnsClient.getResponseCode() + "]: " + 
                      ddnsClient.getErrorMessage(), new MinorLog(this));
          }         
      }
  }   

  /**
   * Gets the device manager
   */
  private DeviceManagerImpl getDM()
  {
    return DeviceManagerImpl.getInstance();
  }
  
  /**
   * Saves DDNS upload information in session.
   * @param session Session of connection.
   * @param hostname Hostname
   * @param ipAddress IP Address
   */
  private void saveDDNS(Session session, String hostname, String ipAddress)
  {
      SessionInfo sessionInfo = new SessionInfo();
      sessionInfo.setHostName(hostname);
      sessionInfo.setIpAddress(ipAddress);
      
      // Key shared with LostConnectionStrategy.updateDDNS; renaming it in one place alone breaks
      // removal on disconnect.
      session.setProperty("devmgmtservices.session.info", 
                          sessionInfo);
  }
}

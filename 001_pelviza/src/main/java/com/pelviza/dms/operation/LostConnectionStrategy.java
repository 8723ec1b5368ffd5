package com.pelviza.dms.operation;

import com.pelviza.ddnsclient.DDNSClient;
import com.pelviza.ddnsclient.DDNSManager;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.alarms.DeviceAlarmsManager;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.InfoLog;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apisrvint.DeviceManagerImpl;

/**
 * This strategy code executed when a device connection is lost. 
 *
 */
public class LostConnectionStrategy implements Strategy
{

  /**
   * Executed when a device disconnects
   * @see net.syralia.dp.api.Strategy#execute(net.syralia.dp.api.Context)
   */
  public void execute(Context context)
  {
      // The adapter is marked offline before alarms and DDNS are told about the disconnect.
      handleDisconnect(context);
      updateAlarms(context);
      updateDDNS(context);
  }

  /**
   * Informs the physical adapter for the device that it is offline.
   */
  private void handleDisconnect(Context context)
  {
      // The identifier is used through toString as the device ID, the same form used when devices
      // are added.
      Object id = context.getIdentifier();
      PhysicalDeviceAdapterManager.getInstance().handleDeviceDisconnection(id.toString());
  }  
  
  /**
   * Notifies the device alarms manager that a device has disconnected, which 
   * will cause an alarm to be sent.
   * 
   * @param context Context of disconnect
   */
  private void updateAlarms(Context context)
  {
      DeviceAlarmsManager.getInstance().deviceDisconnected(context);      
  }
  
  /**
   * Updates the DDNS Server with the disconnect.
   * @param context Context of disconnect
   */
  private void updateDDNS(Context context)
  {
      Object identifier = context.getIdentifier();
      String deviceId = identifier.toString();
      
      DDNSClient ddnsClient = DDNSManager.getDDNSClient(deviceId);
      // Removal happens only when the client asks for it on disconnect, and only for a host that
      // OperationStrategy saved in this session.
      if(ddnsClient.isRemoveOnDisconnect())
      {
          // This key must match the one OperationStrategy.saveDDNS writes; a session with no
          // successful DDNS update has nothing stored here.
          SessionInfo sessionInfo = 
              (SessionInfo)context.getSession().getProperty(
                  "devmgmtservices.session.info"); 
          if(sessionInfo == null)
          {
              // No saved info means no successful update was made on connect, so there is nothing
              // to delete.
              return;
          }
          String hostname = sessionInfo.getHostName();
          if(hostname == null || "".equals(hostname))
          {
              return;
          }
          String lastKnownAddress = sessionInfo.getIpAddress();
          if(lastKnownAddress == null || lastKnownAddress.length() == 0)
          {
              return;
          }
          
          // Deletes the exact hostname and address pair registered on connect, not whatever the
          // device manager reports now.
          if(ddnsClient.delete(hostname, lastKnownAddress))
          {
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
   * Returns the device manager
   */
  private DeviceManagerImpl getDM()
  {
    return DeviceManagerImpl.getInstance();
  }
}

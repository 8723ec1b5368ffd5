/*
 * Builds RCIv2 report-manager requests for document summaries, a device's sessions and a session's
 * logs. Each request wraps a KvpNode from RCIv2ReportMgrClient in an RCIv2ReportMgr with a new
 * client, then sends it over the connection that Connectware returns.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.ArrayList;

public final class ReportManager
{
   public ReportManager()
   {
      initialize();
   }
   
   public void refresh()
   {
      
   }

   /**
    * Requests the report summaries from the server.
    */
   private void refreshReportList()
   {
      // The summaries request needs no arguments, so the same document is built on every call.
      KvpNode docsummaryConfig = RCIv2ReportMgrClient.makeDocGetSummaries();
      RCIv2ReportMgr report_mgr = new RCIv2ReportMgr(docsummaryConfig,new RCIv2ReportMgrClient());
      try {
         SystemLog.debug("Sending RCIv2DeviceMgr.makeDocGetSummaries to Server...");
         // Any exception from sending is caught and discarded, so this method never reports a
         // failure to its caller.
         Connectware.getConnectware().getConnection().sendCommand(report_mgr);
      } catch (Exception ex) {
      }
   }

   /**
    * Requests the sessions of the given device from the server.
    */
   private void refreshSessionsList(Device dev, DeviceSessionList deviceSessionList, boolean includecommands)
   {
      // The device, the session list and the includecommands flag are all handed to
      // RCIv2ReportMgrClient to build the request document.
      KvpNode getlogsConfig = RCIv2ReportMgrClient.makeDocGetSessions(dev, deviceSessionList, includecommands);
      RCIv2ReportMgr report_mgr = new RCIv2ReportMgr(getlogsConfig,new RCIv2ReportMgrClient());
      try {
          SystemLog.debug("Sending RCIv2DeviceMgr.makeDocGetSessions to Server...");
          Connectware.getConnectware().getConnection().sendCommand(report_mgr);
       } catch (Exception ex) {
       }
   }
   
   /**
    * Requests the logs of the given session from the server.
    */
   private void refreshSessionLogsList(DeviceSession deviceSession, ArrayList sessionLogsList, boolean includecommands)
   {
      KvpNode getsessionConfig = RCIv2ReportMgrClient.makeDocGetSessionLogs(deviceSession, sessionLogsList, includecommands);
      RCIv2ReportMgr report_mgr = new RCIv2ReportMgr(getsessionConfig,new RCIv2ReportMgrClient());
      try {
          SystemLog.debug("Sending RCIv2DeviceMgr.makeDocGetSessionLogs to Server...");
         Connectware.getConnectware().getConnection().sendCommand(report_mgr);
       } catch (Exception ex) {
       }
   }

   protected void initialize()
   {

   }
}

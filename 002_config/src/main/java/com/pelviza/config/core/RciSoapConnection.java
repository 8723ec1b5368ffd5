package com.pelviza.config.core;

import com.pelviza.config.soap.DeviceServiceSOAPProxy;
import com.pelviza.config.util.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * Each instance starts its own command thread, which loops forever and is never stopped, so every
 * connection created keeps one thread alive for the life of the process.
 */
public class RciSoapConnection implements RciConnection
{
   public static final String DEFAULT_SOAP_SERVER_HOST = "localhost";
   public static final String DEFAULT_SOAP_SERVER_PROTOCOL = "http";
   public static final int DEFAULT_SOAP_SERVER_PORT = 80;
   private static final String SOAP_SERVER_PATH = "/webadmin/servlet/rpcrouter";

   private DeviceServiceSOAPProxy deviceService = null;
   private String deviceID = null;

   /**
    * <P>Fields used to implement the sendCommand() method. This implementation
    * of sendCommand() queues up requests and processes them one a time in a
    * separate thread.
    */
   private ArrayList commandList = new ArrayList();
   /**
    * Created with this connection so the thread can reach commandList and executeCommand; it is
    * started in the four-argument constructor, which every other constructor goes through.
    */
   private CommandThread commandThread = new CommandThread(this);

   /**
    * Creates a new RciSoapConnection.
    *
    * @see RciSoapConnection#RciSoapConnection(URL,String)
    */   
   public RciSoapConnection() throws MalformedURLException
   {
      this(null, null, null, null);
   }

   /**
    * Creates a new RciSoapConnection.
    *
    * @see RciSoapConnection#RciSoapConnection(URL,String)
    */   
   public RciSoapConnection(String deviceID) throws MalformedURLException
   {
      this(null, deviceID, null, null);
   }

   /**
    * Creates a new RciSoapConnection.
    *
    * @see RciSoapConnection#RciSoapConnection(URL,String,String,String)
    */   
   public RciSoapConnection(String userName, String password) throws MalformedURLException
   {
      this(null, null, userName, password);
   }

   /**
    * Creates a new RciSoapConnection.
    *
    * @param serverUrl the URL to connect to, or <code>null</code> to use the default.
    * @param deviceID the device ID to include in the SOAP envelope
    * 
    * @exception MalformedURLException Thrown if the URL is invalid
    */   
   public RciSoapConnection(URL serverUrl, String deviceID) throws MalformedURLException
   {
      this(serverUrl, deviceID, null, null);
   }

   /**
    * Creates a new RciSoapConnection.
    *
    * @param serverUrl the URL to connect to, or <code>null</code> to use the default.
    * @param deviceID the deviceID, or null if unknow
    * @param userName the user name to connect to the server with, or null for the default.
    * @param password the password used to connect to the server with, or null for the default.
    *
    * @exception MalformedURLException Thrown if the URL is invalid
    */   
   public RciSoapConnection(URL serverUrl, String deviceID, String userName, String password) throws MalformedURLException
   {
      // Start up the CommandThread that will be used to queue up
      // requests to send calls to the device.
      this.commandThread.setDaemon(true);
      this.commandThread.start();
		  
      if (serverUrl == null)
      {
         String host = System.getProperty("SoapHost", DEFAULT_SOAP_SERVER_HOST);
         String protocol = System.getProperty("SoapProtocol", DEFAULT_SOAP_SERVER_PROTOCOL);
         // Integer.getInteger returns the default when SoapPort is unset or not a valid integer.
         Integer port = Integer.getInteger("SoapPort", DEFAULT_SOAP_SERVER_PORT);

         serverUrl = new URL(protocol, host, port.intValue(), SOAP_SERVER_PATH);
      }
      this.deviceService = new DeviceServiceSOAPProxy(serverUrl);

      // A missing user name or password becomes the matching system property, or an empty string
      // when that is unset as well.
      if (userName == null)
         userName = System.getProperty("SoapUserName", "");
      
      if (password == null)
         password = System.getProperty("SoapPassword", "");
      
      // Transport that sends the requests with the given credentials.
              SOAPHTTPConnection transport = new SOAPHTTPConnection();

              transport.setUserName(userName);
              transport.setPassword(password);

              this.deviceService.setSOAPTransport(transport);
              this.deviceID = deviceID;	
   }

   /**
    * Send a RciCommand to the device, and do not return until the command
    * has been executed.
    *
    * @param command The RciCommand to send to the device.
    * 
    * @exception Exception Any errors from connecting to or communicating with
    * the device.
    *
    * @see RciCommand
    */
   public void sendCommand(RciCommand command) throws Exception
   {
      // The implementation of this method here uses the commandList and
      // commandThread to queue up requests to execute commands against
      // the device, so that they are executed one at a time.
      CommandInfo commandInfo = new CommandInfo();
      // running must be true before the entry is queued, since the command thread clears it when
      // done and the caller polls it.
      commandInfo.command = command;
      commandInfo.running = true;

      this.commandList.add(commandInfo);
      // Wakes the command thread early out of its 60-second idle sleep so the new entry is picked
      // up at once.
      this.commandThread.interrupt();
      
      // Polls every 500 ms until the command thread clears running, so a call takes at least one
      // poll interval even for a fast command.
      while (commandInfo.running)
      {
         Thread.currentThread().yield();
         try
         {
            Thread.currentThread().sleep(500);
         }
         catch (Exception e)
         {
         }
      }

      // An exception caught on the command thread is rethrown here on the caller's thread.
      if (commandInfo.exception != null)
      {
         throw (commandInfo.exception);
      }
	}

   /**
    * Send a RciCommand to the device, and optionally return or not while
    * the command is executed.
    *
    * @param command The RciCommand to send to the device.
    * @param wait If true, do not return until the command has been executed.
    *     If false, return as soon as the command has been queued.
    * 
    * @exception Exception Any errors from connecting to or communicating with
    * the device.
    *
    * @see RciCommand
    */
   public void sendCommand(RciCommand command, boolean wait) throws Exception
   {
      // The implementation of this method here uses the commandList and
      // commandThread to queue up requests to execute commands against
      // the device, so that they are executed one at a time.
      if (wait)
      {
         this.sendCommand(command);
         return;
      }

      // Fire-and-forget: the entry is queued the same way, but nobody reads its running flag or
      // exception, so failures are dropped.
      CommandInfo commandInfo = new CommandInfo();
      commandInfo.command = command;
      commandInfo.running = true;

      this.commandList.add(commandInfo);
      this.commandThread.interrupt();
      
      return;
	}

   /**
    * This method actually does that work of executing commands against the device.
    * It is called from the CommandThread for the commands queued by sendCommand.
    * 
    * @param command The RciCommand to send to the device.
    * 
    * @exception Exception Any errors from connecting to or communicating with
    * the device.
    *
    * @see RciCommand
    *
    */
   public void executeCommand(RciCommand command) throws Exception
   {
      // The command is serialized into memory first, then sent as one string in the platform
      // default encoding.
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(os);
      command.writeToStream(dos);
      dos.flush();
      String commandStr = os.toString();
      dos.close();
      os.close();
      
      String result = "";

      // The version of the RCI Command decides how it is sent.
      if ("2.0" == command.getVersion()) {
         SystemLog.debug("Executing RCIv2: "+command.getName());
         result = this.deviceService.executeCommand(commandStr);
      } else if ("1.1" == command.getVersion()) {
         SystemLog.debug("Executing RCIv1: "+command.getName());
         // Version 1.1 sends the device ID along with the command; version 2.0 sends the command
         // alone.
         result = this.deviceService.executeCommand(this.deviceID, commandStr);
      }

      // readResult always runs, even with an empty result when no version branch matched.
      ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes());
      command.readResult(bais);
      bais.close();
   }
   
   /**
    * Gets the URL that this RciSoapConnection connects to.
    *
    * @return The URL that this RciSoapConnection connects to.
    */
   public URL getUrl()
   {
      return this.deviceService.getEndPoint();
   }
   
   /**
    * Sets the URL that this RciSoapConnection connects to.
    *
    * @param url The URL that this RciSoapConnection connects to.
    */
   public void setUrl(URL url)
   {
      this.deviceService.setEndPoint(url);
   }
   
   /**
    * Gets the name of this RciSoapConnection.
    *
    * @return The name of this RciSoapConnection.
    */
   public String getName()
   {
      // The connection's name is its device ID and is null when none was given.
      return this.deviceID;
   }
   
   /**
    * main() function to test the RciSoapConnection
    */
   public static void main(String[] args) throws Exception
   {
      String arg;
      String deviceID = "";
      Object obj = null;
      
      // Expects a device ID and, optionally, host, protocol and port, which are turned into the
      // system properties the constructor reads.
      if (args.length < 1)
      {
         System.err.println("Usage: java " + DeviceServiceSOAPProxy.class.getName()
            + " Device-ID [host] [protocol] [port]");
         System.exit(1);
      }
      
      deviceID = args[0];

      if (args.length > 1)
         System.setProperty("SoapHost", args[1]);
        
      if (args.length > 2)
      {
         arg = args[2];
         System.setProperty("SoapProtocol", arg);
         // For https the trust store is set to a file named .truststore in the working directory.
         if (arg.startsWith("https"))
            System.setProperty("javax.net.ssl.trustStore", ".truststore");
      }
        
      if (args.length > 3)
         System.setProperty("SoapPort", args[3]);

      RciSoapConnection connection = new RciSoapConnection(deviceID); 
      System.out.println("URL="+connection.getUrl());
      
      RCIv1QueryState querystate = new RCIv1QueryState(new KvpNode());
      System.out.println("Sending a query_state command for device " + deviceID + "...");
      connection.sendCommand(querystate);
      System.out.println("Results from query_state command:");
      
      StringBuffer sb = new StringBuffer();
      querystate.getResultData().toXml(sb, "  ", false);
      System.out.println("  " + sb.toString());
   }

   /**
    * Inner private class CommandThread is used to serialize the queuing up
    * of RCI commands to execute against the device.
    */
   private static class CommandThread extends Thread {
                     
      /**
       * Back reference used to read the owning connection's queue and run its commands. It is
       * weak, so a connection that nobody holds any more is collected and the thread ends.
       */
      private final WeakReference connectionRef;
      
      private CommandThread(RciSoapConnection connection)
      {
         this.connectionRef = new WeakReference(connection);
      }
      
      public void run()
      {
         CommandInfo commandInfo;
         RciSoapConnection connection;
         while ((connection = (RciSoapConnection) this.connectionRef.get()) != null)
         {
            // Entries are handled one at a time in the order added; the list is shared with
            // sendCommand without synchronization.
            if (connection.commandList.size() > 0)
            {
               commandInfo = (CommandInfo) connection.commandList.get(0);
               try
               {
                  connection.executeCommand(commandInfo.command);
               }
               catch (Exception e)
               {
                  // The exception is stored in the entry for sendCommand to rethrow; the thread
                  // keeps running.
                  commandInfo.exception = e;
               }
               // running is cleared before the entry is removed, so a waiting caller may return
               // while the entry is still in the list.
               commandInfo.running = false;
               connection.commandList.remove(commandInfo);
               this.yield();
            }
            else
            {
               // Neither is held while idle (an entry refers to its connection too), so the
               // connection can be collected meanwhile.
               connection = null;
               commandInfo = null;
               try
               {
                  // Idle wait; sendCommand interrupts this sleep, and the empty catch turns the
                  // interrupt into an immediate recheck of the queue.
                  this.sleep(60000);
               }
               catch (Exception ex)
               {
               }
            }
         }
      }
   }

   /**
    * One queued request: the command, a flag cleared once it has run, and any exception it raised.
    */
   private class CommandInfo
   {
      public RciCommand command = null;
      public boolean running = false;
      public Exception exception = null;
   }
}

package com.pelviza.config.ui;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.RciHttpConnection;
import com.pelviza.config.core.RciSoapConnection;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JTextArea;

/**
 * <code>ExportApp</code> is a swing applet that only creates the Export panel.
 *
 */

public class ExportApp extends AbstractApp {
  AbstractAppPanel exportPanel;

  /**
   * Start the export application.
   */
  public static void main(String args[]) {
    new ExportApp().startApplication(args);
  }

  /**
   * Perform whatever segments of time-consuming initialization
   * are needed and then add the <code>Component</code> objects to
   * be displayed in the applet.
   */
  public void doInit() {

    System.out.println("Initializing export app...");

    try {
      String deviceId = System.getProperty("DeviceID", "");

      // Create the proper connection mechanism used to configure the device
      if(System.getProperty("ConnectType", "SOAP").equalsIgnoreCase("SOAP")) {
        System.out.println("Creating RciSoapConnection");
        new Connectware(new RciSoapConnection(deviceId));
      } else {
        System.out.println("Creating RciHttpConnection");
        new Connectware(new RciHttpConnection());
      }

      exportPanel = new ExportAppPanel(new Device(deviceId));

    } catch (Exception e) {
      // On failure the full stack trace is shown in the panel, so the applet still displays
      // something.
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));

      String errorMsg = "Error initializing export applet: " + e.getMessage() + "\n\n" + sw;
      exportPanel = new AbstractAppPanel();
      exportPanel.add(new JTextArea(errorMsg));
    }

    // Reached on both paths, so initComplete always gets a panel.
    initComplete(exportPanel);
  }

}

package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.HelpDisplay;
import com.pelviza.config.util.PathLocater;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;


/**
 * The <code>AbstractApp</code> class provides common functionality for both
 * the Applet- and Application-based user interfaces.
 */
public class AbstractApp extends JApplet {
    // Variables

    // Static variables

    /**
     * Application frame for when we're running in
     * application mode.  When we're running in
     * applet mode, this is null.
     */
    static JFrame shellAppFrame = null;

    /**
     * Whether we're running as an applet (true) or as a
     * standalone application (false).
     */
    protected boolean appletMode = true;

    // Public Methods

    /**
     * Get a key's value, from the applet if we're running in
     * applet mode, or from the System properties if we're
     * running in Application mode.
     *
     * @param key Property to be retrieved.
     * @param defValue Default value if the key doesn't exist.
     */
    public String getParameter(String key, String defValue) {
		if (!appletMode) {
			return System.getProperty(key, defValue);
		} else {
			// getParameter(key) is called twice; an empty string counts as set and does not fall
			// back to the default.
			return (getParameter(key) != null) ? getParameter(key) : defValue;
		}
    }

	/**
	 * Start the UI in standalone application mode.
	 *
	 * @param args Command line arguments which override applet settings.
	 */
    public void startApplication(String[] args) {
		try {
			shellAppFrame = new JFrame();

			// Add a window listener for closing the frame.
			shellAppFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});

			// We need to set application mode before calling init
			appletMode = false;
			shellAppFrame.setContentPane(this);
			// When init() returns, the splash screen has been added, but the real UI is still
			// loading on AppInitThread, so pack() here sizes the frame for the splash screen.
			init();
			start();
			ImageIcon frameIcon = ConfigResource.getImageRbIcon("logo");
			if (frameIcon != null) {
				shellAppFrame.setIconImage(frameIcon.getImage());
			}
			shellAppFrame.pack();
			shellAppFrame.setVisible(true);
		} catch (Exception ex) {
			System.out.println("Error starting application: "+ ex.getMessage());
			ex.printStackTrace();
			System.exit(1);
		}
    }

	/**
	 * Called when this applet is loaded by the system's web browser.
	 * This is called only once.  This method instantiates a <code>AppInitThread</code>
	 * which handles all of the actual initialization.
	 *
	 * @see java.applet.Applet
	 */
    public void init() {
		SplashScreenPanel splash;

		// The wait cursor stays on until initComplete sets the default cursor, so a subclass that
		// never calls initComplete leaves it showing.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		System.out.println("Initializing Applet...");

		// create splash screen:
		getContentPane().setLayout(new BorderLayout());
		splash = new SplashScreenPanel();
		getContentPane().add(splash, BorderLayout.CENTER);

		// display splash screen:
		setVisible(true);

		try {
			(new AppInitThread(this)).start();
		} catch (Exception e) {
			System.out.println("Error launching applet "+
			"initialization thread: "+ e.getMessage());
			e.printStackTrace();
		}
    }

    /**
     * Override this method. This is called by the initialization thread
     * once resources are loaded; the default shows a placeholder panel.
     */
    public void doInit() {
		AbstractAppPanel main;

		main = new AbstractAppPanel();
		main.add(new JLabel("Applet did not override doInit() method!"));
		initComplete(main);
    }


	/**
	 * Finish <code>init()</code> by replacing the <code>SplashScreenPanel</code>
	 * with the given application panel.
	 *
	 * @param main The UI to be set.
	 */
	public void initComplete(final AbstractAppPanel main) {
		// The work runs on the event thread because doInit is called from AppInitThread, and Swing
		// components must only be changed there.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					int height;
					int width;

					width  = ConfigSettings.getInteger("WindowSettings", "FrameWidth");
					height = ConfigSettings.getInteger("WindowSettings", "FrameHeight");

					System.out.println("Running...");

					// Replace the splash screen with the main UI.
					main.setSize(new Dimension(width, height));
					getContentPane().removeAll();
					getContentPane().setLayout(new BorderLayout());
					getContentPane().add(main, BorderLayout.CENTER);
					getContentPane().validate();

					// In application mode the frame gets its title (the bundles are loaded by now) and
					// is packed again, so that it grows from the splash size to the main panel size.
					if (shellAppFrame != null) {
						shellAppFrame.setTitle(ConfigResource.getUiRbString("AppTitle"));
						shellAppFrame.pack();
					}

					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					main.setInitialFocus();
				}
			}
		);
	}

	// Private Methods

	private void initAppletSettings() {
		String            optVal;

		System.out.println("Initializing applet settings...");

		PathLocater.setDocumentBase(getCodeBase());
		HelpDisplay.setApplet(this);
		ConfigSettings.setBoolean("General", "AppletMode", true);

		// Use the Crimson parser for XML.
		System.getProperties().setProperty("javax.xml.parsers.DocumentBuilderFactory",
			"org.apache.crimson.jaxp.DocumentBuilderFactoryImpl");

		optVal = getParameter("ConfigDeveloper");
		if (optVal != null) {
			System.getProperties().setProperty("ConfigDeveloper", optVal);
		}

		optVal = getParameter("ConnectTimeout");
		if (optVal != null) {
			System.getProperties().setProperty("sun.net.client.defaultConnectTimeout", optVal);
		}

		System.setProperty("ConnectType", getParameter("ConnectType", "SOAP"));
		System.setProperty("DeviceID",    getParameter("DeviceID", ""));

		URL codeBase = getCodeBase();
		System.out.println("codeBase = " + codeBase);

		// Each SOAP and RCI setting falls back to the code base URL. A code base with no explicit
		// port gives -1, so that is stored as "-1".
		System.setProperty("SoapHost",     getParameter("SoapHost",     codeBase.getHost()));
        SystemLog.debug("SoapHost = " + System.getProperty("SoapHost"));

		System.setProperty("SoapProtocol", getParameter("SoapProtocol", codeBase.getProtocol()));
		SystemLog.debug("SoapProtocol = " + System.getProperty("SoapProtocol"));

		System.setProperty("SoapPort",     getParameter("SoapPort",     Integer.toString(codeBase.getPort())));
		SystemLog.debug("SoapPort = " + System.getProperty("SoapPort"));

		System.setProperty("RciHost",      getParameter("RciHost",      codeBase.getHost()));
		SystemLog.debug("RciHost = " + System.getProperty("RciHost"));

		System.setProperty("RciProtocol",  getParameter("RciProtocol",  codeBase.getProtocol()));
		SystemLog.debug("RciProtocol = " + System.getProperty("RciProtocol"));

		System.setProperty("RciPort",      getParameter("RciPort",      Integer.toString(codeBase.getPort())));
		SystemLog.debug("RciPort = " + System.getProperty("RciPort"));
	}

	/**
	 * Load in SSL certificates to allow https (SSL) access to devices.
	 */
	private void loadCertificates() {
		System.out.println("Loading certificates...");
		try {
			/*
	         * Load the custom trust store bundled with the application and
	         * use it to initialize the SSL context.
	         */
			InputStream inputStream = getClass().getClassLoader().
				getResourceAsStream(".truststore");

			KeyStore keyStore;
	        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    // A null password means the store's integrity is not checked when it loads.
		    keyStore.load(inputStream, null);

	        TrustManagerFactory tmFactory =
	            TrustManagerFactory.getInstance("SunX509");
	        tmFactory.init(keyStore);
	        TrustManager[] tm = tmFactory.getTrustManagers();

	        SSLContext ctx = SSLContext.getInstance("SSL");
	        ctx.init(null, tm, new SecureRandom());

	        // The context becomes the default, which the SOAP library's SSL connections use. On failure
	        // the exception is only printed, and the previous default stays.
	        SSLContext.setDefault(ctx);
		}
		catch (Exception e) {
			System.out.println("Error loading certificates: "+ e.getMessage());
			e.printStackTrace();
		}
	}

	static class AppInitThread extends Thread {
		private final AbstractApp outer;

		AppInitThread(AbstractApp ui) {
			outer = ui;
		}

		/**
		 * Certificates and applet settings must be loaded before the resource bundles, because the
		 * bundles read system properties set by initAppletSettings.
		 */
		public void run() {
			// Load in any certificates needed for accessing devices
			// via SSL (https).
			outer.loadCertificates();

			if(outer.appletMode) {
	    		outer.initAppletSettings();
	    	}
	    	// now that settings and system properties have been
	    	// set, load resources (which also uses system properties)
			ConfigResource.loadMsgTextRb("com.pelviza.config.resources.ConfigResourceBundle");
			ConfigResource.loadUiTextRb("com.pelviza.config.resources.ConfigUiResourceBundle");
			ConfigResource.loadUiTextRb("com.pelviza.config.resources.DeviceResourceBundle");
			ConfigResource.loadUiImageRb("com.pelviza.config.resources.ConfigImgResourceBundle");
			ConfigResource.loadHelpTextRb("com.pelviza.config.resources.ConfigHelpResourceBundle");

			try {
				Color color;
				MetalLookAndFeel.setCurrentTheme(new ConfigTheme());
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

				color = ConfigSettings.getColor("WindowSettings",
					"TabbedPaneBackgroundColor");
				if (color != null) {
					UIManager.put("TabbedPane.selected", color);
				}
			} catch (Exception e) {
				System.out.println("Error initializing applet: "+
					e.getMessage());
				e.printStackTrace();
			}

			outer.doInit();
		}
	}
}

package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A simple application framework for initializing device management
 * UI demo/viewer.
 *
 */
public class DeviceManagementApplication
{
	/* The device management window. */
	private static DeviceManagementWindow window;

	/*--------------------------------------------------------------------------
	  main
	--------------------------------------------------------------------------*/
	/**
	 * Main entry point for application.
	 *
	 * @param args	application arguments
	 */
	public static void main(String[] args)
	{
		// Initialize the application.
		initialize();

		// Run the login window first.
		LoginDialog login = new LoginDialog(null);

		// Login dialog aborted?
		if(login.run() != BaseDialog.ACCEPT)
			System.exit(0);
	}

	/*--------------------------------------------------------------------------
	  getDeviceManagementWindow
	--------------------------------------------------------------------------*/
	/**
	 * Returns the application's device management window.
	 *
	 * @return	the application's device management window
	 */
	public static DeviceManagementWindow getDeviceManagementWindow()
	{
		return window;
	}

	/*--------------------------------------------------------------------------
	  startApplication
	--------------------------------------------------------------------------*/
	/**
	 * Creates and displays the application UI.
	 *
	 * @throws	Exception			   	 if an application error occurred
	 */
	public static void startApplication() throws Exception
	{
		// Create and display the main application window.
		window = new DeviceManagementWindow();

		// Settings are saved on close even if saving fails; the exit follows regardless.
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent  e) {
				try {
					ConfigSettings.save();
				} catch (Exception ex) {
					// nothing
				}

				System.exit(0);
			}
		});

		// The window is kept in a static field before display so other classes can reach it
		// through getDeviceManagementWindow.
		window.show();
	}

	/*--------------------------------------------------------------------------
	  initialize
	--------------------------------------------------------------------------*/
	/**
	 * Initializes the application. Used for setting up any application dependent
	 * data/behaviors.
	 */
	protected static void initialize()
	{
		//------------------------------------------------------------------
		// load the resource bundles used by the application
		//------------------------------------------------------------------
		ConfigResource.loadMsgTextRb("com.pelviza.config.resources.ManagementResourceBundle");

		// The same bundle is loaded as both text and image source, so one bundle can hold both
		// kinds of entries.
		ConfigResource.loadUiTextRb("com.pelviza.config.resources.ManagementUiResourceBundle");
		ConfigResource.loadUiImageRb("com.pelviza.config.resources.ManagementUiResourceBundle");

		ConfigResource.loadUiImageRb("com.pelviza.config.resources.ManagementImgResourceBundle");

		ConfigResource.loadHelpTextRb("com.pelviza.config.resources.ManagementHelpResourceBundle");

		// Management bundles are loaded before the config bundles.
		ConfigResource.loadMsgTextRb("com.pelviza.config.resources.ConfigResourceBundle");

		ConfigResource.loadUiTextRb("com.pelviza.config.resources.ConfigUiResourceBundle");
		ConfigResource.loadUiImageRb("com.pelviza.config.resources.ConfigUiResourceBundle");

		ConfigResource.loadUiImageRb("com.pelviza.config.resources.ConfigImgResourceBundle");

		ConfigResource.loadHelpTextRb("com.pelviza.config.resources.ConfigHelpResourceBundle");

		// Dynamic Device Properties.
		ConfigResource.loadUiTextRb("com.pelviza.config.resources.DeviceResourceBundle");

		//------------------------------------------------------------------

		try
		{
			// The theme must be set before the look and feel is installed, or Metal picks up its
			// default theme.
			MetalLookAndFeel.setCurrentTheme(new ConfigTheme());
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

			// Only an explicitly configured colour overrides the selected tab background;
			// otherwise the theme's value stays.
			Color tabbedBgColor = ConfigSettings.getColor("WindowSettings", "TabbedPaneBackgroundColor");
			if (tabbedBgColor != null)
				UIManager.put("TabbedPane.selected", tabbedBgColor);
		}
		catch (Exception e)
		{
			// The default look'n'feel will be used.
			System.out.println("Unable to initialize look'n'feel: " + e.getMessage());
		}
	}
}

/*
 * Shows an installer panel after database initialization fails and keeps the user from going
 * forward. setupUI reads the product name and parent frame from the proxy, and on its first call
 * builds a top panel of instruction labels and a bottom panel holding an error-details button.
 * actionPerformed either opens help in a browser or shows the substituted error message in a
 * dialog. panelIsDisplayed and okToContinue both disable the Next button, and okToContinue returns
 * false, so the only way out is Previous. The GUIAccess class is looked up by name once and cached
 * in a static field that all three service lookups share.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel listens to its own buttons, so actionPerformed must tell them apart by event source.
 */
@SuppressWarnings("serial")
public class DBErrorCustomPanel extends CustomCodePanel implements ActionListener, ItemListener {

	public static final boolean DEBUG = false;
	
	/**
	 * Fallback page opened by the help button when no base help URL was found.
	 */
	private static final String URL_SUPPORT = "http://www.acme.example/support";
	/**
	 * Relative page appended directly to the base help URL, with no separator added.
	 */
	private static final String URL_INSTALLER_HELP = "InstallationGuide.html#dberror";
	/**
	 * Resource name looked up on the system class path by HelpPanel.
	 */
	private static final String IMAGE_HELP = "help-icon.gif";
	
	/**
	 * Set in setupUI, so setupUI must run before panelIsDisplayed, okToContinue or a button click
	 * reads it.
	 */
	private CustomCodePanelProxy _proxy = null;
	/**
	 * Guards component building so that a repeated setupUI call does not add the labels and
	 * buttons again.
	 */
	private boolean _hasInitialized = false;
	private String _productName = "";

	//Strings and fields that define the panel "view" --> Text, Buttons, Edits, Check/Radios etc.
	private JLabel _title1 = new JLabel("Database initialization has failed.");
	private JLabel _blank1 = new JLabel("  ");
	private JLabel _title2 = new JLabel("First, click the \"Previous\" button and ensure that the information");
	private JLabel _title3 = new JLabel("entered on the previous screen is correct.");
	private JLabel _blank2 = new JLabel("  ");
	private JLabel _title4 = new JLabel("Then, ensure that the required database has been properly installed");
	private JLabel _title5 = new JLabel("and that it is running and accessible.");
	private JLabel _blank3 = new JLabel("  ");
	private JLabel _title6 = new JLabel("If the problem persists, please contact your database administrator");
	private JLabel _title7 = new JLabel("or Acme Customer Support.");
	private ImageIcon _helpIcon = null;
	private JButton _help = null;
	private String _baseURL = null;
	private JButton _showerror = null;
	/**
	 * Static, so it is shared by every instance and replaced on each setupUI call; it owns the
	 * error dialog.
	 */
	private static Frame _parentFrame = null;
	
	
	public boolean setupUI(CustomCodePanelProxy p) {
		
		//Store the proxy since the panel needs "services" given by this proxy
		_proxy = p;		
		// Refreshed on every call, even after the components have been built.
		_productName = _proxy.substitute("$PRODUCT_NAME$");
		//Get a parent frame		
		GUIAccess access = (GUIAccess)p.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
		_parentFrame = access.getFrame();		
		if (_hasInitialized == false) {
			_hasInitialized = true;
			
			//determine the friendly URL, if available
			_baseURL = IAUtil.getBaseInstallerHelpURL(p);
			
			//A single JPanel in OurCustomCodePanel, will display all the options. 
			// This is just one way of building your own custom UI panel.
			JPanel title = new JPanel();
			GridBagWindow(title);
			setLayout(new BorderLayout());
			add("North", title);
			ErrorPanel middle = new ErrorPanel();
			middle.setLayout(new BorderLayout());
			// _showerror is created inside the ErrorPanel constructor above, so this line must
			// stay after that constructor or it would dereference null.
			_showerror.addActionListener(this);
			middle.add("East", _showerror);
			add("South", middle);
			
			HelpPanel bottom = new HelpPanel();
			bottom.setLayout(new BorderLayout());
			// _help is likewise assigned by the HelpPanel constructor just above.
			_help.setBorderPainted(false);				/* Remove WinBorder */
			_help.setContentAreaFilled(false);			/* Remove WinBackground */
			_help.addActionListener(this);
			bottom.add("East", _help);
			
		}		
		// Returns true on every call, including the calls after the first.
		return true;
	}

	
	public void panelIsDisplayed(){
        System.out.println("*******DISABLED button");
		GUIAccess access = (GUIAccess)_proxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
        // Done each time the panel appears, so Next stays off even if an earlier panel enabled it.
        access.setNextButtonEnabled(false);
	}
	
	/**
	 * Every label gets gridwidth REMAINDER, which ends its row, so the labels stack one per row.
	 * NONE fill with a NORTHWEST anchor keeps each label at its natural width against the left
	 * edge. The blank labels add vertical spacing between paragraphs.
	 */
	public void GridBagWindow(Container container)
	{
		container.setForeground(Color.black);
		container.setBackground(Color.white);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		container.setFont(new Font("SansSerif", Font.PLAIN, 12));
		container.setLayout(gridbag);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0D;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;

		_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title1, c);
		container.add(_title1);
		
		_blank1.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_blank1, c);
		container.add(_blank1);
	
		_title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title2, c);
		container.add(_title2);
	
		_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title3, c);
		container.add(_title3);
	
		_blank2.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_blank2, c);
		container.add(_blank2);
		
		_title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title4, c);
		container.add(_title4);
	
		_title5.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title5, c);
		container.add(_title5);
	
		_blank3.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_blank3, c);
		container.add(_blank3);
		
		_title6.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title6, c);
		container.add(_title6);
	
		_title7.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title7, c);
		container.add(_title7);
		
	}// end GridBagWindow()

	
	//Respond to any user event that's taking place. Typical actionPerformed() code, which 
	//is nothing different than how the user handles events in a regular Swing-based 
	//interactive application
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == _help) {
			System.out.println("Help button pressed");
			try {
				// The base URL is joined by plain concatenation; for example, a base of "docs/"
				// yields "docs/InstallationGuide.html#dberror".
				if (_baseURL !=  null && !_baseURL.equals("")) {
					BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
				} else {
					BrowserLauncher.openURL(URL_SUPPORT);
				}
			}
			catch (Exception ex) {			}
		}
		if (e.getSource() == _showerror) {		 
		        // The message is resolved at click time, so it reflects the variable's value at
		        // that moment, not its value when the panel was built.
		        String errorText = _proxy.substitute("$E_DB_ERRMSG$");
		        ZGStandardDialog zgd = new ZGStandardDialog(_parentFrame,"Error", errorText);
		        zgd.setAlertLevel(1);
		        zgd.setFont(new Font("SansSerif", Font.PLAIN, 14));
		        zgd.setVisible(true);
		        zgd.setModal(true);
		        zgd.addActionListener(this); 
		}			
	}// end actionPerformed()
	
	
	//respond to a radio button or check box of options.
	public void itemStateChanged(ItemEvent e)
	{
	}// end itemStateChanged

	
	// We do not let the user continue from this panel.
	public boolean okToContinue() {
		
		// Always false, which keeps the installer on this panel.
		boolean continueinstall = false;		
		GUIAccess access = (GUIAccess)_proxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
        // Next is disabled again here as well as in panelIsDisplayed.
        access.setNextButtonEnabled(false);
		return continueinstall;
	}// end okToContinue
	
	
	public String getTitle() {
		return("Error");
	}
	
	/**
	 * Lazily filled cache, shared by every instance of this class.
	 */
	static Class guiAccessClass;
	
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError, an unchecked Error, so callers
	 * inside expressions need no try block.
	 */
	static Class classForName(String name) {
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
	/**
	 * The constructor sets the outer _help and _helpIcon fields: an icon button when the image
	 * resource is found, otherwise a text "Help" button.
	 */
	class HelpPanel extends JPanel {
		public HelpPanel() {
			URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
			if (iconURL != null) {
				_helpIcon = new ImageIcon(iconURL, "help icon");
				System.out.println("*** URL " + iconURL.toString());
				_help = new JButton(_helpIcon);
			}
			else { //image could not be found, show text option
				System.out.println("*****ICON URL NULL");
				_help = new JButton("Help");        
			}
			setBackground(Color.white);
			setForeground(Color.black);
		}
	}
	
	/**
	 * Creating this panel assigns the outer _showerror button as a side effect.
	 */
	class ErrorPanel extends JPanel {
		public ErrorPanel() {
			_showerror = new JButton("Show Error Details");
			setBackground(Color.white);
			setForeground(Color.black);
		}
	}
	
}

/*
 * Builds an installer panel that asks whether the server should be registered as a Windows
 * service. The components are built only on the first setupUI call: a bold question, explanatory
 * labels and a checkbox go at the top, and a help button goes at the bottom. The help button opens
 * the installer help page under the base URL from IAUtil, or the support page when no base URL is
 * known. okToContinue writes the checkbox state into the installer variable E_WIN_SERVICE. setupUI
 * must run before okToContinue, because it stores the proxy that okToContinue writes through.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Installer panel asking whether the server should be registered as a Windows service.
 */
public class WindowsServiceCustomPanel extends CustomCodePanel implements ActionListener
{

  ///////////////////////////////////////////////
  //Fields
  ///////////////////////////////////////////////

	/**
	 *	Write debug output.
	 */
	private static final boolean DEBUG = true;

	/**
	 *	Support URL.
	 */
	private static final String URL_SUPPORT = "http://www.vendor.example/support";

	/**
	 *	Help file for installer GUI.
	 */
	private static final String URL_INSTALLER_HELP = "InstallationGuide.html#service";
	
	/**
	 *	Help icon.
	 */
	private static final String IMAGE_HELP = "help-icon.gif";

	/**
	 * Stays null until setupUI stores the installer's proxy; okToContinue writes E_WIN_SERVICE
	 * through it.
	 */
	private CustomCodePanelProxy _proxy = null;

	/**
	 * Makes component building happen once; later setupUI calls only refresh _installDir and
	 * _proxy and then return true without adding components again.
	 */
	private boolean _hasInitialized           = false;

  /**
   * Refreshed on every setupUI call by substituting the installer variable $USER_MAGIC_FOLDER_1$
   * through the proxy.
   */
  private String _installDir                = null;

  	/**
  	 * The labels are stacked one per row by GridBagWindow; _title2 and _title6 hold only spaces
  	 * and serve as blank spacer rows.
  	 */
  	private JLabel _title1 = new JLabel ("Do you want the Server to be registered as Windows Service? ");
  	private JLabel _title2 = new JLabel ("   ");
  	private JLabel _title3 = new JLabel ("By selecting the checkbox below, the server will be registered as");
  	private JLabel _title4 = new JLabel ("Windows service. It can then be accessed and configured from the");
  	private JLabel _title5 = new JLabel ("Service Control Panel.");
  	private JLabel _title6 = new JLabel ("   ");

  /**
   * Starts unchecked, so okToContinue records "false" unless the user ticks it.
   */
  private JCheckBox _cbNTService            = new JCheckBox("Register as Windows Service", false);

	/**
	 *	Help image.
	 */
	private ImageIcon _helpIcon = null;
	
	/**
	 *	Help button.
	 */
	private JButton _help = null;
	
	/**
	 *	Base URL for help page(s).
	 */
	private String _baseURL = null;

   ///////////////////////////////////////////////
  //Private Panel
  ///////////////////////////////////////////////
  class HelpPanel extends JPanel {
    /**
     * Fills the outer fields _helpIcon and _help, using an image button when the icon resource is
     * found and a plain "Help" text button otherwise.
     */
    public HelpPanel() 
	{
		// The lookup goes through the system class loader, so the image must sit at the root of
		// the class path; null means it was not found.
		URL resource = ClassLoader.getSystemResource(IMAGE_HELP);
		
		if(resource != null) 
		{
			_helpIcon = new ImageIcon(resource, "help icon");
			System.out.println("*** URL " + resource.toString());
			_help = new JButton(_helpIcon);
		} 
		else 
		{
			System.out.println("*****ICON URL NULL");
			_help = new JButton("Help");
		}
		
		setBackground(java.awt.Color.white);
		setForeground(java.awt.Color.black);
    }
  }
  ///////////////////////////////////////////////
  //Public Methods
  ///////////////////////////////////////////////

  /**
   * Method run by the installer when this data panel is initialized.
   */
  public boolean setupUI(CustomCodePanelProxy proxy) {
    //setup UI and initialize panel fields

    _installDir = proxy.substitute("$USER_MAGIC_FOLDER_1$");
		this._proxy = proxy;

	  if(!_hasInitialized) {
		
			_hasInitialized = true;
			// Fetched once; a null or empty result makes the help button fall back to the support
			// page.
			_baseURL = IAUtil.getBaseInstallerHelpURL(proxy);
			
      JPanel myFirstPanel = new JPanel();
			// Lays out the labels and checkbox in myFirstPanel, which then sits in the North area
			// of this panel's BorderLayout.
			this.GridBagWindow(myFirstPanel);
			this.setLayout(new BorderLayout());
			this.add("North", myFirstPanel);

			// Constructing HelpPanel is what creates _help, so the lines below that configure
			// _help must follow this one.
			HelpPanel helpPanel = new HelpPanel();			
			helpPanel.setLayout(new BorderLayout());
			// With no border and no content area painted, only the icon or text of the button
			// shows against the white panel.
			_help.setBorderPainted(false);
			_help.setContentAreaFilled(false);
			_help.addActionListener(this);
			helpPanel.add("East", _help);
			this.add("South", helpPanel);

      return(true);
		}
		else	{
          return(true);
	    }
  }


  /**
   * Every component reuses one constraints object with gridwidth REMAINDER, so each one ends its
   * own row and they form a single column anchored top-left. weightx 1.0 with fill NONE lets the
   * column claim spare width while the components keep their preferred size.
   */
  public void GridBagWindow(Container p)
  {
  	GridBagLayout       gridbag = new GridBagLayout();
    	GridBagConstraints  c = new GridBagConstraints();

    	p.setForeground(Color.black);
    	p.setBackground(Color.white);
    	_cbNTService.setForeground(Color.black);
    	_cbNTService.setBackground(Color.white);

    	_cbNTService.setToolTipText("Register Connectware Manager server as Windows Service");

    	p.setFont(new Font("SansSerif", Font.PLAIN, 12));
      	p.setLayout(gridbag);

    	// Build consraints for first row
    	c.fill = GridBagConstraints.NONE;
    	c.weightx = 1.0;
    	c.insets = new Insets(0, 0, 0, 0);
    	c.anchor = GridBagConstraints.NORTHWEST;
    	_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(_title1, c);
    	p.add(_title1);

    	_title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	gridbag.setConstraints(_title2, c);
	p.add(_title2);

    	_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	gridbag.setConstraints(_title3, c);
	      p.add(_title3);

    	_title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	gridbag.setConstraints(_title4, c);
	p.add(_title4);

    	_title5.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	gridbag.setConstraints(_title5, c);
	p.add(_title5);

    	_title6.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	gridbag.setConstraints(_title6, c);
	p.add(_title6);

    	// Build consraints for second row
    	c.insets = new Insets(5, 5, 5, 5);
    	gridbag.setConstraints(_cbNTService, c);
    	p.add(_cbNTService);
}

  protected void makebutton(String name, GridBagLayout gridbag, GridBagConstraints c) {
    Button button = new Button(name);
    gridbag.setConstraints(button, c);
    add(button);
  }

  protected void makelabel(String name, GridBagLayout gridbag, GridBagConstraints c) {
    Label l = new Label(name);
    gridbag.setConstraints(l, c);
    add(l);
  }


  /**
   * Ignores every source except the help button.
   */
  public void actionPerformed(ActionEvent e) {
  
	  if(e.getSource() == _help) {
		  if(DEBUG) System.out.println("Help button pressed");
      
		try {
			// With a base URL such as "docs/", the help page opened is
			// "docs/InstallationGuide.html#service".
			if(_baseURL == null || _baseURL.equals("")) {
				BrowserLauncher.openURL(URL_SUPPORT);
			}	else {
				BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
			}
		} catch(Exception ex) {}
	  }
  }

/**
* A utility method to make it easier to specify all the GridBagConstraints.
*/
private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int
       gridheight,
       int fill, int anchor, double weightx,
       double weighty,
                   int ipadx, int ipady, int insetstop, int insetsleft,
                   int insetsright, int insetsbottom) {

    // Each parameter maps straight onto one constraint field; the insets are set field by field on
    // the new object's own Insets.
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = gridx;

    gbc.gridy = gridy;

    gbc.gridwidth = gridwidth;

    gbc.gridheight = gridheight;

    gbc.fill = fill;

    gbc.anchor = anchor;

    gbc.weightx = weightx;

    gbc.weighty = weighty;

    gbc.ipadx = ipadx;

    gbc.ipady = ipady;

    gbc.insets.top = insetstop;

    gbc.insets.left = insetsleft;

    gbc.insets.right = insetsright;

    gbc.insets.bottom = insetsbottom;

    return gbc;

}

  /**
   * Method run by the installer when this data panel is finished.
  */
  public boolean okToContinue() {
    // record the checkbox state in the installer variable

    boolean flag = true;
	// Stores the choice as the string "true" or "false"; since flag is never changed, this method
	// always returns true and never holds the user on the panel.
	if (_cbNTService.isSelected()){
        _proxy.setVariable("E_WIN_SERVICE","true");
	}else{
        _proxy.setVariable("E_WIN_SERVICE","false");
        	}
		
    return(flag);
  }

  public String getTitle() {
    return("Windows Service Registration");
  }

}

/*
 * Collects the server's minimum and maximum JVM memory in megabytes on an installer panel, checks
 * the two values when the user leaves the panel, and stores them as installer variables. setupUI
 * runs on every entry: it refreshes the proxy and the parent frame each time, but builds the
 * components only on the first entry. okToContinue relies on that proxy and frame to show its
 * error or warning dialog and to call setVariable, so it depends on setupUI having run first.
 * actionPerformed handles the help button by opening the installer help page, or a support URL
 * when no help base URL is known.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PerformanceCustomPanel extends CustomCodePanel implements ActionListener {
    private static final boolean DEBUG = true;

    private static final String IMAGE_POINTER = "uparrow.gif";
    private static final String IMAGE_HELP		= "help-icon.gif";
    private static final String URL_SUPPORT         = "http://www.vendor.example/support";
    private static final String URL_INSTALLER_HELP = "ih_custom_perf.html";

    /**
     * Guards the one-time component build in setupUI, so a later entry does not add a second copy
     * of the layout and keeps whatever the user already typed.
     */
    private boolean         _hasInitialized = false;

    private String          _installDir = null;

    private JTextLabel      _title1 = new JTextLabel("Enter performance settings for the Server:");

    private JTextLabel      _minMemLabel = new JTextLabel("Minimum memory(Megabytes):");
    private JTextFieldEx    _minMemField = new JTextFieldEx(15);

    private JTextLabel      _maxMemLabel = new JTextLabel("Maximum memory(Megabytes):");
    private JTextFieldEx    _maxMemField = new JTextFieldEx(15);


    private Image           _image = null;
    /**
     * Static, so all instances share it; setupUI resets it on each entry and okToContinue uses it
     * as the owner of its dialogs.
     */
    private static Frame  _parentFrame = null;

    private CustomCodePanelProxy    _proxy = null;

    private ZGStandardDialog                    _memDialog = null;
    private ZGStandardDialog    _memWarningDialog = null;

    private ImageIcon               _helpIcon = null;
    private JButton		      _help = null;

    /**
     * Set once on the first setupUI; when it is null or empty, the help button falls back to the
     * support URL.
     */
    private String _baseURL = null;
    private String _defaultMemStr = null;

    /**
     * The constructor assigns the outer fields _helpIcon and _help, and setupUI configures _help
     * right after creating this panel, so _help must be set on both branches.
     */
    class HelpPanel extends JPanel
    {
	
	public HelpPanel()
        {
           // Looked up through the system class loader; when the image is not found, the button
           // shows the text "Help" instead of an icon.
           URL iconURL = ClassLoader.getSystemResource(PerformanceCustomPanel.IMAGE_HELP);

           if (iconURL != null) {
             _helpIcon = new ImageIcon(iconURL,"help icon");

             if(DEBUG)
                 System.out.println("*** URL " + iconURL.toString());

             _help = new JButton(_helpIcon);
            }
            else
            {
               if (DEBUG)   System.out.println("*****ICON URL NULL");
               _help = new JButton("Help");
           }
           setBackground(Color.white);
           setForeground(Color.black);
        }
    }
    /**
     * Is called every time this UI panel is entered. By returning false, the Next button
     * can be disabled. Do any controls you want here.
     * @param customCodePanelProxy  the proxy for interacting with this Panel.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {


    	_installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
        _proxy = customCodePanelProxy;

        // Fetched on every entry, so dialogs opened later in okToContinue are owned by the current
        // installer frame.
        GUIAccess guiAccess = (GUIAccess)_proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
        _parentFrame = guiAccess.getFrame();

        // Only the first entry builds the UI; later entries skip to returning true, so the Next
        // button is always enabled.
        if (!_hasInitialized) {
            _hasInitialized = true;
	    _baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);


	    JPanel gbp = new JPanel();
			// GridBagWindow fills gbp with the title and the memory box, placed North, while the
			// help button sits in its own panel at the South edge.
			GridBagWindow(gbp);
	    setLayout(new BorderLayout());
            add("North", gbp);

	    HelpPanel helpPanel = new HelpPanel();
            helpPanel.setLayout(new BorderLayout());
            // The button draws no border or background, and this panel listens for its clicks,
            // which actionPerformed handles.
            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener(this);
            helpPanel.add("East",_help);
            this.add("South", helpPanel);
          
        }

        return true;
    }

    /**
     * Colors and fonts every component, then builds two nested grid bags: the outer one gives the
     * title its own full-width row, and the inner one, inside a titled box, holds one
     * label-and-field row for each memory value.
     */
    public void GridBagWindow(Container p) {
	p.setForeground(Color.black);
	p.setBackground(Color.white);

	_title1.setForeground(Color.black);
        _title1.setBackground(Color.white);
       
	_minMemLabel.setForeground(Color.black);
	_minMemLabel.setBackground(Color.white);

	_minMemField.setForeground(Color.black);
	_minMemField.setBackground(Color.white);
	_minMemField.setFont(new Font("Courier", Font.PLAIN, 12));

	_maxMemLabel.setForeground(Color.black);
	_maxMemLabel.setBackground(Color.white);

	_maxMemField.setForeground(Color.black);
	_maxMemField.setBackground(Color.white);
	_maxMemField.setFont(new Font("Courier", Font.PLAIN, 12));

	_minMemLabel.setToolTipText("Minimum amount of memory to allocate for the JVM (in Megabytes)");
	_minMemField.setToolTipText("Minimum amount of memory to allocate for the JVM (in Megabytes)");
	_maxMemLabel.setToolTipText("Maximum amount of memory to allocate for the JVM (in Megabytes)");
	_maxMemField.setToolTipText("Maximum amount of memory to allocate for the JVM (in Megabytes)");


	GridBagLayout gridbag = new GridBagLayout ();
	GridBagConstraints c = new GridBagConstraints ();

	p.setFont (new Font("SansSerif", Font.PLAIN, 12));
	p.setLayout (gridbag);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.insets = new Insets (5,0,5,0);

	c.anchor = GridBagConstraints.NORTHWEST;

	_title1.setFont (new Font("SansSerif", Font.BOLD, 12));
	// REMAINDER ends the row, so the title stands alone and the memory box starts a new row below
	// it.
	c.gridwidth = GridBagConstraints.REMAINDER; 
	gridbag.setConstraints (_title1, c);
	p.add (_title1);


	GridBagLayout gridbag2  = new GridBagLayout ();
	GridBagConstraints c2 = new GridBagConstraints ();
	c2.fill = GridBagConstraints.HORIZONTAL;
	c2.weightx = 0.0;
	c2.insets = new Insets (5,0,5,0);
	c2.anchor = GridBagConstraints.NORTHWEST;
	JPanel p1 = new JPanel();
	p1.setForeground(Color.black);
	p1.setBackground(Color.white);
	p1.setBorder(BorderFactory.createTitledBorder("JVM Memory"));

	p1.setLayout (gridbag2);
	c2.insets = new Insets (5,5,5,5);

	// The label gets weight 1.0 and takes the spare width, while the field gets weight 0.0 and
	// REMAINDER, so it keeps its preferred width and closes the row.
	c2.gridwidth = 1;
	c2.weightx = 1.0;
	_minMemLabel.setFont (new Font("SansSerif", Font.PLAIN, 12));
	gridbag2.setConstraints (_minMemLabel, c2);
	p1.add(_minMemLabel);
	c2.weightx = 0.0;
	c2.gridwidth = GridBagConstraints.REMAINDER; 
	gridbag2.setConstraints (_minMemField, c2);
	// 128 is also the threshold below which okToContinue shows its low-memory warning.
	_minMemField.setDefaultText("128");
	p1.add(_minMemField);

	c2.gridwidth = 1;
	c2.weightx = 1.0;
	_maxMemLabel.setFont (new Font("SansSerif", Font.PLAIN, 12));
	gridbag2.setConstraints (_maxMemLabel, c2);
	p1.add(_maxMemLabel);
	c2.weightx = 0.0;
	c2.gridwidth = GridBagConstraints.REMAINDER; 
	gridbag2.setConstraints (_maxMemField, c2);
	_maxMemField.setDefaultText("256");
	p1.add(_maxMemField);
	
	
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER; 
	gridbag.setConstraints (p1, c);
	p.add(p1);

    }

    /**
     * Applies the constraints to the given layout but adds the button to this panel, so they only
     * take effect when that layout is this panel's layout.
     */
    protected void makebutton(String name, GridBagLayout gridbag, GridBagConstraints c) {
	Button button = new Button(name);
	gridbag.setConstraints (button, c);
	this.add (button);
    }

    /**
     * Adds the label to this panel, not to a passed container, so it has the same layout condition
     * as makebutton.
     */
    protected void makelabel(String name, GridBagLayout gridbag, GridBagConstraints c) {
	Label l = new Label(name);
	gridbag.setConstraints (l, c);
	this.add (l);
    }

    /**
     * Events from the minimum-memory field are ignored; any exception from the browser launch is
     * swallowed, so a failed launch never interrupts the installer.
     */
    public void actionPerformed(ActionEvent e)
    {
	if (!e.getSource().equals(_minMemField))
	{
	   if(e.getSource() == _help)			
           {
           	System.out.println("Help button pressed");
		System.out.println("*****  url " + _baseURL );
                try{
                    // The page name is appended with no separator, so the base must end with one:
                    // "file:/x/help/" gives "file:/x/help/ih_custom_perf.html".
                    if ((_baseURL != null) && ! _baseURL.equals("")) 
			BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
		    else
	            	BrowserLauncher.openURL(URL_SUPPORT);
                } catch (Exception e1){ }
	    } 
	} 	
    }

    /**
     * Builds a full constraint set in one call; note that the inset parameters run top, left,
     * right, bottom, unlike the Insets constructor's top, left, bottom, right.
     */
    private GridBagConstraints gbc( int gridx, int gridy,
    int gridwidth, int gridheight,
    int fill, int anchor,
    double weightx, double weighty,
    int ipadx, int ipady,
    int insetstop, int insetsleft, int insetsright, int insetsbottom) {
	    GridBagConstraints gbc = new GridBagConstraints ();
	    gbc.gridx = gridx;
	    gbc.gridy = gridy;
	    gbc.gridwidth  = gridwidth;
	    gbc.gridheight = gridheight;
	    gbc.fill      = fill;
	    gbc.anchor    = anchor;
	    gbc.weightx   = weightx;
	    gbc.weighty   = weighty;
	    gbc.ipadx     = ipadx;
	    gbc.ipady     = ipady;
	    gbc.insets.top   = insetstop;
	    gbc.insets.left  = insetsleft;
	    gbc.insets.right = insetsright;
	    gbc.insets.bottom= insetsbottom;	
	    return gbc;
    }

    /**
     * Is called every time this UI panel is exited. By returning false, the user can be prevented
     * from leaving the panel. You can set variables here if you like.
     */
    public boolean okToContinue() {
	
	// Trimming lets " 256 " parse; the trimmed strings, not the parsed ints, are what get stored
	// at the end.
	String minMemory = _minMemField.getText().trim();
	String maxMemory = _maxMemField.getText().trim();

	int minMemorySize = 0;
	int maxMemorySize = 0;

	boolean error=false;

	// Both values are parsed in one try, so if the minimum fails, the maximum is never parsed and
	// stays 0; error is flagged either way.
	try {
		minMemorySize = Integer.parseInt(minMemory);
		maxMemorySize = Integer.parseInt(maxMemory);
		

	}catch (Exception ex) {
	   	error = true;
	}
	// Example: min 512 and max 256 is rejected, while min 256 and max 256 passes because only a
	// strictly smaller maximum is an error.
	if(maxMemorySize < minMemorySize)
	   	error = true;
	   
	// Returning false keeps the user on this panel until both values parse and max is at least
	// min.
	if(error) {
		_memDialog = new ZGStandardDialog(_parentFrame,"Error","Incorrect Memory size for JVM","Please make sure correct minimum and maximum memory size (in Megabytes) is specified.");
		_memDialog.setAlertLevel(1);
		_memDialog.setFont(new Font("SansSerif", Font.PLAIN,14));
		_memDialog.setVisible(true);
		_memDialog.setModal(true);
		
		_memDialog.addActionListener(this);
		return false;
	   }

	else if(minMemorySize < 128) 
	{
		_memWarningDialog = new ZGStandardDialog(_parentFrame,"Alert","Insufficient memory size for a production install","The minimum amount of memory recommended for a production install is 128MB. Are you sure you wish to go ahead with your specified value?");
		_memWarningDialog.setAlertLevel(2);
		_memWarningDialog.setFont(new Font("SansSerif", Font.PLAIN,14));
		_memWarningDialog.setCancelButtonVisible(true);
		_memWarningDialog.setVisible(true);
		_memWarningDialog.setModal(true);
		
		_memWarningDialog.addActionListener(this);
		// 2 is the cancel button
		if (_memWarningDialog.getLastButtonPressed() == 2)
			return false;
	}	
	// Example: "0256" parses as 256 but is stored as the text "0256", since setVariable receives
	// the trimmed field strings.
	GUIAccess guiAccess = (GUIAccess)_proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
        guiAccess.setNextButtonEnabled(true);
	_proxy.setVariable( "E_PERF_JVM_MIN_MEMORY", minMemory );
 	_proxy.setVariable( "E_PERF_JVM_MAX_MEMORY", maxMemory );
        return true;
    }

    /**
     * Return the name of the panel here.
     */
    public String getTitle() {
        return "Product Customization";
    }
}

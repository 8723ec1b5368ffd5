/*
 * Builds an installer panel where the user picks one of three exclusive server options (two named
 * products or none), a database sub-choice for the second product, and SDK and documentation
 * checkboxes, then stores the choices as installer variables. setupUI stores the proxy and frame
 * on every call but builds the widgets only once. GridBagWindow lays the widgets out and registers
 * this object as item listener, and the nested HelpPanel creates the help button that setupUI then
 * styles. itemStateChanged keeps the database sub-options enabled only while the second product is
 * selected. okToContinue writes E_PRODUCT_TYPE, the product names and the SDK and docs flags, then
 * refuses to advance when nothing would be installed.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Installer panel for choosing the product type and the optional SDK and documentation components.
 */

public class ProductTypeCustomPanel extends CustomCodePanel implements ActionListener, ItemListener
{

	public static final boolean DEBUG = false;
	/**
	 * Set by setupUI; okToContinue writes every installer variable through it, so setupUI must
	 * have run before the panel is left.
	 */
	private CustomCodePanelProxy _proxy = null;
	private static final String URL_SUPPORT = "http://www.vendor.example/support";
	/**
	 * Page name appended to the base help URL; used only when that base is neither null nor empty.
	 */
	private static final String URL_INSTALLER_HELP = "ih_custom_producttype.html";
	private static final String IMAGE_HELP = "help-icon.gif";
	public static final String DMS_ALIAS = "Connectware Manager";
	public static final String DAS_ALIAS = "Content Broker";

	/**
	 * Guards the one-time widget construction in setupUI, so calling setupUI again does not add
	 * the components twice.
	 */
	private boolean _hasInitialized = false;
	private String _installDir = "";
	private String _installType = "";
	private String _productType = "";
	/**
	 * Static, so it is shared by all instances; refreshed on each setupUI call and used as the
	 * owner of the error dialog.
	 */
	private static Frame _parentFrame = null;

	// panel components
	private JLabel _title1 = new JLabel("Please select the components you wish to install:");
	/**
	 * Spacer that takes the first cell of the database row, so the two database buttons appear
	 * indented under the second product option.
	 */
	private JLabel _blank1 = new JLabel("         ");

	/**
	 * Groups the three server choices so selecting one deselects the others; the database choices
	 * use their own group below.
	 */
	private ButtonGroup _cbg = new ButtonGroup();
	/**
	 * Selected by default, which is why the database sub-options start disabled.
	 */
	private JRadioButton _dms = new JRadioButton(DMS_ALIAS, true);
	private JRadioButton _das = new JRadioButton(DAS_ALIAS, false);

	private ButtonGroup _cbg2 = new ButtonGroup();
	private JRadioButton _dasDB = new JRadioButton("Uses a Database", true);
	private JRadioButton _dasNoDB = new JRadioButton("Does NOT use a Database", false);
	// no server option
	private JRadioButton _noServer = new JRadioButton("None", false);
	
	/**
	 * The checkbox text continues in _title2 and _title3, which are laid out on the rows below it.
	 */
	private JCheckBox _sdk = new JCheckBox("Software Development Kit (includes Simulator, sample", true);

	private JLabel _title2 = new JLabel("     applications, the Registration application, javadocs, and");
	private JLabel _title3 = new JLabel("     the Developer's Manual)");

	private JCheckBox _docs = new JCheckBox("Documentation", true);
	// no product selected warning
	private ZGStandardDialog _noProductDialog = null;


	private ImageIcon _helpIcon = null;
	/**
	 * Assigned by the HelpPanel constructor, not here, so it stays null until setupUI builds that
	 * panel.
	 */
	private JButton _help = null;
	private String _baseURL = null;

	public ProductTypeCustomPanel()
	{
	}

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
	{
		_proxy = customCodePanelProxy;
		_installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");
		_installType = customCodePanelProxy.substitute("$E_INSTALL_TYPE$");

		// The GUIAccess class object is looked up once and cached in guiAccessClass. The frame is
		// fetched on every call, so the dialog owner follows the current installer window.
		GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(guiAccessClass != null ? guiAccessClass : (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")));
		_parentFrame = gui.getFrame();
		if(_hasInitialized==false) {
			_hasInitialized = true;

			// Fetched only once; a null or empty value makes the help button open the support page
			// instead.
			_baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);

			JPanel p = new JPanel();
			GridBagWindow(p);
			setLayout ( new BorderLayout() );
			add("North", p);
			// HelpPanel must be constructed before the lines that follow, because its constructor
			// is what assigns _help; using _help earlier would hit null.
			HelpPanel helpPanel = new HelpPanel();
			helpPanel.setLayout(new BorderLayout());
			_help.setBorderPainted( false );
			_help.setContentAreaFilled( false );
			_help.addActionListener(this);
			helpPanel.add("East",_help);
			add("South",helpPanel);
		}
		return true;
	}

	/**
	 * Lays out one column: a bold heading, a titled box holding the server radios, then the SDK
	 * checkbox with its two continuation lines and the documentation checkbox. Each component ends
	 * its row with gridwidth REMAINDER, except the spacer and _dasDB, which share a row with
	 * _dasNoDB.
	 */
	public void GridBagWindow ( Container p )
	{
		p.setForeground( Color.black);
		p.setBackground( Color.white );
		GridBagLayout gridbag = new GridBagLayout ( );
		GridBagConstraints c = new GridBagConstraints ( );
		_cbg.add(_dms);
		_cbg.add(_das);
		_cbg.add(_noServer);
		_cbg2.add(_dasDB);
		_cbg2.add(_dasNoDB);

		_dms.setToolTipText(DMS_ALIAS);
		_das.setToolTipText(DAS_ALIAS);
		_dasNoDB.setToolTipText(DAS_ALIAS + " WITHOUT database");
		_dasDB.setToolTipText(DAS_ALIAS + " WITH database");
		_sdk.setToolTipText("Software Development Kit");
		_docs.setToolTipText("Server and other documentation");
		_noServer.setToolTipText("Select this option to install SDK and/or Documentation");

		_dms.setForeground( Color.black );
		_dms.setBackground( Color.white );
		_das.setForeground( Color.black );
		_das.setBackground( Color.white );
		_dasDB.setForeground( Color.black );
		_dasDB.setBackground( Color.white );
		_dasNoDB.setForeground( Color.black );
		_dasNoDB.setBackground( Color.white );
		_sdk.setForeground( Color.black );
		_sdk.setBackground( Color.white );
		_docs.setForeground( Color.black );
		_docs.setBackground( Color.white );
		_noServer.setForeground( Color.black );
		_noServer.setBackground( Color.white );

		p.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p.setLayout(gridbag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 5, 10, 5);
		c.anchor = GridBagConstraints.NORTHWEST;

		// _dasDB gets no listener; itemStateChanged reacts only to the components registered here.
		_dms.addItemListener(this);
		_das.addItemListener(this);
		_dasNoDB.addItemListener(this);
		_noServer.addItemListener(this);
		_sdk.addItemListener(this);
		_docs.addItemListener(this);

		//  add title1
		_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title1,c);
		p.add(_title1);


		JPanel p1 = new JPanel();
		p1.setForeground( Color.black);
		p1.setBackground( Color.white );
		p1.setBorder(BorderFactory.createTitledBorder("Product Type"));
		GridBagLayout gridbag2 = new GridBagLayout ( );
		GridBagConstraints c2 = new GridBagConstraints ( );
		p1.setLayout(gridbag2);
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1.0;
		c2.insets = new Insets(0, 5, 10, 5);
		c2.anchor = GridBagConstraints.NORTHWEST;
		//  add radio buttons and text
		c2.insets = new Insets(0,5,0,5);
		_dms.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c2.gridwidth = GridBagConstraints.REMAINDER;
		gridbag2.setConstraints(_dms,c2);
		p1.add(_dms);

		_das.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c2.gridwidth = GridBagConstraints.REMAINDER;
		gridbag2.setConstraints(_das,c2);
		p1.add(_das);

		c2.gridwidth = 1;
		gridbag2.setConstraints(_blank1,c2);
		p1.add(_blank1);

		c2.gridwidth = 1;
		gridbag2.setConstraints(_dasDB,c2);
		p1.add(_dasDB);
		// Disabled at start because _dms is the default selection; itemStateChanged enables both
		// buttons when _das is chosen.
		_dasDB.setEnabled(false);

		c2.gridwidth = GridBagConstraints.REMAINDER;
		gridbag2.setConstraints(_dasNoDB,c2);
		p1.add(_dasNoDB);
		_dasNoDB.setEnabled(false);

		_noServer.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c2.gridwidth = GridBagConstraints.REMAINDER;
		gridbag2.setConstraints(_noServer,c2);
		p1.add(_noServer);

		// The titled box spans the full width, fills in both directions and has no insets.
		c.insets = new Insets(0,0,0,0);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(p1,c);
		p.add(p1);

		//  Software Development Kit checkbox
		c.insets = new Insets(15,5,0,5);
		// The 15-pixel top inset set just above separates the SDK checkbox from the product box.
		_sdk.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_sdk,c);
		p.add(_sdk);

		//  lines of text
		c.insets = new Insets(0,5,0,5);
		_title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title2,c);
		p.add(_title2);
		_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_title3,c);
		p.add(_title3);
		c.insets = new Insets(5,5,5,5);

		//  documentation checkbox
		_docs.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(_docs,c);
		p.add(_docs);
	}

	/**
	 * Handles only the help button; other action sources, such as the error dialog registered in
	 * okToContinue, fall through with no effect.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == _help) {
			System.out.println("Help button pressed. Installtype "+_installType);
			// Any exception from launching the browser is caught and dropped, so a failed launch
			// leaves the panel as it was.
			try
			{
				if (_baseURL != null && !_baseURL.equals(""))
				{
					// The page name is appended directly to the base, with no separator added
					// between them.
					BrowserLauncher.openURL(_baseURL+URL_INSTALLER_HELP);
				}
				else
				{
					BrowserLauncher.openURL(URL_SUPPORT);
				}
			}
			catch(Exception exception) {
			}
		}
	}

	/**
	 * Enables the database sub-options only while _das is selected. For example, switching from
	 * _das to _dms fires a deselect on _das, which disables them, and a select on _dms, which
	 * disables them again. Deselect events for _dms and _noServer are ignored.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		System.out.println("Light ... Sound.... Action");
		if((e.getSource() == _dms) && _dms.isSelected() ) {
			_dasDB.setEnabled(false);
			_dasNoDB.setEnabled(false);
		}
		else if( (e.getSource() == _noServer) && _noServer.isSelected() ) {
			_dasDB.setEnabled(false);
			_dasNoDB.setEnabled(false);
		}
		else if(e.getSource() == _das) {
			if(_das.isSelected()) {
				_dasDB.setEnabled(true);
				_dasNoDB.setEnabled(true);
			} else {
				_dasDB.setEnabled(false);
				_dasNoDB.setEnabled(false);
			}
		}
	}

	/*
	 * Stores the selection in installer variables. If no server, no SDK and no
	 * documentation are selected, an error is shown and the panel is not left.
	 */
	public boolean okToContinue() {
		// Variables are written before the check below, so they are set even when this returns
		// false and the panel stays.
		boolean okToGo = true;

		// The button group keeps one server radio selected, starting with _dms, so one of these
		// branches sets E_PRODUCT_TYPE.
		if(_dms.isSelected()) {
			_proxy.setVariable("E_PRODUCT_TYPE", "dms");
			_proxy.setVariable("E_PRODUCT_NAME", DMS_ALIAS);
			// Spaces become underscores, so a two-word alias such as "A B" yields "A_B".
			_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", DMS_ALIAS.replace(' ', '_'));
		} else if(_das.isSelected()) {
			_proxy.setVariable("E_PRODUCT_NAME", DAS_ALIAS);
			_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", DAS_ALIAS.replace(' ', '_'));

			// Only _dasNoDB is tested; with _dasDB selected, the default, the type is plain das.
			if(_dasNoDB.isSelected()) {
				_proxy.setVariable("E_PRODUCT_TYPE", "dasnodb");
			} else {
				_proxy.setVariable("E_PRODUCT_TYPE", "das");
			}
		} else if (_noServer.isSelected()) {
			// With no server, the no-spaces name is the fixed value SDK rather than a name derived
			// from a display name.
			_proxy.setVariable("E_PRODUCT_TYPE", "none");
			_proxy.setVariable("E_PRODUCT_NAME", "None");
			_proxy.setVariable("E_PRODUCT_NAME_NOSPACES", "SDK");
		}

		if(_sdk.isSelected()) {
			_proxy.setVariable("E_INSTALL_SDK", "true");
		} else {
			_proxy.setVariable("E_INSTALL_SDK", "false");
		}
		if(_docs.isSelected()) {
			_proxy.setVariable("E_INSTALL_DOCS", "true");
		} else {
			_proxy.setVariable("E_INSTALL_DOCS", "false");
		}

		// Makes sure that someting is selected before proceeding
		if( _noServer.isSelected() && !_docs.isSelected() && !_sdk.isSelected() ) {
			// A new dialog is created each time the check fails, owned by the frame captured in
			// setupUI.
			_noProductDialog = new ZGStandardDialog(_parentFrame, "Error", "Incorrect Product Selection", "At least one component must be selected to proceed.");
			_noProductDialog.setAlertLevel(1);
			_noProductDialog.setVisible(true);
			_noProductDialog.setModal( true );
			_noProductDialog.addActionListener( this );
			okToGo = false;
		}


		return okToGo;
	}

	public String getTitle()
	{
		return "Installer Options";
	}

	/**
	 * Builds the bottom strip and, as a side effect, creates the outer panel's _helpIcon and _help
	 * button.
	 */
	class HelpPanel extends JPanel
	{
		public HelpPanel()
		{
			// The icon is looked up by name through the system class loader; when it is not found,
			// a text button labelled Help is used instead.
			URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
			if(iconURL != null){
				_helpIcon = new ImageIcon(iconURL, "help icon");
				System.out.println("*** URL "+iconURL.toString());
				_help =  new JButton(_helpIcon);
			} else {
				System.out.println("*****ICON URL NULL");
				_help =  new JButton("Help");
			}

			setBackground( Color.white );
			setForeground( Color.black );
		}
	}
	/**
	 * Caches the GUIAccess class object after its first lookup in setupUI.
	 */
	static Class guiAccessClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * checked-exception handling.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Shows an installer wizard warning after a database check fails. The panel has a column of fixed
 * text lines and a button that opens the stored database error message in a dialog. A help button
 * that opens a browser is also created. setupUI refreshes the proxy, product name and parent frame
 * on every call, but `_hasInitialized` makes it build the widgets only on the first call. The
 * inner panel constructors create the two buttons as a side effect, so they must run before
 * setupUI attaches listeners to them. okToContinue always returns true, so this panel never blocks
 * moving on.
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

public class DBWarningCustomPanel extends CustomCodePanel implements ActionListener, ItemListener
{
	public static final boolean DEBUG = false;
	private static final String URL_SUPPORT = "http://vendor.example/support";
	private static final String URL_INSTALLER_HELP = "InstallationGuide.html#dbwarning";
	private static final String  IMAGE_HELP = "help-icon.gif";
	/**
	 * Kept so actionPerformed can resolve the error-message variable when the button is clicked,
	 * not when the panel is built.
	 */
	private CustomCodePanelProxy _proxy = null;
	/**
	 * Guards only the one-time widget construction; the proxy and parent frame are still replaced
	 * on every setupUI call.
	 */
	private boolean _hasInitialized = false;
	private String _productName = "";

	private JLabel _title1 = new JLabel("The specified database is not accessible or has the wrong version");
	private JLabel _blank1 = new JLabel("  "); // blank line


	private JLabel _title2 = new JLabel("First, click the \"Show Error Details\" button to view the error");
	private JLabel _title3 = new JLabel("message. Then, click the \"Previous\" button and ensure that the");
	private JLabel _title3a = new JLabel("information entered on the previous screen is correct.");
	private JLabel _blank3 = new JLabel("  "); // blank line

	private JLabel _title4 = new JLabel("Ensure that the required database has been properly installed");
	private JLabel _title5 = new JLabel("and that it is running and accessible.");
	private JLabel _blank4 = new JLabel("  "); // blank line

	private JLabel _title6 = new JLabel("If the problem is not corrected, continuing with the installation may");
	private JLabel _title7 = new JLabel("result in an inoperable installation.");
	private JLabel _blank5 = new JLabel("  "); // blank line

	private JLabel _title8 = new JLabel("If the problem persists, please contact your database administrator or");
	private JLabel _title9 = new JLabel("Vendor Customer Support.");

	private ImageIcon _helpIcon = null;
	private JButton _help = null;
	private String _baseURL = null;
	private JButton _showerror = null;
	/**
	 * Static, so all instances share the frame from the latest setupUI call; it becomes the owner
	 * of the error dialog.
	 */
	private static Frame _parentFrame = null;
	private    static Class guiAccessClass;

    public boolean setupUI(CustomCodePanelProxy cca)
    {
		_proxy = cca;
		_productName = cca.substitute("$PRODUCT_NAME$");

		// The GUIAccess class is loaded by name on the first call and cached in the static field;
		// later calls reuse it. A missing class surfaces as NoClassDefFoundError from loadClass.
		GUIAccess gui = (GUIAccess)cca.getService((guiAccessClass == null) ? (guiAccessClass=loadClass("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass);
		_parentFrame = gui.getFrame();

		if (!_hasInitialized) {
			_hasInitialized = true;

			// A null or empty base makes the help button fall back to the fixed support page
			// instead of the local guide.
			_baseURL = IAUtil.getBaseInstallerHelpURL(cca);

			JPanel p = new JPanel();

			GridBagWindow(p);

			setLayout(new BorderLayout());
			add("North", p);

			// Constructing ErrorPanel is what assigns `_showerror`, so it must come before the
			// addActionListener call below.
			ErrorPanel errorPanel = new ErrorPanel();
			errorPanel.setLayout(new BorderLayout());
			_showerror.addActionListener(this);
			errorPanel.add("East", _showerror);

			add("South", errorPanel);

			// the help panel is built but not added to this panel
			HelpPanel helpPanel = new HelpPanel();
			helpPanel.setLayout(new BorderLayout());

			// `_help` exists only because the HelpPanel constructor just ran. Removing the border
			// and fill leaves only the icon or text visible.
			_help.setBorderPainted(false); 
			_help.setContentAreaFilled(false); 
			_help.addActionListener(this);
			helpPanel.add("East", _help);
		}
		return true;
    }

    public void panelIsDisplayed()
    {
    }

    public void GridBagWindow(Container pane)

    {
	pane.setForeground(Color.black);
	pane.setBackground(Color.white);

	// Each component gets its own row because gridwidth is REMAINDER. Fill NONE with a NORTHWEST
	// anchor keeps every label at its natural width, flush left.
	GridBagLayout       gridbag = new GridBagLayout();
	GridBagConstraints  c = new GridBagConstraints();

	pane.setFont(new Font("SansSerif", Font.PLAIN, 12));
	pane.setLayout(gridbag);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 1.0;
	c.insets=new Insets(0,0,0,0);
	c.anchor = GridBagConstraints.NORTHWEST;

	// Only the first line is bold; every later label is set to the plain 12-point font.
	_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	// GridBagLayout copies the constraints here, so reusing the same `c` object for every label is
	// fine.
	gridbag.setConstraints(_title1, c);
	pane.add(_title1);

	_blank1.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_blank1, c);
	pane.add(_blank1);

	_title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title2, c);
	pane.add(_title2);

	_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title3, c);
	pane.add(_title3);

	_title3a.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title3a, c);
	pane.add(_title3a);

	_blank3.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_blank3, c);
	pane.add(_blank3);

	_title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title4, c);
	pane.add(_title4);

	_title5.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title5, c);
	pane.add(_title5);

	_blank4.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_blank4, c);
	pane.add(_blank4);

	_title6.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title6, c);
	pane.add(_title6);

	_title7.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title7, c);
	pane.add(_title7);

	_blank5.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_blank5, c);
	pane.add(_blank5);

	_title8.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title8, c);
	pane.add(_title8);

	_title9.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(_title9, c);
	pane.add(_title9);
    }


    public void actionPerformed(ActionEvent e)
    {
	// Help opens the support page when no base URL is known, otherwise the guide page under the
	// base; any exception from opening the browser is swallowed.
	if (e.getSource() == _help) {
	    System.out.println("Help button pressed");
	    try {
		if ((_baseURL == null) || (_baseURL.equals(""))) {
			BrowserLauncher.openURL(URL_SUPPORT);
		} else {
			// No separator is inserted, so the base must already end with one for the page name
			// and anchor to attach correctly.
			BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
		}
	    } catch (Exception ex) { }
	}
	if (e.getSource() == _showerror) {
		// The variable is substituted at click time, so the dialog shows whatever message it holds
		// at that moment.
		String msg = _proxy.substitute("$E_DB_ERRMSG$");
		ZGStandardDialog _dbDialog = new ZGStandardDialog(_parentFrame, "Error", msg);
		_dbDialog.setAlertLevel(1);
		_dbDialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
		_dbDialog.setVisible(true);
		_dbDialog.setModal(true);
		// This panel is also registered on the dialog; those events match neither button source
		// and fall through unhandled.
		_dbDialog.addActionListener(this);
	}
    }

    public void itemStateChanged(ItemEvent e)
    {
    }

	public boolean okToContinue() {
		boolean ret = true;

		return (ret);
	}

    class ErrorPanel extends JPanel
    {
	public ErrorPanel()
	{
		// Assigns the outer class's field rather than a local, which setupUI relies on.
		_showerror = new JButton("Show Error Details");
		setBackground(Color.white);
		setForeground(Color.black);
	}
    }

    class HelpPanel extends JPanel
    {
	public HelpPanel()
	{
		// Looked up through the system class loader; if the image is not found there, a plain text
		// "Help" button is used instead.
		URL helpIconURL = ClassLoader.getSystemResource(IMAGE_HELP);
	    if (helpIconURL != null) {
			_helpIcon = new ImageIcon(helpIconURL, "help icon");
			System.out.println("*** URL " + helpIconURL.toString());
			_help = new JButton(_helpIcon);
	    } else { // no image available
			System.out.println("*****ICON URL NULL");
			_help = new JButton("Help");
	    }
         setBackground(Color.white);
	setForeground(Color.black);
	}
    }

    public String getTitle()
    {
		return("Warning");
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lazy lookups at the
     * call sites need no try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return(Class.forName(className));
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

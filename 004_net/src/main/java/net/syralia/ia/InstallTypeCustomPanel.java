/*
 * Builds a Swing page for a graphical installer step that offers two mutually exclusive install
 * types, each a radio button followed by plain and bold description lines, with a help button at
 * the bottom right. setupUI builds the layout once and keeps the proxy that okToContinue later
 * uses to write E_INSTALL_TYPE as "quick" or "custom", depending on which radio button is
 * selected. The help button opens a help page under a base URL taken from IAUtil. If no base URL
 * is available, it opens a fixed support address instead. Radio button changes are only logged.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InstallTypeCustomPanel
    extends CustomCodePanel
    implements ActionListener, ItemListener {

    /**
     * Fallback page opened by the help button when _baseURL is null or empty.
     */
    private static final String URL_SUPPORT = "http://www.vendor.example/support/";
    /**
     * Relative page and anchor appended directly to _baseURL, so the base value must already end
     * with whatever separator the page path needs.
     */
    private static final String URL_INSTALLER_HELP
        = "installation_help.html#installtype";
    /**
     * Looked up as a resource on the system class loader; when it is not found, the help button
     * shows the text "Help" instead of an icon.
     */
    private static final String IMAGE_HELP = "help-icon.gif";

    public static final boolean DEBUG = false;

    private CustomCodePanelProxy _proxy = null;
    /**
     * Guards setupUI so the components are created and added only once even if it is called again;
     * the proxy is still replaced on every call.
     */
    private boolean _hasInitialized = false;

    /**
     * Makes _quick and _custom mutually exclusive; since _quick starts selected, exactly one
     * option is always selected, so okToContinue treats "not quick" as custom.
     */
    private ButtonGroup _cbg = new ButtonGroup();

    private JRadioButton _quick =
        new JRadioButton("Evaluation Install", true);
    private JLabel _title1 = 
        new JLabel("This is a simplified installation for the Connectware Manager on a single machine. It");
    private JLabel _title2 = 
        new JLabel("includes the Connectware Manager, Software Development Kit, and ");
    private JLabel _title3 = 
        new JLabel("server documentation. It also includes the pre-configured Registration and ");
    private JLabel _title4 = 
        new JLabel("Bar Code Scanner sample applications. ");
    private JLabel _title5 = 
        new JLabel("Recommended for new users.");

    private JRadioButton _custom = 
        new JRadioButton("Custom Install", false);
    private JLabel _title6 = 
        new JLabel("This installs the Connectware Manager or the Content Broker");
    private JLabel _title7 = 
        new JLabel("(with or without database support), the Software Development Kit, and the");
    private JLabel _title8 = 
        new JLabel("server documentation. The server can be configured as stand-alone or in a");
    private JLabel _title9 = 
        new JLabel("cluster (with optional management support).");
    private JLabel _title10 = 
        new JLabel("Recommended for advanced users.");

    private ImageIcon _helpIcon = null;
    private JButton _help = null;

    private String _baseURL = null;

    /**
     * Assigns a brand-new button to _help each time it is constructed, so any button created
     * earlier is no longer the one referenced by the field.
     */
    class HelpPanel extends JPanel {
        public HelpPanel() {
            URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);

            if (iconURL != null) {
                _helpIcon = new ImageIcon(iconURL, "help icon");
                System.out.println("*** URL " + iconURL.toString());
                _help = new JButton(_helpIcon);
            }
            else { 
                System.out.println("*****ICON URL NULL");
                _help = new JButton("Help");
            }

            this.setBackground(java.awt.Color.white);
            this.setForeground(java.awt.Color.black);
        }
    }
    
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
	_proxy = customCodePanelProxy;
	if (!_hasInitialized) {
	    _hasInitialized = true;

            // The base help URL is read once, on first setup, and reused by every later help
            // click.
            _baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);

            JPanel p = new JPanel();
	    GridBagWindow(p);
            
            // The option list goes at the top and the help strip at the bottom of this panel's
            // BorderLayout.
            setLayout(new BorderLayout());
            add("North", p);
            HelpPanel helpPanel = new HelpPanel();
            helpPanel.setLayout(new BorderLayout());
            add("South", helpPanel);

            // This styling and the listener must come after the HelpPanel is built, because its
            // constructor puts a fresh button in _help, and that button is the one added to the
            // help strip.
            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener(this);
            helpPanel.add("East", _help); 
        }
	return true; 
    }

    /**
     * Fills the given container with the radio buttons and their description labels, one component
     * per row, and registers this panel as listener on both radio buttons.
     */
    public void GridBagWindow(Container p) {

        p.setForeground(java.awt.Color.black);
        p.setBackground(java.awt.Color.white);

        _quick.setForeground(java.awt.Color.black);
        _quick.setBackground(java.awt.Color.white);

        _custom.setForeground(java.awt.Color.black);
        _custom.setBackground(java.awt.Color.white);

        // Also creates a help button, but it is not added to this container, and the HelpPanel
        // built afterwards assigns another one to _help.
        URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
        if (iconURL != null) {
            _helpIcon = new ImageIcon(iconURL, "Help Icon");
            System.out.println("*** URL " + iconURL.toString());
            _help = new JButton(_helpIcon);
        }
        else {
            System.out.println("*****ICON URL NULL");
            _help = new JButton("Help");
        }


        GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

        p.setFont(new Font("SansSerif",Font.PLAIN,11));
	p.setLayout(gridbag);

	// One constraints object is reused for every component, with only the insets changed between
	// groups; GridBagLayout.setConstraints copies it, so later changes do not affect components
	// already added.
	c.fill = GridBagConstraints.NONE; //Initialize to none
	c.weightx = 1.0; //Weight it at 100%
        c.insets = new Insets(5,5,0,5);
        c.anchor = GridBagConstraints.NORTHWEST;

        _quick.addItemListener(this);
        _custom.addItemListener(this);
        _help.addActionListener(this);

        _cbg.add(_quick);
        _cbg.add(_custom);

        _quick.setToolTipText("Quicker way to install Evaluation copy (assumes lot of default values)"); 
        _custom.setToolTipText("Lets User customize installation according to their exact requirements");

        // REMAINDER ends the row after each component, so every button and label sits on its own
        // line, stacked top to bottom and anchored to the left.
        c.gridwidth = GridBagConstraints.REMAINDER;
        _quick.setFont(new Font("SansSerif", Font.BOLD, 14));
        gridbag.setConstraints(_quick, c);
        p.add(_quick);

        // A top inset of 0 keeps the description lines directly under their radio button.
        c.insets = new Insets(0,5,0,5);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        _title1.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title1, c);
        p.add(_title1);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        _title2.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title2, c);
        p.add(_title2);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        _title3.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title3, c);
        p.add(_title3);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title4.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title4, c);
        p.add(_title4);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title5.setFont(new Font("SansSerif", Font.BOLD, 11));
        gridbag.setConstraints(_title5, c);
        p.add(_title5);

        // A 25-pixel top inset separates the second option from the first block.
        c.insets = new Insets(25,5,0,5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        _custom.setFont(new Font("SansSerif", Font.BOLD, 14));
        gridbag.setConstraints(_custom, c);
        p.add(_custom);

        c.insets = new Insets(0,5,0,5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        _title6.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title6, c);
        p.add(_title6);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title7.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title7, c);
        p.add(_title7);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title8.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title8, c);
        p.add(_title8);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title9.setFont(new Font("SansSerif", Font.PLAIN, 11));
        gridbag.setConstraints(_title9, c);
        p.add(_title9);

        c.gridwidth = GridBagConstraints.REMAINDER;
        _title10.setFont(new Font("SansSerif", Font.BOLD, 11));
        gridbag.setConstraints(_title10, c);
        p.add(_title10);
    }
    
    /**
     * Only clicks from the current help button are handled; any exception from opening the browser
     * is caught so the installer page keeps running.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == _help) {
            System.out.println("Help button pressed");
            try {
                // Both null and the empty string fall back to the support page, for example when
                // IAUtil returned "".
                if ((_baseURL != null) && (!_baseURL.equals("")) ) {
                    BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
                }
                else {
                    BrowserLauncher.openURL(URL_SUPPORT);
                }
            }
            catch (Exception e1) {
            }
	}
    }
    
    public void itemStateChanged(ItemEvent e) {
	System.out.println("Light ... Sound.... Action");
    }
    
    public String getTitle() {
	return "Installer Options";
    }

    /**
     * Always returns true, so the page never blocks moving on; its only effect is writing the
     * selected type into the installer variable.
     */
    public boolean okToContinue() {
	boolean flag = true;

        // If we select Quick Install, set E_INSTALL_TYPE to quick
        if (_quick.isSelected()){
	    _proxy.setVariable("E_INSTALL_TYPE","quick");
        }
        else {
	    _proxy.setVariable("E_INSTALL_TYPE","custom");
        }
	return flag;
    }
}

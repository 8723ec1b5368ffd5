/*
 * Shows a graphical installer page with two mutually exclusive choices, a typical install and a
 * custom install, each with a few description lines, plus a help button at the bottom right.
 * setupUI builds the layout once and keeps the proxy that okToContinue uses to set E_INSTALL_TYPE
 * to "quick" when the first option is selected and "custom" otherwise. The help button opens a
 * help page under a base URL from IAUtil, or a fixed support address when that base is missing or
 * empty. Radio button changes are only logged.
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

public class InstallTypeCustomPanelCW
    extends CustomCodePanel
    implements ActionListener, ItemListener {

    /**
     * Opened by the help button when no base help URL is available.
     */
    private static final String URL_SUPPORT = "http://www.vendor.example/support/";
    /**
     * Appended as-is to _baseURL to form the help page address, including the anchor for this
     * step.
     */
    private static final String URL_INSTALLER_HELP
        = "installation_help.html#installtype";
    /**
     * Resource name looked up on the system class loader; if it is missing, the button falls back
     * to a text label.
     */
    private static final String IMAGE_HELP = "help-icon.gif";

    public static final boolean DEBUG = false;

    private CustomCodePanelProxy _proxy = null;
    /**
     * Ensures components are created and added only on the first setupUI call; later calls only
     * refresh _proxy.
     */
    private boolean _hasInitialized = false;

    /**
     * Groups the two radio buttons so selecting one clears the other; _quick starts selected, so
     * some option is always chosen.
     */
    private ButtonGroup _cbg = new ButtonGroup();

    private JRadioButton _quick =
        new JRadioButton("Typical:", true);
    private JLabel _title1 = 
        new JLabel("This is a simplified installation for the Connectware ");
    private JLabel _title2 = 
        new JLabel("Manager that will automatically select typical ");
    private JLabel _title3 = 
        new JLabel("installation options.");

    private JRadioButton _custom = 
        new JRadioButton("Custom:", false);
    private JLabel _title6 = 
        new JLabel("Select to customize a number of installer options ");
    private JLabel _title7 = 
        new JLabel("including Java Virtual Machine tunables, TCP/IP ");
    private JLabel _title8 = 
        new JLabel("port usage, and database settings.");
    private JLabel _title10 = 
        new JLabel("Recommended for advanced users.");

    private ImageIcon _helpIcon = null;
    private JButton _help = null;

    private String _baseURL = null;

    /**
     * Constructing this panel assigns a new button to _help, replacing whatever button the field
     * held before.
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
    
    /**
     * Setup order matters: the option list is built first, then the HelpPanel, and only then is
     * the button in _help styled, wired and placed, so the button shown is the one this method
     * configures.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
	_proxy = customCodePanelProxy;
	if (!_hasInitialized) {
	    _hasInitialized = true;

            // Read once; every later help click uses this stored value.
            _baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);

            JPanel p = new JPanel();
	    GridBagWindow(p);
            
            setLayout(new BorderLayout());
            add("North", p);
            HelpPanel helpPanel = new HelpPanel();
            helpPanel.setLayout(new BorderLayout());

            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener(this);
            helpPanel.add("East", _help); 
            add("South", helpPanel);
        }
	return true; 
    }

    /**
     * Lays out the radio buttons and labels in one column with left alignment and registers item
     * listeners on both radio buttons.
     */
    public void GridBagWindow(Container p) {

        p.setForeground(java.awt.Color.black);
        p.setBackground(java.awt.Color.white);

        _quick.setForeground(java.awt.Color.black);
        _quick.setBackground(java.awt.Color.white);

        _custom.setForeground(java.awt.Color.black);
        _custom.setBackground(java.awt.Color.white);

        // The button made here is not added to this container and is replaced when the HelpPanel
        // is constructed.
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

	// The same constraints object is reused for every component; setConstraints stores a copy, so
	// changing insets later only affects components added afterwards.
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

        // REMAINDER closes the row after each component, putting every button and label on its own
        // line.
        c.gridwidth = GridBagConstraints.REMAINDER;
        _quick.setFont(new Font("SansSerif", Font.BOLD, 14));
        gridbag.setConstraints(_quick, c);
        p.add(_quick);

        // Zero top inset keeps the description lines directly beneath the radio button above them.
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

        // The 25-pixel top gap visually separates the custom option from the typical one.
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
        _title10.setFont(new Font("SansSerif", Font.BOLD, 11));
        gridbag.setConstraints(_title10, c);
        p.add(_title10);
    }
    
    /**
     * Reacts only to the current help button; any failure from opening the browser is swallowed,
     * so nothing is shown to the user.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == _help) {
            System.out.println("Help button pressed");
            try {
                // An empty base URL is treated like a missing one, so both lead to the support
                // page.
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
     * Never vetoes leaving the page; it maps the selection to "quick" or "custom" in the installer
     * variable.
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

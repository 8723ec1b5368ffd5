/*
 * Shows the license step of an installer and decides whether the user may continue past it. On
 * each setupUI call it reads installer variables, builds the Swing layout once, and picks a
 * display case from two things: whether license.properties exists under the install directory, and
 * how that license's release compares with the installer version and the previous product version.
 * The display case sets the message text and whether the evaluation and locate radio buttons
 * appear. When the user leaves the panel, okToContinue acts on the evalLicense flag or validates a
 * located license file, and records the result in installer variables. The installed license is
 * loaded lazily and cached in one field shared by the version checks, and Release turns dotted
 * version strings into comparable numbers.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.syralia.util.License;

public class LicenseInfoCustomPanel extends CustomCodePanel {

    private static final boolean debug = true;
    
    /**
     * Set by setupUI and used later by okToContinue and processLocatedLicense to write installer
     * variables, so setupUI must run before the panel is left.
     */
    private CustomCodePanelProxy proxy = null;
    /**
     * Guards the one-time layout build, so a second setupUI call does not add a second base panel.
     */
    private boolean hasInitialized = false;

    // panel display strategy constants
    protected static final int CLEAN_INSTALL = 0;
    /**
     * Values returned by strategy() and switched on in displayStrategy; only their distinctness
     * matters.
     */
    protected static final int UPGRADE_INSTALL = 1;
    protected static final int MAJOR_UPGRADE_INSTALL = 2;
    protected static final int RE_INSTALL = 3;
    protected static final int UPGRADE_INSTALL_3_0 = 4;
         
    /**
     * A null install directory makes getLicensePath return null, which isCleanInstall treats as a
     * clean install.
     */
    private String installDir = null;
    private String installerVersion = null;
    private String prevProdVersion = null;
    // contains the information for the license that is currently installed
    private License installedLicense = null;
    private JTextArea jTaLicenseInfo = new JTextArea();
    /**
     * Row holding the path field and the Locate button; it stays hidden until the locate radio
     * button is chosen.
     */
    private LicenseLocater licenseLocater = new LicenseLocater(this);
    private JTextArea jTaErrorInfo = new JTextArea();
    private JRadioButton jRbEval = new JRadioButton("Use the 5 device evaluation license");
    private JRadioButton jRbLocLic = new JRadioButton("Locate a new license file");
    private ButtonGroup bgEvalSelect = new ButtonGroup();
    /**
     * True when the user picks the evaluation button, or when showEvalSelector finds the installed
     * license is an evaluation one; okToContinue checks it before anything else.
     */
    private boolean evalLicense = false;
    
    /**
     * Variables are read again on every call, but components are built only once. installDir must
     * be set before displayStrategy runs, because every install-type check derives the license
     * path from it.
     */
    public boolean setupUI(CustomCodePanelProxy proxy) {
	installDir = proxy.substitute("$USER_INSTALL_DIR$");
	log("detects install directory " + installDir);
	this.proxy = proxy;
	installerVersion = this.proxy.substitute("$E_PRODUCT_VERSION$");
	log("detects installer version " + installerVersion);
	
	prevProdVersion = this.proxy.substitute("$E_PREV_PROD_VERSION$");
	log("detects previous product version " + prevProdVersion);
	
	if (!hasInitialized) {
	    hasInitialized = true;
	    JPanel basePanel = new JPanel();
	    gridBagWindow(basePanel);
	    setLayout(new BorderLayout());
	    add("North", basePanel);
	}
	// now determine what to display
	displayStrategy();
	// clear any previous error message to make sure we show correct stuff
	clearErrrorInfo();
	return true;
    }

    /**
     * Builds four stacked rows: the message area, the two radio buttons (locate above evaluation),
     * the locater row and the red error area. One constraints object is reused throughout;
     * setConstraints stores a copy for each component, and REMAINDER ends a row after each one.
     */
    private void gridBagWindow(Container c) {
	c.setForeground(Color.black);
	c.setBackground(Color.white);
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c1 = new GridBagConstraints();

	c1.gridx = GridBagConstraints.RELATIVE;
	c1.gridy = GridBagConstraints.RELATIVE;
	// Equal nonzero weights let the rows share spare space instead of bunching in the centre.
	c1.weightx = 100;
	c1.weighty = 100;

	c.setFont(new Font("SansSerif", Font.PLAIN, 12));
	c.setLayout(gridbag);

	jTaLicenseInfo.setForeground(c.getForeground());
	jTaLicenseInfo.setBackground(c.getBackground());
	// make the text wrapping to look nice when it gets to the end of the line
	// word by word and not character by character
	jTaLicenseInfo.setLineWrap(true);
	jTaLicenseInfo.setWrapStyleWord(true);
	jTaLicenseInfo.setEditable(false);
	// use the container's font for the text area
	jTaLicenseInfo.setFont(c.getFont());

	c1.anchor = GridBagConstraints.WEST;
	c1.fill = GridBagConstraints.BOTH;
	c1.gridheight = 1;
	c1.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(jTaLicenseInfo, c1);
	c.add(jTaLicenseInfo);
	
	jRbEval.setForeground(c.getForeground());
	jRbEval.setBackground(c.getBackground());
	// Choosing the evaluation button hides and clears the locater and sets evalLicense. The
	// command string only has to match the check in this listener.
	jRbEval.setActionCommand("enableLocater");
	jRbEval.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if ("enableLocater".equals(ae.getActionCommand())) {
		    disableLocater();
		}
	    }
	});
	
	jRbLocLic.setForeground(c.getForeground());
	jRbLocLic.setBackground(c.getBackground());
	// Choosing the locate button shows an empty locater and clears evalLicense.
	jRbLocLic.setActionCommand("disableLocater");
	jRbLocLic.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if ("disableLocater".equals(ae.getActionCommand())) {
		    enableLocater();
		} 
	    }
	
	});	
	
	// The group makes the two choices mutually exclusive.
	bgEvalSelect.add(jRbEval);
	bgEvalSelect.add(jRbLocLic);
	
	gridbag.setConstraints(jRbLocLic, c1);
	c.add(jRbLocLic);	
	
	gridbag.setConstraints(jRbEval, c1);
	c.add(jRbEval);
	
	
	licenseLocater.setForeground(c.getForeground());
	licenseLocater.setBackground(c.getBackground());
	
	c1.anchor = GridBagConstraints.WEST;
	c1.fill = GridBagConstraints.BOTH;
	c1.gridheight = 1;
	c1.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(licenseLocater, c1);
	c.add(licenseLocater);
	    
	// Stays hidden until setErrorInfo gives it text; setupUI hides it again through
	// clearErrrorInfo.
	jTaErrorInfo.setForeground(Color.red);
	jTaErrorInfo.setBackground(c.getBackground());
	// make the text wrapping to look nice when it gets to the end of the line
	// word by word and not character by character
	jTaErrorInfo.setLineWrap(true);
	jTaErrorInfo.setWrapStyleWord(true);
	jTaErrorInfo.setEditable(false);
	// use the container's font for the text area
	jTaErrorInfo.setFont(c.getFont());

	c1.anchor = GridBagConstraints.WEST;
	c1.fill = GridBagConstraints.BOTH;
	c1.gridheight = 1;
	c1.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(jTaErrorInfo, c1);
	c.add(jTaErrorInfo);
    }

    /**
     * Every case hides the locater and sets the message. Only major-release and 3.0 upgrades show
     * the radio buttons, because only those require okToContinue to validate a new license file. A
     * reinstall reuses the upgrade message, which shows the installed device count.
     */
    private void displayStrategy() {
	switch (strategy()) {
	    case CLEAN_INSTALL:
		jTaLicenseInfo.setText(defaultLicenseMsg());
		licenseLocater.setVisible(false);
		hideEvalSelector();
		log("detects clean install");
		break;
	    case UPGRADE_INSTALL:
		jTaLicenseInfo.setText(upgradeLicenseMsg());
		licenseLocater.setVisible(false);
		hideEvalSelector();
		log("detects upgrade install");
		break;
	    case MAJOR_UPGRADE_INSTALL:
		jTaLicenseInfo.setText(majorUpgradeLicenseMsg());
		licenseLocater.setVisible(false);
		showEvalSelector();
		log("detects major release upgrade install");
		break;
	    case RE_INSTALL:
		jTaLicenseInfo.setText(upgradeLicenseMsg());
		licenseLocater.setVisible(false);
		hideEvalSelector();
		log("detects re-install");
		break;
	    case UPGRADE_INSTALL_3_0:
		jTaLicenseInfo.setText(upgrade3_0_LicenseMsg());
		licenseLocater.setVisible(false);
		showEvalSelector();
		log("detects 3.0 upgrade install");
		break;
	}
    }
    
    /**
     * Order matters. The clean-install test comes first because the later tests read the installed
     * license file, and the 3.0 test comes before the major test so a 3.0 upgrade gets its own
     * message. Example: installer 5.1.2 with license release 4.0 gives MAJOR_UPGRADE_INSTALL;
     * 5.1.2 against 5.1.2 gives RE_INSTALL; 5.2 against 5.1 falls through to UPGRADE_INSTALL.
     */
    private int strategy() {
	if (isCleanInstall()) {
	    return CLEAN_INSTALL;
	} else if (is3_0Upgrade()) {
	    return UPGRADE_INSTALL_3_0;
	} else if (isMajorUpgrade()) {
	    return MAJOR_UPGRADE_INSTALL;
	} else if (isReInstall()) {
	    return RE_INSTALL;
	} else {
	    return UPGRADE_INSTALL;
	}
    }

    private String defaultLicenseMsg() {
	StringBuffer licenseInfo = new StringBuffer();
	licenseInfo.append("Your Velarion Device Console will be configured ");
	licenseInfo.append("to support up to 5 unrestricted devices.\n\n");
	licenseInfo.append("To increase this limit, contact your Velarion Systems representative.");
	return licenseInfo.toString();
    }

    /**
     * The count comes from the installed license and reads 0 if that license cannot be loaded.
     */
    private String upgradeLicenseMsg() {
	StringBuffer licenseInfo = new StringBuffer();
	licenseInfo.append("Your Velarion Device Console is ");
	licenseInfo.append("currently configured to support up to ");
	licenseInfo.append(getCurrentLicensedDevices());
	licenseInfo.append(" ");
	licenseInfo.append("unrestricted devices.");
	licenseInfo.append("\n\n");
	licenseInfo.append("To increase this limit, contact your ");
	licenseInfo.append("Velarion Systems representative.");
	return licenseInfo.toString();
    }
    
    private String upgrade3_0_LicenseMsg() {
	StringBuffer licenseInfo = new StringBuffer();
	licenseInfo.append("A new Velarion Device Console license file is required ");
	licenseInfo.append("to upgrade from Release 3.0. Please enter the location ");
	licenseInfo.append("of your new license file or select to use the 5 device ");
	licenseInfo.append("evaluation license.");
	licenseInfo.append("\n\n");
	licenseInfo.append("Note: To continue with this upgrade a new license file ");
	licenseInfo.append("is required. If you have not yet obtained a new license, ");
	licenseInfo.append("please click \"Cancel\" to exit and contact your Velarion ");
	licenseInfo.append("Systems representative to obtain one. Or optionally ");
	licenseInfo.append("you can choose to use the evaluation license. However this ");
	licenseInfo.append("will limit the number of devices your system will support ");
	licenseInfo.append("to 5 devices."); 
	return licenseInfo.toString();
    }   
    
    private String majorUpgradeLicenseMsg() {
	StringBuffer licenseInfo = new StringBuffer();
	licenseInfo.append("A new Velarion Device Console license file is required ");
	licenseInfo.append("to upgrade to a new major release. Please enter the location ");
	licenseInfo.append("of your new license file or select to use the 5 device ");
	licenseInfo.append("evaluation license.");
	licenseInfo.append("\n\n");
	licenseInfo.append("Note: To continue with this upgrade a new license file ");
	licenseInfo.append("is required. If you have not yet obtained a new license, ");
	licenseInfo.append("please click \"Cancel\" to exit and contact your Velarion ");
	licenseInfo.append("Systems representative to obtain one. Or optionally ");
	licenseInfo.append("you can choose to use the evaluation license. However this ");
	licenseInfo.append("will limit the number of devices your system will support ");
	licenseInfo.append("to 5 devices.");
	return licenseInfo.toString();
    }  

    /**
     * Loads the installed license on first use and caches it. Any exception is printed to standard
     * output and leaves the "0" default.
     */
    private String getCurrentLicensedDevices() {
	// default is 0 license, if something goes wrong.
	String numOfSubs = "0";
	try {
	    if (installedLicense == null) loadInstalledLicense();
	    if (installedLicense != null) {
		numOfSubs = String.valueOf(installedLicense.getNumOfSubscribers());
	    }
	} catch (Exception e) {
	    System.out.println("LicenseInfoCustomPanel unexpected exception " + e.getMessage());
	}
	return numOfSubs;
    }

    /**
     * Same lazy load as getCurrentLicensedDevices, returning an empty string when no license can
     * be read.
     */
    private String getCurrentLicensedRelease() {
	String release = "";
	try {
	    if (installedLicense == null) loadInstalledLicense();
	    if (installedLicense != null) {
		release = installedLicense.getRelease(false);
	    }
	} catch (Exception e) {
	    System.out.println("LicenseInfoCustomPanel unexpected exception " + e.getMessage());
	}
	return release;
    }

    /**
     * A failed load leaves installedLicense null and puts the message in the error area, so the
     * next caller tries again.
     */
    private void loadInstalledLicense() {
	if(installedLicense == null) {
	    try {
		installedLicense = loadLicense(getLicensePath());
	    } catch (Exception e1) {
		setErrorInfo("Unexpected exception loading installed license:\n" + e1.getMessage());
	    }
	}
    }

    /**
     * The License constructor parses the stream; a missing file throws from FileInputStream before
     * any parsing.
     */
    private License loadLicense(String path) throws Exception {
	License lic = null;
	FileInputStream licStream = new FileInputStream(path);
	lic = new License(licStream);
	return lic;
    }
    
    public void licenseLocated(String path) {
	System.out.println("License file located:" + path);
    }
    
    
    /**
     * An upgrade is detected only by the presence of the installed license file.
     */
    private boolean isUpgrade() {
	return ((new File(getLicensePath())).exists());
    }
    
    // an upgrade whose previous product version starts with "3.0."
    private boolean is3_0Upgrade() {
	if (isUpgrade()){
	    if (prevProdVersion == null) return false;
	    // Position 0 means the trimmed version starts with "3.0.", so " 3.0.4" matches but "3.01"
	    // and "13.0.1" do not.
	    return (prevProdVersion.trim().indexOf("3.0.") == 0);
	} else {
	    return false;
	}
    }
    
    /**
     * Compares only major numbers. An installer at 6.0 over a license for 5.3.10 gives 6 > 5, a
     * major upgrade. A version that fails to parse has major -1.
     */
    private boolean isMajorUpgrade() {
	if (isUpgrade()) {
	    loadInstalledLicense();
	    Release setupRel = new Release(installerVersion);
	    Release installLicense = new Release(installedLicense.getRelease(false));
	    return (setupRel.major > installLicense.major);
	} else {
	    return false;
	}
    }

    /**
     * All three parts must match, including parts missing on both sides: 5.1 against 5.1 compares
     * -1 builds and is a reinstall, while 5.1 against 5.1.3 is not.
     */
    private boolean isReInstall() {
	if (isUpgrade()) {
	    loadInstalledLicense();
	    Release setupRel = new Release(installerVersion);
	    Release installLicense = new Release(installedLicense.getRelease(false));
	    return (setupRel.equals(installLicense)); // the release is the same
	} else {
	    return false;
	}
    }

    /**
     * True either when no install directory is known or when no license file exists there.
     */
    private boolean isCleanInstall() {
	log("license path " + getLicensePath());
	// the license path is null when no install directory is set
	if(getLicensePath() != null) {
	    return (!(new File(getLicensePath())).exists());
	} else {
	    return true;
	}
    }

    private String getLicensePath() {
	if (installDir == null) return null;
	String fileSep = File.separator;
	// With installDir "/opt/app" on Unix this yields "/opt/app/CWM/prop/license.properties".
	return installDir + fileSep + "CWM" + fileSep + "prop" + fileSep + "license.properties";
    }

    /**
     * Checks run in order: a path was given, the file loads, the license is valid, and its major
     * release is at least the installer's. Any failure writes the error area and returns false,
     * which okToContinue passes on to keep the user on this panel.
     */
    private boolean processLocatedLicense() {
	
	try {
	    String licFilePath = licenseLocater.getLicenseLocation();
	    if (licFilePath == null || "".equals(licFilePath)) {
		setErrorInfo("You must select a new license file to continue with this upgrade installation.");
		return false;
	    }
	    
	    License locLic = loadLicense(licFilePath);
	    log(licFilePath + " release:" + locLic.getRelease(false));
	    if (!locLic.isValid(false)) {
		setErrorInfo("The license file selected is invalid.");
		return false;
	    }
	    

	    // a license for the installer's major release or any later major release is accepted
	    
	    Release locLicVersion = new Release(locLic.getRelease(false));
	    Release setupVersion = new Release(installerVersion);	    
	 
	    log("located license major: " + locLicVersion.major
		 + " installer Major: " + setupVersion.major); 
	    
 	    // Example: installer 5.0.1 with a license for 4.2 is rejected (4 < 5); a license for 5.0
 	    // or 6.1 passes.
 	    if (locLicVersion.major < setupVersion.major) {
		setErrorInfo("the selected license file is for lesser major release(" + locLicVersion.major + ") than "
			+ "required. To continue with the installation a " 
			+ "license file for release " + setupVersion.major  + " or " 
			+ "greater is required.");
		return false;
	    }
 	    // need to set the license file to be used for upgrade install 
	    proxy.setVariable("E_LICENSE_FILE", licFilePath);
	    return true;
		
	} catch (Exception e) {
	    // Covers unreadable files and License parsing failures, and shows the exception message to
	    // the user.
	    setErrorInfo("unexpected exception loading license.\n" + e.getMessage()); 
	    return false;
	}
    }
    
    private void setErrorInfo(String info) {
	// Every message gets the "Error: " prefix, and the area is made visible because it starts
	// hidden.
	jTaErrorInfo.setText("Error: " + info);
	jTaErrorInfo.setVisible(true);
    }
    
    private void clearErrrorInfo() {
	jTaErrorInfo.setText("");
	jTaErrorInfo.setVisible(false);
    }
    
    // this method will be called when trying to leave the active panel
    public boolean okToContinue() {
	// The evaluation choice wins over any typed path: the file variable is cleared and no file is
	// checked.
	if (evalLicense) {
	    proxy.setVariable("E_EVAL_LICENSE", "true");	    
	    proxy.setVariable("E_LICENSE_FILE", null);
	    return true;
	}
	// Only these two cases required a new license file in displayStrategy. Every other case clears
	// E_LICENSE_FILE and continues, so the installed license stays in use.
	if (is3_0Upgrade() || isMajorUpgrade()) {
	    return processLocatedLicense();
	} else {
	    proxy.setVariable("E_LICENSE_FILE", null);
	    return true;
	}
    }
    
    public String getTitle() {
	return "License Information";
    }
    
    /**
     * All diagnostics go to standard output with the class name as a prefix.
     */
    private void log(String msg) {
	System.out.println("LicenseInfoCustomPanel: " + msg);
    }
    
    /**
     * Lets the panel be viewed in a plain window without an installer.
     */
    public static void main(String args[]) {
	LicenseInfoCustomPanel top = new LicenseInfoCustomPanel();
	top.testWindow();
    }

    /**
     * The preview uses a fresh panel instance with no proxy and no install directory.
     * displayStrategy therefore always takes the clean-install case and hides the radio buttons
     * and the locater.
     */
    private void testWindow() {
	// If the system look and feel cannot be set, the failure is printed and Swing keeps its
	// default look.
	try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } 
	catch (Exception ex) {
            ex.printStackTrace();
        }
	JFrame frame = new JFrame("License Information");
	frame.setSize(new Dimension(400, 300));
	frame.setLocation(300, 250);
	
	frame.addWindowListener(new WindowListener() {
            // Window Listener Methods
            public void windowOpened(WindowEvent e) {
            }

            // Closing the preview window ends the JVM.
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }

            public void windowClosed(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowActivated(WindowEvent e) {
            }

            public void windowDeactivated(WindowEvent e) {
            }
	});
	
	JPanel basePanel = new JPanel();
	basePanel.setForeground(Color.black);
	basePanel.setBackground(Color.white);	
	LicenseInfoCustomPanel c = new LicenseInfoCustomPanel();
	c.gridBagWindow(basePanel);
	c.displayStrategy();
	frame.getContentPane().setLayout(new BorderLayout());
	frame.getContentPane().add("North", basePanel);
	frame.setVisible(true);
    }
    
    /**
     * Clearing the path means an earlier selection never carries over when the user switches back.
     */
    private void enableLocater() {
	licenseLocater.setVisible(true);
	licenseLocater.clearLicenseLocation();
	evalLicense = false;
    }
    
    /**
     * Also clears the path, so a later switch to the locate option starts empty.
     */
    private void disableLocater() {
	licenseLocater.setVisible(false);
	licenseLocater.clearLicenseLocation();
	evalLicense = true;
    }   
    
    private void hideEvalSelector() {
	jRbEval.setVisible(false);
	jRbLocLic.setVisible(false);
    }
    
    /**
     * When the installed license is an evaluation one, the evaluation button is preselected and
     * the flag is set, so the user can continue without a file. Otherwise neither button is
     * selected and evalLicense stays as it was.
     */
    private void showEvalSelector() {
	if (isEvalLicense(getLicensePath())) {
	    // check to see if the current licensed installed is the 5 device eval
	    jRbEval.setSelected(true);
	    evalLicense = true;
	}
	jRbEval.setVisible(true);
	jRbLocLic.setVisible(true);
    }
    
    /**
     * Reads license.id with java.util.Properties and checks it against a fixed list. A missing
     * file, a null path or any other exception counts as not evaluation, as does a missing key.
     */
    private boolean isEvalLicense(String licensePath) {
	boolean isEval = false;
	try {
	    ArrayList evalLicenseIds = new ArrayList();
	    evalLicenseIds.add("879FD4CA0DEB9D1207241903F23EACEC4A0EF21B42279EEDE78F8F5946A4FDEC");
	    evalLicenseIds.add("302C0214303B8DB70DF0DB377D589BC488517FD82A305FC00214456A1218C1B218F93209AA08959FB9A1FF83EAB0");
	    Properties pr = new Properties();
	    pr.load(new FileInputStream(licensePath));
	    String lId = pr.getProperty("license.id", "");
	    if (evalLicenseIds.contains(lId)) {
		isEval = true;
	    }
	}  catch(Exception e) {
	}
	return isEval;
    }    

    // inner helper classes
    public static class LicenseLocater extends JPanel {
	private JLabel jLa;
	private JTextField jTf;
	private JButton jBu;
	private JFileChooser jFc;
	
	private final LicenseInfoCustomPanel owner;
	
	/**
	 * Components are created before initPanel, which lays them out.
	 */
	public LicenseLocater(LicenseInfoCustomPanel parent) {
	    super();
	    owner = parent;
	    jLa = new JLabel("License Location:");
	    jTf = new JTextField(35);
	    jBu = new JButton("Locate");
	    jFc = new JFileChooser();
	    initPanel();
	}
	
	private void initPanel() {
	    GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout(gridbag);

	    c.gridx = GridBagConstraints.RELATIVE;
	    c.gridy = GridBagConstraints.RELATIVE;
	    c.weightx = 100;
	    c.weighty = 100;

	    // The 10-pixel top inset applies to the label and the text field.
	    c.insets = new Insets(10, 3, 3, 3);
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.BOTH;
	    c.gridheight = 1;
	    c.gridwidth = 1;
	    gridbag.setConstraints(jLa, c);
	    add(jLa);
	    
	    // Bounds the text field's width to between 175 and 275 pixels, 20 pixels high.
	    jTf.setMaximumSize(new Dimension(275, 20));
	    jTf.setMinimumSize(new Dimension(175, 20));
	    
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.VERTICAL;
	    c.gridheight = 1;
	    c.gridwidth = 1;
	    gridbag.setConstraints(jTf, c);
	    add(jTf);
	    
	    jBu.setText("Locate");
	    jBu.setActionCommand("locate");
	    jBu.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    if("locate".equalsIgnoreCase(ae.getActionCommand())) {
			locateLicense();
		    }
		}
	    });
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.VERTICAL;
	    c.gridheight = 1;
	    c.gridwidth = GridBagConstraints.REMAINDER; //end row
	    // Only the button gets a top inset of 3; the label and the field keep 10 because
	    // setConstraints stored copies of the earlier constraints.
	    c.insets.top = c.insets.bottom; // keep the button from top alignment
	    gridbag.setConstraints(jBu, c);
	    add(jBu);
	}
	
	/**
	 * The dialog is modal. Approving fills the field with the absolute path and cancelling empties
	 * it; any other result leaves the field unchanged.
	 */
	final void locateLicense() {
	    int returnValue = jFc.showOpenDialog(this);
	    switch (returnValue) {
		case JFileChooser.APPROVE_OPTION:
		    String liscPath = jFc.getSelectedFile().getAbsolutePath();
		    jTf.setText(liscPath);
		    break;
		case JFileChooser.CANCEL_OPTION:
		    jTf.setText("");
		    break;
	    }
	}
	
	/**
	 * Returns the raw field text, so a typed path is accepted the same way as one picked in the
	 * dialog.
	 */
	public String getLicenseLocation() {
	    return jTf.getText();
	}
	
	public void clearLicenseLocation() {
	    jTf.setText("");
	}
	
    }
    
    /**
     * Splits a dotted version into major, minor and build numbers; -1 marks a part that is absent
     * or unparseable.
     */
    public class Release {
	
	public int major = -1;
	public int minor = -1;
	public int build = -1;
	
	/**
	 * parse may set major before a later part fails, so all three fields are reset. For example,
	 * "5.x" ends as -1, -1, -1, and so does a null string, which fails on trim.
	 */
	public Release(String verString) {
	    try {
		parse(verString);
	    } catch (Exception e1) {
		// something went wrong invalid number
		major = -1;
		minor = -1;
		build = -1;
	    }
	}
	
	private void parse(String verString) {
	    StringTokenizer verTokens = new StringTokenizer(verString.trim(), ".");
	    // missing parts are set to -1
	    major = verTokens.hasMoreTokens() ? Integer.parseInt(verTokens.nextToken()) : -1;
	    minor = verTokens.hasMoreTokens() ? Integer.parseInt(verTokens.nextToken()) : -1;
	    build = verTokens.hasMoreTokens() ? Integer.parseInt(verTokens.nextToken()) : -1;
	}
	
	public boolean isValid() {
	    // major must be within the range of 1 - 99
	    if (major <= 0 || major > 99) return false;
	    // minor must be -1 or within 0 - 99
	    if (minor < -1 || minor > 99) return false;
	    // build must be -1 or within 1 - 9999, build 0 is not allowed
	    if (build < -1 || build > 9999) return false;
	    // So "5.0" is valid but "5.0.0" is not.
	    if (build == 0) return false;
	    return true;
	}
	
	/**
	 * This takes a Release, so it overloads rather than overrides Object.equals. isReInstall
	 * reaches it because both of its operands are Release.
	 */
	public boolean equals(Release testRel) {
	    return (testRel.major == this.major &&
		    testRel.minor == this.minor &&
		    testRel.build == this.build);
	}
	
	/**
	 * Build is printed only when minor is present and build is positive: 5, 1, 2 gives "5.1.2"; 5,
	 * 1, -1 gives "5.1"; 5, -1, 7 gives "5".
	 */
	public String toString() {
	    String relString = String.valueOf(major);
	    if (minor > -1) {
		relString += "." + String.valueOf(minor);
		if (build > 0) {
		    relString += "." + String.valueOf(build);
		}
	    }
	    return relString;
	}
    }
}

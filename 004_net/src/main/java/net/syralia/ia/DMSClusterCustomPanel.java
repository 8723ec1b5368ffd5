/*
 * Shows an installer wizard page that asks whether the server runs stand-alone or as part of a
 * cluster and, for a cluster, collects the cluster ID, cluster hostname and server hostname.
 * setupUI stores the proxy and parent frame on every call but builds the Swing components only on
 * the first call, through GridBagWindow and HelpPanel. The radio buttons drive itemStateChanged,
 * which enables the three cluster fields only while the cluster option is selected. okToContinue
 * checks the cluster fields and publishes the choices as installer variables through the proxy,
 * and actionPerformed opens help in a browser.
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
import java.net.InetAddress;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
    A code panel which is invoked to get all the cluster related information.  Hostname and unique id about the cluster. Whether
	this node is alone or part of a cluster.
*/

public class DMSClusterCustomPanel extends CustomCodePanel implements ActionListener, ItemListener {

    public static final boolean DEBUG = true;

    /**
     * Fallback page the help button opens when no base help URL is known.
     */
    private static final String URL_SUPPORT = "http://www.vendor.example/support";
    /**
     * Relative page name joined directly to baseURL with no separator added, so any separator has
     * to come from baseURL itself.
     */
    private static final String URL_INSTALLER_HELP = "ih_custom_dms_cluster.html";
    private static final String IMAGE_HELP = "help-icon.gif";

    private CustomCodePanelProxy proxy = null;
    /**
     * Guards the one-time construction in setupUI, so repeated setupUI calls reuse the existing
     * components and keep whatever the user has typed.
     */
    private boolean hasInitialized = false;

    private String installDir = null;

    // member variables for the actual GUI

    private static Frame parentFrame = null;

    private JLabel title1 =  new JLabel("Please select the appropriate configuration option:");
    /**
     * Putting both buttons in one group makes them mutually exclusive.
     */
    private ButtonGroup cbg1 = new ButtonGroup();    // radio button group
    /**
     * Starts selected, which is why every cluster field below starts disabled.
     */
    private JRadioButton alone = new JRadioButton("Stand-alone server", true);
    private JRadioButton part = new JRadioButton("Part of a cluster", false);


    private JLabel blank1 =  new JLabel("         ");
    private JLabel idLabel =  new JLabel("Cluster ID: ");
    private JTextFieldEx clusterID = new JTextFieldEx(20);

    private JLabel blank2 =  new JLabel("         ");
    private JLabel blank3 =  new JLabel("         ");
    private JLabel blank4 =  new JLabel("         ");
    private JLabel hostLabel =  new JLabel("Cluster Hostname: ");
    private JTextFieldEx clusterHost = new JTextFieldEx(20);


    private JLabel serverLabel =  new JLabel("Server Hostname: ");
    private JTextFieldEx serverHost = new JTextFieldEx(20);

    /**
     * Rebuilt each time okToContinue rejects incomplete cluster input.
     */
    private ZGStandardDialog clusterDialog = null;
    private ZGStandardDialog clusterURLDialog = null;

    private ImageIcon helpIcon = null;
    /**
     * Assigned by HelpPanel's constructor, not here, so it stays null until the first setupUI call
     * creates a HelpPanel.
     */
    private JButton help = null;

    // base url for help files
    private String baseURL = null;


    /**
     * Refreshes proxy, installDir and the static parentFrame on every call, builds the components
     * only on the first, and returns true in every path.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
    {
        proxy = customCodePanelProxy;

        // Expands the installer variable through the proxy into a path string.
        installDir = proxy.substitute("$USER_MAGIC_FOLDER_1$");

        //get the parent frame
        GUIAccess gui = (GUIAccess)proxy.getService((guiAccessClass == null ? (guiAccessClass =
            classForName("com.zerog.ia.api.pub.GUIAccess")) :
            guiAccessClass));
        // The GUIAccess service is looked up through a Class object cached in guiAccessClass on
        // first use; its frame becomes the owner of the error dialog that okToContinue shows.
        parentFrame = gui.getFrame();



        if (!hasInitialized) {
            hasInitialized = true;

            // Read once here and used later by actionPerformed to build the help page address.
            this.baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);

            //information panel
            JPanel p1 = new JPanel();
            // Fills p1 with the heading, the radio buttons and the cluster information sub-panel.
            GridBagWindow(p1);

            this.setLayout(new BorderLayout());
            this.add("North", p1);

            // HelpPanel's constructor assigns the help field, so it must run before the next lines
            // dereference help; moving those lines above it would throw NullPointerException.
            HelpPanel hp = new HelpPanel();
            hp.setLayout(new BorderLayout());
            // With no border and no content fill, only the icon or the text shows on the white
            // panel.
            help.setBorderPainted(false);
            help.setContentAreaFilled(false);
            help.addActionListener(this);
            hp.add("East", help);
            this.add("South", hp);
            
        }

        return true;
    }


    /**
     * Lays p out as one column: a bold heading, the two radio buttons, then a titled sub-panel of
     * three rows, each a blank spacer, a label and a text field. Listeners and tooltips are
     * attached here as well, so each call registers this panel as listener again.
     */
    public void GridBagWindow (Container p) {
        // set a default background and foreground color
        p.setForeground(Color.black);
        p.setBackground(Color.white);

        // construct required objects
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        // The single constraints object c is changed between adds; setConstraints copies its
        // current values, so later changes leave components already added untouched.
        c.insets = new Insets(5,0,5,0);

        // This property determines the direction towards which an item will stick within its grid cell
        // in the event that the item is smaller than its cell
        c.anchor = GridBagConstraints.NORTHWEST;


        cbg1.add(alone);
        cbg1.add(part);
        // colors
        alone.setForeground(Color.black);
        alone.setBackground(Color.white);
        part.setForeground(Color.black);
        part.setBackground(Color.white);
        
        // item listeners
        alone.addItemListener(this);
        part.addItemListener(this);

        // tooltips
        alone.setToolTipText("Connectware Manager is a standalone server");
        part.setToolTipText("Connectware Manager is part of the cluster");
        idLabel.setToolTipText("Identification name for the cluster");
        clusterID.setToolTipText("Identification name for the cluster");
        hostLabel.setToolTipText("Hostname for the cluster");
        clusterHost.setToolTipText("Hostname for the cluster");
        serverLabel.setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");
        serverHost.setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");

        title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        // REMAINDER ends the row, giving each of these components a full-width row of its own.
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(title1, c);
        p.add(title1);

        // From here the buttons and sub-panel get side insets, while the heading above stays flush
        // left.
        c.insets = new Insets(5,5,5,5);
        alone.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(alone, c);
        p.add(alone);
        part.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(part, c);
        p.add(part);


        //bottom panel for cluster information (disabled unless part is selected)
        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        c2.fill = GridBagConstraints.HORIZONTAL;
        // Zero horizontal weight keeps the sub-panel's columns at their preferred widths instead
        // of sharing out extra space.
        c2.weightx = 0.0;
        c2.insets = new Insets(5,0,5,0);
        c2.anchor = GridBagConstraints.NORTHWEST;

        JPanel p2 = new JPanel();
        p2.setForeground(Color.black);
        p2.setBackground(Color.white);
        p2.setBorder(BorderFactory.createTitledBorder("Cluster Information"));
        p2.setLayout(gridbag2);


        // Each row is spacer (one cell), label (one cell), then a field whose REMAINDER closes the
        // row, giving three columns.
        c2.gridwidth = 1;
        gridbag2.setConstraints(blank1, c2);
        p2.add(blank1);
        c2.gridwidth = 1;
        idLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(idLabel, c2);
        p2.add(idLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(clusterID, c2);
        clusterID.setDefaultText("Connectware_Manager_Cluster");
        p2.add(clusterID);
        // Disabled to match the initially selected stand-alone option; itemStateChanged turns it
        // on for a cluster.
        clusterID.setEnabled(false);

        c2.gridwidth = 1;
        gridbag2.setConstraints(blank2, c2);
        p2.add(blank2);
        c2.gridwidth = 1;
        hostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(hostLabel, c2);
        p2.add(hostLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(clusterHost, c2);
        // Fallback default kept if the lookup below fails.
        String hostname = "localhost";
        //try to get a more sensible default value
        try {
            // Turns the local address into a numeric string and resolves that back to a name; any
            // exception in either lookup leaves "localhost".
            hostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
        } catch (Exception e) {
            // keep the default value
        }
        clusterHost.setDefaultText(hostname);
        p2.add(clusterHost);
        clusterHost.setEnabled(false);


        c2.gridwidth = 1;
        gridbag2.setConstraints(blank3, c2);
        p2.add(blank3);
        c2.gridwidth = 1;
        serverLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(serverLabel, c2);
        p2.add(serverLabel);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(serverHost, c2);
        serverHost.setDefaultText("");
        p2.add(serverHost); 
        serverHost.setEnabled(false);

        // BOTH lets the sub-panel fill its cell in both directions; c is not used after this.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(p2, c);
        p.add(p2);

        

    }



    /**
     * Acts only for the help button; other sources, such as the error dialog that registers this
     * panel as listener, fall through with no effect.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == help) {
            System.out.println("Help button pressed");
            // Any failure to launch the browser is swallowed, so the page stays usable without
            // help.
            try {
                // With a non-empty base B the page opened is B followed by the help page name; a
                // null or empty base sends the user to the support page instead.
                if (this.baseURL != null && this.baseURL.equals("") == false) {
                    BrowserLauncher.openURL(this.baseURL + DMSClusterCustomPanel.URL_INSTALLER_HELP);
                } else {
                    BrowserLauncher.openURL(DMSClusterCustomPanel.URL_SUPPORT);
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }


    /**
     * Acts only on SELECTED events, so the DESELECTED event the group fires for the other button
     * is ignored and each switch is handled once.
     */
    public void itemStateChanged(ItemEvent e) {

        System.out.println("Light ... Sound.... Action");

        if (e.getSource() == alone &&  e.getStateChange() ==  ItemEvent.SELECTED) {
                // bottom panel does nothing.
                clusterID.setEnabled(false);
                clusterHost.setEnabled(false); 
                serverHost.setEnabled(false); 
                
        } else if  (e.getSource() == part &&  e.getStateChange() ==  ItemEvent.SELECTED) {
                // bottom panel becomes enabled because we are in a cluster
                clusterID.setEnabled(true);
                clusterHost.setEnabled(true);
                serverHost.setEnabled(true);
        }
    }

	
    /**
     * Returns false only when the cluster option is chosen and the cluster ID or cluster hostname
     * is blank; otherwise it publishes every value and returns true.
     */
    public boolean okToContinue() {
        boolean rv = true;
		
        if(alone.isSelected()) {
            System.out.println("DMSClusterCustomPanel.....OkTOContinue()....its ALONE");
            proxy.setVariable("E_IS_ALONE", "yes");
            System.out.println("*****DMsClusterInfo.....DMS alone, yes and first no");
        } else if (part.isSelected()) {
            // A cluster ID or hostname that trims to empty, for example "   ", rejects the page;
            // the server hostname is not checked.
            System.out.println("DMSClusterCustomPanel.....OkTOContinue()....its a MEMBER");
            // if it is not alone, then the cluster id data has to exist. If not,
            // then we should show an error.
            if (clusterID.getText() == null || clusterID.getText().trim().equals("") || clusterHost.getText() == null || clusterHost.getText().trim().equals("")) {
                // show cluster dialog if entered cluster name or cluster hostname is empty.
                clusterDialog = new ZGStandardDialog(parentFrame,
                                                 "Error",
                                                 "Insufficient Information",
                                                 "Please enter correct Cluster Information");
                // The dialog is owned by the frame found in setupUI, and this panel is registered
                // as its action listener.
                clusterDialog.setAlertLevel(1);
                clusterDialog.setVisible(true);
                clusterDialog.setModal(true);
                clusterDialog.addActionListener(this);

                // Returning here, before any variable below is set, leaves the installer's earlier
                // values in place.
                return false;
            }

            proxy.setVariable("E_IS_ALONE", "no");
        }

        // Reached on every accepted exit; the three cluster fields are published even in
        // stand-alone mode, holding whatever text they contain.
        proxy.setVariable("E_DMS_PART", (part.isSelected() ? "true" : "false"));
        proxy.setVariable("E_DMS_ALONE", (alone.isSelected() ? "true" : "false"));
        proxy.setVariable("E_DMS_CLUSTERID", clusterID.getText());
        proxy.setVariable("E_DMS_CLUSTER_HOST", clusterHost.getText());
        proxy.setVariable("E_DMS_SERVER_HOST", serverHost.getText());

        return rv;
    }



    public String getTitle() {
        return "Product Customization";
    }


    /**
     * Filled by setupUI on first use with the GUIAccess Class, so the lookup by name happens once.
     */
    static Class guiAccessClass;

    /**
     * Wraps Class.forName and turns ClassNotFoundException into NoClassDefFoundError, an unchecked
     * error, so callers need no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * A panel holding the help button, shown as an icon when the icon
     * resource can be found.
     */
    class HelpPanel extends JPanel {

        /**
         * Sets the outer panel's help and helpIcon fields: an icon button when the image is found
         * through the system class loader, otherwise a plain "Help" text button.
         */
        public HelpPanel() {
            URL imageURL = ClassLoader.getSystemResource(DMSClusterCustomPanel.IMAGE_HELP);
            if (imageURL != null) {
                helpIcon = new ImageIcon(imageURL, "help icon");
                System.out.println("*** URL " + imageURL.toString());
                help = new JButton(helpIcon);
            } else {
                System.out.println("*****ICON URL NULL");
                help = new JButton("Help");
            }
            this.setBackground(Color.white);
            this.setForeground(Color.black);
        }
    }

}

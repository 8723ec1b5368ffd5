/*
 * Graphical installer panel that collects the same settings as the console step. It offers a
 * stand-alone/cluster radio pair, cluster ID and server hostname fields that are enabled only for
 * a cluster, and a management checkbox with a hostname field. setupUI stores the proxy and parent
 * frame on every call but builds the components only once. itemStateChanged toggles which fields
 * are enabled. okToContinue checks the required fields, shows an error dialog and returns false on
 * the first gap, and otherwise writes the installer variables. actionPerformed returns focus to
 * the offending field after a dialog and opens the help page from the help button.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class DASWithDBClusterCustomPanel extends com.zerog.ia.api.pub.CustomCodePanel implements ActionListener, ItemListener {

    public static final boolean DEBUG = false;

    private CustomCodePanelProxy _proxy = null;
    private boolean _hasInitialized = false;
    private String _installDir = null;
    /**
     * Static, so every instance shares it; it is refreshed on each setupUI and is used as the
     * owner of the error dialogs.
     */
    private static Frame _parentFrame = null;
    private static final String URL_SUPPORT = "http://www.vendor.example/support";
    /**
     * Relative page name that actionPerformed appends to _baseURL.
     */
    private static final String URL_INSTALLER_HELP = "ih_custom_dasdb_cluster.html";
    /**
     * Resource name looked up on the system class path by HelpPanel.
     */
    private static final String IMAGE_HELP = "help-icon.gif";
    
    private JLabel _title1 = new JLabel("Please choose appropriate configuration options: ");

    private ButtonGroup _cbg1 = new ButtonGroup();
    private JRadioButton _alone = new JRadioButton("Stand-alone server",true);
    private JRadioButton _part = new JRadioButton("Part of a New or Existing Content Broker cluster", false);

    private JLabel _blank3 = new JLabel("   ");

    private JLabel _idLabel = new JLabel("Cluster ID: ");
    private JTextFieldEx _clusterID = new JTextFieldEx(20);
    private JLabel _serverLabel = new JLabel("Server Hostname: ");
    private JTextFieldEx _serverHost = new JTextFieldEx(20);

    private JLabel _title2 = new JLabel("---------------------------------------------------------------------------------------------");
    private JLabel _blank4 = new JLabel("   ");

    private JCheckBox _cmc = new JCheckBox("Control and manage from this server",true);
    private JLabel _blank5 = new JLabel("   ");
    private JLabel _cmcHostLabel = new JLabel("Server Hostname: ");
    private JTextFieldEx _cmcHost = new JTextFieldEx(20);

    /**
     * Each dialog is created in okToContinue and kept in a field so actionPerformed can tell which
     * dialog fired by comparing event sources.
     */
    private ZGStandardDialog _cmcHostDialog = null;
    private ZGStandardDialog _clusterDialog = null;
    private ZGStandardDialog _clusterHostDialog = null;

    // help items
    private ImageIcon _helpIcon=null;
    /**
     * Stays null until the HelpPanel constructor assigns it.
     */
    private JButton _help = null;
    private String _baseURL = null;

    public boolean setupUI(CustomCodePanelProxy cusPanelProxy) {

        _proxy = cusPanelProxy;

        _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
        
        // get the frame for ZGStandardDialog 
        GUIAccess gui = (com.zerog.ia.api.pub.GUIAccess)cusPanelProxy.getService(((guiAccessClass == null) ? (guiAccessClass = DASWithDBClusterCustomPanel.loadClass("com.zerog.ia.api.pub.GUIAccess"))
                                    : (guiAccessClass)));
        // Fetched on every call, even after the components have been built.
        _parentFrame = gui.getFrame();

        // Guards the build so a repeated setupUI call does not add a second set of components to
        // the panel.
        if (!_hasInitialized) {
            _hasInitialized = true;

            // Combined with URL_INSTALLER_HELP when the help button is pressed; a null or empty
            // value makes the button fall back to the support address.
            _baseURL = IAUtil.getBaseInstallerHelpURL(cusPanelProxy);
            
            JPanel p = new JPanel();            
            GridBagWindow( p );
            setLayout( new BorderLayout() );
            add( "North",p );

            // The HelpPanel constructor assigns _help, so it must be built before _help is
            // configured below, or those calls hit null.
            HelpPanel helpPanel = new HelpPanel();

            helpPanel.setLayout(new BorderLayout());

            _help.setBorderPainted(false);
            _help.setContentAreaFilled(false);
            _help.addActionListener(this);
            helpPanel.add("East", _help );

            add("South", helpPanel);
            
        }
        return true;
    }

    /**
     * A single GridBagConstraints object is mutated and reused, so each component gets whatever
     * fields were last set; reordering these steps changes the layout.
     */
    public void GridBagWindow(Container p) {

        p.setForeground(Color.black);
        p.setBackground(Color.white);
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 0, 5, 0);
        c.anchor = GridBagConstraints.NORTHWEST;

        _cmc.addItemListener(this);
        _part.addItemListener(this);
        _alone.addItemListener(this);

        // The group makes the two radios exclusive: selecting one deselects the other, which fires
        // a DESELECTED event for the old button and SELECTED for the new one.
        _cbg1.add(_alone);
        _cbg1.add(_part);
        
        // set the color for all components in the layout
        _alone.setForeground(Color.black);
        _alone.setBackground(Color.white);
        _part.setForeground(Color.black);
        _part.setBackground(Color.white);
        _cmc.setForeground(Color.black);
        _cmc.setBackground(Color.white);

        _alone.setToolTipText("Content Broker is a standalone Server");
        _part.setToolTipText("Content Broker is part of a cluster");
        _cmc.setToolTipText("Enable to manage the Content Broker from this server");

        _cmcHostLabel.setToolTipText("Hostname of the server running the Management Console application");        
        _cmcHost.setToolTipText("Hostname of the server running the Management Console application");

        _idLabel.setToolTipText("Identification name of the Cluster");
        _clusterID.setToolTipText("Identification name of the Cluster");
        _serverLabel.setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");
        _serverHost.setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");

        // Cluster or not panel 
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_title1, c);
        _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        p.add(_title1);

        // The cluster options sit in their own bordered sub-panel with a separate layout and
        // constraints object.
        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();

        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.weightx = 1.0;
        c2.insets = new Insets(0, 5, 0, 5);
        c2.anchor = GridBagConstraints.NORTHWEST;

        JPanel p1 = new JPanel();
        p1.setForeground(Color.black);
        p1.setBackground(Color.white);

        Border lineBorder = BorderFactory.createLineBorder(Color.black);
        p1.setBorder(lineBorder);
        p1.setLayout(gridbag2);

        _alone.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c2.gridwidth = GridBagConstraints.REMAINDER;        
        gridbag2.setConstraints(_alone, c2);
        p1.add(_alone);

        _part.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(_part, c2);
        p1.add(_part);

        // A one-cell blank spacer comes before each label, which indents the label and field rows
        // under the radio buttons.
        c2.gridwidth = 1;
        gridbag2.setConstraints(_blank3, c2);
        p1.add(_blank3);
        // add bottom indent to the cluster ID row
        c2.insets = new Insets (0, 5, 5, 5);
        c2.gridwidth = 1;
        gridbag2.setConstraints(_idLabel, c2);
        p1.add(_idLabel);

        // This weightx of 0 stays in c2 for every later component in the sub-panel, not only for
        // the cluster ID field.
        c2.weightx = 0.0;
        c2.gridwidth = GridBagConstraints.REMAINDER;        
        gridbag2.setConstraints(_clusterID, c2);
        _clusterID.setDefaultText("Content_Broker_Cluster");
        p1.add(_clusterID);
        // Starts disabled because _alone is selected by default; itemStateChanged enables it when
        // _part is chosen.
        _clusterID.setEnabled(false);

        c2.gridwidth = 1;
        gridbag2.setConstraints(_blank4, c2);
        p1.add(_blank4);

        c2.gridwidth = 1;        
        _serverLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag2.setConstraints(_serverLabel, c2);
        p1.add(_serverLabel);
              
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag2.setConstraints(_serverHost, c2);
        _serverHost.setDefaultText("");
        p1.add(_serverHost);
        _serverHost.setEnabled(false);

        // Fill BOTH applies to the sub-panel and stays in c for the components added after it.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(p1, c);
        p.add(p1);

        // CMC panel

        _title2.setFont(new Font("SansSerif", Font.BOLD, 14));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_title2, c);
  
        // spacing above check box rather its parent has one
        c.insets = new Insets (15, 5, 5, 5);
        // The 15-pixel top inset spaces the checkbox away from the sub-panel above it.
        _cmc.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_cmc, c);
        p.add(_cmc);

        // Tighter insets for the management hostname row below the checkbox.
        c.insets = new Insets (0, 5, 5, 5);

        c.gridwidth = 1;
        gridbag.setConstraints(_blank5, c);
        p.add(_blank5);

        c.gridwidth = 1;
        gridbag.setConstraints(_cmcHostLabel, c);
        p.add(_cmcHostLabel);

        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_cmcHost, c);
        String hostname = "localhost";
        try{
            // The same reverse lookup as the console step; on failure the field default stays
            // "localhost".
            hostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress() ).getHostName();
        } catch( Exception e ) {
        }
        
        _cmcHost.setDefaultText(hostname);
        p.add(_cmcHost);
        
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println("Light ... Sound.... Action");
        // After an error dialog fires, focus goes back to the field that failed validation.
        if (e.getSource() == _cmcHostDialog) {
            /* Set focus to _cmcHost text field. */
            _cmcHost.requestFocus();            
        }
        else if (e.getSource() == _clusterDialog) {
            /* Set focus to _clusterID text field. */
            if (_clusterID.getText()==null || _clusterID.getText().trim().equals(""))
                _clusterID.requestFocus();
        }
        else if ( e.getSource() == _help ){
            System.out.println("Help button pressed");
            try {
                // A null or empty base URL means no installer help location is available, so the
                // fixed support address is opened instead; browser errors are swallowed.
                if (_baseURL != null && !_baseURL.equals("")) {
                    BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
                }
                else {
                    BrowserLauncher.openURL(DASWithDBClusterCustomPanel.URL_SUPPORT);
                }
            } catch (Exception ev) {
            }
     
        }

    }
    /**
     * Radios act only on SELECTED events, because every switch also fires DESELECTED for the other
     * button. The checkbox reacts to both states.
     */
    public void itemStateChanged(ItemEvent e) {
        System.out.println("Light ... Sound.... ItemListen");
        if (e.getSource() == _part && e.getStateChange() == ItemEvent.SELECTED) {
              _clusterID.setEnabled(true); 
             _serverHost.setEnabled(true);
         } 
        // The checkbox branches hang off this test, but each event has a single source, so at most
        // one of the two top-level tests can match.
        if (e.getSource() == _alone && e.getStateChange() == ItemEvent.SELECTED) {
              _clusterID.setEnabled(false);
              _serverHost.setEnabled(false);
         } 
        else if (e.getSource() == _cmc && e.getStateChange() == ItemEvent.SELECTED ) {
            _cmcHost.setEnabled(true); 
        } else if (e.getSource() == _cmc && e.getStateChange() == ItemEvent.DESELECTED) {
            _cmcHost.setEnabled(false);
        }

    }  

    /**
     * Checks run in a fixed order: management host first, then cluster ID, and the server hostname
     * is never checked. Variables are written only when both checks pass.
     */
    public boolean okToContinue() {
        boolean flag = true;

        try {

            if (_cmc.isSelected()) {
                // Null or whitespace-only text counts as missing, so a field holding "   " fails
                // the check.
                if (_cmcHost.getText() == null || _cmcHost.getText().trim().equals("")) {

                    _cmcHostDialog = new ZGStandardDialog( _parentFrame, "Error", "Insufficient Information",
                                                           "Please enter server hostname");
                    _cmcHostDialog.setAlertLevel(1);
                    _cmcHostDialog.setVisible(true);
                    _cmcHostDialog.setModal(true);
                    // The listener lets actionPerformed match this dialog as the event source and
                    // move focus back to the field.
                    _cmcHostDialog.addActionListener(this);
                    return false;
                }
            }
            if( _part.isSelected() ) {
         
                if( _clusterID.getText() == null || _clusterID.getText().trim().equals("") ) {   
                    _clusterDialog = new ZGStandardDialog( _parentFrame, "Error", "Insufficient Information",
                                                           "Please enter correct Cluster Information");
                    _clusterDialog.setAlertLevel(1);
                    _clusterDialog.setVisible(true);
                    _clusterDialog.setModal(true);
                    _clusterDialog.addActionListener(this);
                    return false;                
                }
                // E_IS_ALONE is written only on the cluster path.
                _proxy.setVariable ("E_IS_ALONE", "no");
            }
    
            // Written on every successful pass; the host text is stored even when the checkbox is
            // off.
            _proxy.setVariable ("E_DASDB_CMC_SELECTED", (_cmc.isSelected()? "true" : "false") );
            _proxy.setVariable ("E_DASDB_CMC_HOST", _cmcHost.getText() );
    
            _proxy.setVariable ("E_DASDB_PART", (_part.isSelected()? "true" : "false"));
            // Both flags are written, and because of the button group exactly one of them is
            // "true".
            _proxy.setVariable ("E_DASDB_ALONE", (_alone.isSelected()? "true" : "false"));    
            _proxy.setVariable ("E_DASDB_CLUSTERID", _clusterID.getText());
            _proxy.setVariable ("E_DASDB_SERVER_HOST", _serverHost.getText() );
    

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return flag;

    }
    
    public String getTitle() {
        return "Product Customization";
    }

    // cached class for the service lookup
    static Class guiAccessClass;
    /**
     * Used by the cached GUIAccess lookup; a missing class becomes NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }


    /**
     * An inner class whose constructor has a side effect: it sets the outer panel's _helpIcon and
     * _help fields.
     */
    class HelpPanel extends JPanel {

        public HelpPanel () {            
            // If the icon resource is not found this returns null, and the button falls back to a
            // plain "Help" text label.
            URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
            if (iconURL != null) {
                _helpIcon = new ImageIcon(iconURL, "help icon");
                System.out.println("*** URL "+iconURL.toString());
                _help = new JButton(_helpIcon);
            }
            else {
                System.out.println("*****ICON URL NULL");
                _help = new JButton("Help");
            }

            setBackground(Color.white);
            setForeground(Color.black);
        }
    }
}

/*
 * Swing installer panel that gathers the Content Broker's management host name and its stand-alone
 * or cluster choice, then stores them as E_DASNODB_* installer variables. setupUI captures the
 * proxy and the parent frame on every call, but builds the widgets only once, through
 * GridBagWindow and HelpPanel. While the user works in the panel, itemStateChanged enables or
 * disables the cluster fields, and actionPerformed returns focus to the field an error dialog
 * complained about or opens the help page. The installer calls okToContinue to validate the
 * entries and to publish them; nothing is stored until every check passes.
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

public class DASNoDBClusterCustomPanel extends CustomCodePanel implements ActionListener, ItemListener {

  public static final boolean DEBUG = false;

  private static final String URL_SUPPORT = "http://www.vendor.example/support";
  private static final String URL_INSTALLER_HELP = "ih_custom_dasnodb.html";
  private static final String IMAGE_HELP = "help-icon.gif";

  // InstallAnywhere Variables
  private CustomCodePanelProxy _proxy = null;

  private boolean _hasInitialized = false;

  /**
   * Static, so every instance shares it and each setupUI call overwrites it; okToContinue uses it
   * as the owner of its error dialogs.
   */
  private static Frame _parentFrame = null;

  private String _installDir = null;

  // Panel items
  private JLabel _title1 = new JLabel("Please choose appropriate configuration options: ");
  private JLabel _title2 = new JLabel("---------------------------------------------------------------------------------------------");

  // Server hostname setup items
  private JLabel _cmcHostLabel = new JLabel("Server Hostname: ");

  private JTextFieldEx _cmcHost = new JTextFieldEx(20);
  /**
   * Starts checked, so by default okToContinue demands a host name.
   */
  private JCheckBox _cmc = new JCheckBox("Control and Manage from this server (Optional) ", true);

  // Standalone page items
  private ButtonGroup _cbg1 = new ButtonGroup();

  /**
   * Both radio buttons are added to _cbg1, so selecting one clears the other; stand-alone starts
   * selected, matching the disabled cluster fields.
   */
  private JRadioButton _alone = new JRadioButton("Stand-alone server", true);
  private JRadioButton _part = new JRadioButton("Part of a New or Existing Content Broker cluster", false);
  private JLabel _blank1 = new JLabel("    ");
  private JLabel _idLabel = new JLabel("Cluster ID: ");
  private JTextFieldEx _clusterID = new JTextFieldEx(20);
  private JLabel _serverLabel = new JLabel("Server Hostname: ");
  private JTextFieldEx _serverHost = new JTextFieldEx(20);
  private JLabel _blank3 = new JLabel("    ");

  /**
   * okToContinue creates the first two dialogs and registers this panel as their listener;
   * actionPerformed compares the event source with them to choose which field to refocus.
   */
  private ZGStandardDialog _cmcHostDialog = null;
  private ZGStandardDialog _clusterDialog = null;
  private ZGStandardDialog _dmsHostDialog = null;
  private ZGStandardDialog _clusterHostDialog = null;

  private ImageIcon _helpIcon = null;
  /**
   * Null until the HelpPanel constructor assigns it.
   */
  private JButton _help = null;

  /**
   * Set once in setupUI; when it is null or empty, help opens URL_SUPPORT instead of the local
   * help page.
   */
  private String _baseURL = null;

  public DASNoDBClusterCustomPanel() {
  }

  /**
   * The proxy, install folder and frame are refreshed on each call, but the _hasInitialized guard
   * builds the widgets only the first time, so returning to the panel keeps the user's entries and
   * does not register the listeners twice.
   */
  public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

    _proxy = customCodePanelProxy;
    _installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");

    // Get parent frame
    GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
    _parentFrame = gui.getFrame();

    if (!_hasInitialized) {
      _hasInitialized = true;

      // set baseURL
      _baseURL = IAUtil.getBaseInstallerHelpURL(customCodePanelProxy);

      JPanel p = new JPanel();

      // Builds the whole form into p, which then sits in the North region; the help row goes in
      // the South region.
      GridBagWindow(p);
      setLayout(new BorderLayout());
      add("North", p);

      // Constructing HelpPanel is what assigns _help, so this line must come before the _help
      // calls that follow, or they throw a NullPointerException.
      HelpPanel helpPanel = new HelpPanel();
      helpPanel.setLayout(new BorderLayout());

      // With no border and no filled background, the button shows only its icon or label.
      _help.setBorderPainted(false);
      _help.setContentAreaFilled(false);
      _help.addActionListener(this);

      helpPanel.add("East", _help);
      add("South", helpPanel);
    }
    return true;
  }

  /**
   * The outer layout, gridbag, holds the titles, the host row and the checkbox, while a bordered
   * inner panel, p1, with its own layout holds the radio buttons and cluster fields. One
   * constraints object per layout is reused, and setConstraints copies the values current at each
   * call. So the order of changes to c and c2 decides each component's placement, and moving a
   * line changes the layout of everything after it.
   */
  public void GridBagWindow(Container p) {

    p.setForeground(Color.black);
    p.setBackground(Color.white);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    p.setFont(new Font("SansSerif", Font.PLAIN, 12));
    p.setLayout(gridbag);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 1.0;
    c.insets = new Insets(5, 0, 5, 0);
    c.anchor = GridBagConstraints.NORTHWEST;

    //
    // enable listeners
    //
    _cmc.addItemListener(this);
    _alone.addItemListener(this);
    _part.addItemListener(this);

    // set bg and fg
    _alone.setForeground(Color.black);
    _alone.setBackground(Color.white);

    _part.setForeground(Color.black);
    _part.setBackground(Color.white);

    _cmc.setForeground(Color.black);
    _cmc.setBackground(Color.white);

    // Set Tips ...
    _alone.setToolTipText("Content Broker is a standalone Server");
    _part.setToolTipText("Content Broker is part of a cluster");

    _cmc.setToolTipText("Enable to manage the Content Broker from this server");
    _cmcHostLabel.setToolTipText("Hostname of the server running the Management Console application");
    _cmcHost.setToolTipText("Hostname of the server running the Management Console application");

    _idLabel.setToolTipText("Identification name of the Cluster");
    _clusterID.setToolTipText("Identification name of the Cluster");

    _serverLabel
        .setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");
    _serverHost
        .setToolTipText("The IP address or host name by which devices can access this particular server from the Internet");

    _cbg1.add(_alone);
    _cbg1.add(_part);

    // ******** panel items **********
    c.gridwidth = GridBagConstraints.REMAINDER;
    _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
    gridbag.setConstraints(_title1, c);
    p.add(_title1);

    c.insets = new Insets(5, 0, 5, 0);
    c.gridwidth = GridBagConstraints.REMAINDER;
    _title2.setFont(new Font("SansSerif", Font.BOLD, 12));
    gridbag.setConstraints(_title2, c);

    GridBagLayout gridbag2 = new GridBagLayout();
    GridBagConstraints c2 = new GridBagConstraints();

    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.weightx = 1.0;
    c2.insets = new Insets(0, 5, 0, 5);
    c2.anchor = GridBagConstraints.NORTHWEST;

    JPanel p1 = new JPanel();
    p1.setForeground(Color.black);
    p1.setBackground(Color.white);
    p1.setBorder(BorderFactory.createLineBorder(Color.black));

    p1.setLayout(gridbag2);

    _alone.setFont(new Font("SansSerif", Font.PLAIN, 12));
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_alone, c2);
    p1.add(_alone);

    _part.setFont(new Font("SansSerif", Font.PLAIN, 12));
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_part, c2);
    p1.add(_part);

    // A one-cell blank spacer, placed before the cluster fields, indents the rows below it.
    c2.gridwidth = 1;
    gridbag2.setConstraints(_blank3, c2);
    p1.add(_blank3);

    c2.insets = new Insets(0, 5, 5, 5);
    c2.gridwidth = 1;
    gridbag2.setConstraints(_idLabel, c2);

    // From here on, the fields in p1 get no extra width share; weightx stays 0.0 for every later
    // component in p1.
    c2.weightx = 0.0;
    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_clusterID, c2);
    _clusterID.setDefaultText("Content_Broker_Cluster");
    p1.add(_clusterID);

    // Stays disabled until itemStateChanged sees the cluster button selected.
    _clusterID.setEnabled(false);

    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(p1, c);

    // The larger top inset separates the host row from the content above it, and ipadx 30 widens
    // only the label, because it is reset to 0 before the text field.
    c.insets = new Insets(15, 5, 5, 5);
    c.gridwidth = 1;
    c.ipadx = 30;

    _cmcHostLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag.setConstraints(_cmcHostLabel, c);
    p.add(_cmcHostLabel);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.ipadx = 0;
    gridbag.setConstraints(_cmcHost, c);

    // get local host name
    String hostname = "localhost";

    try {
      // Same reverse lookup as the console action: the local address is turned back into a name,
      // and any failure keeps "localhost" as the suggested host.
      hostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
    } catch (Exception e) {
    }

    _cmcHost.setDefaultText(hostname);
    p.add(_cmcHost);

    c2.gridwidth = 1;
    _serverLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    gridbag2.setConstraints(_serverLabel, c2);
    p1.add(_serverLabel);

    c2.gridwidth = GridBagConstraints.REMAINDER;
    gridbag2.setConstraints(_serverHost, c2);
    // The server host has no suggestion, so a cluster member must type its own public name or
    // address.
    _serverHost.setDefaultText("");
    p1.add(_serverHost);

    _serverHost.setEnabled(false);

    // The checkbox takes its own row under the host field, with a smaller top inset than the host
    // row.
    c.insets = new Insets(0, 5, 5, 5);
    _cmc.setFont(new Font("SansSerif", Font.PLAIN, 12));
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(_cmc, c);
    p.add(_cmc);

  }

  /**
   * A dialog event sends focus back to the field that failed validation; the cluster field is
   * refocused only if it is still blank. The help button opens _baseURL plus the page name, and
   * any exception from the browser launch is swallowed, so a failed help request does not
   * interrupt the panel.
   */
  public void actionPerformed(ActionEvent e) {
    System.out.println("Light ... Sound.... Action");

    if (e.getSource() == _cmcHostDialog) {
      _cmcHost.requestFocus();
    } else if (e.getSource() == _clusterDialog) {
      if (_clusterID == null || _clusterID.getText() == null || _clusterID.getText().trim().equals("")) {
        _clusterID.requestFocus();
      }
    } else if (e.getSource() == _help) {
      System.out.println("Help button pressed");

      try {
        if (_baseURL == null || _baseURL.equals("")) {
          // no help location known, point to support
          BrowserLauncher.openURL(URL_SUPPORT);

        } else {
          // Plain concatenation: a base of "file:/inst/help/" gives
          // "file:/inst/help/ih_custom_dasnodb.html", so the base must already end with a
          // separator.
          BrowserLauncher.openURL(_baseURL + URL_INSTALLER_HELP);
        }
      } catch (Exception ex) {
        // keep silent
      }
    }
  }

  /**
   * Only SELECTED events act. Switching radio buttons also fires a DESELECTED event for the old
   * one, which is ignored because the SELECTED event for the new one does the work.
   */
  public void itemStateChanged(ItemEvent e) {
    System.out.println("Light ... Sound.... ItemListen");

    if (e.getSource() == _part && e.getStateChange() == ItemEvent.SELECTED) {
      _clusterID.setEnabled(true);
      _serverHost.setEnabled(true);
    } else if (e.getSource() == _alone && e.getStateChange() == ItemEvent.SELECTED) {
      _clusterID.setEnabled(false);
      _serverHost.setEnabled(false);
    }
  }

  // Standard method to verify that panel has been filled out properly
  public boolean okToContinue() {
    // No path sets this to false; each failed check returns false on its own, so reaching the end
    // means success.
    boolean flag = true;

    // is cmc server selected?
    if (_cmc.isSelected() && (_cmcHost == null || _cmcHost.getText().trim().equals(""))) {
      _cmcHostDialog = new ZGStandardDialog(_parentFrame, "Error", "Incorrect Server Hostname",
          "Please enter fully qualified hostname for Management Console server.");
      _cmcHostDialog.setAlertLevel(1);
      _cmcHostDialog.setVisible(true);
      _cmcHostDialog.setModal(true);
      _cmcHostDialog.addActionListener(this);

      return false;
    }

    // Check Stand-alone or part of Cluster
    if (_part.isSelected()) {
      // This is written before the cluster ID check, so it is stored even when the panel then
      // refuses to continue.
      _proxy.setVariable("E_IS_ALONE", "no");
      // Only the cluster ID is checked here; an empty server host is accepted.
      if (_clusterID.getText() == null || _clusterID.getText().trim().equals("")) {
        _clusterDialog = new ZGStandardDialog(_parentFrame, "Error", "Insuffiecint Information",
            "Please enter correct Cluster Information");
        _clusterDialog.setAlertLevel(1);
        _clusterDialog.setVisible(true);
        _clusterDialog.setModal(true);
        _clusterDialog.addActionListener(this);
        return false;
      }
    }

    // Store values in proxy
    _proxy.setVariable("E_DASNODB_CMC_SELECTED", _cmc.isSelected() ? "true" : "false");
    _proxy.setVariable("E_DASNODB_CMC_HOST", _cmcHost.getText());
    _proxy.setVariable("E_DASNODB_PART", _part.isSelected() ? "true" : "false");
    _proxy.setVariable("E_DASNODB_ALONE", _alone.isSelected() ? "true" : "false");
    _proxy.setVariable("E_DASNODB_CLUSTERID", _clusterID.getText());
    _proxy.setVariable("E_DASNODB_SERVER_HOST", _serverHost.getText());

    return flag;
  }

  public String getTitle() {
    return "Product Customization";
  }

  /**
   * An inner class, so it can assign the outer panel's _help and _helpIcon. The icon is looked up
   * by bare name through the system class loader, and if that returns null, a text button labelled
   * "Help" is used instead.
   */
  class HelpPanel extends JPanel {
    public HelpPanel() {

      URL iconURL = ClassLoader.getSystemResource(IMAGE_HELP);
      if (iconURL != null) {
        _helpIcon = new ImageIcon(iconURL, "help icon");

        System.out.println("*** URL " + iconURL.toString());
        _help = new JButton(_helpIcon);
      } else {
        System.out.println("*****ICON URL NULL");
        _help = new JButton("Help");
      }

      setBackground(Color.white);
      setForeground(Color.black);
    }
  }

}

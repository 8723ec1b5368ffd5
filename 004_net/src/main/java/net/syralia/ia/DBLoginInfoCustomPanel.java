/*
 * AWT panel for a graphical installer step that collects the database login, password and
 * datasource name, plus an overwrite choice. setupUI stores the proxy and builds the grid layout
 * only on its first call. The three text fields start disabled with preset values. Ticking the
 * overwrite checkbox enables them and records the choice; unticking disables them again.
 * okToContinue copies the field texts and the overwrite flag into installer variables and lets the
 * installer move on.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class DBLoginInfoCustomPanel extends CustomCodePanel
            implements ActionListener, ItemListener {

    /**
     * Mirrors the checkbox state; itemStateChanged sets it and okToContinue turns it into "Yes" or
     * "No".
     */
    private boolean db_table_delete = false;
    private CustomCodePanelProxy proxy = null;
    private boolean hasInitialized = false;
    private String installDir = null;

    private Label title1 = new Label("Enter the information about the database that will be ");
    private Label title2 = new Label("setup to work with this Connectware Manager server");

    private Label userNameLabel = new Label ("Database Login");
    private TextField userName = new TextField (20);

    private Label passwdLabel = new Label ("Database Password");
    private TextField passwd = new TextField (20);

    private Checkbox createDB = new Checkbox ("Overwrite existing database(if any)",false);

    private Label warning1 = new Label("WARNING: select checkbox only if you are sure you want to ");
    private Label warning2 = new Label("discard the existing tables in the Database");

    private Label dsnLabel = new Label ("Datasource Name");
    private TextField dsn = new TextField (20);


    public DBLoginInfoCustomPanel() {
    }    

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

        installDir = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
        // okToContinue dereferences proxy, so setupUI must have run before it.
        proxy = customCodePanelProxy;
        // The guard keeps the layout from being built more than once per panel instance, even if
        // setupUI is called again.
        if (!hasInitialized) {
           hasInitialized = true;
           GridBagWindow();
        }
        return true;
    }

    public void GridBagWindow() {

      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      ((Container) this).setFont(new Font("SansSerif", Font.PLAIN, 14));
      ((Container) this).setLayout(gridbag);

       // Position the objects in this container
      c.fill = GridBagConstraints.NONE;
      // weightx 1.0 lets columns share extra width, and the WEST anchor left-aligns each component
      // in its cell.
      c.weightx = 1.0;
      c.insets = new Insets(0, 0, 0, 0);
      c.anchor = GridBagConstraints.WEST;

      userName.addActionListener(this);
      passwd.addActionListener(this);
      dsn.addActionListener(this);
      // Only the checkbox listener changes state; the text-field action events just log a line.
      createDB.addItemListener(this);

      title1.setFont(new Font("SansSerif", Font.BOLD, 14));
      // REMAINDER ends the row, so the titles, the checkbox and the warnings each take a full row;
      // the same constraints object is reused, so this setting holds until it is changed.
      c.gridwidth = GridBagConstraints.REMAINDER; //end row
      gridbag.setConstraints(title1, c);
      ((Container) this).add(title1);

 
      title2.setFont(new Font("SansSerif", Font.BOLD, 14));
      gridbag.setConstraints(title2, c);
      ((Container) this).add(title2);

      gridbag.setConstraints(createDB, c);
      ((Container) this).add(createDB);

      gridbag.setConstraints(warning1,c);
      ((Container) this).add(warning1);

      gridbag.setConstraints(warning2,c);
      ((Container) this).add(warning2);

      // From here on, each row is a label of width 1 followed by a field with REMAINDER, giving
      // two-column rows with 5-pixel insets.
      c.insets = new Insets(5, 5, 5, 5);
      c.gridwidth = 1; 
      gridbag.setConstraints(userNameLabel, c);
      ((Container) this).add(userNameLabel);
      c.gridwidth = GridBagConstraints.REMAINDER; //end row
      gridbag.setConstraints(userName, c);
      userName.setText("sa");
      ((Container) this).add(userName);
      // Disabled until the overwrite box is ticked; the preset "sa" is what gets stored if it
      // stays unticked.
      userName.setEnabled(false);

      c.gridwidth = 1;
      gridbag.setConstraints(passwdLabel, c);
      ((Container) this).add(passwdLabel);
      c.gridwidth = GridBagConstraints.REMAINDER; //end row
      gridbag.setConstraints(passwd, c);
      passwd.setText("passwd");
      ((Container) this).add(passwd);
      passwd.setEnabled(false);
    

      c.gridwidth = 1;
      gridbag.setConstraints(dsnLabel, c);
      ((Container) this).add(dsnLabel);
      c.gridwidth = GridBagConstraints.REMAINDER; //end row
      gridbag.setConstraints(dsn, c);
      dsn.setText("SDAConfig");
      // As with the other fields, the preset text here becomes the stored value unless the box is
      // ticked and the text is edited.
      dsn.setEnabled(false);
      ((Container) this).add(dsn);
    }

    protected void makebutton(String name,
                              GridBagLayout gridbag,
                              GridBagConstraints c) {
        // Places a new button using the caller's constraints as they stand at the time of the
        // call.
        Button button = new Button(name);
        gridbag.setConstraints(button, c);
        ((Container) this).add(button);
    }
    
    protected void makelabel(String name,
                             GridBagLayout gridbag,
                             GridBagConstraints c) {
        // Same as makebutton, but with a Label.
        Label l = new Label(name);
        gridbag.setConstraints(l, c);
        ((Container) this).add(l);
    }


    //Action Listener Methods
    public void actionPerformed(ActionEvent event) {
        System.out.println("Light ... Sound.... Action" );
        return;
    }
    //Item Listener Methods
    public void itemStateChanged (ItemEvent e) {
      System.out.println("source " + e.getSource());
      // Only events from the overwrite checkbox are handled: SELECTED enables the three fields and
      // sets the flag, DESELECTED reverses both.
      if(e.getSource() == createDB && e.getStateChange() == ItemEvent.SELECTED) {
        userName.setEnabled(true);
        passwd.setEnabled(true);
        dsn.setEnabled(true);
        db_table_delete = true;
      }
      if(e.getSource() == createDB && e.getStateChange() == ItemEvent.DESELECTED) {
        userName.setEnabled(false);
        passwd.setEnabled(false);
        dsn.setEnabled(false);
        db_table_delete = false;
      }
    }


    private GridBagConstraints gbc (
                               int gridx,
                               int gridy,
                               int gridwidth,
                               int gridheight,
                               int fill,
                               int anchor,
                               double weightx,
                               double weighty,
                               int ipadx,
                               int ipady,
                               int insetstop,
                               int insetsleft,
                               int insetsright,
                               int insetsbottom ) {
        // A fresh GridBagConstraints has its own Insets object, so setting its fields below
        // affects only this result.
        GridBagConstraints  gbc=new GridBagConstraints(); 
        gbc.gridx=gridx; 
        gbc.gridy=gridy; 
        gbc.gridwidth=gridwidth; 
        gbc.gridheight=gridheight; 
        gbc.fill=fill; 
        gbc.anchor=anchor; 
        gbc.weightx=weightx; 
        gbc.weighty=weighty; 
        gbc.ipadx=ipadx; 
        gbc.ipady=ipady; 
        gbc.insets.top=insetstop; 
        gbc.insets.left=insetsleft; 
        gbc.insets.right=insetsright; 
        gbc.insets.bottom=insetsbottom; 
        return gbc;
    }
    
    public boolean okToContinue() {
        // Always returns true, so this panel never blocks the installer from continuing.
        boolean flag = true;

        String userNameText = userName.getText();
        String passwdText = passwd.getText();
        String dsnText = dsn.getText();
        System.out.println("Values are +++++++++ " + userNameText + " " + dsnText);

        // Fields are read even when disabled, so with the box unticked the presets "sa", "passwd"
        // and "SDAConfig" are stored.
        proxy.setVariable("IA_MSSQL_LOGIN",userNameText);
        proxy.setVariable("IA_MSSQL_PASSWD",passwdText);
        proxy.setVariable("IA_MSSQL_DSN",dsnText);
        // set if overwrite was selected
        if (db_table_delete)
            proxy.setVariable("DB_TABLE_DELETE","Yes");
        else
            proxy.setVariable("DB_TABLE_DELETE","No");
        
        return flag;
        
    }

    /**
     * Returns "pattern=value" in place of the whole src, or src unchanged if pattern is absent or
     * its first occurrence begins pattern + ".desc". Example: "db.name=old" with pattern "db.name"
     * and value "new" gives "db.name=new", while "db.name.desc=x" stays as it is.
     */
    public String replaceLine(String src, String pattern, String value) {
        StringBuffer result = new StringBuffer();
        int startIndex = src.indexOf(pattern);
        int length = src.length();

        if(startIndex == -1 || 
           startIndex == src.indexOf(pattern + ".desc")) {
            result.append(src);
        } 
        else {
            result.append(pattern);
            result.append("=");
            result.append(value);
        }
        return result.toString();
    }

    public String getTitle() {
        return "Database Setup Information";
    }

}

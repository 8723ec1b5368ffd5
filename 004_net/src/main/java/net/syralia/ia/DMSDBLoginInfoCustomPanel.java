/*
 * Shows an installer wizard page for database settings: login, password and data source name, plus
 * a checkbox to overwrite existing tables. The three text fields start filled with defaults and
 * disabled; itemStateChanged enables them and records the overwrite choice in db_table_delete only
 * while the checkbox is checked. setupUI builds the AWT components once through GridBagWindow, and
 * okToContinue publishes the field values and the overwrite flag as installer variables through
 * the proxy.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
    A code panel which is invoked to get the login, password and datasource name
    for the database connection settings.
*/

public class DMSDBLoginInfoCustomPanel  extends CustomCodePanel implements ActionListener, ItemListener
{

    public static String PROP_FILE_NAME="server.properties";

    public static final String PROP_DB_USERNAME =  "server.dbmgr.username";
    public static final String PROP_DB_PASSWORD =  "server.dbmgr.password";

    public static final boolean DEBUG = true;

    /**
     * Mirrors the checkbox state; okToContinue reads it to choose the DB_TABLE_DELETE value.
     */
    private boolean db_table_delete = false;


    private CustomCodePanelProxy proxy = null;
    private boolean hasInitialized = false;

    private String installDir =  null;
    // internal line/text element
    private Label title1 =  new Label("Enter the information about the database that will be setup to work");
    private Label title2 =  new Label("with this Connectware Manager server.");
    private Label title3 =  new Label("   ");

    private Label userNameLabel =  new Label("Database Login: ");
    private TextField userName = new TextField(20);
    private Label passwdLabel =  new Label("Database Password: ");
    private TextField passwd =   new TextField(20);
    private Checkbox createDB = new Checkbox("Overwrite existing database (if any)", false);
    private Label warning1 =  new Label("Warning! Select the checkbox only if you are sure you want to ");
    private Label warning2 =  new Label("discard the existing tables in the database.");
    private Label dsnLabel =  new Label("Datasource Name: ");
    private TextField dsn =   new TextField(20);



    /**
     * Refreshes installDir and proxy on every call, builds the components only on the first, and
     * returns true in every path.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) 
       {
        /* This is just a UI page, no Java code to do anything but ask for the credentials */
        installDir = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
        proxy = customCodePanelProxy;

        if (!hasInitialized) {
            hasInitialized = true;

            Panel p = new Panel();
            GridBagWindow(p);

            this.setLayout(new BorderLayout());
            this.add("North", p);
        }

        return true;
    }

    /**
     * Lays p out as full-width heading and warning rows, then three rows each made of a bold label
     * and a text field.
     */
    public void GridBagWindow (Panel p) {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);

        // NONE keeps each component at its preferred size, anchored top-left in its cell.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.insets = new Insets(0,0,0,0);
        c.anchor = GridBagConstraints.NORTHWEST;

        // Pressing Enter in these fields reaches actionPerformed, which only logs.
        userName.addActionListener(this);
        passwd.addActionListener(this);
        dsn.addActionListener(this);
        createDB.addItemListener(this);

        title1.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(title1, c);
        p.add(title1);

        title2.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title2, c);
        p.add(title2);

        title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title3, c);
        p.add(title3);

        gridbag.setConstraints(createDB, c);
        p.add(createDB);

        gridbag.setConstraints(warning1, c);
        p.add(warning1);

        gridbag.setConstraints(warning2, c);
        p.add(warning2);

        // From here each row is a label in one cell followed by a field whose REMAINDER closes the
        // row, with 5-pixel insets.
        c.insets = new Insets(5,5,5,5);
        c.gridwidth = 1;
        userNameLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        gridbag.setConstraints(userNameLabel, c);
        p.add(userNameLabel);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(userName, c);
        // Default login shown while the field is disabled; okToContinue publishes whatever text is
        // present, enabled or not.
        userName.setText("sa");
        p.add(userName);
        userName.setEnabled(false);

        c.gridwidth = 1;
        passwdLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        gridbag.setConstraints(passwdLabel, c);
        p.add(passwdLabel);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(passwd, c);
        // Masks typed characters on screen only; getText still returns the plain text.
        passwd.setEchoChar('*');
        passwd.setText("");
        p.add(passwd);
        passwd.setEnabled(false);

        c.gridwidth = 1;
        dsnLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        gridbag.setConstraints(dsnLabel, c);
        p.add(dsnLabel);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(dsn, c);
        dsn.setText("ConnectwareDB");
        dsn.setEnabled(false);
        p.add(dsn);

    }

    /**
     * Adds a new button straight to this panel, not to the inner panel GridBagWindow fills; the
     * constraints go into the given gridbag, which governs placement only if it is this panel's
     * layout.
     */
    protected void makebutton(String name, GridBagLayout gridbag, GridBagConstraints c) {
        Button button = new Button(name);
        gridbag.setConstraints(button, c);
        this.add(button);
    }

    /**
     * Same pattern as makebutton, with a Label instead of a Button.
     */
    protected void makelabel(String name, GridBagLayout gridbag,  GridBagConstraints c) {
        Label l = new Label(name);
        gridbag.setConstraints(l, c);
        this.add(l);
    }
    public void actionPerformed(ActionEvent event) {
        System.out.println("Light ... Sound.... Action");

    }
    /**
     * Handles both SELECTED and DESELECTED for the checkbox, so the fields' enabled state and
     * db_table_delete always follow the box.
     */
    public void itemStateChanged(ItemEvent e) {
        System.out.println("source " + e.getSource());
        if (e.getSource() == createDB &&  e.getStateChange() ==  ItemEvent.SELECTED) {
            userName.setEnabled(true);
            passwd.setEnabled(true);
            dsn.setEnabled(true);
            db_table_delete= true;
        }
        if (e.getSource() == createDB &&  e.getStateChange() ==  ItemEvent.DESELECTED) {
            userName.setEnabled(false);
            passwd.setEnabled(false);
            dsn.setEnabled(false);
            db_table_delete= false;
        }
    }
    /**
     * Builds a fresh constraints object from every argument; the insets are set field by field on
     * that object's own Insets, so for example gbc(0,1,1,1,NONE,WEST,0,0,0,0,5,5,5,5) places a
     * component in column 0, row 1 with 5-pixel margins.
     */
    private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int
         gridheight, int fill, int anchor, double weightx, double weighty,
         int ipadx, int ipady, int insetstop, int insetsleft, int insetsright,
         int insetsbottom)
       {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;
        gbc.insets.top = insetstop;
        gbc.insets.left = insetsleft;
        gbc.insets.right = insetsright;
        gbc.insets.bottom = insetsbottom;
        return gbc;
    }
    /**
     * Does no validation and always returns true; the three field values are published whether or
     * not the fields are enabled.
     */
    public boolean okToContinue()
      {
        boolean rv = true;
		String userNameText;
		String passwdText;
        String dsnText;
        

        userNameText = userName.getText();
        passwdText = passwd.getText();
        dsnText = dsn.getText();
       

        // The password is left out of this log line.
        System.out.println("Values are +++++++++ "+userNameText +" "+ dsnText);

        proxy.setVariable("IA_MSSQL_LOGIN", userNameText);
        proxy.setVariable("IA_MSSQL_PASSWD", passwdText);
        proxy.setVariable("IA_MSSQL_DSN", dsnText);

        // DSN_NAME is written only when overwriting is chosen; otherwise it keeps any value set
        // earlier.
        if ((db_table_delete)) {
            proxy.setVariable("DB_TABLE_DELETE", "Yes");
            proxy.setVariable("DSN_NAME", dsnText);
        } else {
            proxy.setVariable("DB_TABLE_DELETE", "No");

        }

        return rv;
    }

    /**
     * Replace the current line with new line.
     * @param src Original string.
     * @param pattern Pattern string to be search for.
     * @param value Value to be replaced with what ever matching
     *        pattern string.
     */
    public String replaceLine(String src, String pattern, String value)
    {
        // The result is either src unchanged or a whole new line "pattern=value", never an edit
        // inside src.
        StringBuffer result = new StringBuffer();
        int startIndex = src.indexOf(pattern);
        int endIndex = startIndex + src.length();

        // Keeps src when pattern is absent or its first occurrence starts a "pattern.desc" key:
        // for pattern "a.b", src "a.b.desc=x" gives 0 for both searches and is returned as is,
        // while src "a.b=old" gives 0 and -1 and becomes "a.b=value".
        if ((startIndex == -1) ||
            (startIndex == src.indexOf(pattern + ".desc"))) {
            result.append(src);
        } else {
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

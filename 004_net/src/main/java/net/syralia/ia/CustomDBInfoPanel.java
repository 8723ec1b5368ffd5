/*
 * A custom installer panel collects database login, password, server name, database name and
 * datasource name in AWT text fields, and writes them into the server properties file when the
 * installer calls okToContinue. setupUI must run first: it records the install directory from an
 * installer variable and, only on its first call, builds the field grid, so later visits reuse the
 * same fields and typed values. okToContinue reads the fields, encrypts the password and rewrites
 * five keys in prop/server.properties under the install directory, returning false if anything
 * throws. replaceLine is a separate string helper that rewrites a single key=value line.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import net.syralia.util.io.FileUtil;
import net.syralia.util.security.EncryptPasswd;

public class CustomDBInfoPanel extends CustomCodePanel implements
		ActionListener {
	/**
	 * When true, okToContinue prints the entered login, host and database name to the console; the
	 * password is never printed.
	 */
	private static final boolean DEBUG = true;
	
	public static final String PROP_FILE_NAME = "server.properties";
	/**
	 * Keys rewritten by okToContinue, one per text field; the password key receives the encrypted
	 * text rather than what was typed.
	 */
	public static final String PROP_DB_USERNAME = "server.dbmgr.username";
	public static final String PROP_DB_PASSWORD =   "server.dbmgr.password";
	public static final String PROP_DB_HOST =       "server.dbmgr.host";
	public static final String PROP_DB_NAME =       "server.dbmgr.db";
	public static final String PROP_DB_DSN =        "server.odbc.name";
	
	/**
	 * Set by the first setupUI call so the grid is built and added only once, even if the
	 * installer calls setupUI again.
	 */
	private boolean hasInitialized = false;

	/**
	 * Stays null until setupUI runs; while it is null, okToContinue writes to a fixed fallback
	 * path instead.
	 */
	private String installDir = null;

	private Label title1 = new Label(
			"Enter the following database information. The installer will configure");
	private Label title2 = new Label(
			"the database resources for Connectware Manager with this information.");
	/**
	 * Blank labels that act as spacer rows below the two title lines.
	 */
	private Label title3 = new Label("   ");
	private Label title4 = new Label("   ");

	private Label userNameLabel = new Label("Database Login: ");
	private TextField userName = new TextField(20);

	private Label passwdLabel = new Label("Database Password: ");
	private TextField passwd = new TextField(20);

	private Label dbHostLabel = new Label("Database Server Name: ");
	private TextField dbHost = new TextField(20);

	private Label dbNameLabel = new Label("Database Name: ");
	private TextField dbName = new TextField(20);
	
	private Label dsnLabel = new Label("Datasource Name: ");
	private TextField dsn = new TextField(20);
	

	/**
	 * Records the install directory and builds the panel on first use.
	 */
	
	public boolean setupUI(CustomCodePanelProxy cc)
	{
		// Read on every call, before the one-time build check, so a changed install directory is
		// still picked up.
		installDir = cc.substitute("$USER_INSTALL_DIR$");
		
		if (!hasInitialized) {
			hasInitialized = true;
			// initialize Panel.
			Panel p = new Panel();
			// The form is filled into an inner panel placed at North of a BorderLayout, so it
			// keeps its preferred height at the top instead of stretching.
			this.GridBagWindow(p);

			this.setLayout(new BorderLayout());
			this.add("North", p);
		}
		return true;
	}
	


	/**
	 * Constructs the UI CONTROLS WITH a GRIDBAGLAYOUT
	 * 
	 * @param p
	 *            panel that receives the controls
	 */
	public void GridBagWindow(Panel p) {
		// Each row is a bold label with gridwidth 1 followed by its field with gridwidth
		// REMAINDER, which ends the row; the title labels use REMAINDER alone, so each fills a
		// whole row.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		p.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p.setLayout(gridbag);
		// fill NONE keeps every control at its preferred size, and weightx 1.0 spreads extra width
		// across the columns while NORTHWEST pins each control to its cell's top-left.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.insets = new Insets(0, 0, 0, 0);

		c.anchor = GridBagConstraints.NORTHWEST;

		// Pressing Enter in any field reaches actionPerformed, which only prints; the values are
		// read later in okToContinue.
		userName.addActionListener(this);
		passwd.addActionListener(this);
		dbHost.addActionListener(this);
		dbName.addActionListener(this);
		dsn.addActionListener(this);

//		title header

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

		title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
		gridbag.setConstraints(title4, c);
		p.add(title4);

//	database info

		c.insets = new Insets(5, 5, 5, 5);
		
		c.gridwidth = 1;
		userNameLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		gridbag.setConstraints(userNameLabel, c);
		p.add(userNameLabel);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(userName, c);
		userName.setText("sa");
		p.add(userName);

		c.gridwidth = 1;
		passwdLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
	    gridbag.setConstraints(passwdLabel, c);
	    p.add(passwdLabel);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(passwd, c);
		// The echo character masks what is typed, and the password starts out empty.
		passwd.setEchoChar('*');
		passwd.setText("");
	    p.add(passwd);
	    
		c.gridwidth = 1;
		dbHostLabel.setFont(new Font("SansSerif",Font.BOLD,12));
	    gridbag.setConstraints(dbHostLabel, c);
	    p.add(dbHostLabel);
	    
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(dbHost, c);
		dbHost.setText("localhost");
	    p.add(dbHost);
	    
		c.gridwidth = 1;
		dbNameLabel.setFont(new Font("SansSerif",Font.BOLD,12));
	    gridbag.setConstraints(dbNameLabel, c);
	    p.add(dbNameLabel);
	   
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(dbName,c);
		dbName.setText("ConectwareDB");
	    p.add(dbName);
	    
		c.gridwidth = 1;
		dsnLabel.setFont(new Font("SansSerif",Font.BOLD,12));
	    gridbag.setConstraints(dsnLabel, c);
	    p.add(dsnLabel);
	   
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(dsn,c);
		dsn.setText("ConnectwareDB");
	    p.add(dsn);

	}

	/**
	 * Adds the new button to this panel itself, not to the inner grid panel, after registering the
	 * given constraints with the given layout.
	 */
	protected void makebutton(String name, GridBagLayout gridbag,
			GridBagConstraints c) {
		Button button = new Button(name);
		gridbag.setConstraints(button, c);
		this.add(button);
	}

	protected void makelabel(String name, GridBagLayout gridbag,
			GridBagConstraints c) {
		Label l = new Label(name);
		gridbag.setConstraints(l, c);
		this.add(l);
	}

	public void actionPerformed(ActionEvent e) {
		System.out.println("Light ... Sound.... Action");
	}

	/**
	 * Initializes a GridBagConstraints instance and fills in its instance
	 * fields. args same as GridBagConstraints field names
	 */
	private GridBagConstraints gbc(int gridx, int gridy, int gridwidth,
			int gridheight, int fill, int anchor, double weightx,
			double weighty, int ipadx, int ipady, int insetstop,
			int insetsleft, int insetsright, int insetsbottom) {

		// A fresh GridBagConstraints comes with its own Insets object, so setting the inset fields
		// below does not affect any other constraints.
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
	 * Reads all five fields at the moment of the call, so whatever is typed at that point is what
	 * gets written.
	 */
	public boolean okToContinue()
	{
		boolean returnValue= true;
		String sUserName = null;
		String sPasswd = null;
		String sDbHost = null;
		String sDbName = null;
		String sDsn = null;
		String ePasswd = null;
		
		sUserName = userName.getText();
		sPasswd = passwd.getText();
		sDbHost = dbHost.getText();
		sDbName = dbName.getText();
		sDsn = dsn.getText();
		
		if(DEBUG) System.out.println("Values are " + "+++++++++ " + sUserName + " " + sDbHost + " " + sDbName);
		
		
		// installDir holds the value of $USER_INSTALL_DIR$
		
		try {
			// Used only when installDir is still null, meaning setupUI has not run.
			String configFilePath = "c:\\Program Files\\ExampleCorp\\Connectware Manager\\CWM\\prop\\server.properties";

			if (installDir != null) {
				// For example, installDir "D:\App" on Windows gives
				// "D:\App\prop\server.properties".
				configFilePath  = installDir + File.separatorChar + "prop" +  File.separatorChar + CustomDBInfoPanel.PROP_FILE_NAME;
				if(DEBUG) System.out.println ("====> file path using the install " + configFilePath);
			}

			// Each key is written by a separate call; if one throws, the keys already written stay
			// changed, the later ones are skipped, and the method returns false.
			FileUtil.changePropertyValue(configFilePath,  CustomDBInfoPanel.PROP_DB_USERNAME, sUserName);	
			
			// Only the encrypted form of the password is written to the file.
			ePasswd = EncryptPasswd.encrypt(sPasswd);
			FileUtil.changePropertyValue(configFilePath,  CustomDBInfoPanel.PROP_DB_PASSWORD, ePasswd);
			
			FileUtil.changePropertyValue(configFilePath,  CustomDBInfoPanel.PROP_DB_HOST, sDbHost);
			FileUtil.changePropertyValue(configFilePath,  CustomDBInfoPanel.PROP_DB_NAME, sDbName);
			FileUtil.changePropertyValue(configFilePath,  CustomDBInfoPanel.PROP_DB_DSN, sDsn);
			
		} catch(Exception e) {
			e.printStackTrace();
			returnValue = false;

		}

		return returnValue;
	}
	
	
	
	/**
	 * Example: with src "db.name=old", pattern "db.name" and newline "new", the result is
	 * "db.name=new". With src "db.name.desc=x", the first match and the ".desc" match both start
	 * at 0, so src comes back unchanged. Whenever the pattern occurs, the whole line is rebuilt
	 * from the pattern, so any text before it is dropped.
	 */
	public String replaceLine(String src, String pattern, String newline)
	{
		StringBuffer sbuf = new StringBuffer();
		int patternIndex = src.indexOf(pattern);
		int dindex = -1;
		
		if (patternIndex != -1)
		{
			// But skip over the .desc lines
			dindex = src.indexOf(pattern+".desc");
			
			if (patternIndex != dindex)
			{
				sbuf.append(pattern);
				sbuf.append("=");
				sbuf.append(newline);
			}
			else
				sbuf.append(src);
		}
		else
		{
			sbuf.append(src);
		}
		return sbuf.toString();
	}
	
	
	/**
	 * Heading text the installer shows for this panel.
	 */
	public String getTitle() {
		return "Database Setup Information";
	}


}

/*
 * Builds the GUI pre-install summary panel and blocks moving on when free disk space does not
 * exceed the estimate. setupUI reads the same installer variables as the console summary plus the
 * shortcuts folder, and computes required and available MB. On the first call it builds the labels
 * with GridBagWindow; on later calls it only refreshes their text with resetUIControls.
 * okToContinue compares the _free and _mbSize values that setupUI left behind. If space is short
 * it shows an error dialog on the installer frame, and otherwise it saves the component list.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerResources;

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

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreInstallSummaryCustomPanel extends CustomCodePanel implements ActionListener, ItemListener
{
	
	public static final boolean DEBUG = false;
	private CustomCodePanelProxy _proxy = null;
	private boolean _hasInitialized = false;
	/**
	 * MB sizes added in setupUI: the product's base size, plus documentation and SDK when their
	 * flags contain "true".
	 */
	final public static double SIZE_DMS = 45;
	final public static double SIZE_DAS = 43;
	final public static double SIZE_DOCS = 8;
	final public static double SIZE_SDK = 39;
	
	private String _productName = "";
	private String _installDocs = "";
	private String _installSDK = "";
	private String _productType  = "";
	private String _installFolder  = "";
	private String _shortcutFolder= "";
	private String _reqDiskSpace  = "";
	private String _availDiskSpace  = "";
	
	private double _mbSize = 0;
	private double _free = 0;
	
	
	    /**
	     * Every label below sits on its own row; value labels get five leading spaces to indent
	     * them under their headings.
	     */
	    private JLabel _title1 = new JLabel("Please review the following before continuing");
	    
	    private JLabel _pnLabel = new JLabel("Product Name:");
	    private JLabel _pnValue = new JLabel("");
	    
	    private JLabel _components = new JLabel("Product Components:");
	    private JLabel _component1 = new JLabel("");
	    private JLabel _component2 = new JLabel("");
	    private JLabel _component3 = new JLabel("");
	    
	    private JLabel _ifLabel = new JLabel("Install Folder:");
	    private JTextLabel _ifValue = new JTextLabel("");
	    
	    private JLabel _scLabel = new JLabel("Shortcuts Folder:");
	    private JTextLabel _scValue = new JTextLabel("");
	    
	    private JLabel _dsLabel = new JLabel("Disk Space Information (for Installation Target):");
	    private JLabel _dsReqValue = new JLabel("");
	    private JLabel _dsAvailValue= new JLabel("");
	    
	    private ZGStandardDialog _diskspaceDialog = null;
	    /**
	     * Static, so every instance shares the frame saved by the most recent setupUI call;
	     * okToContinue uses it as the dialog owner.
	     */
	    private static Frame _parentFrame = null;
	    
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
	{
		
		_proxy = customCodePanelProxy;
		GUIAccess gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
		// The frame is kept for the disk space error dialog raised later in okToContinue.
		_parentFrame = gui.getFrame();
		
		_installFolder = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
		_shortcutFolder = customCodePanelProxy.substitute("$USER_SHORTCUTS$");
		_productType = customCodePanelProxy.substitute("$E_PRODUCT_TYPE$");
		_productName = customCodePanelProxy.substitute("$PRODUCT_NAME$");
		_installDocs = customCodePanelProxy.substitute("$E_INSTALL_DOCS$");
		_installSDK = customCodePanelProxy.substitute("$E_INSTALL_SDK$");
		
		// Any type containing "das", including "dasnodb", gets SIZE_DAS; an unknown type or "none"
		// starts at 0, so "none" with SDK and docs needs 39 + 8 = 47 MB.
		if(_productType.indexOf("dms") != -1) 
		{
			_mbSize = SIZE_DMS;
		} else if(_productType.indexOf("das") != -1) {
			_mbSize = SIZE_DAS;
		} else {
			_mbSize = 0;
		}
		
		String docs = customCodePanelProxy.substitute("$E_INSTALL_DOCS$");
		if(docs.indexOf("true") != -1) {
			_mbSize += SIZE_DOCS;
		}
		
		String sdk = customCodePanelProxy.substitute("$E_INSTALL_SDK$");
		if(sdk.indexOf("true") != -1) {
			_mbSize += SIZE_SDK;
		}
		
		
		_reqDiskSpace = Double.toString((_mbSize));
		
		InstallerResources ir = (InstallerResources)_proxy.getService(InstallerResources.class);
		_free = ir.getAvailableDiskSpace();
		// _free keeps the full divided value for the okToContinue check, while only the display
		// string is cut.
		_free /= 1000000;
		_availDiskSpace = Double.toString(_free);
		
		int index = _availDiskSpace.indexOf(".");
		
		// keep at most two decimal places
		if(index != -1) {
			// Cuts rather than rounds: "250.98765" becomes "250.98"; Math.min keeps strings with
			// fewer decimals whole.
			_availDiskSpace = _availDiskSpace.substring(0, Math.min(index + 3, _availDiskSpace.length()));
		}
		
		System.out.println("Install Folder " + _installFolder + " ShortcutFolder " + _shortcutFolder + " MB size " + _mbSize + " Free disk " + _availDiskSpace + " free " + _free + " product name " + _productName);
		
		// On repeat calls the existing labels are reused and only their texts are rewritten, since
		// adding them again would put a second set of rows into the panel.
		if(!_hasInitialized) 
		{
			_hasInitialized = true;
			
			JPanel p = new JPanel();
			GridBagWindow(p);
			
			this.setLayout(new BorderLayout());
			this.add("North", p);
		} 
		else 
		{
			resetUIControls();
		}
		
		return true;
	}
	   
	/**
	 * Adds the labels in a fixed top-to-bottom order, each filling the width and ending its row.
	 * The one constraints object c is reused for every label; setConstraints stores a copy, so
	 * later changes to c do not affect labels already placed.
	 */
	public void GridBagWindow(Container p) // lays out the summary labels in the given container
	{
		p.setForeground(Color.black);
        p.setBackground(Color.white);
        
        _ifValue.setForeground(Color.black);
        _ifValue.setBackground(Color.white);
        
        _scValue.setForeground(Color.black);
        _scValue.setBackground(Color.white);
        
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        // 5-pixel gap above and on both sides of each row, none below.
        c.insets = new Insets(5,5,0,5);
        c.anchor = GridBagConstraints.NORTHWEST;
        
        _title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_title1, c);
        p.add(_title1);
        
        _pnLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_pnLabel, c);
        p.add(_pnLabel);
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_pnValue, c);
        _pnValue.setText("     " + _productName);
        p.add(_pnValue);
        
        _components.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_components, c);
        p.add(_components);
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_component1, c);
        p.add(_component1);
        
        _component1.setText("");
        StringBuffer componentStr = new StringBuffer("");
		
		// "dasnodb" is tested before "das" because "das" would also match it. The leading spaces
		// let the trim check below tell whether a product name came first; e.g. "das" with SDK
		// gives "     Content Broker (with DB), SDK".
		if(_productType.indexOf("dms") != -1)
		{
			componentStr.insert(0, "     Connectware Manager");
		}
		else if(_productType.indexOf("dasnodb") != -1)
		{
			componentStr.insert(0, "     Content Broker (without DB)");
		}
		else if(_productType.indexOf("das") != -1)
		{
			componentStr.insert(0, "     Content Broker (with DB)");
		}
		
		if(_installSDK.indexOf("true") != -1) 
		{
			if (!componentStr.toString().trim().equals(""))
			{
				componentStr.append(", SDK");
			}
			else
			{
				componentStr.append("     SDK");
			}
		}
		if (_installDocs.indexOf("true") != -1)
		{
			
			if (!componentStr.toString().trim().equals(""))
			{
				componentStr.append(", Documentation");
			}
			else
			{
				componentStr.append("     Documentation");
				
			}
			
		}
		
		 // Only _component1 is filled; all components share one comma-separated line.
		 _component1.setText(componentStr.toString());
        
        
        _ifLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_ifLabel, c);
        p.add(_ifLabel);
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_ifValue, c);
        _ifValue.setText("     " + _installFolder);
        p.add(_ifValue);
        
        
        _scLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_scLabel, c);
        p.add(_scLabel);
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_scValue, c);
        _scValue.setText("     " + _shortcutFolder);
        p.add(_scValue);
        
        
        
        _dsLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_dsLabel, c);
        p.add(_dsLabel);
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_dsReqValue, c);
        _dsReqValue.setText("     Required: " + _reqDiskSpace + " MB");
        p.add(_dsReqValue);
        
        
        c.gridwidth =     GridBagConstraints.REMAINDER;     //end row
        gridbag.setConstraints(_dsAvailValue, c);
        _dsAvailValue.setText("     Available: " + _availDiskSpace + " MB"); 
        
        p.add(_dsAvailValue);
	}

	
	/**
	 * Rewrites the texts of labels already placed by GridBagWindow from the fields setupUI has
	 * just refreshed, building the component line the same way GridBagWindow does.
	 */
	protected void resetUIControls()
	{
        // Cleared first so a previous run's components are not appended to.
        _component1.setText("");

        if(_productType.indexOf("dms") != -1)
        {
        	_component1.setVisible(true);
        	_component1.setText("     Connectware Manager");
        }
        else if(_productType.indexOf("dasnodb") != -1)
        {
        	_component1.setVisible(true);
        	_component1.setText("     Content Broker (without DB)");
        }
        else if(_productType.indexOf("das") != -1)
        {
        	_component1.setVisible(true);
        	_component1.setText("     Content Broker (with DB)");
        }
		if(_installSDK.indexOf("true") != -1) 
		{
			// The text is read back from the label to choose between appending with a comma and
			// starting a fresh indented entry.
			if (_component1.getText() != null && !_component1.getText().trim().equals(""))
			{
				_component1.setText(_component1.getText() + ", SDK");
			}
			else
			{
				_component1.setText("     SDK");
			}
		}

		if (_installDocs.indexOf("true") != -1)
		{
			
			if (_component1.getText() != null && !_component1.getText().trim().equals(""))
			{
				_component1.setText(_component1.getText() + ", Documentation");
			}
			else
			{
				_component1.setText("     Documentation");
			}
			
		}

		
        _ifValue.setText("     " + _installFolder);
        _scValue.setText("     " + _shortcutFolder);
        
        _dsReqValue.setText("     Required: " + _reqDiskSpace + " MB");
        _dsAvailValue.setText("     Available: " + _availDiskSpace + " MB"); 
		
	}
	
	public void actionPerformed(ActionEvent event) 
	{
		
		 // Only logs to standard output; this is the listener added to the disk space dialog in
		 // okToContinue.
		 System.out.println("Light ... Sound.... Action");
	}


	public void itemStateChanged(ItemEvent e) 
	{
		
	}
	
	public boolean okToContinue() 
	{
		boolean flag = true;
		
		
		// Equal values also block: 92 MB required with 92 MB free returns false. The dialog owner
		// is the frame saved in setupUI.
		if (_free <= _mbSize )
		{
			_diskspaceDialog = new ZGStandardDialog(_parentFrame, "Error", "Insuffiecint Diskspace", "Please select the drive which has sufficient space");
			_diskspaceDialog.setAlertLevel(1);
			_diskspaceDialog.setVisible(true);
			_diskspaceDialog.setModal(true);
			_diskspaceDialog.addActionListener(this);
			return false;
		}
		
		// Trimmed, so the stored list drops the five-space indent, e.g. "Connectware Manager, SDK,
		// Documentation".
		_proxy.setVariable("E_COMPONENTS", _component1.getText().trim());
		return flag;
	}

	public String getTitle()
	{
		return "Pre-Installation Summary";
	}

}

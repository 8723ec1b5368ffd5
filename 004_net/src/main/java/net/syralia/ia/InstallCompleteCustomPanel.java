/*
 * Shows the final installer screen: a congratulations heading, the product name, the list of
 * installed components and a link-styled button that opens the vendor site. setupUI stores the
 * proxy and rereads $PRODUCT_NAME$ and $E_COMPONENTS$ on every call, but builds the layout through
 * GridBagWindow only on the first call, so label text reflects the values read then.
 * actionPerformed reacts to the button, and okToContinue never holds the user back.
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstallCompleteCustomPanel
	extends CustomCodePanel
	implements ActionListener, ItemListener
 {

		public static final boolean DEBUG = false;

		private CustomCodePanelProxy _proxy = null;
		/**
		 * Prevents a second copy of the contents from being added when the installer calls setupUI
		 * again for the same panel.
		 */
		private boolean _hasInitialized = false;
		private String _productName="";
		private String _components="";

		private JLabel _title1 = new JLabel("Congratulations! ");
		private JTextLabel _title2 = new JTextLabel("You have successfully completed the installation of the");
		private JLabel _title3 = new JLabel("The following components were successfully installed:");
		private JLabel _title4 = new JLabel("");
		private JTextLabel _title5 = new JTextLabel("For latest product information and update, please visit");
		private JLabel _blank1 = new JLabel("  ");
		/**
		 * The HTML makes the button text look like a link; the target is opened by
		 * actionPerformed, not by the href.
		 */
		private JButton _digiLinkButton = new JButton ("<html><a href=\"www.vendor.example\">www.vendor.example</a>");



    /**
     * Constructor
     */
    public InstallCompleteCustomPanel()
    {

    }

	public boolean setupUI(final com.zerog.ia.api.pub.CustomCodePanelProxy customCodePanelProxy)
	{
		_proxy = customCodePanelProxy;
		_productName = customCodePanelProxy.substitute("$PRODUCT_NAME$");
		_components = customCodePanelProxy.substitute("$E_COMPONENTS$");
		if (!_hasInitialized)
		{
			_hasInitialized = true;
			JPanel p = new JPanel();
			GridBagWindow(p);

			// The built panel goes in the North region so it sits at its preferred height at the
			// top rather than stretching.
			setLayout(new BorderLayout());
			add("North", p);
		}
		return true;
	}

	// lays out the panel contents
	public void GridBagWindow(Container p)
	{

		p.setForeground(Color.black);
		p.setBackground(Color.white);
		_title2.setForeground(Color.black);
		_title2.setBackground(Color.white);
		_title3.setForeground(Color.black);
			_title3.setBackground(Color.white);
				_title4.setForeground(Color.black);
					_title4.setBackground(Color.white);
		_title5.setForeground(Color.black);
		_title5.setBackground(Color.white);
		_digiLinkButton.setForeground(Color.black);
		_digiLinkButton.setBackground(Color.white);
		// Registering here ties the click to this panel's actionPerformed; the layout is built
		// once, so the listener is added once.
		_digiLinkButton.addActionListener(this);


		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		p.setFont(new Font("SansSerif", Font.PLAIN, 12));
		p.setLayout(gridbag);

		// One constraints object is reused for every component; GridBagLayout.setConstraints
		// stores a copy, so later changes to insets affect only components added afterward.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.NORTHWEST;

		_title1.setFont(new Font("SansSerif", Font.BOLD, 12));
		// REMAINDER ends the row, so every component sits on its own row, stacked top to bottom.
		c.gridwidth = GridBagConstraints.REMAINDER; //end row

		gridbag.setConstraints(_title1, c);
		p.add(_title1);

		_blank1.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; //end row

		gridbag.setConstraints(_blank1, c);
		p.add(_blank1);


		_title2.setFont(new Font("SansSerif", Font.BOLD, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; //end row


		gridbag.setConstraints(_title2, c);
		p.add(_title2);
		// The text is set after the label is added, using the product name read in setupUI.
		_title2.setText("You have successfully completed the installation of the "+_productName+".");


		// Adds 10 pixels above the components heading and the list; the gap becomes 15 before the
		// update notice and returns to 0 for the link button.
		c.insets = new Insets(10,0,0,0);

		_title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; //end row

		gridbag.setConstraints(_title3, c);
		p.add(_title3);

		_title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.gridwidth = GridBagConstraints.REMAINDER; //end row

			gridbag.setConstraints(_title4, c);
			p.add(_title4);
			_title4.setText(_components);


			c.insets = new Insets(15,0,0,0);

			_title5.setFont(new Font("SansSerif", Font.PLAIN, 12));
			c.gridwidth = GridBagConstraints.REMAINDER; //end row

			gridbag.setConstraints(_title5, c);
			p.add(_title5);


			c.insets = new Insets(0,0,0,0);

				_digiLinkButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
				c.gridwidth = GridBagConstraints.REMAINDER; //end row

				gridbag.setConstraints(_digiLinkButton, c);
				p.add(_digiLinkButton);
				// Turning off fill and border leaves only the link-styled text visible.
				_digiLinkButton.setContentAreaFilled(false);
				_digiLinkButton.setBorderPainted(false);



	}


	public void actionPerformed(ActionEvent e)
	{
		System.out.println("Light ... Sound.... Action");

		// Events from other sources are ignored, and failures to open the browser are dropped
		// silently.
		if (e.getSource()== _digiLinkButton)
		{
			System.out.println("Help button pressed");

			try
			{
				BrowserLauncher.openURL("http://www.vendor.example");
			}
			catch (Exception e1)
			{
			}
		}


	}


	public void itemStateChanged(ItemEvent e)
	{
	}


	/**
	 * Called before panel clears; returns whether or not okay to proceed.
	 */
	public boolean okToContinue() {
		// Always true, so this panel never blocks moving on.
		return true;

	}


	public String getTitle()
	{
		return "Installation Complete";
	}
}

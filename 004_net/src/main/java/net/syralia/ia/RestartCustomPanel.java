/*
 * Builds the final installer screen, a single column of AWT labels with a restart checkbox, and
 * reports the user's choice back to the installer. The installer first calls setupUI, which stores
 * the proxy and builds the layout only once; it later calls okToContinue, which reads the checkbox
 * and writes E_RESTART through that stored proxy. So okToContinue depends on setupUI having run
 * first. The layout is built by GridBagWindow into an inner panel that is pinned to the top of
 * this panel.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Title: RestartCustomPanel
 * Description: Code for the restart checkbox on the last screen
 * 
 */
public class RestartCustomPanel extends CustomCodePanel implements  ActionListener 
{
    private static final boolean DEBUG = true;
    private CustomCodePanelProxy proxy = null;
    private boolean hasInitialized = false;

    private String installDir = null;

     ///////////////////////////////////////////////////////////////////
    //  START OF VISUAL FIELDS...											 
                                                           //
    ///////////////////////////////////////////////////////////////////
    private Label title1 = new Label("Congratulations! You have successfully completed the installation");
    private Label title2 = new Label("of the Connectware Manager.");
    private Label title3 = new Label("You must restart your machine for these changes to take effect.");
    private Label title4 = new Label("    ");
    private Label title5 = new Label("Do you wish to restart your machine now?");
    private Label title6 = new Label("    ");
    private Label title7 = new Label("Note:   If you checked the box above and your machine does not");
    private Label title8 = new Label("automatically restart, you may restart it manually.");
    private Label title9 = new Label("    ");
    private Checkbox cbRestart    = new Checkbox("Restart machine",false);
    ///////////////////////////////////////////////////////////////////
    //   		END OF VISUAL FIELDS...											 
                                                           //
    ///////////////////////////////////////////////////////////////////

    /**
    Keep the panel proxy and build the UI on the first call.

    @param customCodePanelProxy the custom code panel proxy

    @return Always true.
    */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) 
    {
        // Re-read on every setupUI call, so it follows any change to the magic folder variable
        // made between screens.
        installDir = customCodePanelProxy.substitute("$USER_MAGIC_FOLDER_1$");

        // okToContinue writes through this proxy, so it must be set before the user can leave the
        // screen.
        proxy = customCodePanelProxy;

        // setupUI can run more than once, for example when the user returns to this screen.
        // Without this guard, each call would add another copy of the inner panel.
        if (!hasInitialized) 
        {
            hasInitialized = true;
            Panel p = new Panel();
            GridBagWindow(p);
            setLayout(new BorderLayout());
            // Placing the inner panel in the North region keeps the rows at their preferred height
            // at the top rather than stretching them over the whole screen.
            add("North",p); 
        }

        return (true);
    }


     /**
     This method will define the layout manager for the
     window and then will add the components to the window.

     @param p - The panel upon which UI controls exists
     for this custom panel.
     */
    public void GridBagWindow(Panel p) 
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        p.setFont(new Font("SansSerif", Font.PLAIN, 12));
        p.setLayout(gridbag);

        // With NONE fill and a NORTHWEST anchor, each component keeps its preferred size and sits
        // at the left edge of its cell. A weightx of 1.0 lets the column take up any spare width.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.insets  = new Insets(0, 5, 0, 5);
        c.anchor = GridBagConstraints.NORTHWEST;

        title1.setFont(new Font("SansSerif", Font.BOLD, 12));
        // REMAINDER ends the row after each component, and c is reused unchanged below, so every
        // label and the checkbox gets its own row.
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        gridbag.setConstraints(title1, c);
        p.add(title1);

        title2.setFont(new Font("SansSerif", Font.BOLD, 12));
        gridbag.setConstraints(title2, c);
        p.add(title2);

        title3.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title3, c);
        p.add(title3);

        title4.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title4, c);
        p.add(title4);

        title5.setFont(new Font("SansSerif", Font.PLAIN, 12));
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(title5, c);
        p.add(title5);

        title6.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title6, c);
        p.add(title6);

        c.insets  = new Insets(0, 5, 0, 5);
        gridbag.setConstraints(cbRestart, c);
	    // The checkbox is constructed unchecked, but it is switched on here, so the screen opens
	    // with restart selected.
	    cbRestart.setState(true);
        p.add(cbRestart);

        title7.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title7, c);
        p.add(title7);

        title8.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gridbag.setConstraints(title8, c);
        p.add(title8);
    }


    /**
     * Adds the button to this panel itself, not to the inner panel built by GridBagWindow. The
     * gridbag constraints only apply if this panel uses that GridBagLayout.
     */
    protected void makebutton(String name,
                              GridBagLayout gridbag,
                              GridBagConstraints c) 
    {
        Button button = new Button(name);
        gridbag.setConstraints(button, c);
        add(button);
    }


    /**
     * Works like makebutton, but for a Label. It also adds to this panel rather than to the inner
     * panel.
     */
    protected void makelabel(String name,
                                    GridBagLayout gridbag,
                                    GridBagConstraints c) 
    {
        Label l = new Label(name);
        gridbag.setConstraints(l, c);
        add(l);
    }


    ///////////////////////////////////////////////////////////////////
    //	START OF ACTION LISTENER EVENT											 
                                                           //
    ///////////////////////////////////////////////////////////////////
    public void actionPerformed(ActionEvent event) 
    {
		// The handler only prints a line. No component in this class registers this object as a
		// listener.
		System.out.println("Light ... Sound.... Action");
    }
   

    /**
     * Returns a fresh GridBagConstraints with every field set from the arguments. Writing the
     * inset fields one at a time is safe because each new GridBagConstraints carries its own
     * Insets object.
     */
    private GridBagConstraints gbc(int gridx, 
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
                                   int insetsbottom) 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx       = gridx;
        gbc.gridy       = gridy;
        gbc.gridwidth   = gridwidth;
        gbc.gridheight  = gridheight;
        gbc.fill        = fill;
        gbc.anchor      = anchor;
        gbc.weightx     = weightx;
        gbc.weighty     = weighty;
        gbc.ipadx       = ipadx;
        gbc.ipady       = ipady;
        gbc.insets.top    = insetstop;
        gbc.insets.left   = insetsleft;
        gbc.insets.right  = insetsright;
        gbc.insets.bottom = insetsbottom;

        return gbc;
    }


    /**
     * Always returns true, so this screen never blocks the user from moving on. Its only effect is
     * to record the checkbox state.
     */
    public boolean okToContinue() 
    {
        boolean flag = true;
 
        // process any fields whose state matter
        if (cbRestart.getState())
            proxy.setVariable("E_RESTART","yes");
        else
            proxy.setVariable("E_RESTART","no");

        return flag;
   	}


   	public String getTitle()
    {
        return "Installation Complete";
    }
}

/*
 * Shows a caller-supplied panel in a Swing window: the constructor sets the system look and feel,
 * size, title and a border layout, display() adds the panel and shows the window, and closing it
 * ends the whole JVM.
 */
package net.syralia.ia;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TestFrame extends JFrame {
    public JPanel contentPane;

    public TestFrame() {
	// Needed so processWindowEvent below receives window events even when no listener is
	// registered.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try {
	    jbInit();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }
    //Component initialization
    private void jbInit() throws Exception  {
	new UIManager();

	// If this throws, the size, title and layout below are skipped, because the constructor only
	// prints the exception.
	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	this.setSize(new Dimension(450, 410));
	this.setState(Frame.NORMAL);
	this.setTitle("InstallAnywhere Test Window");
	contentPane = (JPanel) getContentPane();
	contentPane.setLayout(new BorderLayout());
    }
    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    // Ends the entire process, not just this window.
	    System.exit(0);
	}
    }

    public void display(Container panel) {
	getContentPane().setLayout(new BorderLayout());
	// The North region gives the panel its preferred height at the top of the window.
	getContentPane().add("North", panel);
	setVisible(true);
    }
}

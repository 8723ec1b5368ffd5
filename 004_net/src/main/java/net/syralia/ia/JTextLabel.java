package net.syralia.ia;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label that wraps its text over several lines at word boundaries.
 */
public class JTextLabel extends JTextArea
{
	public JTextLabel(String text)
	{
		super(text);
		setEditable(false);
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		// The label font and border make this read-only, transparent text area look like a JLabel.
		setFont(UIManager.getFont("Label.font"));
		setBorder(new JLabel().getBorder());
	}
}

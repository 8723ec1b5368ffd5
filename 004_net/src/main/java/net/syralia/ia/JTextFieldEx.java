package net.syralia.ia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Text field that can be reset to a default string with Ctrl+Z and that selects all of its text
 * whenever it gains focus.
 */
public class JTextFieldEx
	extends JTextField
	implements ActionListener, FocusListener
{
	private String _default = "";

	public JTextFieldEx()
	{
		this("");
	}

	public JTextFieldEx(String defaultStr)
	{
		this(defaultStr, 20);
	}
	
	public JTextFieldEx(int col)
	{
		this("", col);
	}

	public JTextFieldEx(String defaultStr, int col)
	{
		super(defaultStr, col);
		// Kept apart from the current text so that Ctrl+Z can restore it after edits.
		_default = defaultStr;
		registerUndoHandler();
		// The field listens to its own focus events, so focusGained always receives this same
		// component.
		addFocusListener(this);
	}

	public void setDefaultText(String defaultStr)
	{
		_default = defaultStr;
		// Changing the default also replaces whatever the user has typed.
		this.setText(_default);
	}

	public String getDefaultText()
	{
		return _default;
	}

	public void registerUndoHandler()
	{
		// The field is its own ActionListener, so Ctrl+Z arrives at actionPerformed while the
		// field has focus.
		this.registerKeyboardAction(
			this,
			KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false),
			WHEN_FOCUSED);
	}

	/**
	* If the user starts typing in the textfield then the active command
	* is not null.  In the case that it is null the user has hit ctrl-z and 
	* we need to set the string back to the default value.
	*/
	public void actionPerformed(ActionEvent e)
	{
		System.out.println("****JTextFieldEX in the action event action command " + e.getActionCommand() + " paramString " + e.paramString());
		// Only a null action command restores the default; any event carrying a command leaves the
		// text as it is.
		if ((e.getSource().equals(this)) && (e.getActionCommand() == null))
		{
			//Set the default string
			System.out.println("**** JTextFieldEx Setting Default string " + _default);
			this.setText(_default);
		}
	}

	public void focusGained(FocusEvent e)
	{
		// The cast holds because the only listener registration shown is on this field.
		JTextComponent textComponent = (JTextComponent)e.getComponent();

		/* Select the whole text when the field gains focus */
		textComponent.setSelectedTextColor(Color.white);
		textComponent.setSelectionColor(Color.black);
		textComponent.setSelectionStart(0);
		// Selecting from 0 to the text length makes the next keystroke replace the whole value.
		textComponent.setSelectionEnd(textComponent.getText().length());
		System.out.println("*****focus gained for the text component");
	}

	public void focusLost(FocusEvent e)
 	{
	 // Nothing to do
 	}	
}

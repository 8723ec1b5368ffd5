package com.pelviza.config.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Funnels the changes of a view's controls into one method: actions (buttons,
 * combo boxes, Enter in text fields), item changes and a lost focus (text
 * typed into a field).
 */
public abstract class ControlChangeAdapter implements ActionListener, FocusListener, ItemListener
{
	/**
	 * Called when a control changed; one of the events is null.
	 */
	public abstract void changePerformed(Object source, ActionEvent ae, FocusEvent fe);

	public void actionPerformed(ActionEvent e)
	{
		changePerformed(e.getSource(), e, null);
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Item changes pass neither event; the listener reads the new state from the source.
		changePerformed(e.getSource(), null, null);
	}

	/**
	 * Gaining focus changes nothing.
	 */
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * Typed text counts only once the field loses focus, or on Enter where an action listener is
	 * also attached.
	 */
	public void focusLost(FocusEvent e)
	{
		changePerformed(e.getSource(), null, e);
	}
}

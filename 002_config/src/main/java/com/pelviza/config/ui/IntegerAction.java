package com.pelviza.config.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that carries an integer, e.g. the column a column chooser item
 * stands for; the item's listeners do the work.
 */
public class IntegerAction extends AbstractAction
{
	private Integer value;

	public IntegerAction(String name, Integer value)
	{
		super(name);
		this.value = value;
	}

	public Integer getInteger()
	{
		return value;
	}

	/**
	 * Does nothing itself. The item's listeners read the value through getInteger().
	 */
	public void actionPerformed(ActionEvent e)
	{
	}
}

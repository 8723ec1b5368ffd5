package com.pelviza.config.ui;

/**
 * Listener for the group tree.
 */
public interface GroupTreeListener
{
	/**
	 * Also fired for right clicks and for selections made in code.
	 */
	public void groupSelected ( GroupTreeEvent gte );
	/**
	 * Fired when devices are dropped on a static group.
	 */
	public void groupItemAdded ( GroupTreeEvent gte );
}

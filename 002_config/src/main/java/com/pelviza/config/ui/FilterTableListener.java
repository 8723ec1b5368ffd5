/*
 * Callback interface through which filter tables report clicks on selected filter values.
 */
package com.pelviza.config.ui;

public interface FilterTableListener
{
	public void filterSelected(FilterTableEvent e);
}

package com.pelviza.config.ui;

/**
 * This is an interface used for listeners expecting a device from the configuration table.
 *
 */
public interface DeviceTableListener
{
	/** Methods */
	void deviceSelected(DeviceTableEvent e);
}

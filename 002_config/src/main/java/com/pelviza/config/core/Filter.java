/*
 * Holds one filter type, meant as one of the three type constants; MAX_FILTERS equals the number
 * of those constants.
 */
package com.pelviza.config.core;

public class Filter {

	public static final int DEVICE_TYPE = 0;
	public static final int DEVICE_STATUS = 1;
	public static final int DEVICE_FIRMWARE = 2;

	public static final int MAX_FILTERS = 3;

	private int filterType;

	public Filter(int filterType) {
		this.filterType = filterType;
	}

	public int getFilterType() { return this.filterType; }

	public static int getMaxFilters() { return MAX_FILTERS; }

}

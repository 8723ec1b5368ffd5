/*
 * Defines an attribute name and its value as shared string constants.
 */
package com.pelviza.dms;

public final class SDConstants {
 
	public static final String SOFT_ATTR_HIDDEN_ATTR = "soft_attr";
	public static final String SOFT_ATTR_HIDDEN_VALUE = "1";
	
}

/*
 * Mutable box for one int index, passed and updated by reference.
 */
package com.zallevia.jsql;

public class IntHolder {
	public int index;
}

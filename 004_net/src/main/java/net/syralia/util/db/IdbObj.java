/*
 * Implemented by objects that can report a name through getName.
 */
package net.syralia.util.db;

public interface IdbObj {
	public String getName();
}

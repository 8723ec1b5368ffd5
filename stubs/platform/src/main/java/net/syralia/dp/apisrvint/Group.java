// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.util.Collection;

/** A named group of items (device ids) kept by the host's GroupManager. */
public interface Group {
	public String getName();

	public String getType();

	public String getDescription();

	public boolean isMember(Object item);

	public Collection getMembers();

	public void insertMembers(Collection items);

	public void removeMembers(Collection items);
}

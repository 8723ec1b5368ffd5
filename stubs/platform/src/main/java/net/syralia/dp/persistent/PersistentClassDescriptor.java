// Stand-in for the host server platform's persistency API (net.syralia.dp.persistent), which is
// not part of this project: only the members the plug-ins call, handed on to the project's own
// persistency layer (net.syralia.util.db.PersistencyManagerInt).
package net.syralia.dp.persistent;

import java.util.ArrayList;

import net.syralia.util.db.PersistentClassInt;
import net.syralia.util.db.PersistentElementInt;

/**
 * A persistent class and its elements; element properties are those of PersistentElementInt
 * (1 simple, 2 indexed, 3 identifier).
 */
public class PersistentClassDescriptor {
	private Class persistent;
	private int version;
	private ArrayList elements = new ArrayList();

	public PersistentClassDescriptor(Class persistent, int version) {
		this.persistent = persistent;
		this.version = version;
	}

	public void addElement(String name, int properties) {
		elements.add(new PersistentElementInt(name, properties, null));
	}

	PersistentClassInt getPersistentClass() {
		return new PersistentClassInt(persistent, null, elements, version, 0);
	}
}

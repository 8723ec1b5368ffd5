/*
 * Holds the persistence metadata of one class: its Class object, an optional parent class, its
 * elements as PersistentElementInt items, a version and a properties value. It is built either
 * from explicit values, which the first constructor checks, or from a PCDescriptor, whose class
 * names are loaded with Class.forName and whose PCElements are each wrapped in a new
 * PersistentElementInt.
 */
package net.syralia.util.db;

import java.util.ArrayList;

public class PersistentClassInt {
	
	private Class persistent;
	private Class parent;
	private ArrayList elements;
	int version;
	int properties;


	public PersistentClassInt (Class persistent, 
			Class parent, 
			ArrayList elements, 
			int version, 
			int properties) {

		if (persistent == null || version <= 0) {
			throw new IllegalArgumentException ("Argument " + "persistent cannot be null, " + 
				"version must be > 0");
		}

		this.persistent = persistent;
		this.parent = parent;
		if (elements != null) {
			// Only the first item's type is checked. A null list is replaced by an empty one,
			// while a given list is kept by reference, not copied.
			if (elements.size() > 0 && !(elements.get(0) instanceof PersistentElementInt)) {
				throw new IllegalArgumentException ("Items in elements " + " must be of type " + 
					"PersistentElementInt");
			}
			this.elements = elements;
		}
		else {
			this.elements = new ArrayList();
		}
		this.version = version;
		this.properties = properties;
	}
	
	public ArrayList getElements() {
		return elements;
	}
	
	public void setElements(ArrayList elements) {
		this.elements = elements;
	}
	
	public Class getParent() {
		return parent;
	}
	
	public void setParent(Class parent) {
		this.parent = parent;
	}
	
	public Class getPersistent() {
		return persistent;
	}
	
	public void setPersistent(Class persistent) {
		this.persistent = persistent;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getProperties() {
		return properties;
	}
	
	public void setProperties(int properties) {
		this.properties = properties;
	}
	
	/**
	 * Any failure, such as an unloadable class name, ends in one RuntimeException carrying the
	 * cause's text. Unlike the other constructor, this one does not check the version.
	 */
	public PersistentClassInt (PCDescriptor pcd) {
		try {
			persistent = Class.forName(pcd.getClassName());
			if (pcd.getParentClass() != null) {
				parent = Class.forName(pcd.getParentClass());
			}
			elements = new ArrayList();
			ArrayList pcdElems = pcd.getElements();
			if (pcdElems != null) {
				for (int i=0; i<pcdElems.size(); i++) {
					PCElement pce = (PCElement) pcdElems.get(i);
					elements.add(new PersistentElementInt(pce));
				}
			}
			version = pcd.getVersion();
			properties = pcd.getProperties();
		} catch (Exception e) {
			throw new RuntimeException ("Unable to create PersistentClassInt: " + e.toString());
		}
		
	}
}

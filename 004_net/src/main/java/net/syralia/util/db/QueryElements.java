/*
 * Collects the elements taking part in a query as QueryElement entries. Each entry is stored both
 * in a map keyed "ClassName.elementName" for lookup and in a list that keeps insertion order for
 * iteration. markElements resets and then sets each entry's inInstance flag from a class hierarchy
 * list.
 */
package net.syralia.util.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QueryElements 
{
	private HashMap elements = new HashMap(); // element map with key classname.elementname
	private ArrayList elementsA = new ArrayList(); // elements in sequential order
	
	//-------------------------------------------------------------------------
	protected QueryElements ()
	//-------------------------------------------------------------------------

	{
	}
	
	//-------------------------------------------------------------------------
	protected Iterator getElements ()
	//-------------------------------------------------------------------------
	{ return this.elementsA.iterator();
	}
	//-------------------------------------------------------------------------
	protected void addElement (PCDescriptor pcd, PCElement pce, boolean inClass, boolean inInstance)
	//-------------------------------------------------------------------------
	{	QueryElement qe = new QueryElement();
		qe.pcd = pcd;
		qe.pce = pce;
		qe.inClass = inClass;
		qe.inInstance = inInstance;
		
		// A repeated key replaces the map entry, but the list keeps both entries, so iteration can
		// see duplicates.
		elements.put (pcd.getClassName() + "." + pce.getName(), qe);  // for quick access
		this.elementsA.add (qe);
	}
	//-------------------------------------------------------------------------
	protected void markElements (PCDescriptor pcd, ArrayList hier)
	//-------------------------------------------------------------------------

	{	for (int i = 0; i < this.elementsA.size(); i++)
		{	QueryElement qeA = (QueryElement) this.elementsA.get (i);
			// Every flag is cleared first, so marks from an earlier call do not carry over.
			qeA.inInstance = false;
		}
		boolean foundPcd = false;  // flag used as content of classes depends when pcd is found
		for (int i = 0; i < hier.size(); i++)
		{	PCDescriptor pcdh = (PCDescriptor) hier.get (i);
			// check this is requested class, and if so, mark all rest of elements as inInstance
			if (pcdh.getClassId() == pcd.getClassId())
			{	foundPcd = true;
			}
			else if (foundPcd)
			{	// for each element, find corresponding QD/element
				// Only classes after the requested one in hier are marked; the requested class and
				// those before it stay false. With hier [A, B, C] and pcd B, only C's elements are
				// marked.
				ArrayList elems = pcdh.getElements();
				for (int j = 0; j < elems.size(); j++)
				{	PCElement pce  = (PCElement) elems.get(j);
					// Each such element must already have been added, or the lookup returns null
					// and setting the flag fails.
					QueryElement qe = (QueryElement) this.elements.get (pcdh.getClassName() + "." + pce.getName());
					qe.inInstance = true;
				}
			}
		}
	}
	/**
	 * Inner class, so each instance is tied to its enclosing QueryElements; the fields are set
	 * directly by addElement and markElements.
	 */
	public class QueryElement
	{
	    protected PCElement pce = null;
	    protected PCDescriptor pcd = null;
	    protected boolean inClass = false;
	    protected boolean inInstance = false;
	}
}

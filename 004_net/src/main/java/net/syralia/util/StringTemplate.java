package net.syralia.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements the easy templating engine 
 * where the application developer needs to specify static text and placeholders
 */
public class StringTemplate {
	
	private List segments = new LinkedList();
	
	/**
	 * Add a segment to the template
	 * @param s a segment to be added to the template
	 */
	public void addSegment(String s) {
		segments.add(s);
	}
	
	/**
	 * Apply array of parameters to the segments
	 * @param p array of parameters
	 * @return the produced string based on the template matching parmeters
	 */
	public String apply(String[] p) {
		if(p == null) {
			String msg = "The list of parameters may not be null."; //$NON-NLS-1$
			throw new NullPointerException(msg);
		}
		// Segments and parameters pair one to one: each segment is followed by its parameter, so
		// the output ends with the last parameter.
		if(p.length != segments.size()) {
			String msg = "There must be the same number of segments and parameters."; //$NON-NLS-1$
			throw new RuntimeException(msg);
		}
		
		StringBuffer sb = new StringBuffer();
		Iterator i = segments.iterator();
		int j = 0;
		while(i.hasNext()) {
			String segment = (String)i.next();
			sb.append(segment);
			// A null parameter is appended as the text "null".
			sb.append(p[j]);
			j++;
		}
		
		return sb.toString();
	}
}

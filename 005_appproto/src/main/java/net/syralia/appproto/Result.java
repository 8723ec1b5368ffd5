package net.syralia.appproto;

import org.w3c.dom.Document;

/**
 * Supplies its result as a DOM document.
 */
public interface Result
{
	public Document getDocument();

} // END OF net.syralia.appproto.Result interface

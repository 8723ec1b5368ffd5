/*
 * Builds DOM Documents with one Xerces DOMParser, set up at construction to leave external general
 * and parameter entities unresolved. The String, InputStream and StringReader overloads all funnel
 * into parse(InputSource), which wraps IO and SAX failures in ParserException. getText then picks
 * the first text found under the first element with a given tag.
 */
package net.syralia.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser
{

    private DOMParser parser;
    Document document;

    public Parser()
    {
        super();
        parser = new DOMParser();
        //  Do not resolve external entities.
        try
        {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            //  Feature not supported by this parser; keep its defaults.
        }
    }

    public Document parse(String s) throws ParserException
    {
        // The string is XML content, not a file name or URI.
        return parse(new StringReader(s));
    }


    public Document parse(InputStream is) throws ParserException
    {
        return parse(new InputSource(is));
    }


    public Document parse(StringReader sr) throws ParserException
    {
        return parse(new InputSource(sr));
    }

    protected Document parse(InputSource is) throws ParserException
    {

        Document doc = null;

        try
        {
            // The same DOMParser serves every call and getDocument returns the tree from the
            // latest parse, so one Parser should not run two parses at once.
            parser.parse(is);
            doc = parser.getDocument();
        }
        catch (IOException ioex)
        {
            throw new ParserException(ioex);
        }
        catch (SAXException e)
        {
            throw new ParserException(e);
        }
        return doc;
    }

    public String getText(Document d, String tag)
    {
        return getText(d.getElementsByTagName(tag));
    }

    private String getText(NodeList list)
    {
        Node n;
        NodeList l;
        // Only the first node is examined: a text node returns its value, anything else returns
        // the search of its children, so an element with no children yields null.
        for(int i = 0; i < list.getLength(); i++)
        {
            n = list.item(i);
            switch(n.getNodeType())
            {
                case Node.TEXT_NODE:
                    return n.getNodeValue();
            }
            l = n.getChildNodes();
            if(l!=null)
            {
                return getText(l);
            }
        }

        return null;
    }

    public class ParserException extends Exception
    {
        private Exception wrapped;
        public ParserException(Exception e)
        {
            wrapped = e;
        }
        public Exception getWrapped()
        {
            return wrapped;
        }
        public String toString()
        {
            return wrapped.toString()+wrapped.getMessage();
        }
    }

}

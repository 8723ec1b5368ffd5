/*
 * Converts between XML text and DOM trees through JAXP and renders DOM nodes as indented text.
 * getXMLStr starts a recursive print that calls sortAttributes and normalize for each element's
 * attributes and text. mapInputXML runs a string through an XSLT or identity Transformer into a
 * fresh Document from newDocument, and mapOutputXML runs a Document the other way into a string.
 * The three getXmlDoc overloads parse a string, file or stream with external general and parameter
 * entities turned off. Every method is static, and the only shared field is the constant
 * canonical.
 */
package net.syralia.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers: XSLT mapping of input and output XML, formatting of DOM nodes
 * as strings, document creation and parsing, and a test method main.<br>
 * <br>
 * 
 */
public class XMLUtil {

    /**
     * Because this is a final false constant, print always writes entity references as "&name;"
     * and never takes the branch that prints their children.
     */
    private final static boolean canonical = false;

    /**
     * Returns "" for a null node. For a Document the result begins with a UTF-8 declaration even
     * though it is a Java String; for a bare element it begins with a newline.
     */
    public static String getXMLStr(Node elem) {
        StringBuilder sb = new StringBuilder();
        print(elem, sb, 0);
        return new String(sb);
    }

    /**
     * lvl is the number of leading tabs. Node types not handled in the switch, such as comments,
     * doctypes and attributes passed in directly, add nothing to the output.
     */
    static private void print(Node node, StringBuilder sb, int lvl) {
        if (node == null) {
            return;
        }
        String value;
        Attr attrs[];
        NodeList children;
        int len, i;
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE:
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                print(((Document) node).getDocumentElement(), sb, lvl);
                break;

            case Node.ELEMENT_NODE:
                // Each element starts on a new line. For example, the DOM of <test><name>XML
                // test</name></test> prints as "\n<test>\n\t<name>XML test</name>\n</test>".
                sb.append("\n");
                for (i = 0; i < lvl; i++) {
                    sb.append("\t");
                }

                sb.append('<');
                sb.append(node.getNodeName());
                // Attributes come out in name order, each on its own line one tab deeper than the
                // element's tag.
                attrs = sortAttributes(node.getAttributes());
                for (i = 0; i < attrs.length; i++) {
                    Attr attr = attrs[i];
                    sb.append("\n");
                    for (int j = 0; j < lvl; j++) {
                        sb.append("\t");
                    }
                    sb.append("\t");
                    sb.append(attr.getNodeName());
                    sb.append("=\"");
                    sb.append(normalize(attr.getNodeValue()));
                    sb.append('"');
                }
                children = node.getChildNodes();
                // Elements with no children are written self-closing, as <name/>, instead of as an
                // open and close tag pair.
                if (children == null) {
                    sb.append("/>");
                    break;
                }
                len = children.getLength();
                if (len == 0) {
                    sb.append("/>");
                    break;
                }
                sb.append(">");

                // Children are printed one tab deeper. lvl is restored afterwards so the closing
                // tag lines up with the opening tag.
                lvl++;
                for (i = 0; i < len; i++) {
                    print(children.item(i), sb, lvl);
                }
                lvl--;
                // A single text child stays on the same line as its tags
                if (len > 1 || children.item(0).getNodeType() != Node.TEXT_NODE) {
                    sb.append("\n");
                    for (i = 0; i < lvl; i++) {
                        sb.append("\t");
                    }
                }
                // When the tag was not broken onto a new line above, the close tag follows the
                // single text child directly, as in <name>XML test</name>.
                sb.append("</");
                sb.append(node.getNodeName());
                sb.append('>');
                break;

            case Node.ENTITY_REFERENCE_NODE:
                if (canonical) {
                    children = node.getChildNodes();
                    if (children != null) {
                        len = children.getLength();
                        for (i = 0; i < len; i++) {
                            print(children.item(i), sb, lvl + 1);
                        }
                    }
                } else {
                    sb.append('&');
                    sb.append(node.getNodeName());
                    sb.append(';');
                }
                break;

            // Falls through to the TEXT_NODE case, so CDATA content is escaped by normalize rather
            // than wrapped in a CDATA block.
            case Node.CDATA_SECTION_NODE:
            // CDATA is written like plain text

            case Node.TEXT_NODE:
                // Text is escaped, and characters outside printable ASCII are dropped. A
                // whitespace text node made of newlines and tabs therefore prints as nothing.
                sb.append(normalize(node.getNodeValue()));
                break;

            // The target is written after "<?", and the data follows after a space only when it is
            // non-empty. The data is not escaped, so target "xml-stylesheet" with data
            // href="a.xsl" gives <?xml-stylesheet href="a.xsl"?>.
            case Node.PROCESSING_INSTRUCTION_NODE:
                sb.append("\n");
                for (i = 0; i < lvl; i++) {
                    sb.append("\t");
                }
                sb.append("<?");
                sb.append(node.getNodeName());
                value = node.getNodeValue();
                String tmp = value == null ? null : value.toString();
                if (tmp != null && tmp.length() > 0) {
                    sb.append(' ');
                    sb.append(value);
                }
                sb.append("?>");
                break;

        } // switch

    } // print

    /**
     * Escapes <, >, & and the double quote, and keeps every other character from space to '~'. All
     * other characters are removed, including tab, newline and anything non-ASCII. Single quotes
     * pass unchanged, and null gives "". For example, "a<b\tc é" becomes "a&lt;bc ".
     */
    static private String normalize(String s) {
        StringBuilder str = new StringBuilder();
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    str.append("&quot;");
                    break;
                }
                default: {
                    if (ch >= ' ' && ch <= '~') {
                        str.append(ch);
                    }
                }
            }
        }

        return str.toString();
    } // normalize(String):String

    /**
     * Copies the attributes into a new array, leaving the map untouched, and selection-sorts the
     * copy by String.compareTo. That compares UTF-16 code units, so capitals sort first: b, A, a
     * becomes A, a, b. A null map gives an empty array.
     */
    static private Attr[] sortAttributes(NamedNodeMap attrs) {
        int len = (attrs != null) ? attrs.getLength() : 0;
        Attr array[] = new Attr[len];
        for (int i = 0; i < len; i++) {
            array[i] = (Attr) attrs.item(i);
        }
        for (int i = 0; i < len - 1; i++) {
            String name = array[i].getNodeName();
            int index = i;
            for (int j = i + 1; j < len; j++) {
                String curName = array[j].getNodeName();
                if (curName.compareTo(name) < 0) {
                    name = curName;
                    index = j;
                }
            }
            // A swap happens only when a smaller name was found later in the array, so an already
            // sorted array is left as it is.
            if (index != i) {
                Attr temp = array[i];
                array[i] = array[index];
                array[index] = temp;
            }
        }

        return array;
    } // sortAttributes(NamedNodeMap):Attr[]
    /**
     * Demonstrates a round trip. It renames <name> to <string> with one stylesheet, prints the
     * DOM, renames it back with a second stylesheet, then parses that output and prints it again.
     * Any exception is only printed.
     */
    public static void main(String[] args) {
        try {
            String test = "<?xml version=\"1.0\"?><test><name>XML test</name></test>";
            System.out.println("Start XML string:\n" + test);
            StringReader r = new StringReader(
                    "<?xml version=\"1.0\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                            + "<xsl:template match=\"test\"><test><string><xsl:value-of select=\"name\"/></string></test>"
                            + "</xsl:template></xsl:stylesheet>");
            StreamSource s = new StreamSource(r);

            Document doc = mapInputXML(test, s);
            System.out.println("MapInputTest(name to string)\n" + getXMLStr(doc));

            // Map back to XML
            StringReader r2 = new StringReader(
                    "<?xml version=\"1.0\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                            + "<xsl:template match=\"test\"><test><name><xsl:value-of select=\"string\"/></name></test>"
                            + "</xsl:template></xsl:stylesheet>");
            StreamSource s2 = new StreamSource(r2);
           String outStr = mapOutputXML(doc, s2);
           System.out.println("MapOutputTest(string to name):\n" + outStr);
          // The string produced by mapOutputXML is parsed again so that it can be shown through
          // getXMLStr like the first result.
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          dbf.setIgnoringElementContentWhitespace(true);
          dbf.setExpandEntityReferences(true);
          DocumentBuilder db =dbf.newDocumentBuilder();
          doc = db.parse(new ByteArrayInputStream(outStr.getBytes()));
          String docStr = getXMLStr(doc);
          System.out.print("Done String:\n" + docStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a Document to an XML string.
     * 
     * @param input
     *            XML input document
     * @param s
     *            XSLT for mapping, or null for an identity copy
     * @return input document mapped to an XML string based on XSLT s, or null
     *         if input is null.
     * @throws TransformerException
     */
    public static String mapOutputXML(Document input, Source s) throws TransformerException {
        // A null input yields null rather than an exception.
        if (input == null) {
            return null;
        }
        Result result = null;
        StringWriter sw = new StringWriter();
        TransformerFactory tFactory =
                TransformerFactory.newInstance();
        DOMSource in = new DOMSource(input);
        result = new StreamResult(sw);
        Transformer transformer = null;
        // A null stylesheet selects the identity transform, so the document is serialized
        // unchanged.
        if (s != null) {
            transformer =
                    tFactory.newTransformer(s);
        } else {
            transformer =
                    tFactory.newTransformer();
        }
        // The transformer writes its text into sw through the StreamResult, and that text is the
        // return value.
        transformer.transform(in, result);
        return sw.toString();
    }
    /**
     * Maps an XML string to a Document.
     * 
     * @param input
     *            XML input string
     * @param s
     *            XSLT for mapping, or null for an identity copy
     * @return input XML mapped to a Document based on XSLT s, or null if input
     *         is null or empty.
     * @throws TransformerException
     */
    public static Document mapInputXML(String input, Source s) throws TransformerException {
        // Only null and "" are screened out. A string of spaces still reaches the transformer and
        // fails there as unparsable XML.
        if (input == null || input.equals("")) {
            return null;
        }
        StringReader sr = new StringReader(input);
        StreamSource in = new StreamSource(sr);
        // The result goes into a new empty Document, so each call returns an independent tree
        // whose root is whatever the stylesheet produced.
        Document doc = newDocument();
        Result result = null;
        result = new DOMResult(doc);
        TransformerFactory tFactory =
                TransformerFactory.newInstance();
        Transformer transformer = null;
        if (s != null) {
            transformer =
                    tFactory.newTransformer(s);
        } else {
            transformer =
                    tFactory.newTransformer();
        }
        transformer.transform(in, result);
        return doc;
    }

    /**
     * Returns the value of the first text child of the given node, or null if
     * there is none.
     */
    public static String getElementText(Node n) {
        // Only direct children are scanned, and the first Text node wins. CDATA sections count
        // because CDATASection extends Text. For <a><b>x</b>y</a> the result is "y". A null n
        // throws NullPointerException.
        Node child = n.getFirstChild();
        while (child != null) {
            if (child instanceof Text) {
                return child.getNodeValue();
            }
            child = child.getNextSibling();
        }
        return null;
    }

    /**
     * Appends a new element to parent, with a text child if elemValue is not
     * null.
     */
    public static void addElementText(Document doc,
            Node parent,
            String elemName,
            String elemValue) {

        // The element is created by doc, so parent must belong to that same document or the DOM
        // append fails. A null value leaves the element empty, while "" adds an empty text child.
        Element elem = doc.createElement(elemName);
        parent.appendChild(elem);
        if (elemValue != null) {
            Text text = doc.createTextNode(elemValue);
            elem.appendChild(text);
        }
    }

    /**
     * Creates an empty xml Document
     * 
     * @return Xml Document
     */
    public static Document newDocument() {
        Document myDoc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            myDoc = db.newDocument();

            // An implementation other than Xerces is only reported on standard output; the
            // document is still returned.
            if (!(myDoc instanceof DocumentImpl)) {
                System.out.println("{}{}{}Document not xerces");
            }
        } catch (ParserConfigurationException export) {
            // The checked configuration failure is rethrown unchecked, so callers only need to
            // handle parse errors.
            throw new RuntimeException("Get new XML Document failed: "
                    + export.toString());
        }
        return myDoc;
    }

    /**
     * Get Document from string data
     * 
     * @throws IOException
     * @throws SAXException
     */
    public static Document getXmlDoc(String str) throws IOException, SAXException {
        Document dom = null;

        try {
            // parse document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Both features are set on the factory before newDocumentBuilder, because they apply
            // only to builders created afterwards. A parser that does not support a feature throws
            // ParserConfigurationException here, which becomes the RuntimeException below.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The string is read as characters, so no byte charset is involved.
            dom = db.parse(new InputSource(new StringReader(str)));
        } catch (ParserConfigurationException export) {

            // else output error message
            throw new RuntimeException("Get new XML Document failed: "
                    + export.toString());
        }

        // done
        return dom;
    }

    /**
     * Get XML Document
     * 
     * @throws IOException
     * @throws SAXException
     */
    public static Document getXmlDoc(File file) throws IOException, SAXException {
        Document dom = null;

        try {
            // parse document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Uses the same entity settings as the string overload; the parse itself may throw
            // IOException or SAXException for unreadable or malformed files.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(file);
        } catch (ParserConfigurationException export) {

            // else output error message
            throw new RuntimeException("Get new XML Document failed: "
                    + export.toString());
        }

        // done
        return dom;
    }

    /**
     * Get XML Doc from an input stream
     * 
     * @throws IOException
     * @throws SAXException
     */
    public static Document getXmlDoc(InputStream stream) throws IOException, SAXException {
        Document dom = null;

        try {
            // parse document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Uses the same entity settings as the other overloads. With no system id given, the
            // stream has no base location for resolving relative references.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(stream);
        } catch (ParserConfigurationException export) {

            // else output error message
            throw new RuntimeException("Get new XML Document failed: "
                    + export.toString());
        }

        // done
        return dom;
    }
}

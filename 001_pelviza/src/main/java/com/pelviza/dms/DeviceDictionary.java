/*
 * Loads a device's field descriptions from an XML dictionary file into two trees, one for settings
 * and one for statistics. loadDictionary finds the file from the device type and version, checks
 * the names of the root and descriptor elements, and reads the type. For an extends element it
 * fetches the parent's dictionary through DeviceDictionaryManager and starts from the trees
 * returned by the parent's copy(). loadFieldDescriptors then merges each descriptor element's
 * categories and fields into those trees, so a subtype adds to the inherited structure.
 * loadDictionary is package-private and is called from DeviceDictionaryManager, which caches the
 * result.
 */
package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceDictionary {

    ////////////////////////////////////////////////////////////////////////////
    /////  Private data
    ////////////////////////////////////////////////////////////////////////////
        // self defining type and version
    private String deviceType;
    private String deviceVersion;
        // this specifies my inheritance
    private String parentType;
    private String parentVersion;

        // descriptor trees and tables
    private FieldDescriptor settingsDescriptorTree = new FieldDescriptor();
    /**
     * Both trees start as empty descriptors, so a dictionary with no descriptor elements still
     * returns non-null trees. An extends element replaces them with the parent's copies.
     */
    private FieldDescriptor statisticsDescriptorTree = new FieldDescriptor();

    private final static String DICTIONARY_FILE_NAME = "device-dictionary.xml";



    ////////////////////////////////////////////////////////////////////////////
    /////  public
    ////////////////////////////////////////////////////////////////////////////
    public String getDeviceType() {
        return deviceType;
    }

    //*************************************************************************
    public String getParentType() {
        return parentType;
    }

    //*************************************************************************
    public String getParentVersion() {
        return parentVersion;
    }

    //*************************************************************************
    public FieldDescriptor getStatisticsDescriptors() {
        return statisticsDescriptorTree;
    }

    //*************************************************************************
    public FieldDescriptor getSettingsDescriptors() {
        return settingsDescriptorTree;
    }

    //*************************************************************************
    static DeviceDictionary loadDictionary(String theDeviceType, String theDeviceVersion) throws Exception {
        DeviceDictionary dd = new DeviceDictionary();
        Document doc = null;
        String FS = System.getProperty("file.separator");
        String filename;
        String home;

        // get the path name of the file
        home = System.getProperty("embrace.application.home");
        // With embrace.application.home set to /opt/app on Unix, type DigiConnectCDS and version
        // v1.0 give /opt/app/prop/DigiConnectCDS-v1.0-device-dictionary.xml. Without that
        // property, the same bare name is resolved against the working directory.
        if (home != null)           
            filename = home + FS + "prop" + FS + theDeviceType + "-" + theDeviceVersion + "-" + DICTIONARY_FILE_NAME;
        else
            filename = theDeviceType + "-" + theDeviceVersion + "-" + DICTIONARY_FILE_NAME;
        // A missing file or malformed XML throws from here; the exception propagates out, so the
        // manager caches nothing for this type and version.
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(new File(filename)));
		System.out.println("loaded dictionary file '" + filename + "'");

        // parse the file and create descriptor trees
        Node deviceTag = doc.getFirstChild();
        // The document's first child node must be the dictionary element. A comment or doctype
        // placed before the root element comes first and fails this check.
        String tag = deviceTag.getNodeName();
        if (!tag.equals("dictionary")) {
            // something has gone wrong
            SystemLog.debug("Invalid device dictionary file. tag = " + tag);
            throw new Exception("Unexpected device dictionary tag");
        }

        // Let's find the first element node (under the "dictionary" node)
        NodeList dictionaryChildrenList = deviceTag.getChildNodes();

        // Moves to the first element under dictionary, skipping whitespace text nodes. If there is
        // no such element, tag stays "dictionary" and the check below throws.
        for (int i = 0; i < dictionaryChildrenList.getLength(); i++) {
            Node attributeNode = dictionaryChildrenList.item(i);
            if (attributeNode.getNodeType() == Node.ELEMENT_NODE) {
                deviceTag = attributeNode;
                tag = deviceTag.getNodeName();
                break;
            }
        }

        if (!(tag.equals("device-descriptor") || tag.equals("abstract-device-descriptor"))) {
            // something has gone wrong
            SystemLog.debug("Invalid device dictionary file. tag = " + tag);
            throw new Exception("Unexpected device dictionary tag");
        }
        // Children are handled in document order. extends replaces both trees, so it must come
        // before any descriptor elements, or the content already loaded from them is discarded.
        NodeList children = deviceTag.getChildNodes();
        // process all of the sub tags of the "device-descriptor" tag
        for (int i = 0;  i < children.getLength();  ++i) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String childTag = child.getNodeName();
                if (childTag.equals("type")) {
                    // The text has the form "type,version"; for example, "DigiConnectCRB,v1.0"
                    // splits into type DigiConnectCRB and version v1.0, and text with no comma
                    // gives an empty version. The element needs text content, because
                    // getFirstChild() of an empty element is null.
                    String type = child.getFirstChild().getNodeValue();
                    StringTokenizer st = new StringTokenizer(type, ",");
                    dd.deviceType = st.nextToken();
                    dd.deviceVersion = (st.hasMoreTokens() ? st.nextToken() : "");
                    if (!dd.deviceType.equals(theDeviceType)) {
                        // this is a problem
                    }
                } else if (childTag.equals("extends")) {
                    String type = child.getFirstChild().getNodeValue();
                    StringTokenizer st = new StringTokenizer(type, ",");
                    dd.parentType = st.nextToken();
                    dd.parentVersion = (st.hasMoreTokens() ? st.nextToken() : "");
                    // The parent is fetched through the manager's cache, which calls
                    // loadDictionary again if the parent is not loaded yet. Using copy() results
                    // rather than the parent's own tree objects lets this dictionary add to its
                    // trees without touching the parent's cached ones.
                    DeviceDictionary parentInfo = DeviceDictionaryManager.getInstance().getDeviceInfo(dd.parentType, dd.parentVersion);
                    dd.settingsDescriptorTree = parentInfo.getSettingsDescriptors().copy();
                    dd.statisticsDescriptorTree = parentInfo.getStatisticsDescriptors().copy();
                } else if (childTag.equals("statistics-descriptor")) {
                    // Merges into the current tree, whether inherited or still empty, and stores
                    // the tree that comes back.
                    dd.statisticsDescriptorTree = loadFieldDescriptors(child, dd.statisticsDescriptorTree);
                } else if (childTag.equals("setting-descriptor")) {
                    dd.settingsDescriptorTree = loadFieldDescriptors(child, dd.settingsDescriptorTree);
                }

            }
        }   // end of processing children of "device-descriptor"
        return dd;
    }

    //*************************************************************************
    private static FieldDescriptor loadFieldDescriptors(Node parentOfDescriptor, FieldDescriptor parentFd) throws Exception {
        // Fills parentFd in place when one is given, or a new descriptor otherwise, and returns
        // that same object.
        FieldDescriptor fd = parentFd;

        if (parentFd == null)
            fd = new FieldDescriptor();
        // get the name and count attributes
        NamedNodeMap attributeList = parentOfDescriptor.getAttributes();
        // The name attribute sets the descriptor's name. The count attribute must be a decimal
        // integer, or a NumberFormatException propagates out of loadDictionary.
        for (int i = 0; i < attributeList.getLength(); i++) {
            Node attribute = attributeList.item(i);
            if (attribute.getNodeName().equals("name"))
                fd.setName(attribute.getNodeValue());
            if (attribute.getNodeName().equals("count"))
                fd.setCount(Integer.parseInt(attribute.getNodeValue()));
        }

        NodeList children = parentOfDescriptor.getChildNodes();

        for (int i = 0;  i < children.getLength();  ++i) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String childTag = child.getNodeName();

                // raw-data-bytes holds either "variable", stored as -1, or a decimal byte count
                // such as "4".
                if (childTag.equals("raw-data-bytes")) {
                    String rds = child.getFirstChild().getNodeValue();
                    if (rds.equals("variable")) {
                        fd.setRawDataSize(-1);
                    } else {
                        fd.setRawDataSize(Integer.parseInt(rds));
                    }
                } else if (childTag.equals("container")) {
                    fd.setContainer(child.getFirstChild().getNodeValue());
                } else if (childTag.equals("category")) {
                    // encountered a sub category
                    FieldDescriptor childFd = fd.getChild(child.getAttributes().getNamedItem("name").getNodeValue());
                    // A category is matched against existing children by its name attribute, so a
                    // category named like an inherited one is filled in place rather than added a
                    // second time. Every category element must have a name attribute, or the
                    // lookup just above throws a NullPointerException.
                    if (childFd != null) {
                        // the category already exists, load into it
                        loadFieldDescriptors(child, childFd);
                    } else {
                        // New categories, and every field element, are built from a fresh
                        // descriptor and appended with addChild, without any lookup by name.
                        fd.addChild(loadFieldDescriptors(child, null));
                    }
                } else if (childTag.equals("field")) {
                    // encountered a field
                    fd.addChild(loadFieldDescriptors(child, null));
                }

            }
        }
        return fd;
    }

    /**
     * Prints the header lines for type, version and parent to standard output. It then dumps each
     * tree through FieldDescriptor.dump, with the prefix indented by two spaces.
     */
    public void dump(OutputStream o, String prefix) throws IOException {
        System.out.println(prefix + "----------------------------------------");
        System.out.println(prefix + "Descriptor for device type: '" + deviceType + "', version: " +  deviceVersion);
        System.out.println(prefix + "  extends from device type: '" + parentType + "', version: " +  parentVersion);

        System.out.println(prefix + "device settings:");
        settingsDescriptorTree.dump(o, prefix + "  ");

        System.out.println(prefix + "device statistics:");
        statisticsDescriptorTree.dump(o, prefix + "  ");
    }

}   // end of DeviceDictionary class

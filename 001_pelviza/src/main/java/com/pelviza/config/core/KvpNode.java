/*
 * Holds one node of a configuration tree that is built from an XML DOM element: a name, a text
 * value, a one-based index among siblings of the same name, ordered attributes, hidden attributes
 * that are never written out, error records and child nodes. The DOM constructor recurses through
 * parseChildren and addChild, storing each child in childMap either directly or, once a name
 * repeats, in a per-name map keyed by index - 1. copy, the merge methods, intersect and the
 * addChildrenOn methods combine trees. toXml walks a tree back into indented text. A changed flag
 * is set by attribute and index updates among others and is cleared by resetChanged; it drives
 * partial copies, merges and output when includeUnchanged is false or onlyChanges is true. All
 * state lives in transient fields that writeObject and readObject stream in a fixed order after a
 * revision number.
 */
package com.pelviza.config.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KvpNode extends KvpField
{

    static final long serialVersionUID = 86426707479403773L;

    private static final int UNKNOWN_REV = 0;
    private static final int REV_0001    = 1;
    /**
     * writeObject always stamps CURRENT_REV before the transient fields, and readObject restores
     * them only when it reads REV_0001, so any change to that layout has to be matched by a new
     * revision and a new case in readObject.
     */
    private static final int CURRENT_REV = REV_0001;

    /**
     * One-based position among siblings of the same name; a parent stores the node in its per-name
     * map under index - 1, so index 1 sits at key 0.
     */
    transient int index = 1;
    /**
     * Maps each child name, in first-insertion order, either straight to the lone KvpNode of that
     * name or, once a second one arrives, to a per-name map from Integer(index - 1) to KvpNode;
     * every traversal below tests instanceof HashMap to tell the two shapes apart.
     */
    transient HashMap childMap = null;
    /**
     * For names held in a per-name map, records the highest index seen so far, and addChild gives
     * the next default-index child that value plus one. Stays null until the first repeated name.
     */
    transient HashMap childMapIndices = null;
    /**
     * Errors attached to this node itself; children keep their own lists, and hasErrors, getErrors
     * and clearErrors walk the subtree to reach them.
     */
    transient ArrayList errorList = null;
    /**
     * Attributes in insertion order; these are what toXml writes, including the index attribute
     * that setIndex maintains.
     */
    transient HashMap attributeMap = null;
    /**
     * Second attribute map with the same rules as attributeMap; it takes part in equals, copy,
     * merge and serialization, but toXml never writes it.
     */
    transient HashMap hiddenAttrMap = null;

    public KvpNode()
    {
        // Empty name and value with the default index, which setIndex leaves without an index
        // attribute.
        this("","",1);
    }

    public KvpNode(String name)
    {
        this(name,"",1);
    }

    public KvpNode(String name, String stringValue, int index)
    {
        super(name,stringValue);
        // Going through setIndex means that an index other than 1 also creates the index attribute
        // and marks the node changed.
        setIndex(index);
    }

    /**
     * Nodes match when index, name, text, both attribute sets, the collected subtree errors and
     * every child looked up by name and index are equal. Errors are compared as getErrors lists,
     * so they must appear in the same order and rely on RciCommandError.equals. Attributes are
     * compared as entry sets, so their order does not matter, and a null map equals an empty one.
     */
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof KvpNode))
            return false;
        
        KvpNode node = (KvpNode) o;
        if(this.index != node.index ||
           !this.name.equals(node.name) ||
           !this.stringValue.equals(node.stringValue))
            return false;
        
        // Compare attributes
        if(!this.getAttributes().equals(node.getAttributes()))
            return false;
        
        // Compare hidden attributes
        if(!this.getHiddenAttributes().equals(node.getHiddenAttributes()))
            return false;
        
        // Compare errors
        if(!this.getErrors().equals(node.getErrors()))
            return false;
        
        // Compare children
        if(this.getChildCount() != node.getChildCount())
            return false;
        
        // With equal counts, looking up each of this node's children by name and index in the
        // other node is enough; a child missing there comes back null, which this equals rejects.
        if(this.getChildCount() > 0)
        {
            java.util.Collection thisChildren = new java.util.ArrayList();
            this.getChildren(thisChildren);
            java.util.Iterator iter = thisChildren.iterator();
            Object thisChild;
            KvpNode thatChild;
            while(iter.hasNext())
            {
                thisChild = iter.next();
                thatChild = node.getChild( (((KvpNode)thisChild).getName()),
                                           (((KvpNode)thisChild).getIndex()) );
                if(! thisChild.equals(thatChild))
                    return false;
            }
        }
        
        return true;
    }
    /**
     * Builds the whole subtree from a DOM element: attributes are copied in document order, the
     * index comes from an index attribute if one is present, and parseChildren then recurses into
     * each element child.
     */
    public KvpNode(Node node)
    {
        this();
        
        name = node.getNodeName();
        
        // Read in attributes
        NamedNodeMap attrMap = node.getAttributes();
        // Every attribute, including index, is kept verbatim, so toXml later writes the index back
        // exactly as it was read.
        if(attrMap != null && attrMap.getLength() > 0)
        {
            attributeMap = new LinkedHashMap();
            for(int i = 0; i < attrMap.getLength(); ++i)
            {
                Node attr = attrMap.item(i);
                attributeMap.put(attr.getNodeName(), attr.getNodeValue());
            }
        }

        // Determine the index
        Node indexNode = null;
        if(attrMap != null)
            indexNode = attrMap.getNamedItem("index");

        // The field is assigned directly rather than through setIndex, so parsing neither sets
        // changed nor touches attributeMap again; Integer.parseInt throws NumberFormatException
        // for a non-numeric value, and that exception propagates out of the root constructor.
        if(indexNode != null)
            index = Integer.parseInt(indexNode.getNodeValue());

        parseChildren(node);
    }
    
    /**
     * This function is called on construction in order to parse
     * children out of the node.
     * 
     * @param node The node from which to parse children
     */
    public void parseChildren(Node node)
    {
        Node child;
        NodeList children = node.getChildNodes();

        // Text nodes overwrite stringValue, so with mixed content only the last text run survives;
        // for example, "a<b/>c" leaves "c". CDATA sections and comments are neither TEXT_NODE nor
        // ELEMENT_NODE and are ignored.
        for(int i = 0; i < children.getLength(); ++i)
        {
            child = children.item(i);
            // Elements named error or rci_error become RciCommandError entries tagged with this
            // element's name instead of children, so they never count toward getChildCount.
            if(child.getNodeType() == Node.TEXT_NODE)
                stringValue = child.getNodeValue();
            else if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                // Check to see if it is an error child (RCI 1.1 error, RCI 2.0 rci_error)
                if(child.getNodeName().equals("error") || child.getNodeName().equals("rci_error"))
                    addError(new RciCommandError(node.getNodeName(),child));
                // else it is a KvpNode
                else
                    addChild(new KvpNode(child));
            }
        }
        
        // Whitespace between child tags arrives as text, so the value is trimmed only when the
        // node has children or errors; a leaf such as <a> x </a> keeps " x " as written.
        if(getChildCount()>0 || hasLocalErrors())
            // strip extra whitespace off
            stringValue = stringValue.trim();
    }

    public KvpField copy()
    {
        return copy(true);
    }
    
    /**
     * Builds a new node from name, value and index, clones both attribute maps, copies each error
     * and recursively copies the children. With includeUnchanged false, a child is left out when
     * neither it nor any of its descendants is changed.
     */
    public KvpField copy(boolean includeUnchanged)
    {
        KvpNode myCopy = new KvpNode(name, stringValue, index);
        // This line must follow the constructor: for an index other than 1, setIndex there marks
        // the copy changed, and this assignment restores the source's flag.
        myCopy.changed = this.changed;

        // The clone replaces any map the constructor built for the index attribute; when the
        // source has no attribute map, the copy keeps the constructor's map.
        if(attributeMap != null)
            myCopy.attributeMap = (HashMap)attributeMap.clone();
        if(hiddenAttrMap != null)
            myCopy.hiddenAttrMap = (HashMap)hiddenAttrMap.clone();

        if(errorList != null)
        {
            Iterator iter = errorList.iterator();
            while(iter.hasNext())
                myCopy.addError(((RciCommandError)iter.next()).copy());
        }
        
        // Copied children go through addChild one at a time, which rebuilds the per-name maps and
        // childMapIndices for the copy in getChildren order.
        Collection children = new ArrayList();
        children = getChildren(children);
        Iterator iter = children.iterator();
        KvpNode child;
        while(iter.hasNext())
        {
            child = (KvpNode)iter.next();

            if (includeUnchanged || child.hasChanged())
                myCopy.addChild((KvpNode)child.copy(includeUnchanged));
        }

        return myCopy;
    }
    


    /**
     * Keeps the index attribute in step with the field. The attribute is written for any index
     * other than 1, and once present it is updated even back to 1; setIndex(3) followed by
     * setIndex(1) leaves index="1". A parent's per-name map keeps the key from insertion time, so
     * calling this on an attached child does not move it.
     */
    public void setIndex(int index)
    {
        if(index != 1 || getAttribute("index") != null)
            setAttribute("index",Integer.toString(index));
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }


    /**
     * Marks the node changed for a new name or for a value that differs ignoring case. Changing
     * "on" to "ON" stores the new text without setting changed, while a null value on an existing
     * name counts as a change.
     */
    public void setAttribute(String name, String value)
    {
        // Create the attribute map
        if(attributeMap == null)
            attributeMap = new LinkedHashMap();
        
        String oldValue = (String)attributeMap.get(name);
        if((oldValue == null) || ! oldValue.equalsIgnoreCase(value))
            changed = true;
            
        attributeMap.put(name, value);
    }

    public String getAttribute(String name)
    {
        String value = null;

        if(attributeMap != null)
            value = (String)attributeMap.get(name);

        return value;
    }


    /**
     * Unlike setAttribute, this leaves the changed flag alone; removing index does not alter the
     * index field.
     */
    public void removeAttribute(String name)
    {
        if(attributeMap != null)
            attributeMap.remove(name);
    }


    public int getAttributeCount()
    {
        int count = 0;
        
        if (attributeMap != null)
            count = attributeMap.size();
        
        return count;
    }

    
    /**
     * Returns the map's live entry view when attributes exist, so removing from it edits the node;
     * otherwise it returns a new empty set. equals relies on both kinds comparing as plain sets.
     */
    public Set getAttributes()
    {
        if(attributeMap == null || attributeMap.size() == 0)
            return new java.util.HashSet(1);

        return attributeMap.entrySet();
    }


    
    /**
     * Follows the same change rule as setAttribute: a new name or a case-insensitive difference
     * sets changed.
     */
    public void setHiddenAttribute(String name, String value)
    {
        // Create the attribute map
        if(hiddenAttrMap == null)
            hiddenAttrMap = new LinkedHashMap();
        
        
        String oldValue = (String)hiddenAttrMap.get(name);
        if((oldValue == null) || ! oldValue.equalsIgnoreCase(value))
            changed = true;
            
        hiddenAttrMap.put(name, value);
    }

    public String getHiddenAttribute(String name)
    {
        String value = null;

        if(hiddenAttrMap != null)
            value = (String)hiddenAttrMap.get(name);

        return value;
    }


    public void removeHiddenAttribute(String name)
    {
        if(hiddenAttrMap != null)
            hiddenAttrMap.remove(name);
    }


    public int getHiddenAttributeCount()
    {
        int count = 0;
        
        if (hiddenAttrMap != null)
            count = hiddenAttrMap.size();
        
        return count;
    }

    
    /**
     * Applies the same live-view-or-new-empty-set rule as getAttributes.
     */
    public Set getHiddenAttributes()
    {
        if(hiddenAttrMap == null || hiddenAttrMap.size() == 0)
            return new java.util.HashSet(1);

        return hiddenAttrMap.entrySet();
    }
    
    





    /**
     * Files a child under its name using the two shapes of childMap, renumbering only
     * default-index children. Adding a, a, a with index 1 each gives a single node, then a map
     * {0:a1, 1:a2} with childMapIndices a=2, then a3 at key 2 with the record raised to 3. Entries
     * keep insertion order within a name, so a lone a[3] followed by a default a iterates as a3,
     * a1.
     */
    public void addChild(KvpNode child)
    {
        if(childMap == null)
            childMap = new LinkedHashMap();
        
        Object value = childMap.get(child.getName());
        if(value == null)
            // No child by this name - map the name to the child
            childMap.put(child.getName(),child);
        else
        {
            // There is already a child by this name

            if(value instanceof KvpNode)
            {
                // There is currently only one child by this name 
                KvpNode other = (KvpNode)value;
                // A fresh per-name map replaces the lone node, and both nodes go in keyed by index
                // - 1; each index therefore holds one node, and a later child carrying an index
                // already present takes that slot.
                HashMap otherMap = new LinkedHashMap();

                // If both children have the default index, the new child
                // becomes index 2.
                if(1 == other.index &&
                   1 == child.index)
                    child.setIndex(2);
        
                // Create the child indices map if necessary
                if(childMapIndices == null)
                    childMapIndices = new LinkedHashMap();
                
                // Add map entry for last used index (the new child will end up
                // there)
                childMapIndices.put(child.getName(),
                                    new Integer(Math.max(other.index,
                                                         child.index)));
                
                // Add the new child to a HashMap and map the name to the map
                otherMap.put(new Integer(other.index-1),other);
                otherMap.put(new Integer(child.index-1),child);
                // The name now maps to the per-name map instead of the node, which is the shape
                // that the else branch below and every traversal expect.
                childMap.put(child.getName(),otherMap);
            }
            else
            {
                // There are multiple children by this name
                HashMap childMap = (HashMap)value;
                
                // Only a default (1) index is renumbered; an explicit index is stored as given and
                // raises childMapIndices when it is higher than the recorded index.
                if(child.index == 1)
                {
                    // Index was not specified for the new child so try to find
                    // next available
                    Integer lastIndex;
                    // Here childMap is the local per-name map, which shadows the field. Numbering
                    // continues from the recorded highest index: with a1, a2 and a5 present, a new
                    // default a becomes a6. If the name has no record, the child keeps index 1 and
                    // goes to key 0.
                    if(childMapIndices.containsKey(child.getName()))
                    {
                        // Get the next available index
                        lastIndex = (Integer)childMapIndices.get(child.getName());
                        child.setIndex(lastIndex.intValue()+1);

                        // Update next available index
                        childMapIndices.put( child.getName(),
                                             new Integer(lastIndex.intValue()+1) );
                    }
                }
                else if(childMapIndices.containsKey(child.getName()) &&
                        child.index > ((Integer)childMapIndices.get(child.getName())).intValue())
                    childMapIndices.put(child.getName(), new Integer(child.index));
                
                // The index of "1" corresponds to 0,
                // "2" corresponds to 1 and so forth.
                childMap.put(new Integer(child.index-1),child);
            }
        }
    }

    
    /**
     * Walks childNames from this node, finding or creating each intermediate node at the matching
     * index, and adds child under the last one, so the path names the parents only;
     * addChild({"a","b"}, null, c) places c under a[1] and then b[1]. A null childIndices means
     * index 1 at every level, a single-entry array sets only the first level, and longer arrays
     * are read entry by entry alongside childNames.
     */
    public void addChild(String[] childNames, int[] childIndices, KvpNode child)
    {
        if(childNames == null || childNames.length <= 0)
        {
            this.addChild(child);
            return;
        }
        
        String[] subChildNames;
        int[] subChildIndices;
        int childIndex = childIndices == null ? 1 : childIndices[0];
        
        KvpNode subChild = getChild(childNames[0],childIndex);
        // Intermediates are created through setIndex, so an index other than 1 gives them an index
        // attribute and marks them changed; unlike the path form of mergeChild, this method does
        // not reset their changed flag.
        if(subChild == null)
        {
            // Create the intervening node
            subChild = new KvpNode();
            subChild.setName(childNames[0]);
            subChild.setIndex(childIndex);
            addChild(subChild);
        }
        
        subChildNames = new String[childNames.length-1];
        for(int i = 0; i < subChildNames.length; ++i)
            subChildNames[i] = childNames[i+1];

        subChildIndices = null;
        if(childIndices != null && childIndices.length > 1)
        {
            subChildIndices = new int[childIndices.length-1];
            for(int i = 0; i < subChildNames.length; ++i)
                subChildIndices[i] = childIndices[i+1];
        }
        
        // Recursion ends when the name array is empty, which falls into the plain addChild at the
        // top of this method.
        subChild.addChild(subChildNames,subChildIndices,child);
    }


    public KvpNode getChild(String childName)
    {
        return getChild(childName,1);
    }

    
    /**
     * A lone child matches only its own index, so getChild("a", 2) finds nothing when a single a
     * has index 1; in a per-name map, the index is looked up at key childIndex - 1.
     */
    public KvpNode getChild(String childName, int childIndex)
    {
        KvpNode child = null;
        
        if(childMap != null)
        {
            Object value = childMap.get(childName);

            if(value != null)
            {
                if(value instanceof KvpNode)
                {
                    if(childIndex == ((KvpNode)value).getIndex())
                        child = (KvpNode)value;
                }
                else
                    child = (KvpNode)((HashMap)value).get(new Integer(childIndex - 1));
            }
        }
        
        return child;
    }

    
    /**
     * childIndices must be non-null and as long as childNames; a length mismatch returns null, and
     * a missing node at any level stops the walk with null.
     */
    public KvpNode getChild(String[] childNames, int[] childIndices)
    {
        if(childNames == null || childNames.length == 0 || childNames.length != childIndices.length)
            return null;
        
        KvpNode child = getChild(childNames[0], childIndices[0]);
        if(child != null && childNames.length > 1)
        {
            String[] subChildNames = new String[childNames.length-1];
            int[] subChildIndices = new int[childIndices.length-1];
            for(int i = 0; i < subChildNames.length; ++i)
            {
                subChildNames[i] = childNames[i+1];
                subChildIndices[i] = childIndices[i+1];
            }

            child = child.getChild(subChildNames, subChildIndices);
        }
        
        return child;
    }
    
    
    /**
     * Counts all direct children across every name by summing getChildCount(name); error entries
     * are not children.
     */
    public int getChildCount()
    {
        int count = 0;
        
        if (childMap != null)
        {
            Iterator iter = childMap.keySet().iterator();
            while(iter.hasNext())
                count += getChildCount((String)iter.next());
        }

        return count;
    }

    /**
     * A per-name map counts its entries, so a map that removeChild has emptied reports 0 even
     * though the name stays in childMap.
     */
    public int getChildCount(String name)
    {
        int count = 0;

        if (childMap != null)
        {
            Object value = childMap.get(name);

            if(value == null)
                count = 0;
            else if(value instanceof KvpNode)
                count = 1;
            else
            {
                // Must be map
                HashMap childMap = (HashMap)value;
                count = childMap.size();
            }
        }
        return count;
    }

    
    /**
     * Clears and fills the caller's collection rather than creating one, so anything already in it
     * is lost. The order is first-seen name order, then insertion order within each name, which is
     * also the order that toXml and the merges follow. The same collection is returned.
     */
    public Collection getChildren(Collection returnedCollection)
    {
        returnedCollection.clear();
        
        if(childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator iter = this.childMap.values().iterator();
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    returnedCollection.addAll(childMap.values());
                }
                else
                    returnedCollection.add(value);
            }
        }
        
        return returnedCollection;
    }

    /**
     * Keeps the same clearing contract, limited to one name.
     */
    public Collection getChildren(String childName, Collection returnedCollection)
    {
        returnedCollection.clear();

        if(childMap != null)
        {
            Object value = childMap.get(childName);
            if(value != null)
            {
                if( value instanceof HashMap )
                {
                    // Must be a map
                    HashMap childMap = (HashMap)value;
                    returnedCollection.addAll(childMap.values());
                }
                else
                    returnedCollection.add(value);
            }
        }

        return returnedCollection;
    }

    public KvpNode mergeChild(KvpNode child)
    {
        return mergeChild(child, true);
    }
    
    /**
     * Merges child into the matching child of this node by name and index, or adds a copy when
     * none matches. When child is skipped because neither it nor its subtree is changed, the
     * existing match is still returned, which may be null.
     */
    public KvpNode mergeChild(KvpNode child, boolean includeUnchanged)
    {
        if(child == null)
            return null;
        
        KvpNode node;
        
        if(includeUnchanged || child.hasChanged())
        {
            node = getChild(child.name, child.index);
            if(node == null)
            {
                // Child doesn't exist in this - need to add it
                node = (KvpNode)child.copy(includeUnchanged);
                // addChild may renumber a default-index copy: if this node holds a[2] and a[3] in
                // a per-name map with a record of 3, a merged a[1] finds no match and is added as
                // a[4].
                addChild(node);
            }
            else
            {
                // Merge the child
                node.setStringValue(child.stringValue);
                // Each attribute map is replaced wholesale by a clone of the source's map, not
                // merged by key, so a target attribute missing from a non-null source map is
                // dropped; a null source map leaves the target's attributes as they are. Assigning
                // the field directly does not set changed.
                if(child.attributeMap != null)
                    node.attributeMap = (HashMap)child.attributeMap.clone();
                if(child.hiddenAttrMap != null)
                    node.hiddenAttrMap = (HashMap)child.hiddenAttrMap.clone();
                
                // Errors are not merged
                node.mergeChildrenFrom(child, includeUnchanged);
            }
        }
        else
            node = getChild(child.name, child.index);
        
        return node;
    }





    
    /**
     * Here childNames is the full path including child's own name, and recursion stops when one
     * name is left and it equals child's name. At that point the path's last index is not
     * consulted, and child's own index decides the match. Returns null when child is skipped,
     * unlike the single-node form.
     */
    public KvpNode mergeChild(String[] childNames,
                              int[] childIndices,
                              KvpNode child,
                              boolean includeUnchanged)
    {
        KvpNode node = null;

        if(includeUnchanged || child.hasChanged())
        {
            if(childNames == null ||
               (childNames.length == 1 && childNames[0].equals(child.getName())))
                // If the "childName" is the name of "child"
                node = mergeChild(child, includeUnchanged);
            else
            {
                // Process hierarchy of childNames until it is consumed and
                // then call mergeChild at the end of the hierarchy
                String[] subChildNames;
                int[] subChildIndices;
                int childIndex = childIndices == null ? 1 : childIndices[0];
                KvpNode subChild = getChild(childNames[0],childIndex);
                if(subChild == null)
                {
                    // Create the intervening node
                    subChild = new KvpNode();
                    subChild.setName(childNames[0]);
                    subChild.setIndex(childIndex);
                    // resetChanged keeps the created intermediate from counting as a change of its
                    // own, since setIndex above marks it changed for an index other than 1;
                    // hasChanged on it still reports any merged descendants.
                    subChild.resetChanged();
                    addChild(subChild);
                }
                
                subChildNames = new String[childNames.length-1];
                for(int i = 0; i < subChildNames.length; ++i)
                    subChildNames[i] = childNames[i+1];
        
                subChildIndices = null;
                if(childIndices != null && childIndices.length > 1)
                {
                    subChildIndices = new int[childIndices.length-1];
                    for(int i = 0; i < subChildNames.length; ++i)
                        subChildIndices[i] = childIndices[i+1];
                }
                
                node = subChild.mergeChild(subChildNames,subChildIndices,child,includeUnchanged);
            }
        }
        
        return node;
    }




    /**
     * Looks up the path in node, then merges the found child into the same path here, creating
     * intermediates as needed. When nothing is merged, the method returns the child found in node,
     * or null, rather than a node of this tree.
     */
    public KvpNode mergeChildFrom(KvpNode node, String[] childNames, int[] childIndices, boolean includeUnchanged)
    {
        KvpNode child = node.getChild(childNames, childIndices);
        if(child != null && (includeUnchanged || child.hasChanged()))
            // Create the child hierarchy
            child = mergeChild(childNames, childIndices, child, includeUnchanged);
        return child;
    }


    
    /**
     * Merges each direct child of node; node's own value, attributes and errors are not taken
     * over. Returns this.
     */
    public KvpNode mergeChildrenFrom(KvpNode node, boolean includeUnchanged)
    {
        Collection children = new ArrayList();
        node.getChildren(children);
        
        Iterator iter = children.iterator();
        KvpNode child;
        while(iter.hasNext())
        {
            child = (KvpNode)iter.next();
            mergeChild(child, includeUnchanged);
        }
        return this;
    }


    /**
     * Groups node's children into this node by the value of the query attribute. An incoming child
     * whose value equals that of an existing child here has its children added to the first such
     * existing child. A child with no matching value is added itself, and a child lacking the
     * attribute is skipped.
     */
    public void addChildrenOnAttribute(KvpNode node, String query)
    {
        // Iterate over the children of node
        Collection children = new ArrayList();
        node.getChildren(children);
        Iterator iterA = children.iterator();
        KvpNode child;
        while(iterA.hasNext())
        {
            // For each child -- find the query attribute
            child = (KvpNode)iterA.next();
            String attrib = child.getAttribute(query);

            if (null == attrib) continue;

            boolean found_dupe = false;
            // The existing children are re-read for each incoming child, so one added earlier in
            // this loop can absorb later ones with the same value.
            Collection existingCol = new ArrayList();
            getChildren(existingCol);
            Iterator iterB = existingCol.iterator();
            KvpNode existing;
            while(iterB.hasNext())
            {
                existing = (KvpNode)iterB.next();
                String existingAttrib = existing.getAttribute(query);

                if (null == existingAttrib) continue;

                // If existingAttrib equals the query of the new child, we
                // just found the KvpNode to expand
                if (existingAttrib.equals(attrib))
                {
                    found_dupe = true;

                    // Add all the children of child, to existing
                    Collection grandchildren = new ArrayList();
                    child.getChildren(grandchildren);
                    Iterator iterC = grandchildren.iterator();
                    // Grandchildren and unmatched children are attached as the same objects, not
                    // copies, so node still holds them, and addChild may renumber them in place.
                    while(iterC.hasNext())
                        existing.addChild((KvpNode)iterC.next());

                    // Just find one of the dupes, stop
                    break;
                }
            }

            if (!found_dupe) addChild(child);
        }
    }

    /**
     * Performs the same grouping as addChildrenOnAttribute but keyed on the element name: the
     * first existing child of that name, whatever its index, absorbs the incoming child's
     * children, and only names new to this node add the child itself.
     */
    public void addChildrenOnName(KvpNode node)
    {
        // Iterate over the children of node
        Collection children = new ArrayList();
        node.getChildren(children);
        Iterator iterA = children.iterator();
        KvpNode child;
        while(iterA.hasNext())
        {
            child = (KvpNode)iterA.next();
            String childName = child.getName();

            boolean found_dupe = false;
            Collection existingCol = new ArrayList();
            getChildren(existingCol);
            Iterator iterB = existingCol.iterator();
            KvpNode existing;
            while(iterB.hasNext())
            {
                existing = (KvpNode)iterB.next();
                String existingName = existing.getName();

                // If existingName equals the name of the new child, we
                // just found the KvpNode to expand
                if (existingName.equals(childName))
                {
                    found_dupe = true;

                    // Add all the children of child, to existing
                    Collection grandchildren = new ArrayList();
                    child.getChildren(grandchildren);
                    Iterator iterC = grandchildren.iterator();
                    while(iterC.hasNext())
                        existing.addChild((KvpNode)iterC.next());

                    // Just find one of the dupes, stop
                    break;
                }
            }

            if (!found_dupe) addChild(child);
        }
    }

    /**
     * Keeps only the children that node also has at the same name and index, recursing into each
     * kept pair, and blanks this node's text when it differs from node's; attributes and errors
     * are left alone. For example, this {a[1]="x", b[1]} against node {a[1]="y"} leaves a[1] with
     * empty text and removes b.
     */
    public void intersect(KvpNode node)
    {
        // Removals run over a snapshot from getChildren, so childMap is not modified while it is
        // being iterated.
        Collection children = new ArrayList();
        getChildren(children);
        Iterator iter = children.iterator();
        KvpNode child;
        while(iter.hasNext())
        {
            child = (KvpNode)iter.next();
            KvpNode other_child = node.getChild(child.getName(), child.getIndex());
            if(other_child == null)
                removeChild(child.getName(), child.getIndex());
            else
                child.intersect(other_child);
        }
       
        if(!getStringValue().equals(node.getStringValue()))
            setStringValue("");
    }
    
    public KvpNode removeChild(String childName)
    {
        return removeChild(childName, 1);
    }
    
    /**
     * Returns the removed node or null. A lone child is removed only when childIndex matches, and
     * its childMapIndices entry goes with it. From a per-name map, only key childIndex - 1 is
     * removed, leaving the map, even if empty or holding one entry, along with the recorded
     * highest index; after removing a3 from a1 to a3, the next default a becomes a4.
     */
    public KvpNode removeChild(String childName, int childIndex)
    {
        KvpNode child = null;
        
        if(childMap != null)
        {
            Object value = childMap.get(childName);
            if(value != null)
            {
                if(value instanceof KvpNode)
                {
                    // A lone child is removed only when childIndex matches its stored index.
                    if(childIndex == ((KvpNode)value).getIndex())
                    {
                        child = (KvpNode)childMap.remove(childName);
                        if(childMapIndices != null)
                            childMapIndices.remove(childName);
                    }
                }
                else
                    child = (KvpNode)((HashMap)value).remove(new Integer(childIndex - 1));
            }
        }
        
        return child;
    }

    /**
     * Walks the path and removes only the last child named, so its parents stay in this node and
     * only that child's subtree is detached.
     */
    public KvpNode removeChild(String[] childNames, int[] childIndices)
    {
        if(childNames == null || childNames.length == 0 || childNames.length != childIndices.length)
            return null;

        // Intermediate levels are only looked up, and just the final level is removed; lengths
        // must match as in the path form of getChild, otherwise null is returned.
        KvpNode node = childNames.length > 1 ? getChild(childNames[0], childIndices[0])
                                             : removeChild(childNames[0], childIndices[0]);
        if(node != null && childNames.length > 1)
        {
            String[] subChildNames = new String[childNames.length-1];
            int[] subChildIndices = new int[childIndices.length-1];
            for(int i = 0; i < subChildNames.length; ++i)
            {
                subChildNames[i] = childNames[i+1];
                subChildIndices[i] = childIndices[i+1];
            }

            node = node.removeChild(subChildNames, subChildIndices);
        }
        
        return node;
    }

    /**
     * Drops every child of that name together with its index record, so numbering for the name
     * starts over with a lone node.
     */
    public void removeChildren(String childName)
    {
        if(childMap != null)
            childMap.remove(childName);

        if(childMapIndices != null)
            childMapIndices.remove(childName);

    }

    






    /**
     * Clears only this node's flag; hasChanged still reports true if any descendant is changed.
     */
    public void resetNodeChanged()
    {
        changed = false;
    }
    
    
    /**
     * Clears the flag on this node and on every descendant, in both shapes of childMap.
     */
    public void resetChanged()
    {
        changed = false;

        
        if(childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator iter = this.childMap.values().iterator();
            Iterator mapIter;
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    mapIter = childMap.values().iterator();
                    while(mapIter.hasNext())
                        ((KvpNode)mapIter.next()).resetChanged();
                }
                else
                    ((KvpNode)value).resetChanged();
            }
        }
        
    }


    /**
     * Marks the whole subtree changed, so a later copy(false), a merge with includeUnchanged
     * false, or toXml with onlyChanges includes all of it.
     */
    public void setChanged()
    {
        changed = true;

        if(childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator iter = this.childMap.values().iterator();
            Iterator mapIter;
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    mapIter = childMap.values().iterator();
                    while(mapIter.hasNext())
                        ((KvpNode)mapIter.next()).setChanged();
                }
                else
                    ((KvpNode)value).setChanged();
            }
        }
    }






    /**
     * Returns true when this node or any descendant is flagged, stopping at the first changed
     * descendant. The includeUnchanged and onlyChanges filters all rely on this, so an unchanged
     * parent of a changed child is still kept.
     */
    public boolean hasChanged()
    {
        boolean retVal = changed;
        
        if(! retVal && childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator mapIter;
            Iterator iter = this.childMap.values().iterator();
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    mapIter = childMap.values().iterator();
                    while(mapIter.hasNext())
                        if( ((KvpNode)mapIter.next()).hasChanged())
                            return true;
                }
                else
                {
                    if( ((KvpNode)value).hasChanged())
                        return true;
                }
            }
        }
        return retVal;
    }

    /**
     * Checks local errors first, then every descendant, returning at the first one found.
     */
    public boolean hasErrors()
    {
        if((errorList != null) && ! errorList.isEmpty())
            return true;
        
        if(childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator mapIter;
            Iterator iter = this.childMap.values().iterator();
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    mapIter = childMap.values().iterator();
                    while(mapIter.hasNext())
                        if( ((KvpNode)mapIter.next()).hasErrors())
                            return true;
                }
                else
                {
                    if( ((KvpNode)value).hasErrors())
                        return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Checks the local list only; parseChildren uses it to decide whether to trim the text.
     */
    public boolean hasLocalErrors()
    {
        boolean retVal = false;
        
        if(errorList != null && ! errorList.isEmpty())
            retVal = true;
        return retVal;
    }


    /**
     * Collects this node's errors, then each child's subtree in getChildren order, into a new
     * list; the list is new, but the RciCommandError objects are the stored ones, and equals
     * compares these lists in order.
     */
    public Collection getErrors()
    {
        ArrayList retList = new ArrayList();
        
        if(errorList != null)
            // Add a shallow copy of the local errors
            retList.addAll((ArrayList)errorList.clone());
        
        if(childMap != null)
        {
            Object value;
            HashMap childMap;
            Iterator mapIter;
            Iterator iter = this.childMap.values().iterator();
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    childMap = (HashMap)value;
                    mapIter = childMap.values().iterator();
                    while(mapIter.hasNext())
                        retList.addAll(((KvpNode)mapIter.next()).getErrors());
                }
                else
                    retList.addAll(((KvpNode)value).getErrors());
            }
        }
        return retList;
    }
    
    
    public Collection getLocalErrors()
    {
        ArrayList retList = new ArrayList();
        
        if(errorList != null)
            retList.addAll((ArrayList)errorList.clone());
        
        return retList;
    }
    
    
    /**
     * Empties the lists across the subtree but keeps them allocated; children that only exist to
     * hold errors, such as those created by addErrorNode, stay in place.
     */
    public void clearErrors()
    {
        if(errorList != null)
            errorList.clear();
        
        // clear any errors for children
        if(childMap != null)
        {
            Object o;
            HashMap tmpMap;
            Iterator mapIter;
            Iterator iter = childMap.values().iterator();
            while(iter.hasNext())
            {
                o = iter.next();
                if(o instanceof HashMap)
                {
                    // Must be a map
                    tmpMap = (HashMap)o;
                    mapIter = tmpMap.values().iterator();
                    while(mapIter.hasNext())
                        ((KvpNode)mapIter.next()).clearErrors();
                }
                else
                    ((KvpNode)o).clearErrors();
            }
        }
    }
    
    
    /**
     * Appends without checking for duplicates; the list is created on first use.
     */
    public void addError(RciCommandError error)
    {
        if(errorList == null)
            errorList = new ArrayList();
        
        errorList.add(error);
    }
    
    
    /**
     * Attaches error to the child of this node with node's name and index, creating an otherwise
     * empty child when none exists, so the error shows up under that element in toXml.
     */
    public void addErrorNode(KvpNode node, RciCommandError error)
    {
        KvpNode tmpNode = getChild(node.name, node.index);
        if(tmpNode == null)
        {
            tmpNode = new KvpNode(node.name);
            tmpNode.setIndex(node.index);
            addChild(tmpNode);
        }
        tmpNode.addError(error);
    }
    
    
    /**
     * Removes the children and index records first, so the clearErrors call that follows only
     * empties the local list; name, text and attributes stay.
     */
    public void clear()
    {
        if(childMap != null)
            childMap.clear();
        
        if(childMapIndices != null)
            childMapIndices.clear();
        
        clearErrors();
    }
                



    /**
     * Writes the superclass dump, then each child's dump indented by two more spaces, in
     * getChildren order.
     */
    public void dump(StringBuffer buff, String prefix)
    {
        super.dump(buff, prefix);
        
        buff.append(prefix + "KvpNode Map\n");
        
        KvpNode node;
                
        String newPrefix = prefix + "  ";
        Collection coll = new ArrayList();
        KvpNode.this.getChildren(coll);
        Iterator iter = coll.iterator();
        while(iter.hasNext())
        {
            node = (KvpNode)iter.next();
            node.dump(buff, newPrefix);
        }
    }

    /**
     * Writes the whole tree with no indent, no change filter and no exclusion.
     */
    public String toXml()
    {
        StringBuffer buff = new StringBuffer();

        toXml(buff, "", false, null);

        return buff.toString();
    }


    public String toXml(KvpNodeFilter exclude)
    {
        StringBuffer buff = new StringBuffer();

        toXml(buff, "", false, exclude);

        return buff.toString();
    }

    public void toXml(StringBuffer buff, String prefix, boolean onlyChanges)
    {
        toXml(buff, prefix, onlyChanges, null);
    }
    
    /**
     * Appends this node as indented XML. A matching exclude filter drops the node together with
     * its subtree, and with onlyChanges a node is written only when hasChanged holds for it or a
     * descendant. A node with an empty name writes no element of its own, only its children and
     * errors.
     */
    public void toXml(StringBuffer buff, String prefix, boolean onlyChanges, KvpNodeFilter exclude)
    {
        if ((null != exclude) && (exclude.evaluate(this))) return;

        if (!onlyChanges || this.hasChanged())
        {
            if(name.length()>0)
            {
                // Attribute names are written as stored, values pass through encodeXml, and
                // hiddenAttrMap is never written.
                StringBuffer attrString = new StringBuffer();
                if(attributeMap != null)
                {
                    Iterator iter = attributeMap.entrySet().iterator();
                    Map.Entry entry;
                    while(iter.hasNext())
                    {
                        entry = (Map.Entry)iter.next();
                        // Attribute values are XML-encoded, like stringValue.
                        attrString.append( " " + entry.getKey() + "=\"" +
                                           encodeXml(String.valueOf(entry.getValue())) + "\"" );
                    }
                }
                

                // With no children, hasErrors amounts to the local check. Such a node prints on
                // one line, such as <a index="2">x</a>, or self-closes when its text is empty.
                if(getChildCount() == 0 && !hasErrors())
                {
                    if(stringValue.length() > 0)
                        buff.append(  prefix + "<" + name + attrString + ">" +
                                      encodeXml(stringValue) + "</" + name +
                                      ">\n");
                    else
                        buff.append( prefix + "<" + name + attrString + "/>\n");
                }
                else
                {
                    // Otherwise the text goes on its own line after the open tag, followed by the
                    // children and then the local errors, each one level deeper. Children are
                    // filtered one by one, so with onlyChanges an element may be written with
                    // nothing between its tags.
                    buff.append( prefix + "<" + name + attrString + ">\n");

                    if(stringValue.length() > 0)
                        buff.append( prefix + "  " + encodeXml(stringValue) + "\n");
                    
                    KvpNode.this.childrenToXml(buff, prefix + "  ", onlyChanges, exclude);
                    
                    if (errorList != null && errorList.size() > 0)
                    {
                        Iterator iter = this.errorList.iterator();
                        RciCommandError rciErr;

                        while(iter.hasNext())
                        {
                            rciErr = (RciCommandError)iter.next();
                            rciErr.toXml(buff, prefix + "  ");
                        }
                    }

                    buff.append( prefix + "</" + name + ">\n");
                }
            }
            else
            {
                // The nameless branch still indents its content by two spaces, so a root with an
                // empty name holding a leaf a with text 1 yields "  <a>1</a>".
                if(getChildCount() > 0)
                    KvpNode.this.childrenToXml(buff, prefix + "  ", onlyChanges, exclude);
                
                if (errorList != null && errorList.size() > 0)
                {
                    Iterator iter = this.errorList.iterator();
                    RciCommandError rciErr;

                    while(iter.hasNext())
                    {
                        rciErr = (RciCommandError)iter.next();
                        rciErr.toXml(buff, prefix + "  ");
                    }
                }
            }
        }
    }



    public void childrenToXml(StringBuffer buff, String prefix, boolean onlyChanges)
    {
        childrenToXml(buff, prefix, onlyChanges, null);
    }
    
    /**
     * Writes the children in getChildren order, each applying its own exclude and onlyChanges
     * checks.
     */
    public void childrenToXml(StringBuffer buff, String prefix, boolean onlyChanges, KvpNodeFilter exclude)
    {
        if(childMap != null)
        {
            Object value;
            HashMap tmpMap;
            KvpNode node;
            Iterator mapIter;
            Iterator iter = KvpNode.this.childMap.values().iterator();
            while(iter.hasNext())
            {
                value = iter.next();
                if(value instanceof HashMap)
                {
                    // Must be a map
                    tmpMap = (HashMap)value;
                    mapIter = tmpMap.values().iterator();
                    while(mapIter.hasNext())
                    {
                        node = (KvpNode)mapIter.next();
                        node.toXml(buff,prefix, onlyChanges, exclude);
                    }
                }
                else
                {
                    node = (KvpNode)value;
                    node.toXml(buff, prefix, onlyChanges, exclude);
                }
            }
        }
    }

    
    /**
     * Merges only node's children into this node; node's own name, text and attributes are not
     * used.
     */
    public KvpNode merge(KvpNode node, boolean includeUnchanged)
    {
        return mergeChildrenFrom(node, includeUnchanged);
    }
    
    public KvpNode merge(KvpNode node)
    {
        return merge(node, true);
    }
    
    
    public KvpNode mergeFrom(KvpNode node, String groupName, String fieldName)
    {
        return mergeFrom(node, groupName, 1, fieldName, 1);
    }

    /**
     * Uses a two-level path of group then field and always includes unchanged nodes. When the
     * field is missing under that group in node, nothing is merged and null is returned.
     */
    public KvpNode mergeFrom(KvpNode node, String groupName, int groupIndex, String fieldName, int fieldIndex)
    {
        return mergeChildFrom(node, new String[] {groupName, fieldName}, new int[] {groupIndex, fieldIndex}, true);
    }

    
    /**
     * Groups and fields are both direct children here, so getAllGroups and getAllFields return the
     * same nodes, each in a new list.
     */
    public Collection getAllGroups()
    {
        return getChildren(new ArrayList());
    }

    
    public KvpField getField(String groupName, String fieldName)
    {
        return getField(groupName, 1, fieldName, 1);
    }
    
    /**
     * Looks up field fieldIndex under group groupIndex and returns null when either level is
     * missing.
     */
    public KvpField getField(String groupName, int groupIndex, String fieldName, int fieldIndex)
    {
        return getChild(new String[] {groupName, fieldName}, new int[] {groupIndex, fieldIndex});
    }

        
    public KvpNode getGroup(String groupName)
    {
        return getChild(groupName);
    }
    
    
    /**
     * Performs a single-name lookup at index 1, the same as getGroup.
     */
    public KvpField getField(String fieldName)
    {
        return getChild(fieldName);
    }

    
    public Collection getAllFields()
    {
        return getChildren(new ArrayList());
    }

    
    /**
     * After the default fields, writes the revision and then the transient state in a fixed order
     * that readObject must read back identically; nested KvpNodes and errors travel inside the
     * maps and the list.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        out.defaultWriteObject();
        out.writeInt(CURRENT_REV);// Revision number

        // Now write out all the rest
        out.writeInt(index);
        out.writeObject(childMap);
        out.writeObject(childMapIndices);
        out.writeObject(errorList);
        out.writeObject(attributeMap);
        out.writeObject(hiddenAttrMap);
    }

    /**
     * Restores the transient state only for REV_0001; for any other revision number nothing more
     * is read, and the transient fields are not assigned here.
     */
    private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        switch(in.readInt())
        {
            case REV_0001:
                // Now read in all the rest
                index = in.readInt();
                childMap = (HashMap) in.readObject();
                childMapIndices = (HashMap) in.readObject();
                errorList = (ArrayList) in.readObject();
                attributeMap = (HashMap) in.readObject();
                hiddenAttrMap = (HashMap) in.readObject();
                
            default:
        }
    }
}

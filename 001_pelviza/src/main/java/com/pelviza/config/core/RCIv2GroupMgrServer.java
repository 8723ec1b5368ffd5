package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.apisrvint.GroupManagerException;

/**
 * Implement the GroupManager API.
 *
 */
public final class RCIv2GroupMgrServer extends RCIv2ServerStrategy  {

    /**
     * Cached lazily by the class$ lookups in DoInsertRemoveItems so each Class.forName runs at
     * most once per class.
     */
    static Class doInsertItemsClass;
    static Class doRemoveItemsClass;

    public RCIv2GroupMgrServer( String userNamespace )    { super(userNamespace); }

    /**
     * Synchronized, so one command at a time per server instance; child nodes are visited in
     * HashSet order, so the order of sibling operations is not preserved.
     */
    public synchronized void execute( RciCommand command ) {

        Set hs = new HashSet();
        command.getParameters().getChildren(hs);

        Iterator it = hs.iterator();
        while(it.hasNext()) {
            KvpNode node = (KvpNode)it.next();

            // This is a separate if rather than part of the else-if chain; a create_groups node
            // cannot match the later names, so only one handler runs per node.
            if (node.getName().equals("create_groups") ) {
                this.doCreateGroups(node, (RciCommandImpl) command);
            } 

            if (node.getName().equals("modify_groups") ) {
                this.doModifyGroups( node, (RciCommandImpl)command );
            } 
            else if (node.getName().equals("delete_groups")) {
                this.doDeleteGroups(node, (RciCommandImpl)command);
            } 
            else if (node.getName().equals("insert_items")) {
                this.doInsertItems(node, (RciCommandImpl)command );
            } 
            else if (node.getName().equals("remove_items")) {
                this.doRemoveItems(node, (RciCommandImpl)command);
            }
            else if (node.getName().equals("get_items")) {
                this.doGetItems(node, (RciCommandImpl)command);
            }
        }
    }

    // Private methods begin

    private void doCreateGroups( KvpNode node, RciCommandImpl cmd ) {
        // Create requires a non-empty class on each group; groups without one are skipped
        // silently.
        this.doGenericGroupCommand( node, cmd, true, new DoCreateGroup() );
    }

    private void doModifyGroups( KvpNode node, RciCommandImpl cmd ) {
        this.doGenericGroupCommand( node, cmd, true, new DoModifyGroup());
    }

    private void doDeleteGroups( KvpNode node, RciCommandImpl cmd ) {
        // Delete does not check class, so any group named in the request is removed regardless of
        // type.
        this.doGenericGroupCommand( node, cmd, false, new DoDeleteGroup());
    }

    private void doInsertItems( KvpNode node, RciCommandImpl cmd ) {
        this.doGenericGroupCommand( node, cmd, true, new DoInsertItems());
    }

    private void doRemoveItems( KvpNode node, RciCommandImpl cmd ) {
        this.doGenericGroupCommand( node, cmd, true, new DoRemoveItems());
    }

    private void doGetItems( KvpNode node, RciCommandImpl cmd ) {
        // Only the exact string "true" turns on recursion; a missing attribute, "TRUE" or "1" all
        // mean non-recursive.
        boolean recursive = "true".equals(node.getAttribute("recursive"));
        this.doGenericGroupCommand( node, cmd, false, new DoGetItems(recursive));
    }

    /**
     * All group commands follow the same general pattern.  Cycle through all
     * of the groups, performing a group-specific operation on each, then build
     * up a tree of results that gets packaged up into the result.  None of
     * that group-specific stuff being done in here though.
     *
     * @param   node                The master node of the request.
     * @param   cmd                 The command being executed
     * @param   checkClass          If true, we will check the class of each
     *                              group prior to executing the
     *                              mutation.  Groups that don't specify
     *                              the class are skipped in that case.
     * @param   mutation            The group-specific mutation being
     *                              executed.
     */
    private void doGenericGroupCommand( KvpNode node, RciCommandImpl cmd, boolean checkClass, DoGenericMutation mutation ) {
        KvpNode master = new KvpNode();     // master result node
        master.setName(node.getName());
        GroupManager gmgr = (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");
        try {
            ArrayList list = new ArrayList();
            node.getChildren(list);
            for ( int i=0; i < list.size(); i++ ) {
                KvpNode child = (KvpNode)list.get(i);
                if (null != child && child.getName().equals("group")) {
                    // When checkClass is true, a child with a missing or empty class attribute is
                    // skipped.
                    if (checkClass && (null == child.getAttribute("class") || 0 >= child.getAttribute("class").length()))     // Checking class and it's empty
                    {
                        continue;
                    }
                    // Prefixing scopes every group name to this user's namespace, e.g. namespace
                    // "u1/" and name "g" become "u1/g" inside the GroupManager.
                    child.setAttribute("name",userNamespace+child.getAttribute("name"));
                    // newname is prefixed only when present so that modify can tell a rename from
                    // a plain update.
                    if (child.getAttribute("newname")!=null) {
                        child.setAttribute("newname",userNamespace+child.getAttribute("newname"));
                    }
                    KvpNode results = mutation.execute(gmgr, child );       // do the real work here
                    ArrayList resultlist = new ArrayList();
                    results.getChildren(resultlist);
                    // Results go back to the caller with the namespace stripped again, e.g. "u1/g"
                    // returns as "g"; names not starting with the prefix are left unchanged.
                    for (int resultitem=0; resultitem < resultlist.size(); resultitem++) {
                        KvpNode currnode = (KvpNode)resultlist.get(resultitem);
                        String currname = currnode.getAttribute("name");
                        if ((null!=currname) && (currname.startsWith(userNamespace))) {
                            currnode.setAttribute("name",currname.substring(userNamespace.length()));
                        }
                        String currnewname = currnode.getAttribute("newname");
                        if ((null!=currnewname) && (currnewname.startsWith(userNamespace))) {
                            currnode.setAttribute("newname",currnewname.substring(userNamespace.length()));
                        }
                    }

                    // Each group's results are merged into one master node named after the
                    // request, such as create_groups.
                    master.mergeChild(results);
                }
            }
        } catch ( GroupManagerException GME ) {
            // A GroupManagerException here ends the loop early; whatever results were merged so
            // far are returned with an rci_error naming the exception.
            System.out.println("Something went wrong:"+GME);
            addError(master, "GroupManagerException: "+GME.toString());
        }
        KvpNode result = new KvpNode();
        result.addChild(master);                // wrap in a root node
        cmd.createResult();
        cmd.setResultData(result);              // do stuff with result when this returns
    }

    /**
     * Turns a missing class into an Error, so a failed lookup is not a checked exception for
     * callers.
     */
    static Class class$(String name) {
        try { return Class.forName(name); } catch ( ClassNotFoundException cne ) {throw new NoClassDefFoundError(cne.getMessage());}
    }

    /**
     * Whether name is the group itself or a group below it ("a/...", or "a/b/" for the client's
     * "a/"); a group whose name only starts with the same letters, such as "ab", is not.
     */
    private static boolean isGroupOrBelow( String name, String group ) {
        return name.equals(group) || name.startsWith(group.endsWith("/") ? group : group+"/");
    }


    private interface DoGenericMutation {
        KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException;
    }

    private final class DoCreateGroup implements DoGenericMutation {
        /**
         * Both failure paths attach an rci_error child with id "1" to the request node itself, so
         * the error is returned inside that group's echoed node.
         */
        public synchronized KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException  {
            try
            {
                KvpGroup group = new KvpGroup(node);            // make a group out of the kvp node
                if (gmgr.addGroup(group)) {
                    // Items are inserted only when addGroup returns true; a group that already
                    // exists is reported as an error and its items are ignored.
                    new DoInsertItems().execute(gmgr, node);    // if able to create the group, insert the items into the group
                }
                else // If unable to create this group, we need to add an error node
                {
                    addError(node, "GroupManagerException: Group "+group.getName()+" already exists.");
                }
            } catch (GroupManagerException GME) {
                addError(node, "GroupManagerException: "+GME.toString());
            }
            KvpNode result = new KvpNode();
            result.addChild(node);              // wrap in a root node
            return result;
        }
    }

    private final class DoModifyGroup implements DoGenericMutation {
        public synchronized KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException {
            try {
                if (null!=node.getAttribute("newname")) {
                    String origname = node.getAttribute("name");
                    String newname = node.getAttribute("newname");
                    // A recursive lookup covers every group whose name starts with the old name,
                    // so renaming "a" also renames "a/b" to "new/b".
                    KvpNode items = new DoGetItems(true).execute(gmgr, node);   // Grab all the groups that start with this name, including itself
                    ArrayList list = new ArrayList();
                    items.getChildren("group",list);
                    Iterator it = list.iterator();                              // Now we need to cycle through them
                    while (it.hasNext()) {
                        KvpNode currnode = (KvpNode)it.next();
                        String currname = currnode.getAttribute("name");
                        if (isGroupOrBelow(currname, origname)) {
                            KvpGroup names = (KvpGroup)gmgr.getGroup(currname);
                            if (null!=names && null!=gmgr.getGroup(newname+currname.substring(origname.length()))) {
                                addError(node, "GroupManagerException: Group "+newname+currname.substring(origname.length())+" already exists.");
                                break;
                            }
                            else if (null!=names) {
                                // We have a group that starts with the old name (and we know we're deleting the old)
                                gmgr.removeGroup(names);                                    // remove the old group
                                currnode.setAttribute("name",newname+currname.substring(origname.length()));    // get a new name by substituting the new name in the old string
                                new DoCreateGroup().execute(gmgr,currnode);                 // create our new group here
                            }
                        }
                    }
                }
                else
                {
                    KvpGroup group = new KvpGroup(node);            // make a group out of the kvp node                
                    gmgr.updateGroup(group);
                }
            } catch ( GroupManagerException GME ) {
                addError(node, "GroupManagerException: "+GME.toString());
            }
            KvpNode result = new KvpNode();
            result.addChild(node);              // wrap in a root node
            return result;
        }
    }

    private final class DoDeleteGroup implements DoGenericMutation {
        public synchronized KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException {
            try {
                KvpGroup group = new KvpGroup(node);

                // Remove the group and the groups below it, not just one; as in a rename, a group
                // whose name only starts with the same letters ("ab" for "a") stays.
                List groups = gmgr.getGroupNames(group.getName());
                Iterator it = groups.iterator();
                while ( it.hasNext() ) {
                    String currname = (String)it.next();
                    KvpGroup currgroup = isGroupOrBelow(currname, group.getName()) ? (KvpGroup)gmgr.getGroup(currname) : null;
                    if (null!=currgroup) {
                        gmgr.removeGroup(currgroup);
                    }
                }
            } catch ( GroupManagerException GME ) {
                addError(node, "GroupManagerException: "+GME.toString());
            }
            KvpNode result = new KvpNode();
            result.addChild(node);              // wrap in a root node
            return result;
        }
    }

    private final class DoInsertItems extends DoInsertRemoveItems {
    }

    private final class DoRemoveItems extends DoInsertRemoveItems {
    }

    private final class DoGetItems implements DoGenericMutation {

        private boolean recursive;

        public DoGetItems( boolean recursive ) {
            this.recursive = recursive;
        }

        public synchronized KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException {
            KvpNode result = new KvpNode();
            String nodeName = node.getAttribute("name");
            List list;
            if (recursive) {
                // Recursive mode lists every group whose name starts with nodeName, including
                // nodeName itself.
                list = gmgr.getGroupNames(nodeName);        // will return all group names starting with that name
            }
            else {
                list = new ArrayList();
                list.add(new String(nodeName));             // non-recursive mode only shows this group
            }

            // Grab all the group names and cycle through them
            Iterator it = list.iterator();
            while ( it.hasNext() )
            {
                // Names returned by the manager may no longer resolve to a group, so missing ones
                // are skipped instead of failing.
                KvpGroup group = ((KvpGroup)gmgr.getGroup((String)it.next()));
                if (null == group) {
                    continue;                   // no such group, skip it
                }
                KvpNode groupnode = new KvpNode();
                groupnode.setName("group");
                groupnode.setAttribute("name",group.getName());
                groupnode.setAttribute("class",group.getType());
                if ( null != group.getDescription() ) {
                    groupnode.setAttribute("description",group.getDescription());
                }
                // Top-level group construction is now done.  Now we just take the contents of the groups and append them

                // Iterate through the group arraylist and add it to the groupnode structure
                ArrayList arraylist = (ArrayList)group.getMembers();
                Iterator it2 = arraylist.iterator();
                while ( it2.hasNext() ) {
                    KvpNode stringnode = new KvpNode();
                    stringnode.setName("string");
                    stringnode.setStringValue((String)it2.next());
                    groupnode.addChild(stringnode);
                }
                result.addChild(groupnode);
            }

            return result;
        }
    }

    private abstract class DoInsertRemoveItems implements DoGenericMutation {
        public synchronized KvpNode execute( GroupManager gmgr, KvpNode node ) throws GroupManagerException {
            KvpGroup group = (KvpGroup)gmgr.getGroup(node.getAttribute("name"));
            // Nothing changes unless the group exists and the requested class matches its stored
            // type exactly; either way the request node is echoed back.
            if ((null != group) && (group.getType().equals(node.getAttribute("class")))) {
                ArrayList strings = new ArrayList(node.getChildCount());
                ArrayList kvpc = new ArrayList(node.getChildCount());
                node.getChildren(kvpc);
                Iterator j = kvpc.iterator();
                while (j.hasNext()) {
                    KvpNode kvp = (KvpNode)j.next();
                    String kvps = kvp.getName();
                    // Only "string" children count as members; other child node names are ignored.
                    if (kvps.equals("string")) {
                        strings.add(kvp.getStringValue());
                    }
                }
                // Picks insert or remove by the concrete subclass, DoInsertItems or DoRemoveItems,
                // since neither subclass overrides execute.
                if (this.getClass().isAssignableFrom(doInsertItemsClass==null?(doInsertItemsClass=class$("com.pelviza.config.core.RCIv2GroupMgrServer$DoInsertItems")):doInsertItemsClass)) {
                    group.insertMembers(strings);
                    gmgr.updateGroup(group);
                }
                else if (this.getClass().isAssignableFrom(doRemoveItemsClass==null?(doRemoveItemsClass=class$("com.pelviza.config.core.RCIv2GroupMgrServer$DoRemoveItems")):doRemoveItemsClass)) {
                    group.removeMembers(strings);
                    gmgr.updateGroup(group);
                }
            }
            KvpNode result = new KvpNode();
            result.addChild(node);              // wrap in a root node
            return result;
        }
    }


}

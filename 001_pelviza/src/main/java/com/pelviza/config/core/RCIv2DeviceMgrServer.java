/*
 * Handles RCIv2 device-manager requests: execute reads each child of a command's parameters and
 * routes it by name to a handler that creates, modifies or deletes device records, lists devices,
 * reports per-device properties, or runs commands on devices. Each handler builds a KvpNode tree
 * named after its request and stores it on the same command object through createResult and
 * setResultData. Reads and commands pick their devices through assembleDeviceList, which turns
 * device ids, group names or a wildcard into offering records from the configuration database.
 * Mutations use small strategy objects, property reads use one property object per requested name,
 * and command results are gathered per device id.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.Base64;
import com.pelviza.dms.DeviceDisconnecter;
import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.DeviceRedirecter;
import com.pelviza.dms.FirmwareUpdateException;
import com.pelviza.dms.FirmwareUpdater;
import com.pelviza.dms.SoftDevice;
import com.pelviza.dms.SoftDeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import net.syralia.dp.api.srvint.DeviceLicenseException;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.apisrvint.GroupManagerException;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.rm.facade.AddDeviceHookException;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.DuplicateDeviceException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.UnknownDeviceException;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.rm.utility.HostNameUtils;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.Table2;

/**
 * Declares no fields of its own; the handlers read userNamespace, which the constructor passes to
 * the superclass, and the inner classes are non-static so they can reach this instance.
 */
public final class RCIv2DeviceMgrServer extends RCIv2ServerStrategy
{
    /**
    ************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************
    RCIv2DeviceMgrServer ()
    **/
    public RCIv2DeviceMgrServer (final String userNamespace)
    { super (userNamespace); }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    execute ()
    **/
    public synchronized void execute (final RciCommand rciCommand)
    {
        // Get the body of the command
        HashSet kvpNodes = new HashSet();
        // getChildren fills the set with every child of the parameters node. Because the set is a
        // HashSet, the loop below visits requests in no order the set promises, so two requests in
        // one command are not guaranteed to run in the order they were written.
        rciCommand.getParameters().getChildren(kvpNodes);

        // For each KVP child, determine which RCIv2 DeviceMgr command to execute
        for (Iterator iter = kvpNodes.iterator (); iter.hasNext (); ) {
            // Each child is cast to KvpNode, so the parameters node must hold only KvpNode
            // children or a ClassCastException ends the whole command.
            KvpNode kvpNode = (KvpNode) iter.next ();
            // The name is matched exactly and case-sensitively, so "Get_Devices" falls through to
            // the generic handler for unrecognized requests.
            String nodeName = kvpNode.getName ();
            // Every branch casts the command to RciCommandImpl, so any other RciCommand
            // implementation fails here with a ClassCastException. Every handler writes its result
            // to the same command object, so when the parameters hold several requests each
            // handler sets the result data in turn.
            if (nodeName.equals ("create_devices"))
                doCreateDevices (kvpNode, (RciCommandImpl) rciCommand);
            else if (nodeName.equals ("modify_devices"))
                doModifyDevices (kvpNode, (RciCommandImpl) rciCommand);
            else if (nodeName.equals ("delete_devices"))
                doDeleteDevices (kvpNode, (RciCommandImpl) rciCommand);
            else if (nodeName.equals ("get_devices"))
                doGetDevices (kvpNode, (RciCommandImpl) rciCommand);
            else if (nodeName.equals ("get_properties"))
                doGetProperties (kvpNode, (RciCommandImpl) rciCommand);
            else if (nodeName.equals ("do_commands"))
                doDoCommands (kvpNode, (RciCommandImpl) rciCommand);
            else
                doGenericUnrecognized (kvpNode, (RciCommandImpl) rciCommand);
        }
    }

    /**
     * Create mode: DoUpdateDevice with addMode true requires a deviceTypeName property and calls
     * addNewDevice for each device element.
     */
    private void doCreateDevices (final KvpNode kvpNode, final RciCommandImpl result)
    { doGenericDeviceMutation (kvpNode, result, new DoUpdateDevice (true)); }  // addMode=true

    /**
     * Modify mode: DoUpdateDevice with addMode false changes only the properties whose submitted
     * values are non-empty on devices that already exist.
     */
    private void doModifyDevices (final KvpNode kvpNode, final RciCommandImpl result)
    { doGenericDeviceMutation (kvpNode, result, new DoUpdateDevice (false)); }  // addMode=false

    /**
     * Delete mode runs DoRemoveDevice on each device element; its result is one level deeper than
     * the update strategy's, because DoRemoveDevice wraps its device node in an unnamed root.
     */
    private void doDeleteDevices (final KvpNode kvpNode, final RciCommandImpl result)
    { doGenericDeviceMutation (kvpNode, result, new DoRemoveDevice ()); }

    /**
     * Runs one mutation strategy over each "device" child of the request and gathers the
     * per-device nodes under an element that carries the request name. A single
     * RelationshipManager serves all devices in the request. Devices are processed one after
     * another; a failure on one device shows up as an rci_error inside that device's node and does
     * not stop the rest.
     */
    private void doGenericDeviceMutation (final KvpNode kvpNode, final RciCommandImpl result, final DoGenericDeviceMutation doGDM)
    {
        // Tools to perform our work
        RelationshipManager relMgr = new RelationshipManager ();

        // Build our response data
        KvpNode resultNode = new KvpNode ();
        // Copying the request name means the response element is "create_devices",
        // "modify_devices" or "delete_devices", whichever the caller sent.
        resultNode.setName (kvpNode.getName ());

        // Process each device
        ArrayList deviceNodeList = new ArrayList ();
        // Only children named "device" are read; any other child of the request is ignored. With
        // no device children the response is an empty element that still carries the request name.
        kvpNode.getChildren ("device", deviceNodeList);
        for (Iterator iter = deviceNodeList.iterator (); iter.hasNext (); ) {
            KvpNode deviceNode = (KvpNode) iter.next ();
            // The strategy returns a node for every device, whether it succeeded or not, so the
            // response has one entry per device element in request order.
            resultNode.addChild (doGDM.execute (relMgr, deviceNode));
        }

        // Return the result
        KvpNode resultDataNode = new KvpNode ();
        // The named result element is wrapped in an unnamed root before being stored, the same
        // shape every handler in this class uses.
        resultDataNode.addChild (resultNode);
        // createResult is called before setResultData, the order every handler here keeps.
        result.createResult ();
        result.setResultData (resultDataNode);
    }

    /**
     * Lists the ids of all devices the caller may see. The request body is not read: passing null
     * selects the wildcard path of assembleDeviceList, so an empty userNamespace returns every
     * offering in the table and a non-empty one returns the members of the group with that name.
     */
    private void doGetDevices (final KvpNode kvpNode, final RciCommandImpl result)
    {
        // Get the requested device list and create our result data
        KvpNode errorElem = new KvpNode ();
        // The cast to ArrayList relies on assembleDeviceList building its result as an ArrayList,
        // which both its branches do.
        ArrayList devices = (ArrayList) assembleDeviceList (null, true, userNamespace, errorElem);
        KvpNode resultNode = new KvpNode ();
        resultNode.setName ("get_devices");
        
        // For each device, create a device element
        for (Iterator iter = devices.iterator (); iter.hasNext (); ) {
            ManagedDeviceOffering offering = (ManagedDeviceOffering) iter.next ();
            KvpNode deviceNode = new KvpNode ();
            deviceNode.setName ("device");
            // Only the device id is reported; properties need a get_properties request.
            deviceNode.setAttribute ("id", offering.getDeviceID ());
            resultNode.addChild (deviceNode);
        }
        
        // Return the result
        KvpNode resultDataNode = new KvpNode ();
        resultDataNode.addChild (resultNode);
        result.createResult ();
        result.setResultData (resultDataNode);
    }

    /**
     * Builds, once per request, a list of property objects from the "property" children, then asks
     * each object for a node on every selected device. Bad class or name entries do not fail the
     * request: they become property objects whose node carries an rci_error, so the caller sees
     * the problem per device and per property. For example, class "server" name "*" plus class
     * "client" name "mobileRssi" gives eight objects, so each device element gets eight property
     * nodes in that order.
     */
    private void doGetProperties (final KvpNode kvpNode, final RciCommandImpl result)
    {
        // Get the requested device list
        KvpNode errorElem = new KvpNode ();
        // A request with no "devices" child gets null here, which assembleDeviceList treats as a
        // wildcard, so all devices in the namespace are reported.
        ArrayList devices = (ArrayList) assembleDeviceList (kvpNode.getChild ("devices"), true, userNamespace, errorElem);
        
        // Build the set of requested properties
        ArrayList properties = new ArrayList ();
        KvpNode propertiesNode = kvpNode.getChild ("properties");
        ArrayList propertyNodes = new ArrayList ();
        // The "properties" child is required: when getChild returns null, the call on
        // propertiesNode throws a NullPointerException and no result is stored.
        propertiesNode.getChildren ("property", propertyNodes);
        for (Iterator iter = propertyNodes.iterator (); iter.hasNext (); ) {
            KvpNode propertyNode = (KvpNode) iter.next ();
            // Both attributes are read before any check, so each entry is judged first on a
            // missing class, then on a missing name, then on the class value.
            String clazz = propertyNode.getAttribute ("class"),
                   name = propertyNode.getAttribute ("name");
            // A missing class is recorded as an error property and the entry is skipped; the name
            // is not looked at.
            if (null == clazz) {
                properties.add (new ClassPropClassNotSpecified ());
                continue;
            }
            // The class is known but the name is missing; the error object keeps the class so the
            // error node can say which class it was.
            if (null == name) {
                properties.add (new ClassPropNameNotSpecified (clazz));
                continue;
            }
            // Server properties come from the offering record kept on the server; "*" adds all
            // seven, in the order the explicit names are listed below.
            if (clazz.equals ("server")) {
                if (name.equals ("*")) {
                    properties.add (new ServerPropDeviceTypeName ());
                    properties.add (new ServerPropConnectionStatus ());
                    properties.add (new ServerPropLastUseTime ());
                    properties.add (new ServerPropFirmwareVersion ());
                    properties.add (new ServerPropLastKnownAddress ());
                    properties.add (new ServerPropRestriction ());
                    properties.add (new ServerPropHostName ());
                }
                else if (name.equals ("deviceTypeName"))
                    properties.add (new ServerPropDeviceTypeName ());
                else if (name.equals ("connectionStatus"))
                    properties.add (new ServerPropConnectionStatus ());
                else if (name.equals ("lastUseTime"))
                    properties.add (new ServerPropLastUseTime ());
                else if (name.equals ("firmwareVersion"))
                    properties.add (new ServerPropFirmwareVersion ());
                else if (name.equals ("lastKnownAddress"))
                    properties.add (new ServerPropLastKnownAddress ());
                else if (name.equals ("restriction"))
                    properties.add (new ServerPropRestriction ());
                else if (name.equals ("hostName"))
                    properties.add (new ServerPropHostName ());
                else
                    properties.add (new ServerPropUnknown ());
            }
            else if (clazz.equals ("client")) {
                // Client properties are read from values cached on the soft device; "*" adds all
                // seven. The request names are the property names the objects report, for example
                // "mobileRstat" maps to ClientPropMobileRegistration.
                if (name.equals ("*")) {
                    properties.add (new ClientPropSystemContact ());
                    properties.add (new ClientPropSystemLocation ());
                    properties.add (new ClientPropSystemDescription ());
                    properties.add (new ClientPropMobileRegistration ());
                    properties.add (new ClientPropMobileRSSI ());
                    properties.add (new ClientPropMobileCellId ());
                    properties.add (new ClientPropMobileLocation ());
                }
                else if (name.equals ("systemContact"))
                    properties.add (new ClientPropSystemContact ());
                else if (name.equals ("systemLocation"))
                    properties.add (new ClientPropSystemLocation ());
                else if (name.equals ("systemDescription"))
                    properties.add (new ClientPropSystemDescription ());
                else if (name.equals ("mobileRstat"))
                    properties.add (new ClientPropMobileRegistration ());
                else if (name.equals ("mobileRssi"))
                    properties.add (new ClientPropMobileRSSI ());
                else if (name.equals ("mobileCid"))
                    properties.add (new ClientPropMobileCellId ());
                else if (name.equals ("mobileLac"))
                    properties.add (new ClientPropMobileLocation ());
                else
                    properties.add (new ClientPropUnknown ());
            }
            else if (clazz.equals ("custom")) {
                // Both branches add the same error object, so every custom property, "*" included,
                // is reported as unknown.
                if (name.equals ("*"))
                    properties.add (new CustomPropUnknown ());
                else
                    properties.add (new CustomPropUnknown ());
            }
            else
                properties.add (new ClassPropClassUnknown (clazz));
        }

        // Create the result data
        KvpNode resultNode = new KvpNode ();
        // The result element is named "get_properties" no matter which key routed the request
        // here.
        resultNode.setName ("get_properties");

        // For each device, fetch the set of requested properties and create a device element
        DeviceInformationManager.getInstance().setConnectionStatus(devices);
        // Devices appear in the order assembleDeviceList returned them; ids that had no row in the
        // table are already gone.
        for (Iterator deviceIter = devices.iterator (); deviceIter.hasNext (); ) {
            ManagedDeviceOffering offering = (ManagedDeviceOffering) deviceIter.next ();
            KvpNode deviceNode = new KvpNode ();
            deviceNode.setName ("device");
            deviceNode.setAttribute ("id", offering.getDeviceID ());
            SoftDevice softDevice = null;

            try {
                // getSoftDevice runs for every device even when only server properties are
                // requested; a device without one throws DeviceNotProvisionedException and gets an
                // error node instead of properties.
                softDevice = SoftDeviceManager.getInstance ().getSoftDevice (offering.getDeviceID ());
                for (Iterator propIter = properties.iterator (); propIter.hasNext (); ) {
                    DeviceMgrProperty dmp = (DeviceMgrProperty) propIter.next ();
                    // Each property object builds a new node for this device, so the same list of
                    // objects can be reused across all devices.
                    KvpNode propertyNode = dmp.makeNode (offering, softDevice);
                    deviceNode.addChild (propertyNode);
                }
            }
            catch (DeviceNotProvisionedException dne) {
                // This error node is added after any property nodes already built for the device,
                // so a device element can hold some properties followed by the error.
                KvpNode errorNode = new KvpNode ("rci_error");
                errorNode.setAttribute ("id", "1");
                KvpNode descNode = new KvpNode ("desc");
                descNode.setStringValue ("DeviceNotProvisionedException.");
                errorNode.addChild (descNode);
                deviceNode.addChild (errorNode);
            }
            // The device element is added even when it holds only an error, so the response lists
            // every selected device.
            resultNode.addChild (deviceNode);
        }

        // Return the result
        KvpNode resultDataNode = new KvpNode ();
        resultDataNode.addChild (resultNode);
        result.createResult ();
        result.setResultData (resultDataNode);
    }

    /**
     * Runs commands on the selected devices. Commands not marked aggregate run one device at a
     * time, and each device's results are gathered under a "device" element keyed on its id.
     * Commands marked aggregate="true" run once over the whole device list after all plain
     * commands, and their merged results go under one "devices" element. Errors are gathered
     * alongside, either per device id or under a "devices" element when they are not tied to one
     * device.
     */
    private void doDoCommands (final KvpNode kvpNode, final RciCommandImpl result)
    {
        // Get the requested device list
        KvpNode errorElem = new KvpNode ();
        // A request without a "devices" child targets every device in the namespace, as in
        // get_properties.
        ArrayList devices = (ArrayList) assembleDeviceList (kvpNode.getChild ("devices"), true, userNamespace, errorElem);

        // Fetch the set of commands to execute
        KvpNode commandsNode = kvpNode.getChild ("commands");
        ArrayList commandNodes = new ArrayList ();
 		// Every child of "commands" is taken, whatever its name; the name picks the action later
 		// in processCommand. A missing "commands" child ends the request with a
 		// NullPointerException here.
 		commandsNode.getChildren (commandNodes);
     
        // Create our result data
        KvpNode resultNode = new KvpNode ();
        // All plain, aggregate, error and verbose entries are merged into this one element before
        // it is stored.
        resultNode.setName ("do_commands");

        // Divide up the list of commands-to-execute so that any marked with the "aggregate" 
        // attribute are set aside for processing at the end
        ArrayList plainCommandNodes = new ArrayList ();
        ArrayList aggrCommandNodes = new ArrayList ();
        // The split keeps each list in request order, so within each group commands still run in
        // the order they were sent.
        for (Iterator iter = commandNodes.iterator (); iter.hasNext (); ) {
            KvpNode commandNode = (KvpNode) iter.next ();
            // Only the exact value "true" marks a command as aggregate; "TRUE", "yes" or a missing
            // attribute leave it in the plain list.
            String attrValue = commandNode.getAttribute ("aggregate");
            if (null != attrValue && "true".equals (attrValue))
                aggrCommandNodes.add (commandNode);
            else
                plainCommandNodes.add (commandNode);
        }

        // Process the plain command list
        if (0 < plainCommandNodes.size ()) { 

            // For each device, execute the list of commands
            for (Iterator deviceIter = devices.iterator (); deviceIter.hasNext (); ) {
                // The outer loop is per device and the inner loop per command, so with 2 devices
                // and 3 plain commands processCommand runs 6 times: all three commands on the
                // first device, then all three on the second.
                ManagedDeviceOffering offering = (ManagedDeviceOffering) deviceIter.next ();
 
                // Execute each command on the current device
                for (Iterator commandIter = plainCommandNodes.iterator (); commandIter.hasNext (); ) {
 			
                    // The request node is read by processCommand and is not changed, so the same
                    // node can be run against every device.
                    KvpNode commandNode = (KvpNode) commandIter.next ();
                    // A fresh result node is copied from the request for each device and command
                    // pair, so one device's results never leak into another's.
                    KvpNode resultCommandNode = (KvpNode) commandNode.copy (false);
                    // The aggregate attribute is taken off so the response does not echo a flag
                    // the caller set only to steer processing.
                    resultCommandNode.removeAttribute ("aggregate");
                    // A new error collector per pair; processCommandError marks it changed, which
                    // is how the code below knows an error happened.
                    KvpNode errorCommandsNode = new KvpNode ();
                    // processCommand takes a list, so the single device is wrapped in a
                    // one-element list to reuse the same path as aggregate commands.
                    List one = new ArrayList (1);
                    one.add (offering);
                    // processCommand fills resultCommandNode on success and errorCommandsNode on
                    // failure; either, both or neither may change.
                    processCommand (one, commandNode, resultCommandNode, errorCommandsNode);
                     
                    // hasChanged is the signal that processCommand produced output for this
                    // device; a redirect without dest_url, for example, leaves it unchanged and
                    // nothing is added.
                    if (resultCommandNode.hasChanged ()) {
                        KvpNode deviceNode = new KvpNode ();
                        deviceNode.setName ("device");
                        deviceNode.setAttribute ("id", offering.getDeviceID ());
                        deviceNode.addChild (resultCommandNode);
                        KvpNode deviceRootNode = new KvpNode ();
                        deviceRootNode.addChild (deviceNode);
                        // The device element is wrapped in an unnamed root because
                        // addChildrenOnAttribute is given a parent node and the "id" attribute;
                        // the id key is what lets later commands for the same device meet the
                        // earlier ones.
                        resultNode.addChildrenOnAttribute (deviceRootNode, "id");
                    }
                    // Errors tied to a device were filed under a "device" element with its id, so
                    // they are merged into the response on the same key as the successes.
                    if (errorCommandsNode.hasChanged ()) {
                        resultNode.addChildrenOnAttribute (errorCommandsNode, "id");
                        // Errors not tied to one device (from disconnect, redirect, load_firmware
                        // or an unrecognized name) sit under a "devices" element, which has no id,
                        // so they are merged by element name instead.
                        if (null != errorCommandsNode.getChild ("devices"))
                            resultNode.addChildrenOnName (errorCommandsNode);
                    }
                }
            }
        }

        // Process the aggregate commands, executing each one on all devices at the same time
        if (0 < aggrCommandNodes.size ()) { 

            // Setup devicesNode to collect the resulting node (aggregate command) from each device
            KvpNode devicesNode = new KvpNode ();
            // One "devices" element collects the result of every aggregate command, so the
            // response holds at most one such element.
            devicesNode.setName ("devices");
            // The changed flag is cleared after setting the name, so hasChanged below is true only
            // if some aggregate command actually added a child.
            devicesNode.resetChanged ();

            // Execute each aggregate command
            for (Iterator commandIter = aggrCommandNodes.iterator (); commandIter.hasNext (); ) {
                KvpNode commandNode = (KvpNode) commandIter.next ();
                // As in the plain loop, each command gets its own result copy without the
                // aggregate flag.
                KvpNode resultCommandNode = (KvpNode) commandNode.copy (false);
                resultCommandNode.removeAttribute ("aggregate");
                KvpNode errorCommandsNode = new KvpNode ();

                // Execute the current command
                processCommand (devices, commandNode, resultCommandNode, errorCommandsNode);
                // Only commands that produced a result are listed; a command that failed
                // everywhere leaves only its error entries.
                if (resultCommandNode.hasChanged ())
                    devicesNode.addChild (resultCommandNode);
                // Aggregate errors are merged into the response the same two ways as plain ones:
                // by id for per-device errors, by name for group-wide ones.
                if (errorCommandsNode.hasChanged ()) {
                    resultNode.addChildrenOnAttribute (errorCommandsNode, "id");
                    // The name-based merge runs only when the collector holds a "devices" element,
                    // which processCommandError creates when no device id was given.
                    if (null != errorCommandsNode.getChild ("devices"))
                        resultNode.addChildrenOnName (errorCommandsNode);
                }
            }

            // Add to result body if necessary
            if (devicesNode.hasChanged ())
                resultNode.addChild (devicesNode);
        }

        // In verbose mode, list every targeted device
        String attrValue = commandsNode.getAttribute ("verbose");
        // Verbose mode checks the attribute on the "commands" element itself, not on each command;
        // only the exact value "true" turns it on.
        if (null != attrValue && "true".equals (attrValue)) { 
            for (Iterator iter = devices.iterator (); iter.hasNext (); ) {

                // Each listed device is merged on its id, so a device that already has results is
                // not listed a second time, and one without results still appears as an empty
                // device element.
                KvpNode deviceNode = new KvpNode ("device");
                ManagedDeviceOffering offering = (ManagedDeviceOffering) iter.next ();
                deviceNode.setAttribute ("id", offering.getDeviceID ());
                KvpNode deviceRootNode = new KvpNode ();
                deviceRootNode.addChild (deviceNode);
                // This runs after all commands, so verbose entries join the device elements the
                // commands created rather than coming before them.
                resultNode.addChildrenOnAttribute (deviceRootNode, "id");
            }
        }

        // Return the result
        KvpNode resultDataNode = new KvpNode ();
        // The response is stored even if no command produced output, giving an empty "do_commands"
        // element.
        resultDataNode.addChild (resultNode);
        result.createResult ();
        result.setResultData (resultDataNode);
    }

    /**
     * Runs one command node against a list of offerings and writes the outcome into the two given
     * nodes. Names that map to an RCIv1 command object run on each device's soft device in turn,
     * and the successes are combined into one result. Any other name runs once for the whole list:
     * disconnect, redirect and load_firmware report success and failure counts, and anything else
     * becomes a CommandNotRecognizedException error. Results go to resultCommandNode; failures go
     * to errorCommandsNode through processCommandError.
     */
    private void processCommand (final List offerings, final KvpNode commandNode, 
        final KvpNode resultCommandNode, final KvpNode errorCommandsNode)
    {
        // Create a legacy command object for this EOS-command node
        RciCommand legacyCommand = null;
        // The node name picks the action; the mapping below is exact and case-sensitive.
        String commandName = commandNode.getName ();
        // Only eight names map to an RCIv1 command object; reboot, rci_backup and rci_restore
        // ignore the request node's content, while the others are built from it.
        if (commandName.equals ("query_setting"))
            legacyCommand = new RCIv1QuerySetting (commandNode);
        else if (commandName.equals ("set_setting"))
            legacyCommand = new RCIv1SetSetting (commandNode);
        else if (commandName.equals ("query_state"))
            legacyCommand = new RCIv1QueryState (commandNode);
        else if (commandName.equals ("set_state"))
            legacyCommand = new RCIv1SetState (commandNode);
        else if (commandName.equals ("reboot"))
            legacyCommand = new RCIv1Reboot ();
        else if (commandName.equals ("set_factory_default"))
            legacyCommand = new RCIv1SetFactoryDefault (commandNode);
        else if (commandName.equals ("rci_backup"))
            legacyCommand = new RCIv1Backup ();
        else if (commandName.equals ("rci_restore"))
            legacyCommand = new RCIv1Restore ();

        // Process conventional commands
        if (null != legacyCommand) {

            // For each device, execute the current command
            int i = 0;
            // mergedResultNode gathers the successful results; i counts successes rather than
            // devices, so failed devices do not shift which success is merged and which is
            // intersected.
            KvpNode mergedResultNode = new KvpNode ();
            // One command object is shared by every device in the list, so each device runs the
            // same object in turn.
            for (Iterator iter = offerings.iterator (); iter.hasNext (); ) {
                ManagedDeviceOffering offering = (ManagedDeviceOffering) iter.next ();
                SoftDevice softDevice = null;
                try {
                    // getSoftDevice throws DeviceNotProvisionedException for a device without a
                    // soft device; that device gets its own error and the loop goes on to the
                    // next.
                    softDevice = SoftDeviceManager.getInstance ().getSoftDevice (offering.getDeviceID ());
                    // doCommand runs the RCIv1 command against the device and leaves its outcome
                    // on the command object, read back below through getResult.
                    softDevice.doCommand (legacyCommand);
                }
                catch (DeviceNotProvisionedException dnpe) {
                    // Records a not-provisioned error on the command so the check below reports it
                    // against this device's id.
                    legacyCommand.addError (new RciCommandError ("", RciProtocol.DEVICE_NOT_PROVISIONED_ERROR_ID, RciProtocol.ERROR, "Device not provisioned"));
                }
                catch (Exception e) {
                    // Any other exception from the device is recorded on the command as a
                    // processing error, so one device's failure does not end the loop.
                    legacyCommand.addProcessingError (e);
                }

                // Did anything go wrong?
                RciCommandResultImpl cmdResult = (RciCommandResultImpl) legacyCommand.getResult ();
                // A device with errors is reported under its own id, with any partial result data
                // attached, and is left out of the merge.
                if (cmdResult.hasErrors ()) {
                    // The device id is passed so processCommandError files the error under a
                    // "device" element with that id.
                    processCommandError (errorCommandsNode, commandNode, cmdResult.getErrorData (), cmdResult.getResultData (), offering.getDeviceID ());
                    continue;
                }

                // The first successful result is merged; later ones are intersected so that
                // only the values common to all devices remain
                if (1 < ++i) {
                    // Trace with three devices where the second fails: the first success makes i 1
                    // and is merged; the failure skips the counter; the third makes i 2 and is
                    // intersected with the first.
                    mergedResultNode.intersect (cmdResult.getResultData ());
                }
                else
                    mergedResultNode.merge (cmdResult.getResultData (), true);
            }

            // Aggregate the set of successes into a single node
            resultCommandNode.mergeChildrenFrom (mergedResultNode, true);
            // setChanged runs even when every device failed and nothing was merged, so a legacy
            // command always yields a result node, empty in that case.
            resultCommandNode.setChanged ();
        }

        // Handle the special commands here
        else {

            // Fill the list of target device ids
            ArrayList deviceIds = new ArrayList (offerings.size ());
            // The special commands work on ids, not offerings, so the ids are copied out in list
            // order.
            for (Iterator iter = offerings.iterator (); iter.hasNext (); ) {
                ManagedDeviceOffering offering = (ManagedDeviceOffering) iter.next ();
                deviceIds.add (offering.getDeviceID ());
            }

            // Process certain commands with device group parameters
            if (commandName.equals ("disconnect")) {
                try {
                    // disconnect returns how many devices it handled; failures is the rest. With 4
                    // ids and a return of 3, the node gets successes "3" and failures "1".
                    int count = (new DeviceDisconnecter ()).disconnect (deviceIds);
                    resultCommandNode.setAttribute ("successes", String.valueOf (count));
                    // The failure count assumes the returned count is never larger than the number
                    // of ids passed in.
                    resultCommandNode.setAttribute ("failures", String.valueOf (deviceIds.size () - count));
                    resultCommandNode.setChanged ();
                }
                catch (DeviceDisconnecter.DeviceDisconnecterException dde) {
                    // A DeviceDisconnecterException is wrapped in a result object only to get its
                    // error data; no device id is passed, so the error is filed under "devices".
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, dde);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
                catch (Exception e) {
                    // Any other exception is reported the same way, so the caller cannot tell the
                    // two cases apart from the response shape.
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, e);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
            }

            else if (commandName.equals ("redirect")) {
                try {
                    // dest_url is required; without it the command does nothing and reports
                    // neither a result nor an error, so it vanishes from the response.
                    String destUrl = commandNode.getAttribute ("dest_url");
                    if (null != destUrl) {
                        // Redirect reports counts the same way as disconnect: successes is the
                        // returned count and failures the remaining ids.
                        int count = (new DeviceRedirecter ()).redirect (deviceIds, destUrl);
                        resultCommandNode.setAttribute ("successes", String.valueOf (count));
                        resultCommandNode.setAttribute ("failures", String.valueOf (deviceIds.size () - count));
                        resultCommandNode.setChanged ();
                    }
                }
                catch (DeviceRedirecter.DeviceRedirecterException dre) {
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, dre);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
                catch (Exception e) {
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, e);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
            }

            else if (commandName.equals ("load_firmware")) {
                try {
                    // The firmware must come in an "image" child; without it, as with redirect,
                    // nothing is run or reported.
                    KvpNode imageNode = commandNode.getChild ("image");
                    if (null != imageNode) {
                        // Both attributes are read before parsing, so a missing size or checksum
                        // reaches parseInt or parseLong as null and throws NumberFormatException,
                        // caught below as a generic error.
                        String attrSize = imageNode.getAttribute ("size");
                        String attrChecksum = imageNode.getAttribute ("checksum");
                        // The element text is decoded into the raw image; every check below is
                        // made on the decoded bytes, not on the encoded text.
                        byte[] image = Base64.decode (imageNode.getStringValue ());
                        int imageSize = image.length;
                        // A new CRC32 starts empty, so the reset call leaves it as it was; update
                        // then feeds the whole image.
                        CRC32 crc32 = new CRC32 ();
                        crc32.reset ();
                        crc32.update (image);
                        // CRC32.getValue returns the unsigned 32-bit checksum as a long, so the
                        // checksum attribute must be that value written as a plain decimal number;
                        // a hex form such as one starting "0x" fails parseLong.
                        long imageChecksum = crc32.getValue ();
                        // For example, an image that decodes to 1024 bytes needs size "1024"; any
                        // other number sends it to the invalid-image error.
                        int size = Integer.parseInt (attrSize);
                        long checksum = Long.parseLong (attrChecksum);
                        // All three checks must pass: decoded length equals size, computed CRC32
                        // equals checksum, and the image is not empty, so size "0" with empty text
                        // is still rejected.
                        if (imageSize == size && imageChecksum == checksum && image.length > 0) {
                            // The same image goes to every device id in one call, and the returned
                            // count is split into successes and failures as for disconnect.
                            int count = (new FirmwareUpdater ()).updateEOS (deviceIds, image);
                            resultCommandNode.setAttribute ("successes", String.valueOf (count));
                            resultCommandNode.setAttribute ("failures", String.valueOf (deviceIds.size () - count));
                            resultCommandNode.setChanged ();
                        }
                        else
                            throw new Exception ("Image is invalid, corrupted, or missing");
                    }
                }
                catch (FirmwareUpdateException fue) {
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, fue);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
                catch (Exception e) {
                    // The invalid-image exception thrown above lands here, along with parse and
                    // decode failures, and is filed under "devices" with no device id.
                    RciCommandResultImpl errorResult = new RciCommandResultImpl (null, e);
                    processCommandError (errorCommandsNode, commandNode, errorResult.getErrorData (), null, null);
                }
            }

            else {
                // An unknown command name is not thrown; an error node is built directly, with the
                // same rci_error shape used elsewhere in this class.
                KvpNode errorNode = new KvpNode ("rci_error");
                errorNode.setAttribute ("id", "1");
                KvpNode descNode = new KvpNode ("desc");
                descNode.setStringValue ("CommandNotRecognizedException.");
                errorNode.addChild (descNode);
                // No device id is passed, so an unrecognized command is reported once for the
                // whole list, not once per device.
                processCommandError (errorCommandsNode, commandNode, errorNode, null, null);
            }
        }
    }

    /**
     * Files one error entry into errorCommandsNode. The entry is a copy of the command holding the
     * error node and any partial result, wrapped in a "device" element with the id when deviceId
     * is set, or in a "devices" element when it is null. Entries with an id are merged on the id
     * attribute and the others by name, which matches how doDoCommands later copies them into the
     * response.
     */
    private void processCommandError (final KvpNode errorCommandsNode, 
        final KvpNode commandNode, final KvpNode errorNode, 
        final KvpNode resultNode, final String deviceId)
    {
        // The command is copied so the request node stays unchanged for later devices and commands
        // that reuse it.
        KvpNode errorCommandNode = (KvpNode) commandNode.copy (false);
        errorCommandNode.removeAttribute ("aggregate");

        // Error and result nodes with no children are skipped, so an entry never carries empty
        // placeholders.
        if (null != errorNode && 0 < errorNode.getChildCount ())
            errorCommandNode.addChild (errorNode);
        // On a device failure the partial result data is attached after the error node, so the
        // caller sees both.
        if (null != resultNode && 0 < resultNode.getChildCount ())        
            errorCommandNode.addChild (resultNode);

        KvpNode errorCommandsElem = new KvpNode ();
        // deviceId decides the wrapper: a "device" element with an id for per-device failures, or
        // a "devices" element for failures of a whole-list command.
        if (null != deviceId) {
            errorCommandsElem.setName ("device");
            errorCommandsElem.setAttribute ("id", deviceId);
        }
        else
            errorCommandsElem.setName ("devices");
        // The wrapper holds just this one command; merging into errorCommandsNode gathers several
        // such entries.
        errorCommandsElem.addChild (errorCommandNode);

        // The wrapper goes under an unnamed root because the merge calls take a parent node, the
        // same pattern doDoCommands uses.
        KvpNode errorDevicesNode = new KvpNode ();
        errorDevicesNode.addChild (errorCommandsElem);
        // A second error for the same device id, or a second whole-list error, is merged with the
        // first rather than added beside it.
        if (null != deviceId)
            errorCommandsNode.addChildrenOnAttribute (errorDevicesNode, "id");
        else
            errorCommandsNode.addChildrenOnName (errorDevicesNode);
        // Marks the collector changed; callers test hasChanged to decide whether to copy any
        // errors into the response.
        errorCommandsNode.setChanged ();
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    assembleDeviceList ()
    **/
    public static List assembleDeviceList (final KvpNode devicesNode, final boolean doGroups, final String deviceGroupName, final KvpNode errorElem)
    {
        // Set when the caller asked for every device, either by sending no selection or by listing
        // "*".
        boolean wildcardInRange = false;
        // Holds the returned offerings; on the all-devices path it is replaced by the query
        // result, and then ids from the loop below are appended.
        ArrayList r = new ArrayList ();

        // Build a buffer of requested device ID's
        ArrayList deviceIds = new ArrayList ();

        // Prepare to map requested groups to their member devices
        DeviceManagerImpl.getInstance (); 
        // The group manager is fetched from the server's extension registry under the key
        // "GroupManager"; it is used for both the group children and the deviceGroupName lookup.
        // The getInstance call above is made for its side effects only, since its result is not
        // kept.
        GroupManager groupManager = (GroupManager)ServerInfo.getInstance ().getExtension ("GroupManager");

        // Process the set of requested "selections" on the RCIv2 DeviceMgr command
        if (null != devicesNode) {

            // Collect all devices on the list
            ArrayList deviceNodes = new ArrayList ();
            // Only "device" children are read here; "group" children are handled later and only
            // when no wildcard was found.
            devicesNode.getChildren ("device", deviceNodes);
            for (Iterator deviceIter = deviceNodes.iterator (); deviceIter.hasNext (); ) {
                KvpNode deviceNode = (KvpNode) deviceIter.next ();
                // The id attribute is the device key used for the table lookup at the end.
                String id = deviceNode.getAttribute ("id");
                // A device entry without an id is reported in errorElem when one is given and then
                // skipped, so the rest of the list still counts.
                if (null == id) {
                    if (null != errorElem) {
                        KvpNode errorDeviceElem = new KvpNode ("device");
                        KvpNode errorNode = new KvpNode ("rci_error");
                        errorNode.setAttribute ("id", "1");
                        KvpNode descNode = new KvpNode ("desc");
                        descNode.setStringValue ("DeviceIdNotSpecifiedException.");
                        errorNode.addChild (descNode);
                        errorDeviceElem.addChild (errorNode);
                        errorElem.addChild (errorDeviceElem);
                    }
                    // Without an errorElem the missing id is dropped silently.
                    continue;
                }
                
                // Check for the wildcard-device
                if (id.equals ("*")) {
                    // "*" ends the scan: later device entries are not read, and group children are
                    // skipped because the group step runs only when no wildcard was found.
                    wildcardInRange = true;
                    break;  // All devices at this point
                }
                // The id is copied into a new String; duplicates are kept, so an id listed twice
                // is looked up and returned twice.
                deviceIds.add (new String (id));
            }
        }
        else
            wildcardInRange = true; // No selection given, so take all devices

        // Build the complete list of devices
        ConfigDB db = null;
        Table2 dmgrTable = null;
        db = new ConfigDB ();
        // The table wraps the configuration database with the offering layout; both the
        // all-devices query and the per-id lookup at the end go through it.
        dmgrTable = new Table2 (db, new ManagedDeviceOfferingDB ());
        // This branch is taken only when devicesNode is not null, since a null node sets the
        // wildcard flag, so the group lookup below can read its children.
        if (!wildcardInRange) {

            // Collect all devices contained in device groups on list (if desired)
            if (doGroups) {
                ArrayList groupNodes = new ArrayList ();
                // Group children are read only when doGroups is true; otherwise they are ignored.
                devicesNode.getChildren ("group", groupNodes);
                for (Iterator groupIter = groupNodes.iterator (); groupIter.hasNext (); ) {
                    KvpNode groupNode = (KvpNode) groupIter.next ();
                
                    // Fetch the group definition
                    String groupName = groupNode.getAttribute ("name");
                    try { 
                        // A group with a name adds all its members' ids in member order; an
                        // unknown group returns null and adds nothing without an error.
                        if (null != groupName) {
                            // The result is cast to KvpGroup and its members to an ArrayList of
                            // String, so the group manager must return groups of that kind.
                            KvpGroup group = (KvpGroup)groupManager.getGroup (groupName);
                            // Members are appended after any directly listed ids, so a device both
                            // listed and in a group appears twice in the result.
                            if (null != group)
                                for (Iterator iter = ((ArrayList) group.getMembers ()).iterator (); iter.hasNext (); )
                                    deviceIds.add (new String ((String)iter.next ()));
                        }
                        else if (null != errorElem) {
                            KvpNode errorDeviceElem = new KvpNode ("group");
                            KvpNode errorNode = new KvpNode ("rci_error");
                            errorNode.setAttribute ("id", "1");
                            KvpNode descNode = new KvpNode ("desc");
                            descNode.setStringValue ("GroupNameNotSpecifiedException.");
                            errorNode.addChild (descNode);
                            errorDeviceElem.addChild (errorNode);
                            errorElem.addChild (errorDeviceElem);
                        }
                    }
                    catch (GroupManagerException gme) {
                        // A GroupManagerException is reported with the group name when errorElem
                        // is given; the other groups are still processed.
                        if (null != errorElem) {
                            KvpNode errorDeviceElem = new KvpNode ("group");
                            // groupName is never null here, because the only call that can throw
                            // is reached after the null check.
                            errorDeviceElem.setAttribute ("name", groupName);
                            KvpNode errorNode = new KvpNode ("rci_error");
                            errorNode.setAttribute ("id", "1");
                            KvpNode descNode = new KvpNode ("desc");
                            descNode.setStringValue ("GroupManagerException: " + gme.toString ());
                            errorNode.addChild (descNode);
                            errorDeviceElem.addChild (errorNode);
                            errorElem.addChild (errorDeviceElem);
                        }
                    }
                }
            }
        }

        // All devices case or device group selection
        else {
            
            // Build the complete list of devices
            r.clear ();        
            // An empty group name selects every offering in the table; any other value is treated
            // as a group name, as doGetDevices does with the user namespace.
            if ("".equals (deviceGroupName)) {
                
                ManagedDeviceOfferingSQLObj obj = new ManagedDeviceOfferingSQLObj ();
                // The display-list manager runs the query against the offering table, using obj as
                // the query object.
                DisplayListManager dlm = new DisplayListManager (dmgrTable, obj);

                // Set the page size to -1, which means find everything
                dlm.setPageSize (-1);
                                
                // Run the query
                dlm.getItems ();        

                // getItems runs the query first; getItemsArray then returns what it found, and
                // that list replaces r.
                r = dlm.getItemsArray ();        
            }

            // Build the set of devices in our group
            else {
                // The namespace group is looked up with the same group manager as explicit group
                // children.
                KvpGroup group = null;
                // A failure in the group lookup leaves group null, so an unreadable namespace
                // group yields an empty device list with no error.
                try { group = (KvpGroup)groupManager.getGroup (deviceGroupName); }
                catch (GroupManagerException gme) { /* Swallow */ }
                // The namespace group's members are added to deviceIds and looked up at the end
                // like any listed id.
                if (null != group)
                    for (Iterator iter = ((ArrayList) group.getMembers ()).iterator (); iter.hasNext (); )
                        deviceIds.add (new String ((String)iter.next ()));
            }
        }
        
        // Fill the response r
        for (Iterator iter = deviceIds.iterator (); iter.hasNext (); ) {
            // Each id is looked up in the offering table; an id with no row returns null and is
            // dropped without an error, so the result can be shorter than the list of requested
            // ids.
            IdbObj idbObj = dmgrTable.get ((String)iter.next ());
            if (null != idbObj)
                r.add (idbObj);
        }
        // The returned list is in this order: query results first on the all-devices path, then
        // the looked-up ids in the order they were gathered.
        return r;
    }

    /**
    ************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************
    DoUpdateDevice
    **/
    private final class DoUpdateDevice implements DoGenericDeviceMutation
    {
        /**
         * addMode picks create behaviour (device type required, new record added) or modify
         * behaviour (only non-empty values applied to an existing record).
         */
        public DoUpdateDevice (final boolean addMode)
        { doAddDevice = addMode; }

        /**
         * The initializer runs before the constructor body, whatever its place in the source, so
         * the constructor's assignment is the value kept.
         */
        boolean doAddDevice = false;
        
        /**
         * Validates the device's property children, then adds or updates the record through the
         * RelationshipManager and returns a "device" node echoing four server properties.
         * Validation stops at the first bad property, and only class "server" with deviceTypeName,
         * lastKnownAddress, restriction or hostName is accepted. Any error leaves the record
         * untouched and is returned as an rci_error inside the device node; an exception part way
         * through keeps the changes already made.
         */
        public synchronized KvpNode execute (final RelationshipManager relMgr, final KvpNode deviceNode)
        {
            // Examine property list for errors?
            KvpNode errorNode = null;
            // Each submitted value starts as an empty string, which later steps read as "not
            // given".
            ArrayList propertyNodes = new ArrayList ();
            // restriction is kept as the text of its integer child; it is compared as text, never
            // parsed.
            String deviceType = "", 
                restriction = "",
                lastKnownAddress = "",
                hostName = "";

            // Only "property" children are read; other children of the device element are ignored.
            deviceNode.getChildren ("property", propertyNodes);
            // The loop ends as soon as errorNode is set, so only the first bad property is
            // reported; the value-missing cases rely on this condition, since they do not break.
            for (Iterator iter = propertyNodes.iterator (); null == errorNode && iter.hasNext (); ) {
                KvpNode propertyNode = (KvpNode) iter.next ();
                    
                // Validate property structure
                String clazz = propertyNode.getAttribute ("class"),
                       name = propertyNode.getAttribute ("name");
                // A property without a class stops validation at once.
                if (null == clazz) {
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("PropertyClassNotSpecifiedException.");
                    errorNode.addChild (descNode);
                    break;
                }
                // A missing name is reported with the class so the caller can find the entry.
                if (null == name) {
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("PropertyNameNotSpecifiedException: class: " + clazz);
                    errorNode.addChild (descNode);
                    break;
                }
                // Both children are looked up for every property, but only the one matching the
                // property's type is used: integer for restriction, string for the rest.
                KvpNode stringChildNode = propertyNode.getChild ("string");
                // A restriction sent as a string child, or a string property sent as an integer
                // child, is treated as a missing value.
                KvpNode integerChildNode = propertyNode.getChild ("integer");
            
                // Check against current property definitions
                if (!clazz.equals ("server")) {
                    // Only server properties can be set; client and custom ones, which are read
                    // from the device, are rejected here.
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("PropertyClassNotSupportedException: class: " + clazz);
                    errorNode.addChild (descNode);
                    break;
                }
                // If the same property is given twice, the later value replaces the earlier one.
                if (name.equals ("deviceTypeName")) {
                    if (null != stringChildNode) 
                        deviceType = stringChildNode.getStringValue ();
                    else {
                        errorNode = new KvpNode ("rci_error");
                        errorNode.setAttribute ("id", "1");
                        KvpNode descNode = new KvpNode ("desc");
                        descNode.setStringValue ("PropertyStringValueMissingException: " + "class: " + clazz + ", name: " + name);
                        errorNode.addChild (descNode);
                    }
                }
                else if (name.equals ("lastKnownAddress"))  {
                    if (null != stringChildNode) 
                        lastKnownAddress = stringChildNode.getStringValue ();
                    else {
                        errorNode = new KvpNode ("rci_error");
                        errorNode.setAttribute ("id", "1");
                        KvpNode descNode = new KvpNode ("desc");
                        descNode.setStringValue ("PropertyStringValueMissingException: " + "class: " + clazz + ", name: " + name);
                        errorNode.addChild (descNode);
                    }
                }
                else if (name.equals ("restriction"))  {
                    // Restriction needs an integer child; its text is used as is, so "2" and "0"
                    // differ only in whether they equal "0" below.
                    if (null != integerChildNode) 
                        restriction = integerChildNode.getStringValue ();
                    else {
                        errorNode = new KvpNode ("rci_error");
                        errorNode.setAttribute ("id", "1");
                        KvpNode descNode = new KvpNode ("desc");
                        descNode.setStringValue ("PropertyIntegerValueMissingException: " + "class: " + clazz + ", name: " + name);
                        errorNode.addChild (descNode);
                    }
                }
                else if (name.equals ("hostName"))  {
                    if (null != stringChildNode) 
                        hostName = stringChildNode.getStringValue ();
                    else {
                        errorNode = new KvpNode ("rci_error");
                        errorNode.setAttribute ("id", "1");
                        KvpNode descNode = new KvpNode ("desc");
                        descNode.setStringValue ("PropertyStringValueMissingException: " + "class: " + clazz + ", name: " + name);
                        errorNode.addChild (descNode);
                    }
                }
                else {
                    // Server properties that are only read, such as connectionStatus or
                    // lastUseTime, fall here and are rejected as unrecognized.
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("PropertyNameNotRecognizedException: " + "class: " + clazz + ", name: " + name);
                    errorNode.addChild (descNode);
                }
            }
            
            // Validate
            String deviceId = deviceNode.getAttribute ("id");
            // The id is checked after the properties, so a missing id replaces any property error
            // that was found first.
            if (null == deviceId) {
                // The id becomes empty so the result node still carries an id attribute.
                deviceId = "";
                errorNode = new KvpNode ("rci_error");
                errorNode.setAttribute ("id", "1");
                KvpNode descNode = new KvpNode ("desc");
                descNode.setStringValue ("DeviceIdNotSpecifiedException.");
                errorNode.addChild (descNode);
            }
            
            // Process the device node to build the result
            KvpNode resultDeviceNode = new KvpNode ();
            // The result node carries the id even when the request fails, so the caller can match
            // errors to devices.
            resultDeviceNode.setName ("device");
            resultDeviceNode.setAttribute ("id", deviceId);
            // Nothing is changed unless validation passed.
            if (null == errorNode) {
                // The device identifier is made before the try block, and is used by every update
                // call below.
                DeviceIdentifier did = relMgr.getDID (deviceId);
                try {

                    // Check for required device type property
                    if (doAddDevice && "".equals (deviceType)) { 
                        // In create mode the type is required; this exception is caught by the
                        // generic catch and reported as "Exception: " plus its text.
                        throw new DeviceTypeNotSpecifiedException (RCIv2DeviceMgrServer.this, "Device type not specified for new device.");
                    } 
                    // oldHostName stays empty in create mode; in modify mode it is the stored name
                    // when a new one is given.
                    String oldHostName = "";
                    // The duplicate check runs before any change, so a clashing host name stops
                    // the request before the device is added or modified.
                    boolean duplicateHostName = false;
                    if (doAddDevice) {
                        // In create mode the check runs on whatever hostName holds, including the
                        // empty string when none was given.
                        duplicateHostName = HostNameUtils.isDuplicate (hostName);                            
                    } else if (!"".equals (hostName)) { 
                        // In modify mode the stored name is read only when a new one is given, so
                        // leaving hostName out skips both the read and the check.
                        oldHostName = relMgr.getHostName (did);                            
                        // Resubmitting the device's current host name is not a duplicate, since
                        // the check runs only when the name changes.
                        if (!oldHostName.equals (hostName)) { 
                            duplicateHostName = HostNameUtils.isDuplicate (hostName);
                        }
                    }
                    if (duplicateHostName) {
                        // Like the device type error, this is caught by the generic catch below.
                        throw new DuplicateHostNameException (RCIv2DeviceMgrServer.this, "Host Name " + hostName + " is already being used.");                                
                    }

                    // Add or modify the device
                    if (doAddDevice)
                        relMgr.addNewDevice (new DeviceTypeInfo (deviceType), did, "DeviceManagement");
                    else if (!"".equals (deviceType))
                        relMgr.setDeviceTypeByRange (did, 1, deviceType);

                    // Present result
                    KvpNode resultPropertyNode;
                    // The submitted device type is echoed, not the stored one, so in modify mode
                    // without a deviceTypeName the result shows an empty string.
                    resultPropertyNode = new KvpNode ("property");
                    resultPropertyNode.setAttribute ("class", "server");
                    resultPropertyNode.setAttribute ("name", "deviceTypeName");
                    KvpNode stringNode = new KvpNode ("string");
                    stringNode.setStringValue (deviceType);
                    resultPropertyNode.addChild (stringNode);
                    resultDeviceNode.addChild (resultPropertyNode);
                    
                    // Check for restriction property
                    if (!"".equals (restriction)) {
                    
                        // Any value other than "0" restricts this device
                        if (!"0".equals (restriction))
                            relMgr.restrictDevicesByRange (did, 1);
                    
                        // "0" marks this device as unrestricted
                        else
                            relMgr.unrestrictDevicesByRange (did, 1);
                    }

                    // Present result
                    resultPropertyNode = new KvpNode ("property");
                    resultPropertyNode.setAttribute ("class", "server");
                    resultPropertyNode.setAttribute ("name", "restriction");
                    KvpNode integerNode = new KvpNode ("integer");
                    integerNode.setStringValue (restriction);
                    resultPropertyNode.addChild (integerNode);
                    resultDeviceNode.addChild (resultPropertyNode);

                    // Check for last-known-address property
                    if (!"".equals (lastKnownAddress))
                        relMgr.setLastKnownAddress (did, lastKnownAddress);

                    // Present result
                    resultPropertyNode = new KvpNode ("property");
                    resultPropertyNode.setAttribute ("class", "server");
                    resultPropertyNode.setAttribute ("name", "lastKnownAddress");
                    stringNode = new KvpNode ("string");
                    stringNode.setStringValue (lastKnownAddress);
                    resultPropertyNode.addChild (stringNode);
                    resultDeviceNode.addChild (resultPropertyNode);
                    
                    // Check for host-name property
                    if (!"".equals (hostName)) 
                    {
                        // In create mode a non-empty host name is always stored and registered.
                        boolean doUpdateHostName = true;
                        // In modify mode an unchanged name is left alone; a changed one has its
                        // old registration removed before the new one is added.
                        if (!doAddDevice) 
                        {
                            // oldHostName holds the stored name here, because the non-empty
                            // hostName branch above read it.
                            if (oldHostName.equals (hostName))
                                doUpdateHostName = false;
                            else
                                HostNameUtils.removeDeviceHostName (did.toString (), oldHostName);
                        }
                        if (doUpdateHostName) 
                        {
                            // The name is stored in the device record and then registered with
                            // HostNameUtils, so both hold it once this step is done.
                            relMgr.setHostName (did, hostName);
                            // Registration uses the request's device id, while the removal above
                            // uses the identifier's string form.
                            HostNameUtils.addDeviceHostName (deviceId, hostName);
                        }
                    }
                    
                    // Present result
                    resultPropertyNode = new KvpNode ("property");
                    resultPropertyNode.setAttribute ("class", "server");
                    resultPropertyNode.setAttribute ("name", "hostName");
                    stringNode = new KvpNode ("string");
                    stringNode.setStringValue (hostName);
                    resultPropertyNode.addChild (stringNode);
                    resultDeviceNode.addChild (resultPropertyNode);
                }
                catch (AddDeviceHookException adhe) {
                    // Each catch builds the same rci_error shape with the exception text; property
                    // nodes already added above stay in the result before the error.
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("AddDeviceHookException: " + adhe.toString ());
                    errorNode.addChild (descNode);
                }
                catch (UnknownDeviceException ude) {
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("UnknownDeviceException: " + ude.toString ());
                    errorNode.addChild (descNode);
                }
                catch (UnknownOfferingException uoe) {
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("UnknownOfferingException: " + uoe.toString ());
                    errorNode.addChild (descNode);
                }
                catch (DuplicateDeviceException dde) {
                    // A duplicate device is reported as "Device ... already exists", using the
                    // exception's message.
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("Device " + dde.getMessage () + " already exists");
                    errorNode.addChild (descNode);
                }
                catch (PersistenceException pe) {
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("PersistenceException: " + pe.toString ());
                    errorNode.addChild (descNode);
                }
                catch (DeviceLicenseException dse) {
                    // A missing device license is reported with the exception's message after "No
                    // available license for device".
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("No available license for device " + dse.getMessage ());
                    errorNode.addChild (descNode);                    
                }
                catch (Exception e) {
                    // Catches everything not listed above, including the two exceptions this class
                    // defines, and reports it as "Exception: " plus its text.
                    errorNode = new KvpNode ("rci_error");
                    errorNode.setAttribute ("id", "1");
                    KvpNode descNode = new KvpNode ("desc");
                    descNode.setStringValue ("Exception: " + e.toString ());
                    errorNode.addChild (descNode);
                }
            }

            // Return the result
            if (null != errorNode)
                resultDeviceNode.addChild (errorNode);
            // The device node holds any echoed properties and, on failure, one rci_error.
            return resultDeviceNode;
        }
    }
            
    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    DoRemoveDevice
    **/
    private final class DoRemoveDevice implements DoGenericDeviceMutation
    {
        /**
         * Removes one device: reads its host name, releases that name through HostNameUtils, then
         * deletes the device record. An unknown device or a persistence failure becomes an
         * rci_error in the device node. The device node is returned inside an unnamed root.
         */
        public synchronized KvpNode execute (final RelationshipManager relMgr, final KvpNode deviceNode)
        {
            // Stays null on success, so a deleted device's node has no children.
            KvpNode errorNode = null;
            
            // Validate
            String deviceId = deviceNode.getAttribute ("id");
            // A missing id becomes an empty string, so the lookup below runs with it and any
            // failure is reported as an error instead of being caught here first.
            if (null == deviceId) deviceId = "";

            // Process the device node to build the result
            KvpNode resultDeviceNode = new KvpNode ();
            resultDeviceNode.setName ("device");
            resultDeviceNode.setAttribute ("id", deviceId);
            try {
                // The host name is read before the delete so it can be looked up while the record
                // still exists.
                String hostName = relMgr.getHostName (relMgr.getDID (deviceId));
                // The host name is released before the record is deleted, so if the delete fails
                // the name is already released.
                HostNameUtils.removeDeviceHostName (hostName);                    
                // getDID is called a second time for the delete rather than reusing the identifier
                // from the line above.
                relMgr.deleteDevicesByRange (relMgr.getDID (deviceId), 1);
            }
            catch (UnknownDeviceException ude) {
                // An unknown device or a persistence failure is reported in the device node; other
                // exceptions are not caught and leave the method.
                errorNode = new KvpNode ("rci_error");
                errorNode.setAttribute ("id", "1");
                KvpNode descNode = new KvpNode ("desc");
                descNode.setStringValue ("UnknownDeviceException: " + ude.toString ());
                errorNode.addChild (descNode);
            }
            catch (PersistenceException pe) {
                errorNode = new KvpNode ("rci_error");
                errorNode.setAttribute ("id", "1");
                KvpNode descNode = new KvpNode ("desc");
                descNode.setStringValue ("PersistenceException: " + pe.toString ());
                errorNode.addChild (descNode);
            }

            // Return the result
            if (null != errorNode)
                resultDeviceNode.addChild (errorNode);
            // The device node is wrapped in an unnamed root here, unlike the update strategy which
            // returns the device node directly.
            KvpNode resultDataNode = new KvpNode ();
            resultDataNode.addChild (resultDeviceNode);
            // doGenericDeviceMutation adds this root as one child, so each deleted device appears
            // one level deeper in the response.
            return resultDataNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class CustomPropUnknown
    **/
    private class CustomPropUnknown extends DeviceCustomPropertyImpl
    {
        /**
         * Named "?" because no custom property is known; the node shows class "custom" and name
         * "?".
         */
        public CustomPropUnknown ()
        { super ("?"); }

        /**
         * Builds the base property node and puts a CustomPropUnknownException error inside it, the
         * same for every device.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            // The base node carries only the class and name attributes; the error is the only
            // child added.
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            descNode.setStringValue ("CustomPropUnknownException.");
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }
        
    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileSignalQuality
    **/
    private class ClientPropMobileSignalQuality extends DeviceClientStatePropertyImpl
    {
        /**
         * Reads the cached "quality" member of the "mobile_stats" state group; doGetProperties
         * maps no request name to this class.
         */
        public ClientPropMobileSignalQuality ()
        { super ("mobileQuality"); }

        /**
         * Passes the state group and member to the shared builder, which reads the cached value
         * from the soft device.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "quality"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileLastCallDropReason
    **/
    private class ClientPropMobileLastCallDropReason extends DeviceClientStatePropertyImpl
    {
        /**
         * Reads the cached "dropreason" member of "mobile_stats"; no request name in
         * doGetProperties maps to it.
         */
        public ClientPropMobileLastCallDropReason ()
        { super ("mobileDropReason"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "dropreason"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobilePilotBase
    **/
    private class ClientPropMobilePilotBase extends DeviceClientStatePropertyImpl
    {
        /**
         * Reads the cached "pilotbase" member of "mobile_stats"; no request name in
         * doGetProperties maps to it.
         */
        public ClientPropMobilePilotBase ()
        { super ("mobilePilotBase"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "pilotbase"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileNetworkId
    **/
    private class ClientPropMobileNetworkId extends DeviceClientStatePropertyImpl
    {
        /**
         * Reads the cached "nid" member of "mobile_stats"; no request name in doGetProperties maps
         * to it.
         */
        public ClientPropMobileNetworkId ()
        { super ("mobileNid"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "nid"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileServerId
    **/
    private class ClientPropMobileServerId extends DeviceClientStatePropertyImpl
    {
        /**
         * Reads the cached "sid" member of "mobile_stats"; no request name in doGetProperties maps
         * to it.
         */
        public ClientPropMobileServerId ()
        { super ("mobileSid"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "sid"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileLocation
    **/
    private class ClientPropMobileLocation extends DeviceClientStatePropertyImpl
    {
        /**
         * Requested as "mobileLac"; reads the cached "lac" member of "mobile_stats".
         */
        public ClientPropMobileLocation ()
        { super ("mobileLac"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "lac"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileCellId
    **/
    private class ClientPropMobileCellId extends DeviceClientStatePropertyImpl
    {
        /**
         * Requested as "mobileCid"; reads the cached "cid" member of "mobile_stats".
         */
        public ClientPropMobileCellId ()
        { super ("mobileCid"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "cid"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileRSSI
    **/
    private class ClientPropMobileRSSI extends DeviceClientStatePropertyImpl
    {
        /**
         * Requested as "mobileRssi"; reads the cached "rssi" member of "mobile_stats".
         */
        public ClientPropMobileRSSI ()
        { super ("mobileRssi"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "rssi"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropMobileRegistration
    **/
    private class ClientPropMobileRegistration extends DeviceClientStatePropertyImpl
    {
        /**
         * Requested as "mobileRstat"; reads the cached "rstat" member of "mobile_stats".
         */
        public ClientPropMobileRegistration ()
        { super ("mobileRstat"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "mobile_stats", "rstat"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DeviceClientStatePropertyImpl
    **/
    private abstract class DeviceClientStatePropertyImpl extends DeviceClientPropertyImpl
    {
        /**
         * Base for client properties read from cached device state rather than settings;
         * subclasses supply the state group and member name.
         */
        public DeviceClientStatePropertyImpl (final String name)
        { super (name); }

        /**
         * Adds a string child holding the cached state value named by group and member. No device
         * query is made here: only values already cached on the soft device are read.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice, final String groupName, final String memberName)
        {
            // The base node gives class "client" and the subclass's name.
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            // A null soft device still gets the string child, with no value set, so the property
            // is listed either way.
            if (null != softDevice) {
                // The cached value is passed on as is; what is returned when nothing is cached
                // depends on the soft device.
                String value = softDevice.getCachedDeviceState (groupName, memberName);
                stringNode.setStringValue (value);
            }
            // The string child is added in both cases, so each client property node has exactly
            // one child.
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropSystemDescription
    **/
    private class ClientPropSystemDescription extends DeviceClientSettingPropertyImpl
    {
        /**
         * Reads the cached "description" member of the "system" setting group.
         */
        public ClientPropSystemDescription ()
        { super ("systemDescription"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "system", "description"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropSystemLocation
    **/
    private class ClientPropSystemLocation extends DeviceClientSettingPropertyImpl
    {
        /**
         * Reads the cached "location" member of the "system" setting group.
         */
        public ClientPropSystemLocation ()
        { super ("systemLocation"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "system", "location"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropSystemContact
    **/
    private class ClientPropSystemContact extends DeviceClientSettingPropertyImpl
    {
        /**
         * Reads the cached "contact" member of the "system" setting group.
         */
        public ClientPropSystemContact ()
        { super ("systemContact"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        { return super.makeNode (offering, softDevice, "system", "contact"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClientPropUnknown
    **/
    private class ClientPropUnknown extends DeviceClientSettingPropertyImpl
    {
        /**
         * Used for any client property name doGetProperties does not know; named "?" so the
         * request's name is not echoed.
         */
        public ClientPropUnknown ()
        { super ("?"); }

        /**
         * The error goes into the property node, so the device still lists the other properties
         * asked for.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            descNode.setStringValue ("ClientPropUnknownException.");
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }
        
    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DeviceClientSettingPropertyImpl
    **/
    private abstract class DeviceClientSettingPropertyImpl extends DeviceClientPropertyImpl
    {
        /**
         * Same pattern as the state base class, but reads cached device settings instead of state.
         */
        public DeviceClientSettingPropertyImpl (final String name)
        { super (name); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice, final String groupName, final String memberName)
        {    
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            if (null != softDevice) {
                // The value comes from getCachedDeviceSetting; a null soft device leaves the
                // string child with no value.
                String value = softDevice.getCachedDeviceSetting (groupName, memberName);
                stringNode.setStringValue (value);
            }
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropHostName
    **/
    private class ServerPropHostName extends DeviceServerPropertyImpl
    {
        /**
         * Reports the host name kept in the offering record, the one DoUpdateDevice stores through
         * setHostName.
         */
        public ServerPropHostName ()
        { super ("hostName"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            // The value comes from the offering loaded from the table, not from HostNameUtils.
            stringNode.setStringValue (offering.getHostName());
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropRestriction
    **/
    private class ServerPropRestriction extends DeviceServerPropertyImpl
    {
        /**
         * Reports whether the offering is restricted, as set through restrictDevicesByRange and
         * unrestrictDevicesByRange.
         */
        public ServerPropRestriction ()
        { super ("restriction"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            // Restricted shows as "1", unrestricted as "0", whatever non-zero value was sent when
            // restricting.
            stringNode.setStringValue (offering.getRestricted() ? "1" : "0");
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropLastKnownAddress
    **/
    private class ServerPropLastKnownAddress extends DeviceServerPropertyImpl
    {
        /**
         * Reports the last known address kept in the offering record, the one DoUpdateDevice
         * stores through setLastKnownAddress.
         */
        public ServerPropLastKnownAddress ()
        { super ("lastKnownAddress"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            // The value is passed through unchanged from getLKA.
            stringNode.setStringValue (offering.getLKA());
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropFirmwareVersion
    **/
    private class ServerPropFirmwareVersion extends DeviceServerPropertyImpl
    {
        /**
         * Reports the device's firmware version in dotted form from the device manager's firmware
         * record.
         */
        public ServerPropFirmwareVersion ()
        { super ("firmwareVersion"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            // Looks up the managed device by id and takes its firmware entry keyed "0"; when that
            // entry is missing the version stays an empty string.
            DeviceFirmware df = (DeviceFirmware)
                (DeviceManagerImpl.getInstance ().
                    getManagedDevice (offering.getDeviceID ()).
                    getDeviceFirmware ()).get ("0");
            // The empty default means a device with no firmware entry still gets a property node,
            // with an empty string value.
            String version = "";
            if (null != df) {
                // The version is one 32-bit int holding four 8-bit fields, top byte first.
                int version32Bit = df.getVersion ();
                // Each field is masked and shifted down; for 0x01020304 the four fields come out
                // as 1, 2, 3 and 4.
                int version8BitOct0 = (version32Bit & ((0xFF << 24))) >> 24;
                int version8BitOct1 = (version32Bit & ((0xFF << 16))) >> 16;
                int version8BitOct2 = (version32Bit & ((0xFF << 8))) >> 8;
                int version8BitOct3 = (version32Bit & ((0xFF << 0))) >> 0;
                version = ((new StringBuffer ()).
                    append (Integer.toString (version8BitOct0)).
                    append (".").
                    append (Integer.toString (version8BitOct1)).
                    append (".").
                    append (Integer.toString (version8BitOct2)).
                    append (".").
                    append (Integer.toString (version8BitOct3)).
                        toString ());
            }
            // The base node is built after the version is computed; its content does not depend on
            // the version.
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            stringNode.setStringValue (version);
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropLastUseTime
    **/
    private class ServerPropLastUseTime extends DeviceServerPropertyImpl
    {
        /**
         * Reports the offering's last-used time as a whole number in an integer child.
         */
        public ServerPropLastUseTime ()
        { super ("lastUseTime"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode integerNode = new KvpNode ("integer");
            // A null last-used value becomes an empty string; otherwise the value from getTime is
            // written in decimal.
            String lut = null == offering.getLastUsed () ? "" :
                Long.toString (offering.getLastUsed ().getTime ());
            integerNode.setStringValue (lut);
            propertyNode.addChild (integerNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropConnectionStatus
    **/
    private class ServerPropConnectionStatus extends DeviceServerPropertyImpl
    {
        /**
         * Reports connection status from the offering; doGetProperties calls setConnectionStatus
         * on the whole device list before any of these nodes are built.
         */
        public ServerPropConnectionStatus ()
        { super ("connectionStatus"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            // The value is the text "true" or "false", inside a string child.
            stringNode.setStringValue (offering.isConnected () ? "true" : "false");
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropDeviceTypeName
    **/
    private class ServerPropDeviceTypeName extends DeviceServerPropertyImpl
    {
        /**
         * Reports the device type kept in the offering, the type set by addNewDevice or
         * setDeviceTypeByRange.
         */
        public ServerPropDeviceTypeName ()
        { super ("deviceTypeName"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode stringNode = new KvpNode ("string");
            stringNode.setStringValue (offering.getDeviceType ());
            propertyNode.addChild (stringNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ServerPropUnknown
    **/
    private class ServerPropUnknown extends DeviceServerPropertyImpl
    {
        /**
         * Used for any server property name doGetProperties does not know; the node shows class
         * "server" and name "?".
         */
        public ServerPropUnknown ()
        { super ("?"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            descNode.setStringValue ("ServerPropUnknownException.");
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DeviceCustomPropertyImpl
    **/
    private abstract class DeviceCustomPropertyImpl extends DevicePropertyImpl
    {
        /**
         * Fixes the class attribute to "custom" for its subclasses.
         */
        public DeviceCustomPropertyImpl (final String name)
        { super (name, "custom"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DeviceClientPropertyImpl
    **/
    private abstract class DeviceClientPropertyImpl extends DevicePropertyImpl
    {
        /**
         * Fixes the class attribute to "client"; both cached-value base classes extend this.
         */
        public DeviceClientPropertyImpl (final String name)
        { super (name, "client"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DeviceServerPropertyImpl
    **/
    private abstract class DeviceServerPropertyImpl extends DevicePropertyImpl
    {
        /**
         * Fixes the class attribute to "server" for the properties read from the offering record.
         */
        public DeviceServerPropertyImpl (final String name)
        { super (name, "server"); }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClassPropClassUnknown
    **/
    private class ClassPropClassUnknown extends DevicePropertyImpl
    {
        /**
         * Keeps the unrecognized class text as propertyType, so the node's class attribute shows
         * what the caller sent.
         */
        public ClassPropClassUnknown (final String type)
        { super ("?", type); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            // The message repeats that class text so the caller can see which entry was rejected.
            descNode.setStringValue ("ClassPropClassUnknown: class: " + propertyType);
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClassPropNameNotSpecified
    **/
    private class ClassPropNameNotSpecified extends DevicePropertyImpl
    {
        /**
         * Keeps the class the caller gave; the name is shown as "?" because none was sent.
         */
        public ClassPropNameNotSpecified (final String type)
        { super ("?", type); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            // The message names the class whose property lacked a name.
            descNode.setStringValue ("ClassPropNameNotSpecified: class: " + propertyType);
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private class ClassPropClassNotSpecified
    **/
    private class ClassPropClassNotSpecified extends DevicePropertyImpl
    {
        /**
         * Neither attribute was usable, so the node shows an empty name and class "?".
         */
        public ClassPropClassNotSpecified ()
        { super ("", "?"); }

        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            KvpNode propertyNode = super.makeNode (offering, softDevice);
            KvpNode errorNode = new KvpNode ("rci_error");
            errorNode.setAttribute ("id", "1");
            KvpNode descNode = new KvpNode ("desc");
            descNode.setStringValue ("ClassPropClassNotSpecified.");
            errorNode.addChild (descNode);
            propertyNode.addChild (errorNode);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private interface DeviceMgrProperty
    **/
    private interface DeviceMgrProperty
    {
        /**
         * Contract for every property object: return a new property node for one offering.
         * softDevice is the device's soft device; server properties read only the offering, and
         * the client bases check softDevice for null.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice);
    }
    
    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private abstract class DevicePropertyImpl
    **/
    private abstract class DevicePropertyImpl implements DeviceMgrProperty
    {
        /**
         * name and propertyType become the node's name and class attributes; each subclass fixes
         * one or both.
         */
        public DevicePropertyImpl (final String name, final String propertyType)
        {
            this.name = name;
            this.propertyType = propertyType;
        }

        /**
         * Package-private so the error subclasses can read propertyType for their messages.
         */
        String name, propertyType;

        /**
         * Builds only the bare property node; subclasses add the value or error child.
         */
        public KvpNode makeNode (final ManagedDeviceOffering offering, 
            final SoftDevice softDevice)
        {
            // Create property node
            KvpNode propertyNode = new KvpNode ("property");
            // "class" comes from propertyType and "name" from name, so the two fields map to
            // attributes in the reverse order of the constructor's parameters.
            propertyNode.setAttribute ("class", propertyType);
            propertyNode.setAttribute ("name", name);
            return propertyNode;
        }
    }

    /**
    ***********************************************************************************
    ***********************************************************************************
    ***********************************************************************************
    Private interface DoGenericDeviceMutation
    **/
    private interface DoGenericDeviceMutation
    { public KvpNode execute (final RelationshipManager relMgr, final KvpNode deviceNode); }
    
    /**
    ************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************
    DuplicateHostNameException
    **/
    public static class DuplicateHostNameException extends java.lang.Exception
    {
        /**
         * Keeps the server that raised the exception; nothing in this class reads it back.
         */
        private final RCIv2DeviceMgrServer rciDeviceMgrServer;
        
        /**
         * Thrown by DoUpdateDevice when the requested host name is already in use; the message
         * names the host name.
         */
        public DuplicateHostNameException (final RCIv2DeviceMgrServer rciDeviceMgrServer, final String message)
        {
            super (message);
            this.rciDeviceMgrServer = rciDeviceMgrServer;
        }
    }

    /**
    ************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************
    DeviceTypeNotSpecifiedException
    **/
    public static class DeviceTypeNotSpecifiedException extends java.lang.Exception
    {
        /**
         * Holds the raising server in the same way as DuplicateHostNameException.
         */
        private final RCIv2DeviceMgrServer rciDeviceMgrServer;
        
        /**
         * Thrown by DoUpdateDevice in create mode when no deviceTypeName was given, before any
         * record is changed.
         */
        public DeviceTypeNotSpecifiedException (final RCIv2DeviceMgrServer rciDeviceMgrServer, final String message)
        {
            super (message);
            this.rciDeviceMgrServer = rciDeviceMgrServer;
        }
    }
}

/*
 * Server-side strategy for device type requests. execute gathers the command's parameter children
 * and sends each child named get_device_types, create_device_types or delete_device_types to its
 * handler, ignoring any other name. Each handler builds a reply tree from the DeviceManager
 * obtained through ServerInfo and stores it on the command with createResult followed by
 * setResultData. Create and delete share one loop and differ only in the DoGenericMutation passed
 * in.
 */
package com.pelviza.config.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;

public final class RCIv2DeviceTypeMgrServer extends RCIv2ServerStrategy {

  public RCIv2DeviceTypeMgrServer(String type) {
    super(type);
    return;
  }

  public synchronized void execute(RciCommand command) {

    HashSet<KvpNode> set = new HashSet<KvpNode>();

    // A HashSet drops the request's order, so with several request nodes the handlers run and set
    // results in hash order.
    command.getParameters().getChildren(set);
    
    Iterator<KvpNode> itr = set.iterator();
    while (itr.hasNext()) {
      KvpNode node = itr.next();

      /* XXX: should order important here? */
      if (node.getName().equals("get_device_types")) {
	// The casts require the command to be an RciCommandImpl; any other RciCommand throws
	// ClassCastException.
	doGetDeviceTypes(node, (RciCommandImpl)command);
      }
      else if (node.getName().equals("create_device_types")) {
	doCreateDeviceTypes(node, (RciCommandImpl)command);
      }
      else if (node.getName().equals("delete_device_types")) {
	doDeleteDeviceTypes(node, (RciCommandImpl)command);
      }
    }
    return;
  }

  private void doGetDeviceTypes(KvpNode node,
  				RciCommandImpl command) {

    KvpNode get_dev_types_node = new KvpNode();
    
    get_dev_types_node.setName("get_device_types");

    DeviceManager dm = ServerInfo.getInstance().getDeviceManager();

    Iterator<String> itr = dm.getDeviceTypeList().iterator();
    while (itr.hasNext()) {
      String type = itr.next();
      // Each type yields a device_type node carrying its name as an attribute and a total_devices
      // child holding the count as text, so a type used by 3 devices gets "3".
      int totalDevices = dm.getNumberOfDevicesUsingType(type);

      KvpNode dev_type_node = new KvpNode();
      dev_type_node.setName("device_type");
      dev_type_node.setAttribute("name", type);

      KvpNode total_devices_node = new KvpNode();
      total_devices_node.setName("total_devices");
      total_devices_node.setStringValue(totalDevices+"");

      dev_type_node.addChild(total_devices_node);
      get_dev_types_node.addChild(dev_type_node);
    }

    // The named reply node is wrapped in an unnamed root before it is stored as result data.
    KvpNode results = new KvpNode();
    results.addChild(get_dev_types_node);

    /* XXX: should ideally be in putResults */
    command.createResult();
    command.setResultData(results);
    return;
  }

  private void doCreateDeviceTypes(KvpNode node, 
				   RciCommandImpl command) {
    doCreateDeleteDeviceTypes(node, command, 
			      new DoCreateDeviceTypes());
    return;
  }

  private void doDeleteDeviceTypes(KvpNode node, 
				   RciCommandImpl command) {
    doCreateDeleteDeviceTypes(node, command, 
			      new DoDeleteDeviceTypes());
    return;
  }

  private void doCreateDeleteDeviceTypes(KvpNode node,
				       RciCommandImpl command,
				       DoGenericMutation execute) {

    KvpNode set_device_node = new KvpNode();
    // The reply node takes the request's own name, so it reads create_device_types or
    // delete_device_types to match.
    set_device_node.setName(node.getName());
      
    DeviceManager dm = ServerInfo.getInstance().getDeviceManager();

    ArrayList<KvpNode> arr = new ArrayList<KvpNode>();
    node.getChildren("device_type", arr);

    Iterator<KvpNode> itr = arr.iterator();
    while (itr.hasNext()) {

      KvpNode dev_type_node = itr.next();

      // Entries whose name attribute is empty are skipped and do not appear in the reply.
      if (dev_type_node != null && 1 <=
	  dev_type_node.getAttribute("name").length()) {
	/* XXX: return the contents of the device type
           node as params of the set_device node */
	set_device_node.addChild(execute.execute(dm, dev_type_node));
      }
    }

    KvpNode results = new KvpNode();
    results.addChild(set_device_node);
      
    /* XXX: should ideally be in putResults */
    command.createResult();
    command.setResultData(results);
    return;

  }

  /**
   * Performs one device type change and returns the node to add to the reply; both implementations
   * return the request's own device_type node.
   */
  private interface DoGenericMutation {
    public KvpNode execute(DeviceManager dm, KvpNode node);
  }

  private final class DoCreateDeviceTypes
    implements DoGenericMutation {

    public synchronized KvpNode execute(DeviceManager dm, KvpNode node) {
      String name = node.getAttribute("name");
      dm.addDeviceType(name);
      return node;
    }
  }

  private final class DoDeleteDeviceTypes
    implements DoGenericMutation {

    public synchronized KvpNode execute(DeviceManager dm, KvpNode node) {
      String name = node.getAttribute("name");
      dm.removeDeviceType(name);
      return node;
    }
  }
}

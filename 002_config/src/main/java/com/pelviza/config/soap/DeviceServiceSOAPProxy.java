package com.pelviza.config.soap;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**
 * Implements a simple SOAP proxy for DeviceService requests, allowing a client
 * to easily send remote RCI commands to a device.
 *
 * <p>The primary method is <code>executeCommand()</code>.</p>
 */
public class DeviceServiceSOAPProxy extends SOAPProxyBase {
	/**
	 * Constructs a <code>DeviceServiceSOAPProxy</code> object using the specified host,
	 * and all other settings sets to their defaults.
	 *
	 * @param host the URL the DeviceService to proxy
	 */
	public DeviceServiceSOAPProxy (URL host) {
		super(host, "urn:DeviceService", "http://schemas.xmlsoap.org/soap/encoding/");
	}

	/**
	 * Sends an RCI command to the specified device, and retrieves the
	 * results.
	 *
	 * @param deviceID The device ID of the device to communicate with. A
	 *  null value may be passed in to query the local (DIA) device if
	 *  one exists.
	 * @param request The request XML.
	 *
	 * @return The response XML.
	 */
	public synchronized String executeCommand(String deviceID, String request)
		throws SOAPException
	{
		Vector params = new Vector();
		Response resp;
		String   command;
		Parameter param;
		Fault    fault;
		String   result;

		// With a device ID the first operation is used and the ID is sent before the command; with
		// null the second operation is used for the local device and only the command is sent.
		if (null != deviceID) {
			params.addElement(new Parameter("deviceID", String.class, deviceID, null));
			command = "deviceDoRciCommand";
		} else {
			command = "deviceDoRciCommandv2";
		}
		params.addElement(new Parameter("command", String.class, request, null));

		resp   = invoke(command, params);
		// A SOAP fault is raised as a SOAPException that keeps the fault code and fault string.
		if (resp.generatedFault()) {
			fault = resp.getFault();
			throw new SOAPException(fault.getFaultCode(),
				fault.getFaultString());
		}

		param  = resp.getReturnValue();
		// This assumes the return value is a String; any other type throws ClassCastException.
		result = (String)param.getValue();

		return result;
	}

	/**
	 * Executes an RCI command on the locally connected device.
	 *
	 * @param request The request XML.
	 *
	 * @return The response XML.
	 */
	public synchronized String executeCommand(String request)
		throws SOAPException
	{
		return executeCommand(null, request);
	}

	public static void main(String[] args) throws Exception {
		URL                          host = null;
		String                       deviceId;
		String                       cmd;
		DeviceServiceSOAPProxy       renderSvc;
		String                       result;

		if (args.length != 1) {
			System.err.println("Usage: java " +
				com.pelviza.config.soap.DeviceServiceSOAPProxy.class.getName() +
				" [Service-URL]");
			System.exit(1);
		}
		else if (args.length == 1) {
			host = new URL(args[0]);
		}

		// The device ID comes from the DeviceID setting; the default "0002" is not in the 8-8-8-8
		// hex form that isValidDeviceID accepts.
		deviceId = System.getProperty("DeviceID", "0002");
		System.err.println("Using proxy without session maintenance.");

		// Create and execute our request for a device.
		renderSvc = new DeviceServiceSOAPProxy(host);

		System.out.println("Sending a query_state command for device " +
			deviceId + "...");
		cmd    = "<rci_request version=\"1.1\"><query_state/></rci_request>";
		result = renderSvc.executeCommand(deviceId, cmd);
		System.out.println("Results from query_state command:");
		System.out.println("  " + result);
	}
}

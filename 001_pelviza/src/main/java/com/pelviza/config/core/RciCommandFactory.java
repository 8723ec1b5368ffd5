/*
 * Builds an RciCommand from a parsed RCI request, using the root's version attribute and the name
 * of its command element. Version 1.1, the default, maps command names straight to v1 command
 * classes. Version 2.0 first authenticates the caller from the HTTP Authorization header. It then
 * looks up the caller's administrative space and gives that space to a server strategy paired with
 * the command. Rejected callers and unknown names or versions come back as error or
 * unknown-command objects, and only the string overload throws, for an unrecognized root tag.
 */
package com.pelviza.config.core;

import com.Ostermiller.util.Base64;
import com.pelviza.config.util.XmlHelper;

import java.io.IOException;
import java.util.List;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.Administrator;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.db.ConfigDB;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** RciCommandFactory creates an appropriate RCI command based on the
 * version attribute of the rci command.
 *
 */
public class RciCommandFactory
{ 
	/**
	 * Returns null only when the request has no element child; every other path assigns a command.
	 */
	public static RciCommand create(Node requestXml) throws IOException {

		// Walk to the command element
		Node requestNode = null;
		NodeList children = requestXml.getChildNodes();
		// If there are several element children, the last one becomes the command element.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				requestNode = child;
			}
		}
		if (requestNode == null) {
			return null;
		}
		String commandName = requestNode.getNodeName();
		
		String version = null;
		Node versionAttr = requestXml.getAttributes().getNamedItem("version");
		version = (versionAttr != null) ? versionAttr.getNodeValue() : null; 

		// Force version 1.1 as the default value.
		if ((null == version) || (0 == version.length())) {
			version = "1.1";
		}

		RciCommandImpl rciCommand = null;
		if (version.equals("1.1")) {
			if (commandName.equals("query_setting")) {
				rciCommand = new RCIv1QuerySetting(requestNode);
			}
			else if (commandName.equals("set_setting")) {
				rciCommand = new RCIv1SetSetting(requestNode);
			}
			else if (commandName.equals("query_state")) {
				rciCommand = new RCIv1QueryState(requestNode);
			}
			else if (commandName.equals("set_state")) {
				rciCommand = new RCIv1SetState(requestNode);
			}
			else if (commandName.equals("reboot")) {
				rciCommand = new RCIv1Reboot(requestNode);
			}
			else if (commandName.equals("set_factory_default")) {
				rciCommand = new RCIv1SetFactoryDefault(requestNode);
			}
			else if (commandName.equals("rci_backup")) {
				rciCommand = new RCIv1Backup(requestNode);
			}
			else if (commandName.equals("rci_restore")) {
				rciCommand = new RCIv1Restore(requestNode);
			}
			else {
				// Deliver an "unknown command" error.
				rciCommand = new RciUnknownCommand(requestNode);
			}
		}
		else if (version.equals("2.0"))
		{
			// The strategy for this command
			RciCommandStrategy strategy = null;
			
			// Always authenticate
			String authStr = RPCAuthJavaProvider.getRequest().getHeader("Authorization");
			// Takes the text from the first space onward, after the scheme word, and
			// Base64-decodes it into user:password.
			String encodedPortion = authStr.substring(authStr.indexOf(" "));
			String loginPass = new String(Base64.decode(encodedPortion));
			int linePos = loginPass.indexOf(":");
			
			// Splits at the first colon, so the password itself may contain colons.
			String userID = loginPass.substring(0, linePos);
			String password = loginPass.substring(linePos + 1, loginPass.length());

			System.out.println("Request received from " + userID);

			boolean isAuthenticated = AuthenticationManager.getInstance().authenticate(new AdminIdentity(userID, password));
			
			String adminSpace = "";		
			boolean checkedAssignment = false;

			// If authenticated, find the assigned administrative space.  If an admin, skip the search.
			if (isAuthenticated) {
				// The "admin" user is accepted without a lookup and keeps an empty admin space.
				if ("admin".equals(userID)) {
					checkedAssignment = true;
				}
				else {
					// Uses the first administrator with a matching user ID; an empty admin space
					// leaves checkedAssignment false, which yields a space-not-assigned error.
					List adminList = new ConfigDB().administrator.getList();
					for (int i=0; i<adminList.size(); i++) {
						Administrator curr = (Administrator) adminList.get(i);
						if (userID.equals(curr.getUserID())) {
							adminSpace = curr.getAdminSpace();
							if (!"".equals(adminSpace)) {
								checkedAssignment = true;
							}
							break;
						}
					}
				}
			}
			
			// Assign an error if there was any problem to report.
			if (!isAuthenticated) {
				rciCommand = new RCIv2UserNotAuthenticated(requestNode, new RCIv2ErrorMgrServer());
			}
			else if (!checkedAssignment) {
				rciCommand = new RCIv2UserSpaceNotAssigned(requestNode, new RCIv2ErrorMgrServer());
			}
			else if (commandName.equals("device_type_mgr")) {
				// This command gets its strategy through setStrategy, which also links the
				// strategy back to the command; the other managers take it in their constructors.
				rciCommand = new RCIv2DeviceTypeMgr(requestNode);
				strategy = new RCIv2DeviceTypeMgrServer(adminSpace);
				((RciCommandImplV2)rciCommand).setStrategy(strategy);
			}
			else if (commandName.equals("device_mgr")) {
				strategy = new RCIv2DeviceMgrServer(adminSpace);
				rciCommand = new RCIv2DeviceMgr(requestNode, strategy);
			}
			else if (commandName.equals("group_mgr")) {
				strategy = new RCIv2GroupMgrServer(adminSpace);
				rciCommand = new RCIv2GroupMgr(requestNode, strategy);
			}
			else if (commandName.equals("report_mgr")) {
				strategy = new RCIv2ReportMgrServer(adminSpace);
				rciCommand = new RCIv2ReportMgr(requestNode, strategy);
			}
			else {
				// Deliver an "unknown command" error.
				rciCommand = new RciUnknownCommand(requestNode);
			}
		}
		else {
			// Deliver an "unknown command" error.
			rciCommand = new RciUnknownCommand(requestNode);
		}

		return rciCommand;
	}

	public static RciCommand create(String commandXml) throws Exception {
		// Dispatches on the document's first child: rci_request goes through the Node overload, a
		// bare rci_backup becomes a v1 backup directly, and any other root throws.
		Node firstChild = XmlHelper.parseDocument(commandXml).getFirstChild();
		String nodeName = firstChild.getNodeName();

		if (nodeName.equals("rci_request")) {
			return RciCommandFactory.create(firstChild);
		}
		else if (nodeName.equals("rci_backup")) {
			return new RCIv1Backup(firstChild);
		}
		else {
			throw new Exception("Unrecognized RCI document header. Root tag = " + nodeName);
		}
	}
}

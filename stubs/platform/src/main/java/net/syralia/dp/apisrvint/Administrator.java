// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import net.syralia.util.db.IdbObj;

/** A row of the host's Administrator table. */
public class Administrator implements IdbObj {
	private String userID;
	private String passwordHash;
	private String adminSpace;

	public Administrator(String userID, String passwordHash, String adminSpace) {
		this.userID = userID;
		this.passwordHash = passwordHash;
		this.adminSpace = (adminSpace != null) ? adminSpace : "";
	}

	public String getName() {
		return userID;
	}

	public String getUserID() {
		return userID;
	}

	/** Hex SHA-256 of the password. */
	public String getPasswordHash() {
		return passwordHash;
	}

	/** The group name prefix this administrator's requests are kept to; "" for none. */
	public String getAdminSpace() {
		return adminSpace;
	}
}

// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

/** The user name and password an administrator logs in with. */
public class AdminIdentity {
	private String userID;
	private String password;

	public AdminIdentity(String userID, String password) {
		this.userID = userID;
		this.password = password;
	}

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}
}

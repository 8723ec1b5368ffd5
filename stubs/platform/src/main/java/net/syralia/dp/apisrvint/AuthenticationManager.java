// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.security.MessageDigest;

import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.Table2;

/** Checks an administrator's password against the hash kept in the Administrator table. */
public class AuthenticationManager {
	private static AuthenticationManager instance = new AuthenticationManager();

	public static AuthenticationManager getInstance() {
		return instance;
	}

	public boolean authenticate(AdminIdentity identity) {
		Administrator admin = (Administrator)new Table2(new ConfigDB(), new AdministratorDB()).get(identity.getUserID());
		return admin != null && admin.getPasswordHash() != null
			&& admin.getPasswordHash().equalsIgnoreCase(hash(identity.getPassword()));
	}

	/** Hex SHA-256 of the UTF-8 bytes of the password. */
	public static String hash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hex.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}

// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.db.ConfigDB;

/**
 * The host's "GroupManager" extension: groups are kept serialized in the DeviceGroup table, by
 * name, and come back as the objects that were stored.
 */
public class GroupManager {

	/** @return false when a group of that name exists already */
	public boolean addGroup(Group group) throws GroupManagerException {
		if (getGroup(group.getName()) != null)
			return false;
		update("INSERT INTO DeviceGroup (name, groupData) VALUES (?, ?)",
			new Object[] { group.getName(), serialize(group) });
		return true;
	}

	/** @return the stored group, or null */
	public Group getGroup(String name) throws GroupManagerException {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT groupData FROM DeviceGroup WHERE name = ?", new Object[] { name });
			if (!rs.next())
				return null;
			return (Group)new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1))).readObject();
		} catch (Exception e) {
			throw new GroupManagerException("Cannot read group " + name + ": " + e);
		} finally {
			db.close();
		}
	}

	public void removeGroup(Group group) throws GroupManagerException {
		update("DELETE FROM DeviceGroup WHERE name = ?", new Object[] { group.getName() });
	}

	public void updateGroup(Group group) throws GroupManagerException {
		if (update("UPDATE DeviceGroup SET groupData = ? WHERE name = ?",
				new Object[] { serialize(group), group.getName() }) == 0)
			throw new GroupManagerException("No group " + group.getName());
	}

	/** The names of all groups that start with the prefix, in order. */
	public List getGroupNames(String prefix) throws GroupManagerException {
		ConfigDB db = new ConfigDB();
		try {
			List names = new ArrayList();
			ResultSet rs = db.executeQuery("SELECT name FROM DeviceGroup ORDER BY name", new Object[0]);
			while (rs.next()) {
				String name = rs.getString(1);
				if (name.startsWith(prefix))
					names.add(name);
			}
			return names;
		} catch (Exception e) {
			throw new GroupManagerException("Cannot list groups: " + e);
		} finally {
			db.close();
		}
	}

	private int update(String sql, Object[] values) throws GroupManagerException {
		ConfigDB db = new ConfigDB();
		try {
			return db.executeUpdate(sql, values);
		} catch (Exception e) {
			throw new GroupManagerException(e.toString());
		} finally {
			db.close();
		}
	}

	private static byte[] serialize(Group group) throws GroupManagerException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(group);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new GroupManagerException("Cannot store group " + group.getName() + ": " + e);
		}
	}
}

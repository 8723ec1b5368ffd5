/*
 * Starts on-demand firmware updates of target EOS_TARGET on connected devices. The image comes
 * either from the firmware database for a version or from a supplied image given as bytes or a
 * stream. The public overloads validate and convert their arguments, then hand off to one private
 * list worker or one private single-device worker. The list worker requires a non-empty list, a
 * firmware manager, and every device connected with one shared device type. It then updates each
 * device in turn and returns how many calls finished without an exception. The firmware manager is
 * looked up once, in the constructor, from the server's extensions.
 */
package com.pelviza.dms;

import com.pelviza.dms.main.Startup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.ddi.DDI;
import net.syralia.fw.application.FirmwareFromDatabase;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.FirmwareTarget;
import net.syralia.fw.application.ImageUnavailableException;
import net.syralia.fw.application.VersionHelper;
import net.syralia.fw.operation.Displayer;
import net.syralia.fw.operation.StateMachine;
import net.syralia.util.log.Log;

public class FirmwareUpdater {
		
	public static final int EOS_TARGET = 0;
	
	public FirmwareManager fm = null;
	
	public FirmwareUpdater()
	{
		fm = getFirmwareManager();
	}
	
	public int updateEOS(List devicesToUpdate, String version) throws FirmwareUpdateException
	{
		//validate
		assertVersion(version);
		
		return updateEOS(devicesToUpdate, VersionHelper.parseVersion(version), null);
	}
	
	public int updateEOS(List devicesToUpdate, byte[] image) throws FirmwareUpdateException
	{
		//validate
		assertImage(image);
		
		// The version argument is not read when an image is non-null, so -1 never reaches the
		// target.
		return updateEOS(devicesToUpdate, -1, image);
	}

	public int updateEOS(List devicesToUpdate, InputStream imageStream) throws FirmwareUpdateException
	{
		//validate
		assertStream(imageStream);
		
		//read stream and convert to byte array
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int bytesRead = 0;
			// Reads 1024-byte chunks until read returns -1 at end of stream; a 2500-byte stream
			// gives 1024, 1024, 452 and then -1. An empty stream yields a zero-length array, which
			// assertImage rejects.
			do
			{
				bytesRead = imageStream.read(b);
				if (bytesRead > 0)
					baos.write(b, 0, bytesRead);
			}
			while (bytesRead > 0);
			
			byte[] data = baos.toByteArray();
			assertImage(data);
			return updateEOS(devicesToUpdate, -1, data);
		}
		catch (IOException ioe)
		{
			// Only the message of the IOException is kept.
			throw new FirmwareUpdateException(ioe.getMessage());
		}
	}
	
	public void updateEOS(String deviceId, String version) throws FirmwareUpdateException
	{	
		//validate
		assertVersion(version);
		
		// The parsed number must still be positive, which the int overload checks before use.
		updateEOS(deviceId, VersionHelper.parseVersion(version));
	}
	
	public void updateEOS(String deviceId, int version) throws FirmwareUpdateException
	{	
		//validate
		assertVersion(version);
		
		updateEOS(deviceId, version, null);
	}

	
	private int updateEOS(List devicesToUpdate, int version, byte[] image) throws FirmwareUpdateException
	{
		//validate input
		assertDeviceList(devicesToUpdate);
		assertFirmwareManager(fm);
		// A device that is not connected, or whose type differs, fails the whole request here
		// before any device is updated.
		assertSessionState(devicesToUpdate);
		
		int updatesStarted = 0;
		
		Iterator i = devicesToUpdate.iterator();
		while (i.hasNext())
		{
			String deviceId = (String)i.next();
			try
			{
				// updatesStarted counts only calls that returned without exception; a failure on
				// one device is logged and the loop moves on.
				updateEOS(deviceId, version, image);
				updatesStarted++;
			}
			catch (FirmwareUpdateException fue)
			{
				//immediate failures due to devices not connected, type mismatch, etc
				//will result in all updates being attempted
				Log.log(
					this,
					new StringBuffer().append("Update firmware failure: ").append(fue.getMessage()).append(".").toString(),
					Log.SEV_MINOR,
					Log.KYW_OPERATION
				);
				// Error code 100 is set only when the database has no image for the requested
				// version and this device type. Every listed device shares one type, so the loop
				// stops rather than repeating the lookup for each one.
				if (fue.isErrorCode(100))
				{
					//no need to try the rest
					break;
				}
				//resume trying the rest
				continue;
			}
		}
		
		return updatesStarted;
	}

	
	private void updateEOS(String deviceId, int version, byte[] image) throws FirmwareUpdateException
	{
		if (deviceId == null || "".equals(deviceId))
			throw new FirmwareUpdateException("Invalid device ID");
		// Null when the server named by Startup.getName() is absent or has no session for this
		// device.
		Session s = getSession(deviceId);
		if (s == null)
			throw new FirmwareUpdateException("Device not connected");
		FirmwareTarget target = this.fm.getLoader(s).getTarget(EOS_TARGET);
		target.setDescription("On demand EOS firmware update");
		// A supplied image takes precedence and the version is then not used; otherwise the image
		// is fetched from the database for this target.
		if (image != null)
		{
			target.setImage(image);
		}
		else
		{
			FirmwareFromDatabase ffda = new FirmwareFromDatabase();
			target.setVersion(version);
			byte[] b = null;
			try
			{
				b = ffda.getImageFor(target);
			}
			catch (ImageUnavailableException iue)
			{
				FirmwareUpdateException fue = 
					new FirmwareUpdateException(
						new StringBuffer()
							.append("Firmware version ")
							.append(VersionHelper.formatVersion(version))
							.append(" unavailable for ")
							.append("device type ")
							.append(target.getDeviceType())
							.toString()
					);
				fue.setErrorCode(100);
				throw fue;
			}
			target.setImage(b);
		}
		// The target is marked as needing an update, then a state machine on this session runs
		// with the firmware operation package's FirmwareUpdater as its state. That class shares
		// this class's simple name, hence the full package name.
		target.setNeedsUpdate(true);
		StateMachine machine = new StateMachine(s, createDisplayer(s));
		machine.setState(new net.syralia.fw.operation.FirmwareUpdater(machine));
		machine.process();

	}
	

	private Session getSession(String deviceId)
	{
		ServerInfo si = getServerInfo();
		Server server = si.getServer(Startup.getName());
		if (server == null)
			return null;
		return server.getSession(deviceId);
	}
	
	private ServerInfo getServerInfo()
	{
		return ServerInfo.getInstance();
	}

	private FirmwareManager getFirmwareManager()
	{
		return (FirmwareManager)getServerInfo().getExtension("FirmwareManager");
	}

	private Displayer createDisplayer(Session s)
	{
		// The session's connector_ddi connector supplies the device DI passed to the Displayer.
		DDI connector = (DDI)s.getConnector("connector_ddi");
		return new Displayer(connector.getDeviceDI());
	}

	private void assertDeviceList(List devicesToUpdate) throws FirmwareUpdateException
	{
		if (devicesToUpdate == null)
			throw new FirmwareUpdateException("Null device list");
		if (devicesToUpdate.isEmpty())
			throw new FirmwareUpdateException("Empty devie list");
		return;
	}
	
	private void assertFirmwareManager(FirmwareManager fm) throws FirmwareUpdateException
	{
		if (fm == null)
			throw new FirmwareUpdateException("Firmware manager extension is not available");
		return;
	}
	
	//make sure all devices specified have same device_type
	private void assertSessionState(List devicesToUpdate) throws FirmwareUpdateException
	{
		// The first device fixes the reference type and each later one is compared to it; for
		// types A, A, B the third device throws. getDeviceType throws for a device that is not
		// connected.
		String deviceType = null;
		
		Iterator i = devicesToUpdate.iterator();
		while (i.hasNext())
		{
			String did = (String)i.next();
			if (deviceType == null)
			{
				//get this device type
				deviceType = getDeviceType(did);
				continue;
			}
			//make sure device type matches
			if (!deviceType.equals(getDeviceType(did)))
				throw new FirmwareUpdateException("Request specifies dissimilar device types");
		}
		
		return;
	}

	private String getDeviceType(String deviceId) throws FirmwareUpdateException
	{
		Session s = getSession(deviceId);
		if (s == null)
			throw new FirmwareUpdateException(
				new StringBuffer()
					.append("Device ").append(deviceId).append(" not connected")
					.toString());
		return s.getDeviceType();
	}
	
	private void assertVersion(int version) throws FirmwareUpdateException
	{
		if (version <= 0)
			throw new FirmwareUpdateException(
				new StringBuffer().append("Version ").append(version).append(" invalid").toString()
			);
	}
	
	private void assertVersion(String version) throws FirmwareUpdateException
	{
		if (version == null || "".equals(version))
			throw new FirmwareUpdateException("Null or blank version");
	}

	private void assertImage(byte[] image) throws FirmwareUpdateException
	{
		if (image == null)
			throw new FirmwareUpdateException("Null firmware image");
		// Only an empty array reaches this branch, since an array length is never negative.
		if (image.length <= 0)
			throw new FirmwareUpdateException(
				new StringBuffer().append("Firmware image size of ").append(image.length).append(" invalid").toString()
			);
	}

	private void assertStream(InputStream imageStream) throws FirmwareUpdateException
	{
		if (imageStream == null)
			throw new FirmwareUpdateException("Null firmware image stream");
	}

}

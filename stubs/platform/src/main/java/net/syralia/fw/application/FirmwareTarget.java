// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

/** One firmware target of a device (0: the device's own firmware) and the image meant for it. */
public class FirmwareTarget {
	private int target;
	private String deviceType;
	private String description;
	private byte[] image;
	private int version;
	private boolean needsUpdate = false;

	public FirmwareTarget(int target, String deviceType) {
		this.target = target;
		this.deviceType = deviceType;
	}

	public int getTarget() { return target; }
	public String getDeviceType() { return deviceType; }
	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description; }
	public void setImage(byte[] image) { this.image = image; }
	public byte[] getImage() { return image; }
	public void setVersion(int version) { this.version = version; }
	public int getVersion() { return version; }
	public void setNeedsUpdate(boolean needsUpdate) { this.needsUpdate = needsUpdate; }
	public boolean getNeedsUpdate() { return needsUpdate; }
}

// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.operation;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.FirmwareTarget;

/**
 * The state that writes the image of the device's own firmware target (0) when it needs one, a part
 * at each step: a message of the device protocol carries less than 64 KB.
 */
public class FirmwareUpdater implements State {
	private static final int PART = 16384;
	private int written = 0;

	public FirmwareUpdater(StateMachine machine) {
	}

	public State process(StateMachine machine) {
		FirmwareManager fm = (FirmwareManager)ServerInfo.getInstance().getExtension("FirmwareManager");
		FirmwareTarget target = fm.getLoader(machine.getSession()).getTarget(0);
		byte[] image = target.getImage();
		if (!target.getNeedsUpdate() || image == null)
			return null;
		byte[] part = new byte[Math.min(PART, image.length - written)];
		System.arraycopy(image, written, part, 0, part.length);
		machine.getDisplayer().write(part);
		written += part.length;
		if (written < image.length)
			return this;
		target.setNeedsUpdate(false);
		return null;
	}
}

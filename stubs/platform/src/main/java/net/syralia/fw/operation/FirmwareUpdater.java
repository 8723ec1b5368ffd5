// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.operation;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.FirmwareTarget;

/** The state that writes the image of the device's own firmware target (0) when it needs one. */
public class FirmwareUpdater implements State {
	public FirmwareUpdater(StateMachine machine) {
	}

	public State process(StateMachine machine) {
		FirmwareManager fm = (FirmwareManager)ServerInfo.getInstance().getExtension("FirmwareManager");
		FirmwareTarget target = fm.getLoader(machine.getSession()).getTarget(0);
		if (target.getNeedsUpdate() && target.getImage() != null) {
			machine.getDisplayer().write(target.getImage());
			target.setNeedsUpdate(false);
		}
		return null;
	}
}

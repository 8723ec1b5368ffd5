/*
 * An RCISend that packetizes data with the request opcodes; the start, data-block and end opcodes
 * are set to the CMD_REQ constants right after the superclass constructor runs.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.rci.RCIConstants;
import net.syralia.edp.common.rci.RCISend;

public class RCIRequest extends RCISend {
	public RCIRequest(final byte[] data, final int maxPacketSize, final byte compression) {
		super(data, maxPacketSize, compression);
		initialize(RCIConstants.OP_CODE_CMD_REQ_START, RCIConstants.OP_CODE_CMD_REQ_DATA_BLK, RCIConstants.OP_CODE_CMD_REQ_END);
	}
	
	public void initialize(final byte start, final byte data, final byte end) {
		startOpCode	= start;
		dataBlockOpCode	= data;
		endOpCode	= end;
	}
}

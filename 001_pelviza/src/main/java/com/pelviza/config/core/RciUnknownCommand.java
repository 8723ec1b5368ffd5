package com.pelviza.config.core;

import org.w3c.dom.Node;

/**
 * A request whose command element the factory does not know. Sent to a device it goes out as it
 * came in, for the device to answer; run on the server it answers an "unrecognized RCI document"
 * error naming the element.
 */
public class RciUnknownCommand extends RciCommandImplV1
{
    public RciUnknownCommand(Node commandXml)
    {
        // The element's name fills both leading arguments, so getName() reports the unknown
        // element itself.
        super(commandXml.getNodeName(), commandXml.getNodeName(), commandXml);
    }

    public void doCommand()
    {
        addError(new RciCommandError("", RciProtocol.UNRECOGNIZED_RCI_DOCUMENT_ERROR_ID,
                RciProtocol.ERROR, "Unknown command " + getName()));
    }
}

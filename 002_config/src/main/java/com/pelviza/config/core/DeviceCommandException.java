package com.pelviza.config.core;

import java.util.Collection;
import java.util.Iterator;

/**
 * Encapsulate an exception caught during a device command execution.
 * If any RCI errors are detected during processing the errors are 
 * formatted and added to the message returned by getMessage().
 *
 */
public class DeviceCommandException extends Exception
{
    RciCommand rciCommand;
    Exception commandException;

    /**
     * Construct a DeviceCommandException.
     */
    public DeviceCommandException(RciCommand command, Exception ex) {
        this.rciCommand = command;
        this.commandException = ex;
    }

    /**
     * Return the RCI command that caused the exception.
     */
    public RciCommand getCommand() {
        return rciCommand;
    }

    /**
     * Return the original exception thrown by the RCI command.
     */
    public Exception getCommandException() {
        return commandException;
    }

    /**
     * Returns a text message describing the exceptional condition.
     */
    public String getMessage() {
        // Starts empty, so with no cause and no command errors the message is an empty string, not
        // null.
        String message = "";

        if (commandException != null) {
            // A cause whose message is null adds the text "null".
            message = message + commandException.getMessage();
        }

        // Command errors follow the cause text, each on its own indented line under a header.
        if (rciCommand != null && rciCommand.hasErrors()) {
            Collection errors = rciCommand.getErrors();
            message += "\nRemote Command Processing Errors";
            for (Iterator i = errors.iterator(); i.hasNext(); ) {
                RciCommandError error = (RciCommandError)i.next();
                message += "\n  " + error.toString();
            }
        }

        return message;
    }
}

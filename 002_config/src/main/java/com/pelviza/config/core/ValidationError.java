package com.pelviza.config.core;

import com.pelviza.config.util.SystemLogEntry;

import java.io.Serializable;

/**
 * A validation error found in user input; the message comes from the message
 * resource bundle key given.
 */
public class ValidationError extends SystemLogEntry
{
    public ValidationError(String msgKey) {
        this(msgKey, null);
    }

    public ValidationError(String msgKey, Serializable[] args) {
        // The same args are passed for both argument parameters; the level is always error.
        super(msgKey, args, args, MSG_LEVEL_ERROR);
    }
}

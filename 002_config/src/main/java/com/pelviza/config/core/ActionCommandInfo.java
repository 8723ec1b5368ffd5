package com.pelviza.config.core;

/**
 * ActionCommandInfo is a private helper class for the ActionCommandThread
 */
class ActionCommandInfo {
    private String message;
    private ActionCommandEvent event;

    /**
     * The message is used only to label the log line when the event fails. It may be null.
     */
    public ActionCommandInfo(String message, ActionCommandEvent event) {
        this.message = message;
        this.event = event;
    }

    /**
     * @return Returns the message
     */
    public String getMessage() { return message; }

    /**
     * @return Returns the event
     */
    public ActionCommandEvent getEvent() { return event; }
}

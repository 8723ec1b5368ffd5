package com.pelviza.config.core;

/**
 * Abstract class to be implemented for specific actions
 */

public abstract class ActionCommandEvent {
    /**
     * This stays null until the thread that runs the event assigns it, so run() must not be called
     * before setTarget.
     */
    private ActionCommandImpl target = null;

    /**
     * Get the target ActionCommandImpl
     *
     * @return The value of target.
     */
    public ActionCommandImpl getTarget() {
        return target;
    }

    /**
     * Set the target ActionCommandImpl.
     *
     * @param target The new value for target.
     */
    public void setTarget(ActionCommandImpl target) {
        this.target = target;
    }

    /**
     * Run the specified action
     */
    public abstract void run() throws Exception;
}

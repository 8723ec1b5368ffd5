/*
 * Holds the RciCommand a strategy works on; it is given at construction or set later, and stays
 * null until then.
 */
package com.pelviza.config.core;

public abstract class RCIv2Strategy
    implements RciCommandStrategy
{
    protected RciCommand command = null;

    public RCIv2Strategy() {
    }

    public RCIv2Strategy( RciCommand command ) {
    this.command = command;
    }

    public RciCommand getCommand() {
    return command;
    }

    public void setCommand( RciCommand command ) {
    this.command = command;
    }
}

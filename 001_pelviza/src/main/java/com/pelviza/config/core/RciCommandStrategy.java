package com.pelviza.config.core;

/**
 * How an RCI 2.0 command is carried out: on the server by the managers' handlers, on the client
 * by sending it to the server.
 */
public interface RciCommandStrategy
{
    /**
     * Carries the command out on this side, server or client, in the strategy's own way.
     */
    public void execute(RciCommand command);

    public void setCommand(RciCommand command);

    public RciCommand getCommand();
}

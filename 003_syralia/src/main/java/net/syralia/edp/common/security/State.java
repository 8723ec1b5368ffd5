/*
 * One step of a StateMachine chain: execute acts on a message, and process returns a flag fixed by
 * each state.
 */
package net.syralia.edp.common.security;

import net.syralia.edp.common.message.Message;

public interface State
{
    void execute(Message msg);

    boolean process();
}

// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.operation;

/** A step of a firmware operation; returns the next step, or null when the operation is over. */
public interface State {
	public State process(StateMachine machine);
}

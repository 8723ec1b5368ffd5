// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;

/** Runs a firmware operation on one device session, state after state. */
public class StateMachine {
	private Session session;
	private Displayer displayer;
	private State state;

	public StateMachine(Session session, Displayer displayer) {
		this.session = session;
		this.displayer = displayer;
	}

	public Session getSession() { return session; }
	public Displayer getDisplayer() { return displayer; }

	public void setState(State state) {
		this.state = state;
	}

	public void process() {
		while (state != null)
			state = state.process(this);
	}
}

/*
 * Pairs a subchannel number with a facility class name; the Class constructor keeps only
 * getName(), and both fields are set only at construction.
 */
package net.syralia.edp.server;

public class RegisteredFacility {
	public RegisteredFacility( final int subchannel, final Class facilityType ) {
		this( subchannel, facilityType.getName() );
	}

	public RegisteredFacility( final int subchannel, final String className ) {
		this.subchannel = subchannel;
		this.className = className;
	}

	public String	getClassName() { return className; }

	public int	getSubchannel() { return subchannel; }

	private int subchannel;
	private String className;
}

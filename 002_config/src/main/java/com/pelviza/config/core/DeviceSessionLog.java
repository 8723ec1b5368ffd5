package com.pelviza.config.core;

/**
 * DeviceSessionLog class. 
 *
 * Device session log.
 *
 */
public class DeviceSessionLog
	{

	//----------------------------------------------------------------------
	// Private Variables
	//----------------------------------------------------------------------

	private String id;
	private KvpNode stateTree;
	private DeviceSession session;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructor.
	 *
	 * @param in_sess		the device session
	 * @param in_id 		the session log id
	 *
	 */
	public DeviceSessionLog(DeviceSession in_sess, String in_id)
	{
		// The session must be non-null for getSessionId to work.
		this.session = in_sess;
		this.id = in_id;
	}
	
	//----------------------------------------------------------------------
	// Public getter/setter interfaces
	//----------------------------------------------------------------------

	/**
	 * Returns the session log id.
	 *
	 * @return			the session log ID
	 *
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Returns the session id.
	 *
	 * @return			the session ID
	 *
	 */
	public String getSessionId()
	{
		// Delegates to the session, so a log built with a null session throws here.
		return session.getId();
	}

	
	
	/**
	 * Sets the session state tree
	 *
	 * @param n			a KvpNode
	 *
	 */
	public void setStateTree(KvpNode n) 
	{
		stateTree = n;
	}

	/**
	 * Returns the session state tree.
	 *
	 * @return			the state tree
	 *
	 */
	public KvpNode getStateTree()
	{
		return stateTree;
	}
	
	/**
	 * Returns a field in a state tree.
	 *
	 * @return			the field value, or an empty string if not found
	 *
	 */
	public String getField(String path)
	{
		// This behaves the same way as DeviceSession.getField: "" when there is no tree or no such
		// field.
		if(stateTree == null){
			return "";
		}
		KvpField field = stateTree.getField(path);
		if(field == null){
			return "";
		}
		return field.getStringValue();
	}

}

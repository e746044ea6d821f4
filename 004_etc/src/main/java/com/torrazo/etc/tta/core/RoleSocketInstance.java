package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.ESocketRole;

/**
 * A one-bit ISocketInstance bound to a specific role
 * port of a function unit socket.
 */
public class RoleSocketInstance extends DefaultSocketInstance
{

	/** The role related to a logical sub-port */
	private ESocketRole role;

	/**
	 * Construct a Socket for the given role.
	 */
	public RoleSocketInstance(
	    ESocketRole role)
	{
	    // this is a trigger-based socket if it has
	    // either role TRIGGER or role ENABLE
            super(    (role==ESocketRole.TRIGGER)
		   || (role==ESocketRole.ENABLE),
		   true);

	    // Must be single bit wide.
	    setWidth(1);
	    // Sockets with TRIGGER or ENABLE role are triggered; the true second argument marks this
	    // as a role socket.
	    this.role = role;
	}	

	/**
	 * The role of the Socket.
	 */
	public ESocketRole getRole()
	{
	    return role;
	}

}

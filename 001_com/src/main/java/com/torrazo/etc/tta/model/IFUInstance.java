package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * Interface for instances of FUs
 */

public interface IFUInstance extends IAdaptable{

	/**
	 * get the type name.
	 * @return the type name. This string will be used to remeber any type specific information.
	 */
	public String getTypeName();
	/**
	 * Set the type name.
	 * @param typeName the type of the instance
	 */
	public void setTypeName(String typeName);
	/**
	 * get the name. Two FU instances may be of the same type,
	 * hence the name may not be enough to identify all the FU characteristics. getTypeName() will be used for that.
	 * @return the instance name. This string will be used to remeber any instance specific information.
	 */           
	public String getName();
	/**
	 * Set the instance name.
	 * @param name the instance name. This string will be used to remeber any instance specific information.
	 */           
	public void setName(String name);
	/**
	 * Set the machine of which the FU instance is an part.
	 * @param m the machine to which this instance belongs.
	 */
	public void setMachine(IMachine m);
	/**
	 * Get the machine of which the FU instance is an part.
	 * @return the machine to which this instance belongs.
	 */
	public IMachine getMachine();
	
	/**
	 * Get a list of the subprograms which use this FU. 
	 * @return String[] containing the subprograms
	 */
	public String[] getSubProgramMembership();
	/**
	 * @return number of sockets
	 */
	public int getNumSockets();
	
	/**
	 * Get array of sockets for this FU
	 * @return array of sockets belonging to this FU.
	 */
	public ISocketInstance[] getSockets();
	
	/**
	 * Set the sockets
	 * @param sockets an array of ISocketInstance objects
	 */
	public void setSockets(ISocketInstance[] sockets);
	
	/**
	 * Get a socket by name from an FU.
	 * @param name The name of the socket to return
	 * @return the required socket
	 */
	public ISocketInstance getSocket(String name);
	
	
	/**
	 * Add a socket to this FU.
	 * @param socket The socket instance to add.
	 */           
	public void addSocket(ISocketInstance socket);
	
	/**
	 * For the given combinatorial input socket, return the list of outputs that depend on this input
	 * @param socket the socket to trace the combinatorial path for.
	 * @return an array of output sockets that depend on this socket.
	 */
	public ISocketInstance[] combinatorialOutputsFrom(ISocketInstance socket);
	
	
	/**
	 * @return the instantiation text for this FU type
	 */
	public String getTypeInstantiation();
	/**
	 * @param parameters the parameters of this FU
	 */
	public void setParameters(String[] parameters);
	
	/**
	 * Look up documentation for this FU.
	 *
	 * @param item
	 * @return the documentation text
	 */
	public String documentation(String item);
}

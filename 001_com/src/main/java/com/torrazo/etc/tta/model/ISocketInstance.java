package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * Interface for instances of sockets
 */

public interface ISocketInstance extends IAdaptable{

	/**
	 * get the name.
	 * @return the instance name. This string will be used to remeber any instance specific information.
	 */
	public String getName();
	/**
	 * Set the socket name.
	 * @param n the instance name. This string will be used to remeber any instance specific information.
	 * 
	 */
	public void setName(String n);
	
	/**
	 * get the fuInstance
	 * @return the fu instance (this socket belongs to)
	 */
	public IFUInstance getFU();

	/**
	 * Set the fu instance (this socket belongs to)
	 * @param fu the fu instance (this socket belongs to)
	 * 
	 */
	public void setFU(IFUInstance fu);
	
	/**
	 * Get a list of the subprograms which use this socket instance. 
	 * @return String[] containing the subprograms
	 */
	public String[] getSubProgamMembership();
	
	/** 
	 * Set the subprograms which use this socket instance. 
	 */
	public void setSubProgramMembership(String[] subPrograms);
	
	/** 
	 * Add to the subprograms which use this socket instance. 
	 */
	public void addSubProgramMembership(String subProgram);
	
	/**
	 * @return bits to set the socket not to trigger an operation
	 */
	public IBits getNoTriggerBits();
	
	/**
	 * @param b bits to set the socket not to trigger an operation
	 */
	public void setNoTriggerBits(IBits b);

	/**
	 * @return bits to set the socket to cause a trigger
	 */
	public IBits getTriggerBits();
	
	/**
	 * @param b bits to set the socket to cause a trigger
	 */
	public void setTriggerBits(IBits b);

	/**
	 * The key type is left as Object, so implementations decide which keys they accept. Note this
	 * interface spells getSubProgamMembership, unlike IFUInstance.getSubProgramMembership.
	 */
	public IBits getCodedFieldBits(Object key);
	/**
	 * These are the field bits for a socket that has nothing to do in an instruction.
	 */
	public IBits getIdleFieldBits();

	/**
	 * @return true if this socket is an input
	 */
	public boolean isInput();
	/**
	 * @return true if this socket is an output
	 */
	public boolean isOutput();


	/**
	 * @param i true if this socket is an input
	 */
	public void setIsInput(boolean i);

	/**
	 * @param w sets the width of the socket
	 */
	public void setWidth(int w);

	/**
	 * @return an integer representing the width of this socket in bits
	 */
	public int getWidth();
	
	/**
	 * @return a boolean representing whether or not we should encode this as a thin vector
	 */
	public boolean getUseThinVector();
	
	/**
	 * @param u a boolean representing whether or not we should encode this as a thin vector
	 */
	public void setUseThinVector(boolean u);
	
	/**
	 * Look up documentation for this socket.
	 *
	 * @param key
	 * @return the documentation text
	 */
	public String documentation (String key);
}

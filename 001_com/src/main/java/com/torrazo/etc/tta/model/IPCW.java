package com.torrazo.etc.tta.model;

/**
 * Holds the bits for a set of sockets. setPart writes the slice belonging to one socket.
 */
public interface IPCW {

	IBits getBits();
	
	ISocketInstance[] getSockets();
	
	/**
	 * Set part of this IBits object at the location representing the given socket
	 * @param socket The socket to set
	 * @param b The bits to place at the location for the socket
	 */
	void setPart(ISocketInstance socket, IBits b);
	
	/**
	 * find out the bit width
	 */
	int getWidth();

	void setNull();
	
}

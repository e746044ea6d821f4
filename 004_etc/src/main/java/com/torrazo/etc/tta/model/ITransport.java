package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * Describes the set of transports determined through the mux/conditional
 * declarations taken in context together.  The reason we have this
 * is that there is no direct mapping in the TCE model between
 * a connection matrix and these transports.
 *
 */
public interface ITransport extends IAdaptable {

    /**
     * Source socket instances
     * @return source socket instances
     */
    public ISocketInstance[] getSources();
    
    /**
     * Sink socket instance 
     * @return sink socket instance
     */
    public ISocketInstance getSink();
    
    /**
     * Returns true if the given source/sink combination is contained in this transport.
     * @param source the source socket
     * @param sink the sink socket
     * @return true if the given source/sink combination is contained in this transport
     */
    public boolean contains(ISocketInstance  source, ISocketInstance  sink);
  
    /**
     * Get the fu instance associated with the sink socket 
     * @return fu instance associated with the sink socket
     */
    public IFUInstance getAssociatedFU();
    
    /**
      * Get the socket type pair for the current transport. It will be sth. like (ld, ldw) or (stw, stqq), etc.
      * 
      * @return A string representation of the fu pair
      */
    public String getFuType();
}

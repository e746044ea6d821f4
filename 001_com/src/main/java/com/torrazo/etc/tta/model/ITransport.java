package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * Interface for instances of Transports
 */
public interface ITransport extends IAdaptable {
	/**
	 * @return the sources array ({@link ISocketInstance}s)
	 */
	public ISocketInstance[] getSources(); 
	
	/**
	 * @return the sinks array ({@link ISocketInstance}s)
	 */
	public ISocketInstance[] getSinks();
	
	/**
	 * @param into
	 * @return true if the given transport is contained in this one
	 */
    public boolean contains(ITransport into);
    
	/** 
	 * getAssociatedFU()
	 * @return IFUInstance
	 */  
	public IFUInstance getAssociatedFU();
}

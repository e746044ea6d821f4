package com.torrazo.etc.tta.base;

/**
 * <p>
 * This interface defines the protocol for an observer. Classes implementing
 * this get updated whenever an observable they observe notifies them of a
 * change
 * <p>
 * 
 * 
 * @see IObserver
 * @see IObservable
 */
public interface IObserver {

	/**
	 * Gets called when an observed observable changes.
	 * 
	 * @param o
	 * @param obj
	 */
	public void update(IObservable o, Object obj);
}

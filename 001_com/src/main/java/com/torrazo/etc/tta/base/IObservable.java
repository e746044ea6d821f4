package com.torrazo.etc.tta.base;

/**
 * <p>
 * This interface defines the protocol for an Observable. Classes implementing
 * this tells and observer gets updated whenever data changes and triggers the
 * observer's update method
 * <p>
 * 
 * 
 * @see IObserver
 * @see IObservable
 */
public interface IObservable {

	/**
	 * Adds an observer to this object
	 * 
	 * @param observer
	 */
	public void addObserver(IObserver observer);

	/**
	 * Gets the number of observers that are observing this object
	 * 
	 * @return the number of observers
	 */
	public int countObservers();

	/**
	 * Deletes a reference to an observer
	 * 
	 * @param observer
	 */
	public void deleteObserver(IObserver observer);

	/**
	 * Deletes all observers
	 */
	public void deleteObservers();

	/**
	 * Gets whether this model has changed.
	 * 
	 * @return whether this model has changed
	 */
	public boolean hasChanged();

	/**
	 * Tells all the observers in the list that the model has changed
	 */
	public void notifyObservers();

	/**
	 * Tells all the observers in the list that the model has changed.
	 * 
	 * @param arg
	 */
	public void notifyObservers(Object arg);

}

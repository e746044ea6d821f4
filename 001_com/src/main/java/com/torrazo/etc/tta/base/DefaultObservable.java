package com.torrazo.etc.tta.base;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * <p>
 * This class represents an observable object, or "data" in the model-view
 * paradigm. It can be subclassed to represent an object that the application
 * wants to have observed. An observable object can have one or more observers.
 * An observer may be any object that implements interface {@link IObserver}.
 * After an observable instance changes, an application calling the
 * <code>Observable</code>'s <code>notifyObservers</code> method causes all of
 * its observers to be notified of the change by a call to their
 * <code>update</code> method. <p>The order in which notifications will be
 * delivered is unspecified. The default implementation provided in the
 * Observable class will notify Observers in the order in which they registered
 * interest, but subclasses may change this order, use no guaranteed order,
 * deliver notifications on separate threads, or may guarantee that their
 * subclass follows this order, as they choose. <p>Note that this notification
 * mechanism is has nothing to do with threads and is completely separate from
 * the <tt>wait</tt> and <tt>notify</tt> mechanism of class <tt>Object</tt>.
 * <p>When an observable object is newly created, its set of observers is empty.
 * Two observers are considered the same if and only if the <tt>equals</tt>
 * method returns true for them.
 * 
 * @see IObserver
 */

public class DefaultObservable implements IObservable {

	/**
	 * Passed to observers as the source. The one-argument constructor lets another IObservable
	 * delegate here and still appear as the source.
	 */
	private IObservable _object;

	public DefaultObservable(IObservable object) {
		_object = object;
	}

	public DefaultObservable() {
		_object = this;

	}

	/**
	 * @see IObservable#addObserver(IObserver)
	 */
	public void addObserver(IObserver observer) {
		// Created on first use. The LinkedHashSet notifies in registration order and keeps equal
		// observers only once.
		if (_observers == null)
			_observers = new LinkedHashSet<IObserver>();
		_observers.add(observer);

	}

	private LinkedHashSet<IObserver> _observers;

	protected boolean _hasChanged = false;

	/**
	 * @see IObservable#countObservers()
	 */
	public int countObservers() {
		return _observers == null ? 0 : _observers.size();
	}

	/**
	 * @see IObservable#deleteObserver(IObserver)
	 */
	public void deleteObserver(IObserver observer) {
		if (_observers == null)
			return;
		_observers.remove(observer);

	}

	/**
	 * @see IObservable#deleteObservers()
	 */
	public void deleteObservers() {
		// Dropping the set returns to the empty state; the next addObserver creates a new one.
		_observers = null;

	}

	/**
	 * @see IObservable#hasChanged()
	 */
	public boolean hasChanged() {
		return _hasChanged;
	}

	/**
	 * @see IObservable#notifyObservers()
	 */
	public void notifyObservers() {
		notifyObservers(null);

	}

	/**
	 * @see IObservable#notifyObservers(Object)
	 */
	public void notifyObservers(Object arg) {
		// With no observers it returns early and leaves _hasChanged unchanged.
		if (_observers == null)
			return;
		Iterator<IObserver> i = _observers.iterator();
		while (i.hasNext()) {
			IObserver o = i.next();
			// Observers must not add or remove observers inside update, because the set's iterator
			// is fail-fast.
			o.update(_object, arg);
		}
		// Cleared only after every observer has been told. The field is protected so subclasses
		// can set it.
		_hasChanged = false;

	}
}

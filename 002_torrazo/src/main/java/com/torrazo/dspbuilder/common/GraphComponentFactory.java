/*
 * Builds connection element classes and wired connection instances. Every element-class method
 * returns a new SimulinkConnectionClass. The five-argument overloads get such a class, create an
 * IConnection from it, and set its start and end through wireUp.
 */
package com.torrazo.dspbuilder.common;

import com.torrazo.dspbuilder.legacy.entityinterfaces.SimulinkConnectionClass;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

public final class GraphComponentFactory {
	
	private GraphComponentFactory() {
		
	}

	/**
	 * Returns a new factory on each call; the class has no fields, so instances are
	 * interchangeable.
	 */
	public static GraphComponentFactory instance() {
		return new GraphComponentFactory();
	}

	public IElementClass<IConnection> createWireConnection(
			ILibrarian librarian, IVersion version, IMessageLogger logger) {
		
		return new SimulinkConnectionClass();
	}

	public IElementClass<IConnection> createClockConnection(
			ILibrarian librarian, IVersion version, IMessageLogger logger) {
		
		return new SimulinkConnectionClass();
	}
	
	public IConnection createWireConnection(ILibrarian librarian,
					IVersion version, IMessageLogger logger, IConnectionPoint start, IConnectionPoint end) {
		IElementClass<IConnection> connectionClass = instance().createWireConnection(librarian, null , logger);
		return wireUp(start, end, connectionClass);
	}
	
	public IConnection createClockConnection(ILibrarian librarian,
			IVersion version, IMessageLogger logger, IConnectionPoint start, IConnectionPoint end) {
		IElementClass<IConnection> connectionClass = instance().createClockConnection(librarian, null , logger);
		return wireUp(start, end, connectionClass);
	}
	
	/**
	 * Creates a fresh connection from the class and attaches the start point, then the end point,
	 * passing both through as given.
	 */
	private IConnection wireUp(IConnectionPoint start, IConnectionPoint end, IElementClass<IConnection> connectionClass) {
		IConnection connection = connectionClass.newInstance();
		connection.setStart(start);
		connection.setEnd(end);
		return connection;
	}
}

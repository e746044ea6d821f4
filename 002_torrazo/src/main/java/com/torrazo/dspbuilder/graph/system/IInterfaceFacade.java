package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.List;
import java.util.Map;

/**
 * An interface to an object that can replace an interface of a system with a facade.
 */
public interface IInterfaceFacade
{
	/**
	 * Annotation linking a connection point to its port facade.
	 */
	public IAnnotation<IPortFacade> IPORT_FACADE = new Annotation<IPortFacade>(IPortFacade.class);

	/**
	 * Returns the bus type of the interface.
	 * 
	 * @return
	 */
	public String getBusType();

	/**
	 * Returns the name of this interface
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Returns a map of parameters for this interface.
	 * 
	 * @return
	 */
	public Map<String, String> getParameters();

	/**
	 * This method is called to create the replacement facade object.
	 * 
	 * @param systemConnections
	 *            A temporary list of connection points that should be replaced.
	 * @param librarian
	 * @param logger
	 * @return
	 */
	public List<IMutableConnectionPoint> createFacadeConnections(List<IConnectionPoint> systemConnections, ILibrarian librarian,
			IMessageLogger logger);
}

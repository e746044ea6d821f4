/*
 * Turns a connection read from a Simulink model into a graph connection between connection points
 * of modules that were already built. createConnection finds both ends' modules by parent block
 * name and then each end's connection point. It builds a primitive connection when either port has
 * the primitive role and a wire connection otherwise, then records both ends' Simulink types for
 * ImplicitCastsFlow. Within createConnection, each failed lookup logs an error through the logger
 * and throws FlowInterruptedException.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.util.ModuleUtils;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.Collection;
import java.util.Map;

/**
 * A helper class to aid the MdlFactory generating and inspecting wires.
 * Each connection you want to make should contain a constructed connection 
 * point that you want connect to.
 * 
 *
 */

class ConnectionHelper
{
	/**
	 * Role value that marks a Simulink port as primitive, compared ignoring case; it is also the
	 * connection type looked up in the librarian for primitive connections.
	 */
	private static final String PRIMITIVE_TYPE = "primitive";

	private IMessageLogger logger;

	private ILibrarian librarian;

	ConnectionHelper(ILibrarian librarian, IMessageLogger logger)
	{
		this.logger=logger;
		this.librarian=librarian;
	}

	IConnection createConnection(IModule parentSystem, ISimulinkConnection c, Map<String, IModule> modules)
			throws FlowInterruptedException
	{
		// The version reaches only wire connections; primitive ones are looked up with a null
		// version.
		IVersion qVersion = new QuartusVersion();

		ISimulinkPort start = c.getStart();
		ISimulinkPort end = c.getEnd();

		String systemName = parentSystem.getName();
		IModule startModule = getConnectingModule(systemName, c, modules, start);
		IModule endModule = getConnectingModule(systemName, c, modules, end);

		IConnectionPoint startConnectionPoint = getConnectionPoint(start, startModule, c);
		IConnectionPoint endConnectionPoint = getConnectionPoint(end, endModule, c);

		IConnection connection;
		
		if(isPrimitiveConnection(c))
		{
			// One primitive end is enough to make the whole connection primitive.
			connection = createPrimitiveConnection(null, startConnectionPoint, endConnectionPoint, c);
		}
		else
		{
			connection = createWireConnection(qVersion, startConnectionPoint, endConnectionPoint, c);
		}

		AnnotationManager.getAnnotationMap(connection)
				.setAnnotation(ImplicitCastsFlow.START_TYPE_ANNOTATION,start.getSimulinkType());
		AnnotationManager.getAnnotationMap(connection)
				.setAnnotation(ImplicitCastsFlow.END_TYPE_ANNOTATION,end.getSimulinkType());

		return connection;
	}

	private IModule getConnectingModule(String parentSystem,
			ISimulinkConnection simulinkConnection, Map<String, IModule> modules, ISimulinkPort port) throws FlowInterruptedException
	{
		// Modules are found by the Simulink parent block name, so the map must be keyed by block
		// name.
		IModule module=modules.get(port.getParent().getName());
		assert(module!=null);

		// With assertions disabled the assert does nothing, and this branch reports the missing
		// module instead.
		if(module==null)
		{
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectingModuleNotFound(
					port.getParent().getName(),parentSystem,simulinkConnection));
			interrupt();
		}
		return module;
	}

	private static boolean isPrimitiveConnection(ISimulinkConnection c)
	{
		return isPrimitivePort(c.getStart()) || isPrimitivePort(c.getEnd());
	}

	private static boolean isPrimitivePort(ISimulinkPort simStartPort)
	{
		// A role of "Primitive" or "PRIMITIVE" also counts.
		return simStartPort.getRole().equalsIgnoreCase(PRIMITIVE_TYPE);
	}

	/**
	 * Checks, without logging, that a module has the named port: a primitive port must match an
	 * IPort, any other port a bus connection point.
	 */
	public static boolean validateSimPortExists(IModule module, ISimulinkPort simport)
	{
		if(isPrimitivePort(simport))
		{
			return ModuleUtils.findPort(module, simport.getName()) != null;
		}

		return ModuleUtils.findConnectionPoint(module, simport.getName()) != null;
	}

	private IConnectionPoint getConnectionPoint(ISimulinkPort simPort, IModule module,
			ISimulinkConnection simConnection) throws FlowInterruptedException
	{
		IConnectionPoint startConnectionPoint=null;

		if(isPrimitivePort(simPort))
		{
			IPort primPort = ModuleUtils.findPort(module,simPort.getName());
			startConnectionPoint = primPort == null ? null : primPort.getConnectionPoint();
		}
		else // Bus Connection
		{
			startConnectionPoint = ModuleUtils.findConnectionPoint(module,simPort.getName());
		}

		// The public two-argument overload passes a null connection, so a missing point there
		// returns null instead of logging and interrupting.
		if(startConnectionPoint==null && simConnection!=null)
		{
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectingPointNotFound(
					module,simPort.getName(),simConnection));

			interrupt();
		}
		return startConnectionPoint;
	}

	private IConnection createPrimitiveConnection(IVersion qVersion,
			IConnectionPoint startConnectionPoint, IConnectionPoint endConnectionPoint, ISimulinkConnection simConnection)
					throws FlowInterruptedException
	{
		IElementClass<IConnection> primClass = getConnectionElementClass(PRIMITIVE_TYPE,qVersion);
		IConnection primConnection = primClass.newInstance();
		
		String startRole = getPrimitiveRole(simConnection.getStart(),startConnectionPoint);
		primConnection.setValue("startrole", startRole);
		String endRole = getPrimitiveRole(simConnection.getEnd(), endConnectionPoint);
		primConnection.setValue("endrole", endRole);
		
		primConnection.setStart(startConnectionPoint);
		primConnection.setEnd(endConnectionPoint);
		return primConnection;
	}

	private String getPrimitiveRole(ISimulinkPort simport, IConnectionPoint point) throws FlowInterruptedException
	{
		// Prefers the point's port that has the Simulink port's name. A point with exactly one
		// port uses that port's role whatever its name; otherwise the role is reported as not
		// found.
		for(IPort p: point.getPorts())
		{
			if(p.getName().equals(simport.getName()))
			{
				return p.getRole();
			}
		}
		
		Collection<IPort> ports = point.getPorts();
		if(ports.size() == 1)
		{
			return ports.iterator().next().getRole();
		}
		
		getLogger().receiveMessage(MdlFactoryErrorMessages.errorPrimitiveRoleNotFound(simport.getName(), point.getModule().getName()));
		interrupt();
		return null;
	}

	private IElementClass<IConnection> getConnectionElementClass(String type, IVersion version)
			throws FlowInterruptedException
	{
		ICatalogCard ecard=getLibrarian().findCatalogCard(
				IElementClass.class, IConnection.class, type, version,getLogger());
		if(ecard==null)
		{
			IMessage message = MdlFactoryErrorMessages.errorConnectionNotFound(type);
			getLogger().receiveMessage(message);
			interrupt();
		}

		return (IElementClass<IConnection>) ecard.getObject(IElementClass.class);
	}

	public IConnection createWireConnection(
			IVersion qVersion, IConnectionPoint startConnectionPoint, IConnectionPoint endConnectionPoint,
			ISimulinkConnection simConnection) throws FlowInterruptedException {
		IElementClass<IConnection> connectionClass = 
				GraphComponentFactory.instance().
				createWireConnection(getLibrarian(), qVersion, getLogger());
		IConnection connection = connectionClass.newInstance();
		// Start and end are set only after isConnectable accepts the pair; a refused pair logs an
		// error and throws.
		if(!startConnectionPoint.isConnectable(endConnectionPoint))
		{
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectingIncompatible(startConnectionPoint,endConnectionPoint));
			interrupt();
		}
		
		connection.setStart(startConnectionPoint);
		connection.setEnd(endConnectionPoint);
		return connection;
		
	}

	private ILibrarian getLibrarian()
	{
		return librarian;
	}

	private IMessageLogger getLogger()
	{
		return logger;
	}

	/**
	 * Only throws, setting no flag as AbstractFlow.interrupt does; the exception propagates out to
	 * the flow using this helper.
	 */
	private static void interrupt() throws FlowInterruptedException
	{
		throw new FlowInterruptedException();
	}
	/**
	 * Looks up a point outside any Simulink connection and returns null when it is missing,
	 * instead of interrupting.
	 */
	public IConnectionPoint getConnectionPoint (ISimulinkPort port, IModule module) throws FlowInterruptedException
	{
		return getConnectionPoint(port, module, null);
	}

}

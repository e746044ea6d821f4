package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.system.IInterfaceFacade;
import com.torrazo.dspbuilder.graph.system.IPortFacade;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InterfaceFacade implements IInterfaceFacade {
	private InterfaceBlock interfaceBlock;

	public InterfaceFacade(InterfaceBlock block) {
		this.interfaceBlock = block;
	}

	private void sendDebugMessage(String message, IMessageLogger logger) {
		IMutableMessage debugMsg = new MessageImpl();
		debugMsg.setLevel(EMessageLevel.Debug);
		debugMsg.setProblemDescription(message);
		logger.receiveMessage(debugMsg);
	}

	public String getBusType() {
		return this.interfaceBlock.getBusType();
	}

	public String getName() {
		return this.interfaceBlock.getName();
	}

	public Map<String, String> getParameters() {
		return this.interfaceBlock.getParameters();
	}

	/**
	 * Returns null if the connection kit for the bus type cannot be found or loaded.
	 */
	public List<IMutableConnectionPoint> createFacadeConnections(List<IConnectionPoint> oldpoints, ILibrarian librarian, IMessageLogger logger) {
		String role = this.getBusType();
		List<IMutableConnectionPoint> connectionPoints = new ArrayList<IMutableConnectionPoint>();
		IConnectionKit kit = null;
		ICatalogCard cardKit;
		boolean isConduit = false;
		
		// If the bus type is 'wire', treat it internally as a conduit.
		if (role.equals("wire")) {
			role = "conduit";
			isConduit = true;
		}
		
		// Find the connection kit for this interface block.
		cardKit = librarian.findCatalogCard(IConnectionKit.class, null, role, null, logger);
		if (cardKit != null) {
			kit = cardKit.getObject(IConnectionKit.class);
			if (kit != null) {
				// Create the actual interface to match the role,
				IElementClass<IMutableConnectionPoint> pointClass = kit.getConnectionPoint(this.interfaceBlock.isStart());
				IMutableConnectionPoint newpoint = pointClass.newInstance();
				newpoint.setName(this.interfaceBlock.getInterfaceBlock().getName());
				IAnnotatable anns;
				
				// Create a port on the new interface for each existing point.
				for (IConnectionPoint oldpoint : oldpoints) {
					anns = AnnotationManager.getAnnotationMap(oldpoint);
					// Each old point must carry a port facade annotation, as set in
					// getLibraryBlocks; without it this throws NullPointerException.
					IPortFacade portFacade = anns.getAnnotation(IInterfaceFacade.IPORT_FACADE);
					IMutablePort port = new PortImpl();
					port.setConnectionPoint(newpoint);
					// Lower bound is fixed at 0 for every created port.
					port.setLowerBound(0);
					port.setDirection(portFacade.getDirection());
					port.setRole(portFacade.getRole());
					port.setVhdlType(portFacade.getVhdlType());
					port.setWidth(portFacade.getWidth());
					port.setName(oldpoint.getName()); // Default.

					// Overrides the role copied just above, so conduit ports are always exported.
					if (isConduit) port.setRole("export"); //Conduit ports are exported
					// On an avalon bus an irq port goes on its own interrupt point instead of the
					// main one.
					if (port.getRole().equals("irq") && this.interfaceBlock.getBusType().equals("avalon")) {
						cardKit = librarian.findCatalogCard(IConnectionKit.class, null, "interrupt", null, logger);
						if (cardKit != null) {
							kit = cardKit.getObject(IConnectionKit.class);
							if (kit != null) {
								pointClass = kit.getConnectionPoint(this.interfaceBlock.isStart());
								IMutableConnectionPoint irqPoint = pointClass.newInstance();
								irqPoint.setName(port.getName());
								
								// For IRQ connections, the associated point tells us which
								// 'link' on the interface this IRQ is associated with.
								irqPoint.setValue("associatedAddressablePoint", newpoint);
								irqPoint.addPort(port);
								newpoint.addAssociatedConnectionPoint(irqPoint);
								
								// Add IRQ connection point to list of points
								// associated with this interface.
								connectionPoints.add(irqPoint);
							}
						}
					} else {
						// Any other type of connection is simply added
						newpoint.addPort(port);
					}
				}
				
				//Add the parameters
				sendDebugMessage("Adding parameters:", logger);								
				for (String param : this.interfaceBlock.getParameters().keySet()) {
					sendDebugMessage("\t" + param + " value '" + this.interfaceBlock.getParameters().get(param) + "'", logger);
					try {
						// An unknown or badly formed parameter aborts the whole build.
						newpoint.setValueString(param, this.interfaceBlock.getParameters().get(param));
					} catch (IllegalArgumentException e) {
						throw e;
					}
				}
				// The main interface connection point
				connectionPoints.add(newpoint);
			} else {
				System.err.println("GetObject failed for " + interfaceBlock.getBusType());
				return null;
			}
		} else {
			System.err.println("Connection kit not found for " + interfaceBlock.getBusType());
			return null;
		}

		// The main point was added last, so reversing puts it first with interrupt points after it
		// in reverse order of creation.
		Collections.reverse(connectionPoints); // Main interface point first,
												// IRQ points after it.

		return connectionPoints;
	}

}

package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.system.IInterfaceFacade;
import com.torrazo.dspbuilder.graph.system.IPortFacade;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.IoFile;
import com.torrazo.dspbuilder.simulink.xml.IInterfaceBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface block whose visible ports are those of per-signal IOBlocks rather than its own
 * connection points.
 */
public class InterfaceBlock extends LibraryBlock implements IInterfaceBlock {
	private Map<String, String> ioFile = null;
	private List<IOBlock> libraryBlocks; //Cache of lib blocks.
	private ArrayList<ISimulinkPort> ports;


	public InterfaceBlock(ComponentType component, ISimulinkSystem parent) {
		super(component, parent);
	}

	@Override
	public SimulinkBlockType getBlockType() {
		return SimulinkBlockType.InterfaceBlock;
	}

	@Override
	public String getName() {
		// The suffix keeps the interface's name apart from the component name used elsewhere.
		return super.getName() + "_interface";
	}
	
	public com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock getInterfaceBlock() {
		return (com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock)getComponent();
	}	

	public String getIOFile(String role) {
		// Built lazily on first use; later duplicate port names overwrite earlier file names.
		if (this.ioFile == null) {
			this.ioFile = new HashMap<String, String>();
			for (IoFile io : getInterfaceBlock().getIoFile()) {
				this.ioFile.put(io.getPortname(), io.getFilename());
			}
		}
		return ioFile.get(role);
	}

	/**
	 * Get the IO Blocks created for each port of this
	 * interface block whose role is not "simulink".
	 * @return list of IOBlocks
	 */
	public List<IOBlock> getLibraryBlocks() {
		
		if (this.libraryBlocks == null) {
			// One facade is shared by every port facade created in this pass.
			IInterfaceFacade facade = createInterfaceFacade();
			this.libraryBlocks = new ArrayList<IOBlock>();
			for (ISimulinkPort port : super.getPorts()) {
				// Ports with role "simulink" stay on the interface itself and get no IO block.
				if (!port.getRole().equals("simulink")) {
					IPort.Direction dir;
	
					// Invert direction
					switch (port.getDirection()) {
	
					case Input:
						dir = IPort.Direction.Output;
						break;
					case Output:
						dir = IPort.Direction.Input;
						break;
					default:
						dir = null;
					}
					String portname = port.getName();
					DSPBuilderType type = port.getSimulinkType();
					String clockdomain = port.getClock();
					// The IO block takes the interface port's name, which getPort matches against
					// later.
					IOBlock block = new IOBlock(getParent(),portname, getFullName(), type, dir, clockdomain, getIOFile(port.getName()));
	
					IAnnotatable anns = AnnotationManager.getAnnotationMap(block);
					IPortFacade portfacade = new IPortFacade(port, facade);
					// The port facade is attached as an annotation so createFacadeConnections can
					// recover the original port data.
					anns.setAnnotation(IInterfaceFacade.IPORT_FACADE, portfacade);
	
	
					this.libraryBlocks.add(block);
				}
			}
		}
		return this.libraryBlocks;
	}

	/**
	 * Get the port that matches the name supplied. Can be used
	 * with either the port name for DSPBuilder, or the port name
	 * for Simulink.
	 */
	@Override
	public ISimulinkPort getPort(String name) {
		for (IOBlock block : getLibraryBlocks()) {
			// A plain name selects the DSP Builder side; name plus "_simulink" selects the
			// Simulink side; anything else returns null.
			if (name.startsWith(block.getName())) {
				if (block.getName().equals(name)) {
					return block.getDSPBuilderSideConnection();
				} else if (name.equals(block.getName() + "_simulink")) {
					return block.getSimulinkSideConnection();
				}
			}
		}
		return null;
	}

	/**
	 * Get all ports of the IO blocks of this interface.
	 * The list is built once and cached, so later changes
	 * will not be reflected in this port list.
	 */
	@Override
	public List<ISimulinkPort> getPorts() {
		// Built once from the cached IO blocks, so the order follows the interface ports.
		if (this.ports == null) {
			this.ports = new ArrayList<ISimulinkPort>();
			for (IOBlock block : getLibraryBlocks()) {
				this.ports.addAll(block.getPorts());
			}
		}
		return this.ports;
	}

	public List<ISimulinkPort> getInterfacePorts() {
		// The component's own ports, bypassing the IO-block view of getPorts.
		return super.getPorts();
	}

	public IInterfaceFacade createInterfaceFacade() {
		return new InterfaceFacade(this);
	}

	public String getBusType() {
		return getInterfaceBlock().getEntityName();
	}

	public boolean isStart() {
		return getInterfaceBlock().getIsStart();
	}
}

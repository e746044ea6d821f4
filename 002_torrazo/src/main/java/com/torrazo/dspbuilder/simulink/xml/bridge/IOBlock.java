package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.knownblocks.PortType;
import com.torrazo.dspbuilder.simulink.xml.ILibraryBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An IOBlock stands for a single signal of an interface block,
 * with an input point and an output point.
 */
public class IOBlock implements ILibraryBlock {
	private String name;
	private Map<String, String> parameters;
	private String fullName;
	private List<ISimulinkPort> ports;
	private String clockdomain;
	private IPort.Direction direction;
	private ISimulinkSystem parent;
	private Map<String, String> annotations = new HashMap<String, String>();

	/**
	 * An IO Block for one signal of an interface block.
	 * 
	 * @param parent      The parent system of this block.
	 * @param name        name of this block
	 * @param fullName    The fully qualified library block name
	 * @param type        The type of this signal
	 * @param direction   the direction of the signal
	 * @param clockdomain the clock domain of the signal.
	 * @param iofile      the IO file stored as an annotation of this block
	 */
	public IOBlock(ISimulinkSystem parent, String name, String fullName, DSPBuilderType type, IPort.Direction direction,
			String clockdomain, String iofile) {
		this.parent = parent;
		this.name = name;
		this.fullName = fullName;
		this.clockdomain = clockdomain;
		this.direction = direction;
		initIOBlock(type, iofile);
	}

	private void initIOBlock(DSPBuilderType type, String iofile) {
		this.parameters = new HashMap<String, String>();
		// Parameters mirror the port settings; WIDTH is the decimal text of the type width, e.g.
		// 16 becomes "16".
		this.parameters.put(PortType.EXPORT.getName(), "true");
		this.parameters.put(PortType.WIDTH.getName(), Integer.toString(type.getWidth()));
		this.parameters.put(PortType.HDLTYPE.getName(), type.getVHDLType());
		// TYPE records the signal direction as its enum text.
		this.parameters.put(PortType.TYPE.getName(), direction.toString());
		ISimulinkPort input = new IOPort(IPort.Direction.Input, PortType.INPUTPOINT.getName(), type, this, clockdomain);
		ISimulinkPort output = new IOPort(IPort.Direction.Output, PortType.OUTPUTPOINT.getName(), type, this, clockdomain);
		this.ports = new ArrayList<ISimulinkPort>();
		this.ports.add(input);
		this.ports.add(output);
		
		//ioFile annotation for this signal
		annotations.put(XMLAnnotation.IOFILE.toString(), iofile);
	}

	public String getEntityName() {
		// Every IO block maps to the same entity name regardless of its signal.
		return "alt_dspbuilder_port";
	}

	public Map<String, String> getAnnotations() {
		return this.annotations;
	}

	public String getBlockSubType() {
		return "";
	}

	public SimulinkBlockType getBlockType() {
		return SimulinkBlockType.LibraryBlock;
	}

	public String getFullName() {
		return this.fullName;
	}

	public Map<String, String> getParameters() {
		return this.parameters;
	}

	public ISimulinkPort getPort(String portname) {
		for (ISimulinkPort port : getPorts()) {
			if (port.getName().equals(portname)) {
				return port;
			}
		}
		return null;
	}

	public List<ISimulinkPort> getPorts() {
		return this.ports;
	}

	public IVersion getVersion() {
		return null;
	}

	public boolean isSynthesizable() {
		return true;
	}

	public String getName() {
		return this.name;
	}

	public ISimulinkSystem getParent() {
		return this.parent;
	}

	public ISimulinkPort getDSPBuilderSideConnection() {
		// For an input signal data flows Simulink to DSP Builder, so the DSP Builder side is the
		// output point; output signals are the reverse.
		switch (this.direction) {
		case Input:
			return getPort(PortType.OUTPUTPOINT.getName());
		case Output:
			return getPort(PortType.INPUTPOINT.getName());
		// With no direction, neither side is defined and null is returned.
		default:
			return null;
		}
	}

	// Returns the simulink connection point of the block.
	public ISimulinkPort getSimulinkSideConnection() {

		switch (this.direction) {
		case Input:
			return getPort(PortType.INPUTPOINT.getName());
		case Output:
			return getPort(PortType.OUTPUTPOINT.getName());
		default:
			return null;
		}
	}

	public String getComment() {
		return null;
	}
}

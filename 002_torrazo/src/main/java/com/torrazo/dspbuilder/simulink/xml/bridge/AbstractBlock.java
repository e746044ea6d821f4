/*
 * Wraps a generated component description as a Simulink block. The constructor stores the
 * component and parent, then builds the port list and annotation map once; later reads of the
 * block's name, full name, subtype and description go straight to the component. Parameters are
 * rebuilt from the component's generics on each call. Subclasses supply the version and block
 * type.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.mdlxml.component_gen.Annotation;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBlock implements ISimulinkBlock {
	private ISimulinkSystem parent = null;
	private ComponentType component = null;
	private Map<String, String> annotations = null;
	private List<ISimulinkPort> ports = new ArrayList<ISimulinkPort>();

	/**
	 * An abstract simulink block.
	 * 
	 * @param component The component type that this entity represents
	 * @param parent The parent of this block.
	 */
	public AbstractBlock(ComponentType component, ISimulinkSystem parent) {
		this.parent = parent;
		this.component = component;
		// Must run after the component is assigned, because initLists reads it through
		// getComponent(); ports and annotations are only built here, so they are fixed from
		// construction on.
		initLists();
	}

	public boolean isSynthesizable() {
		return getComponent().getSynthesizable();
	}

	public Map<String, String> getAnnotations() {
		return this.annotations;
	}

	private void initLists() {
		// Copy in ports
		for (ConnectionPoint p : getComponent().getConnectionPoint()) {
			// Each connection point becomes a SimulinkPort owned by this block, in the component's
			// order.
			ISimulinkPort port = new SimulinkPort(p, this);
			this.ports.add(port);
		}
		// Copy in annotations
		this.annotations = new HashMap<String, String>();
		for (Annotation ann : getComponent().getAnnotation()) {
			String key = ann.getName().toString();
			// A missing annotation value is stored as "" rather than null; if two annotations
			// share a name, the later one replaces the earlier.
			String value = "";
			if (ann.getValue() != null) {
				value = ann.getValue();
			}
			this.annotations.put(key, value);
		}
	}

	public String getFullName() {
		return getComponent().getFullName();
	}

	public Map<String, String> getParameters() {
		// A new map is built on every call, so changes to the returned map do not reach the block;
		// a repeated generic name keeps the last value.
		Map<String, String> generics = new HashMap<String, String>();
		for (Generic g : getComponent().getGeneric()) {
			generics.put(g.getName(), g.getValue());
		}
		return generics;
	}

	public abstract IVersion getVersion();

	public abstract SimulinkBlockType getBlockType();

	public String getBlockSubType() {
		return getComponent().getSubtype();
	}

	public String getName() {
		return getComponent().getName();
	}

	public ISimulinkSystem getParent() {
		return this.parent;
	}

	public List<ISimulinkPort> getPorts() {
		// Returns the block's own list, so changes made by callers alter this block's ports.
		return this.ports;
	}

	public ISimulinkPort getPort(String name) {
		// Linear search that returns the first port whose name matches, or null when none does.
		for (ISimulinkPort port : this.ports) {
			String portname = port.getName();
			if (portname.equals(name)) {
				return port;
			}
		}
		return null;
	}

	protected ComponentType getComponent() {
		return this.component;
	}

	public String getComment() {
		return getComponent().getDescription();
	}
}

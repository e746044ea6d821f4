/*
 * Base for functional-unit instances. It holds the type and instance names, the owning machine,
 * sockets keyed by name in insertion order, and a table of combinatorial paths between sockets.
 * Each socket added here is pointed back at this unit. As an adapter factory it creates default
 * VHDL, SVG and SVG DOM views of the unit. documentation() combines the names, description,
 * adapter availability, socket documentation and paths into text, and getSubProgramMembership
 * gathers the sub-program names recorded on the sockets.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.svg.DefaultFU_SVG;
import com.torrazo.etc.tta.svg.DefaultFU_SVG_DOM;
import com.torrazo.etc.tta.svg.IFUInstance_SVG;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * A functional unit instance - really just a container of string members.
 */
 
public abstract class DefaultFUInstance extends DefaultAdaptable implements IFUInstance, IAdapterFactory {
	
	private String _typeName;
	private String _instanceName;

	private LinkedHashMap<String, ISocketInstance> _sockets;
	
	/* The machine this unit belongs to */
	private IMachine _m;
	
	/**
	 * Maps an input socket to the set of sockets it reaches combinatorially; entries are created
	 * on first access.
	 */
	private Hashtable<ISocketInstance, HashSet<ISocketInstance>> _combinatorialPaths;
	
	/**
	 * Any lookup, including a removal or a query, stores an empty set for an unseen socket, so
	 * callers never get null.
	 */
	private HashSet<ISocketInstance> _getPathsFrom(ISocketInstance socket){
		HashSet<ISocketInstance> sockets = _combinatorialPaths.get(socket);
		
		if(sockets == null){
			sockets = new HashSet<ISocketInstance>();
			_combinatorialPaths.put(socket, sockets);
		}
		
		return sockets;
	}
	
	public void addCombinatorialPath(ISocketInstance from, ISocketInstance to) {
		HashSet<ISocketInstance> sockets = _getPathsFrom(from);
		sockets.add(to);
	}
	
	public void removeCombinatorialPath(ISocketInstance from, ISocketInstance to) {
		HashSet<ISocketInstance> sockets = _getPathsFrom(from);
		sockets.remove(to);
	}
	
	public ISocketInstance[] combinatorialOutputsFrom(ISocketInstance inputSocket) {
		// A null input gives an empty array without touching the table.
		if(inputSocket == null) return new ISocketInstance[0];
		
		HashSet<ISocketInstance> sockets = _getPathsFrom(inputSocket);
		// Array order follows HashSet iteration, not insertion order.
		return sockets.toArray(new ISocketInstance[0]);
	}
	
	/**
	 * Constructors.
	 */
	 
	public DefaultFUInstance() {
		_sockets = new LinkedHashMap<String, ISocketInstance>();
		_combinatorialPaths = new Hashtable<ISocketInstance, HashSet<ISocketInstance>>();		
	}

	/**
	 * Get and set methods.
	 */
	
	public String getTypeName() {
		return _typeName;
	}
	
	public void setTypeName(String name) {
		_typeName = name;
	}
	
	public String getName() {
		return _instanceName;
	}
	
	public void setName(String name) {
		_instanceName = name;
	}

	public ISocketInstance[] getSockets() {
		return _sockets.values().toArray(new ISocketInstance[0]);
	}

	public void setSockets(ISocketInstance[] sockets) {
		// Replaces all existing sockets. When two share a name, only the later one is kept.
		_sockets.clear();
		for (int i=0; i<sockets.length; i++) {
			sockets[i].setFU(this);
			_sockets.put(sockets[i].getName(), sockets[i]);
		}
	}
	
	public ISocketInstance getSocket(String name) {
		// Returns null for a name that is not present.
		return (ISocketInstance) _sockets.get(name);
	}
	
	public void addSocket(ISocketInstance socket) {
		socket.setFU(this);
		// A socket whose name already exists replaces the earlier one but keeps that name's
		// original position in iteration order.
		this._sockets.put(socket.getName(), socket);
	}
	
	public int getNumSockets() {
		return _sockets.size();
	}
	
	/**
	 * Implementation methods.
	 */
	
	@Override
	public String toString() {
		// Produces "(name:type,socket,socket...)", with each socket in its own toString form.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(getName());
		sb.append(":");
		sb.append(getTypeName());
		ISocketInstance[] sockets = this.getSockets();
		for (int i=0; i<sockets.length; i++) {
			sb.append(",");
			sb.append(sockets[i].toString());
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Implementation of IAdapterFactory.
	 */

	public Object newAdapter(Class<?> c, Object inst) {
		// isAssignableFrom holds when the requested class is the default class or one of its
		// supertypes. The tests run in VHDL, SVG, SVG DOM order, the first match wins, and
		// otherwise the result is null.
		if (c.isAssignableFrom(DefaultFU_VHDL.class)) {
			return new DefaultFU_VHDL(this);
		}
		if (c.isAssignableFrom(DefaultFU_SVG.class)) {
			return new DefaultFU_SVG(this);
		}
		if (c.isAssignableFrom(DefaultFU_SVG_DOM.class)) {
			return new DefaultFU_SVG_DOM(this);
		}
		return null;
	}
	
	/**
	 * Machine getter and setter.
	 */
	 
	public IMachine getMachine() {
		return _m;
	}
	
	public void setMachine(IMachine m) {
		_m = m;
	}
	
	/**
	 * IFUInstance parameter methods.
	 */
	 
	public void setParameters(String[] parms) {
		// Only null or an empty array is accepted; any parameter throws an Error that lists them
		// all.
		if (parms != null && parms.length != 0) 
			throw new Error("Unknown parameters: " + Arrays.toString(parms));
	}
	
	private String _functionalDescription = "No functional description supplied.";
	
	protected void setFunctionalDescription(String description)
	{
		_functionalDescription = description;
	}
	
	protected String functionalDescription()
	{
		// Unlike the other documentation lines, this one takes no prefix.
		return "DESCRIPTION: " + _functionalDescription + "\n";
	}
	
	/*
	 * Implementation methods.
	 */
	
	public String documentation(String prefix) {		
		StringBuffer sb = new StringBuffer();
		
		sb.append(prefix + "TYPENAME: " + getTypeName() +"\n");
		
		if (getName() != null) 
		{
			sb.append(prefix + "INSTANCE: " + getName() +"\n");
		}
			
		sb.append(functionalDescription());
		
		Object vhdlIF = getAdapter(IFUInstance_VHDL.class);
		if (vhdlIF == null) 
		{
			sb.append(prefix + "VHDL: no implementation supplied\n");
		} 
		else 
		{
			IFUInstance_VHDL vhdl_face = (IFUInstance_VHDL) vhdlIF;
			// Only the exact DefaultFU_VHDL class counts as the default instantiation; subclasses
			// are reported as an available component.
			if (vhdl_face.getClass() == DefaultFU_VHDL.class)
				sb.append(prefix + "VHDL: (default component instantiation)\n");
			else
				sb.append(prefix + "VHDL: component available\n");
			String[] resources = vhdl_face.getResources();
			for(int i=0;i<resources.length;i++) {
				sb.append(prefix + "    : " + resources[i] + "\n" );
			}
		}

		Object svgIF = getAdapter(IFUInstance_SVG.class);
		if (svgIF == null) 
		{
			sb.append(prefix + "SVG: no implementation supplied\n");
		} 
		else 
		{
			IFUInstance_SVG svg_face = (IFUInstance_SVG) svgIF;
			sb.append(prefix + "SVG: " + ((svg_face.getClass() == DefaultFU_SVG.class)?"default ":"") + "component available\n");
		}	
		
		// Only whether a C simulation adapter exists is reported.
		Object cSimModel = getAdapter(IFUInstance_CSim.class);
		if(cSimModel == null)
		{
			sb.append(prefix + "CSIM: no C functional model available\n");
		}
		else
		{
			sb.append(prefix + "CSIM: C function simulation model available\n");			
		}	
		
		sb.append(prefix + "SOCKETS:\n");
		ISocketInstance[] sockets = this.getSockets();
		for (int i=0; i<sockets.length; i++)
		{
			sb.append(sockets[i].documentation(prefix+"\t"));
			// Each socket's combinatorial targets follow its documentation, indented one tab
			// further. Because every query stores an empty set, this adds an entry for each socket
			// to the path table.
			ISocketInstance[] combOuts = combinatorialOutputsFrom(sockets[i]);
			for(int j = 0; j < combOuts.length; j++){
				sb.append(prefix + "\t\t has combinatorial path to " + combOuts[j].getName() + "\n");
			}
		}
		
		String info = sb.toString();
		return info;
	}
	
	public String getTypeInstantiation() {
		// Returns just the type name.
		StringBuffer sb = new StringBuffer();
		sb.append(getTypeName());
		String instantiation = sb.toString();
		return instantiation;
	}
	
	public String[] getSubProgramMembership()
	{
		ISocketInstance[] sockets = getSockets();
		// The HashSet merges sub-programs shared by several sockets, so each name appears once, in
		// unspecified order.
		HashSet<String> subPrograms = new HashSet<String>();
		for(int i=0; i<sockets.length; i++)
		{
			ISocketInstance socket = sockets[i];
			String[] socketMembership = socket.getSubProgamMembership();
			for(int j=0; j<socketMembership.length; j++)
			{
				subPrograms.add(socketMembership[j]);
			}
		}
		String[] fuMembership = subPrograms.toArray(new String[subPrograms.size()]);
		return fuMembership;
	}
}

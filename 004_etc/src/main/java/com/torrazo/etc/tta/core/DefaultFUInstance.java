/*
 * Base class for function-unit instances, holding type and instance names, the owning machine and
 * the unit's sockets keyed by lower-case name. Adding a socket sets its FU back-reference to this
 * unit, lookups by name ignore case, and sockets come back in insertion order. The class is its
 * own adapter factory but creates no adapters, so getAdapter yields only this object or null. No
 * parameters are accepted by default.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.LinkedHashMap;

public abstract class DefaultFUInstance
	extends DefaultAdaptable
    implements IFUInstance, IAdapterFactory
{

	private String _typeName;
	
	private String _instanceName;
	
	/**
	 * Insertion order is kept for getSockets and toString. A socket whose name differs from an
	 * existing one only in case replaces it in its original slot.
	 */
	private LinkedHashMap<String, ISocketInstance> _sockets =
		new LinkedHashMap<String, ISocketInstance>();

    private IMachine _m;
	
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
		_sockets.clear();

        for ( int i = 0; i < sockets.length; i++ ) {
            // Each socket is pointed back at this unit before being stored.
            sockets[ i ].setFU( this );
			_sockets.put(
			    sockets[ i ].getName().toLowerCase(),
				sockets[ i ]
			);
		}

	}
	
	public ISocketInstance getSocket(String name) {
		return (_sockets.get(name.toLowerCase()));
	}
	
	public void addSocket(ISocketInstance socket) {
		socket.setFU(this);
		_sockets.put(socket.getName().toLowerCase(), socket);
	}
	
	protected void removeSocket(ISocketInstance sock) {
		// sockets are keyed by lower-case name
		String name = sock.getName();
		// A null name maps to the null key, which LinkedHashMap allows.
		_sockets.remove(name == null ? null : name.toLowerCase());
	}
	
	public int getNumSockets() {
		return _sockets.size();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(getName());
		sb.append(":");
		sb.append(getTypeName());
		ISocketInstance sockets[] = getSockets();
		for ( int i = 0; i < sockets.length; i++ ) {
			sb.append(",");
			sb.append(sockets[i].toString());
		}
		sb.append(")");
		return ( sb.toString() );
	}			
	

	public <T> T newAdapter( Class<T> clazz, Object adaptable ) {
		return ( null );
	}

	public IMachine getMachine() {
		return _m;
	}

	public void setMachine(IMachine m) {
		_m = m;
	}

	public void setParameter(String key, String value) {
		// Every key fails here, so subclasses that take parameters must override this method.
		throw new Error("Unknown parameter: " + key);
	}

	public String getTypeInstantiation() {
		StringBuffer sb = new StringBuffer();
		sb.append(getTypeName());
		String instantiation = sb.toString();
		return (instantiation);
	}

}

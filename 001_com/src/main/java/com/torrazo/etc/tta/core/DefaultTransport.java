package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.svg.DefaultTransport_SVG_DOM;

import java.util.LinkedHashSet;

/**
 * Connection from a set of source sockets to a set of sink sockets, optionally tied to a
 * functional unit.
 */
public class DefaultTransport 
extends DefaultAdaptable 
implements ITransport, IAdapterFactory 
{
	public DefaultTransport() {
		super();
	}
	
	/**
	 * Convenience form for a single source feeding a single sink.
	 */
	public DefaultTransport(final ISocketInstance source,
			final ISocketInstance sink) {
		this();
		addInput(source);
		addOutput(sink);
	}
	
	public void setAssociatedFU(final IFUInstance fu) {
		this._fu = fu;
	}
	
	public IFUInstance getAssociatedFU() {
		return _fu;
	}
	
	/**
	 * Sockets are kept in a LinkedHashSet, so adding a socket twice has no effect and insertion
	 * order is kept for getSources and toString.
	 */
	public void addInput(final ISocketInstance o) {
		inputs.add(o);
	}
	
	public void addOutput(final ISocketInstance o) {
		outputs.add(o);
	}
	
	/**
	 * Returns a fresh array on each call.
	 */
	public ISocketInstance[] getSources() {
		return (ISocketInstance[])inputs.toArray(new ISocketInstance[0]);
	}
	
	public ISocketInstance[] getSinks() {
		return (ISocketInstance[])outputs.toArray(new ISocketInstance[0]);
	}

	// For example, if A is a transport of two inputs and one output and
	// B is a transport of only one of those inputs, and the same output,
	// then A contains B.
	public boolean contains(final ITransport subTransport) {
		// All inputs/sources of the subTransport must be contained in the
		// set of containerTransport's input/sources.
		final ISocketInstance[] subInputs = subTransport.getSources();
		// A transport with no sources and no sinks is contained in every transport.
		for (int i = 0; i < subInputs.length; i++) {
			if (!this.inputs.contains(subInputs[i])) {
				return false;
			}
		}

		// All outputs/sinks of the subTransport must be contained in 
		// the set of containerTransport's output/sinks.
		final ISocketInstance[] subOutputs = subTransport.getSinks();
		for (int i = 0; i < subOutputs.length; i++) {
			if (!this.outputs.contains(subOutputs[i])) {
				return false;
			}
		}
		return true;
	}

	public Object newAdapter(final Class<?> c, Object inst) {
		
		if (c.isAssignableFrom(DefaultTransport_SVG_DOM.class)) {
			return new DefaultTransport_SVG_DOM(this);
		}
		return null;
		
	}
	
	/**
	 * Prints sinks before sources, as " alu (alu.in1) <= (rf.out)"; every socket must have its FU
	 * set or this throws a NullPointerException.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		final IFUInstance fu = getAssociatedFU();
		if (fu != null) {
			sb.append(' ');
			sb.append(fu.getName());
			sb.append(' ');
		}
		sb.append('(');
		final ISocketInstance[] sinks = getSinks();
		for (int i = 0; i < sinks.length; i++) {			
			sb.append(sinks[i].getFU().getName() + "." 
					+ sinks[i].getName());
			if (i+1 != sinks.length) {
				sb.append(", ");
			}
		}
		sb.append(") <= (");
		final ISocketInstance[] sources = getSources();
		for (int i = 0; i < sources.length; i++) {
			sb.append(sources[i].getFU().getName() + "." 
					+ sources[i].getName());
			if (i+1 != sources.length) {
				sb.append(", ");
			}
		}
		sb.append(')');
		final String s = sb.toString();
		return s;
	}

	/**
	 * Protected so subclasses can read the sets directly; contains relies on them rather than on
	 * the getters.
	 */
	protected LinkedHashSet<ISocketInstance> inputs = new LinkedHashSet<ISocketInstance>();
	protected LinkedHashSet<ISocketInstance> outputs = new LinkedHashSet<ISocketInstance>();
	protected IFUInstance _fu = null;	
}

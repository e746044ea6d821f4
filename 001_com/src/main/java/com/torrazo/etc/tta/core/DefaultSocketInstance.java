/*
 * Models one socket of a functional unit: its name, owning unit, bit width, direction, trigger
 * encodings and the sub-programs it belongs to. As a base class it acts as a plain data socket,
 * with isFieldValue false and no field encodings; subclasses such as the numeric control socket
 * override those hooks to become instruction word fields. documentation reads the stored values
 * back into a one-line summary, and newAdapter supplies an SVG DOM view on request.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.svg.DefaultSocket_SVG_DOM;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultSocketInstance 
extends DefaultAdaptable 
implements IAdapterFactory, ISocketInstance 
{
	/**
	 * Starts as a 16-bit socket with no name, no trigger encodings and an empty membership array,
	 * which addSubProgramMembership then copies. Both direction flags start true through their
	 * field initialisers, so the socket is bidirectional until setIsInput is called.
	 */
	public DefaultSocketInstance() {
		_useThinVector = false;
		_Width = 16;
		_instanceName = null;
		_triggerBits = null;
		_noTriggerBits = null;
		_subProgramMembership = new String[0];
	}
	
	/**
	 * Returns a new SVG DOM adapter when the requested class is DefaultSocket_SVG_DOM or one of
	 * its supertypes, and null for any other class.
	 */
	public Object newAdapter(final Class<?> c, final Object inst) {
		
		if (c.isAssignableFrom(DefaultSocket_SVG_DOM.class)) {
			return new DefaultSocket_SVG_DOM(this);
		}
		return null;
		
	}

	public String getName() {
		return _instanceName;
	}

	public void setName(final String name) {
		_instanceName = name;
	}

	public IFUInstance getFU() {
		return _fu;
	}
	
	public void setFU(final IFUInstance fu) {
		_fu = fu;
	}

	/**
	 * Returns null while no name has been set.
	 */
	public String toString() {
		return getName();
	}
	
	public final IBits getNoTriggerBits() {
		return _noTriggerBits;
	}

	public final IBits getTriggerBits() {
		return _triggerBits;
	}

	public int getWidth() {
		return _Width;
	}

	public boolean getUseThinVector() {
		return _useThinVector;
	}

	public void setUseThinVector(boolean use) {
		_useThinVector = use;
	}

	public void setWidth(final int i) {
		_Width = i;
	}

	/**
	 * A non-null no-trigger pattern marks the socket as triggered. For example, a triggered,
	 * input-only, 32-bit socket named a yields prefix + "a: triggered input  socket (32 bits)" and
	 * a newline. Field-value sockets instead report the width of the no-trigger pattern, or
	 * UNKNOWN when it is unset.
	 */
	public String documentation(final String prefix) {

		final StringBuffer sb = new StringBuffer();

		final IBits nullPCW = getNoTriggerBits();
		sb.append(prefix + getName() + ": ");

		if (this.isFieldValue()) {
			sb.append("instruction word field(" + 
					(nullPCW == null ? "UNKNOWN" :
						String.valueOf(nullPCW.getWidth())) +
						" bits)");
		} else {
			if (nullPCW != null) {
				sb.append("triggered ");
			}
			if (isInput() && !isOutput()) {
				sb.append("input  ");
			}
			if (!isInput() && isOutput()) {
				sb.append("output ");
			}
			if (isInput() && isOutput()) {
				sb.append("bidir  ");
			}
			sb.append("socket (" + getWidth() + " bits)");
		}

		sb.append("\n");
		final String info = sb.toString();
		return info;
	}

	public boolean isInput() {
		return _isInput;
	}

	public boolean isOutput() {
		return _isOutput;
	}

	/**
	 * Always leaves exactly one direction set; this class has no setter that restores the
	 * bidirectional starting state.
	 */
	public void setIsInput(final boolean isInput) {
		_isInput = isInput;
		_isOutput = !isInput;
	}

	public IBits getCodedFieldBits(final Object o) {
		return null;
	}

	public IBits getIdleFieldBits() {
		return null;
	}

	public boolean isFieldValue() {
		return false;
	}

	public void setNoTriggerBits(final IBits bits) {
		_noTriggerBits = bits;
	}

	public void setTriggerBits(final IBits bits) {
		_triggerBits = bits;
	}

	/**
	 * Goes through a HashSet, so adding a name that is already present changes nothing. The new
	 * array's order follows the set's hashing, not the order in which names were added.
	 */
	public void addSubProgramMembership(final String subProgram) {
		final HashSet<String> subPrograms = 
			new HashSet<String>(Arrays.asList(_subProgramMembership));
		subPrograms.add(subProgram);
		_subProgramMembership = 
			(String[])subPrograms.toArray(new String[subPrograms.size()]);
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public String[] getSubProgamMembership() {
		return _subProgramMembership;
	}

	public void setSubProgramMembership(final String[] subPrograms) {
		_subProgramMembership = subPrograms;
	}

	private boolean _isInput = true, _isOutput = true;
	private boolean _useThinVector;
	private int _Width;
	private String _instanceName;
	private IBits _triggerBits;
	private IBits _noTriggerBits;
	private String[] _subProgramMembership;
	private IFUInstance _fu; 
}

/*
 * Immutable record of a link from a port on one function unit to a port on another; port names may
 * be null.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

/**
 * Represents a connection between two FUs. Production and consuption is
 * specified in terms of port names of the dependent FUs
 */
public class CdfgConnection implements ICdfgConnection {
	private FunctionUnit startFu;
	private String startPort;
	private FunctionUnit endFu;
	private String endPort;

	public CdfgConnection(FunctionUnit startFu, String startPort,
			FunctionUnit endFu, String endPort) {
		this.startFu = startFu;
		this.startPort = startPort;
		this.endFu = endFu;
		this.endPort = endPort;
	}

	public FunctionUnit getStartFu() {
		return startFu;
	}

	public String getStartPort() {
		return startPort;
	}

	public FunctionUnit getEndFu() {
		return endFu;
	}

	public String getEndPort() {
		return endPort;
	}

	@Override
	public String toString() {
		// Result looks like "fuA.out - fuB.in", and a null port drops its ".port" part, giving
		// "fuA - fuB.in". Both units must be non-null.
		StringBuffer sb = new StringBuffer();
		sb.append(startFu.toString());
		if (startPort != null)
			sb.append('.').append(startPort);
		sb.append(" - ");
		sb.append(endFu.toString());
		if (endPort != null)
			sb.append('.').append(endPort);
		return sb.toString();
	}

}

/*
 * Output socket whose constant value is set to zero at construction.
 */
package com.torrazo.etc.tta.core;

import java.math.BigInteger;

public class ConstantOutputSocketInstance extends DefaultOutputSocketInstance {

	public ConstantOutputSocketInstance() {
		super();
		setConstantValue(new BigInteger("0"));
	}
	
}

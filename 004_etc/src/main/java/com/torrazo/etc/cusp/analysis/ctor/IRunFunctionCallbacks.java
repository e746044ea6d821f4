/*
 * Declares the callbacks that running code can make back into the framework: reporting severe
 * problems or warnings at a source location, registering a named thread for a function, adding a
 * connection, and evaluating one op on given values.
 */
package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.Location;

/**
 * The track for callbacks that can be made into the framework
 */
public interface IRunFunctionCallbacks {

	void severe(String msg, Location location);
	void warning(String msg, Location location);
	ICdfgThread registerThread(String name, ICdfgFunc func);
        void addConnection(ICdfgConnection c);
	VariantNumber runOp(ICdfgOp op, VariantNumber[] parms);

}

package com.torrazo.etc.cusp.analysis;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;

/**
 * Interface for a pass on the cdfg
 * 
 */
public interface ICdfgPass {
	/**
	 * Implement this method if you want to execute ICdfg based passes.
	 * @param cdfg the cdfg to work on, passes can mutate it
	 * @return true if any structural change made to the cdfg
	 */
	boolean runPass(ICdfg cdfg);
}

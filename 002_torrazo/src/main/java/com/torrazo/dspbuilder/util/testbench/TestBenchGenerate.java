/*
 * Generates the test bench through the inherited system HDL generator, first making sure the
 * bench's output directory exists.
 */
package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.graph.system.SystemHDLGenerator;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

/**
 *	Generator class for outputing the test bench 
 */
public class TestBenchGenerate extends SystemHDLGenerator {

	private TestBench testbench;
	
	public TestBenchGenerate (TestBench testbench, IModule systemmodule) {
		super(systemmodule);
		this.testbench = testbench;
	}

	public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callback) {
		// mkdirs also creates any missing parent directories, so a nested test bench path is
		// created in one step before generation writes into it.
		if (!testbench.getTestbenchDirectory().exists()) {
			testbench.getTestbenchDirectory().mkdirs();
		}
		super.generate(outputName, logger, callback);
	}

	
}

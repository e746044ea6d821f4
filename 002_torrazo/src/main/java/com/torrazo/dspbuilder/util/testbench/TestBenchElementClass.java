package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.graph.system.SystemGraphElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.librarianinterfaces.ILibrarian;

/**
 * Element class which instantiates a testbench graph element
 */
public class TestBenchElementClass extends SystemGraphElementClass {

	private TestBench testbench;
	
	/**
	 * Instantiate a single element class to be used to generate the test bench.
	 * @param entityName
	 * @param bench
	 * @param librarian
	 * @param logger
	 */
	public TestBenchElementClass(String entityName, TestBench bench, ILibrarian librarian, IMessageLogger logger) {
		// No parent is passed to the superclass; the testbench is kept for the generators of new
		// instances.
		super(entityName, null, librarian, logger);
		this.testbench = bench;
	}
	
	public IModule newInstance() {
		IMutableModule module = (IMutableModule) super.newInstance();
		// Each new instance gets its own generator bound to the same testbench.
		module.addGenerator(new TestBenchGenerate(testbench, module));
		return module;
	}
}

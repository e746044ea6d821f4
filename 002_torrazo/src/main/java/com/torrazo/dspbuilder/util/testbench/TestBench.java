package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.knownblocks.ClockGenerator;
import com.torrazo.dspbuilder.knownblocks.DataCapture;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.dspbuilder.knownblocks.SaltGenerator;
import com.torrazo.dspbuilder.util.ModuleUtils;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the data model which represents a testbench for parameterising the testbench, clocks, salt and data
 * grab blocks.
 */
public class TestBench {

	private IModule dut;
	private File testbenchDirectory;
	
	private ILibrarian librarian;
	
	private IMessageLogger logger;
	private Collection<ClockSource> clocks = new ArrayList<ClockSource>();
	private Collection<InputGenerator> salts = new ArrayList<InputGenerator>();
	private Collection<OutputCapture> captures = new ArrayList<OutputCapture>();
	
	private Map<String, IModule> clockmap = null;
	private File mdlFile;
	
	/**
	 * Return the entity name of the DUT.  This is the name used to reference
	 * the generated VHDL component and is used for generating the testbench.
	 * @return
	 */
	public String getDUTname() {
		// setDut forces the name to "dut", so the fallback applies only if the name was later
		// cleared.
		if (dut.getName()==null) {
			return "dut";
		} else {
			return dut.getName();
		}
	}
	
	/**
	 * Generate a testbench for the configured task
	 * @return An instance of the system containing the Testbench configuration
	 */
	public IModule generateTestBench() {
		
		// Named after the DUT element class, not the instance name, which setDut forces to "dut".
		IModule result = createTestBenchIModuleSystem("tb_"+dut.getElementClass().getName());
		IMutableModuleSystem system = result.getExtension(IMutableModuleSystem.class);
		system.addModule(dut);
		// Clocks must be created first: the input, capture and wiring steps all look up clockmap.
		generateClocks(system);
		generateInputSources(system);
		generateOutputCaptures(system);
		wireClocks(system);
		
		return result;
	}

	/**
	 * Instantiate and configure a salt generator for each input signal
	 * @param system
	 */
	private void generateInputSources(IMutableModuleSystem system) {
		/*	A single salt maps to a single signal
		 */
		for (InputGenerator input:salts) {
			// Instantiate the salt 
			IModule saltModule = KnownBlocks.getFromLibrarian(SaltGenerator.class, librarian, logger);
			saltModule.setName("salt_"+input.getName());
			system.addModule(saltModule);
	        SaltGenerator salt = KnownBlocks.createWrapper(SaltGenerator.class, saltModule);
	        salt.setDataIO(input);
	        // Map data connection to input
			IConnectionPoint inputPoint = ModuleUtils.findConnectionPoint(dut, input.getName());
			if (inputPoint==null) {
				// A missing pin is reported and skipped, but the salt module stays in the system
				// unconnected.
				System.err.println("Input point to salt not found "+input.getName());
			} else {
				// Map data
				IConnection dataconnection = GraphComponentFactory.instance().
						createWireConnection(librarian, null, logger, salt.getOutputPoint(), inputPoint);
				system.addConnection(dataconnection);			
				// Now wire up the salt generator to the clock
				IModule clkModule = clockmap.get(input.getClockdomain());
				if (clkModule==null) {
					System.err.println("Failed to find clock "+input.getClockdomain());
				} else {
					ClockGenerator clkWrapper = KnownBlocks.createWrapper(ClockGenerator.class, clkModule);
					IConnectionPoint saltClock = salt.getOutputPoint().getAssociatedClockReset();
					if (saltClock==null) {
						System.err.println("No associated clock port found for salt "+input.getName());
					} else {
						IConnection clockconnection = GraphComponentFactory.instance().
								createClockConnection(librarian, null, logger, clkWrapper.getTBClock(), saltClock);
						system.addConnection(clockconnection);
					}
				}
			}
		}
	}
	
	/**
	 * Wire all DUT clocks to the sim clock use for IO
	 * @param system
	 */
	private void wireClocks(IMutableModuleSystem system) {
		for (IConnectionPoint p:dut.getConnectionPoints()) {
			String type = p.getType();
			// Only clock sinks on the DUT are wired, matched to a ClockSource by the port's own
			// name.
			if (type.equals("clock") && (!p.isStart())) {
				String clkDomain = p.getName();
				IModule clkModule = clockmap.get(clkDomain);
				if (clkModule==null) {
					// reported but not treated as an error
					System.out.println ("No matching clock found for " + clkDomain);
				} else {
					ClockGenerator clkWrapper = KnownBlocks.createWrapper(ClockGenerator.class, clkModule);
					IConnectionPoint clkSource = clkWrapper.getSysClock();		
					IConnection connection = GraphComponentFactory.instance().
							createClockConnection(getLibrarian(), null, getLogger(), clkSource, p);
					system.addConnection(connection);
				}
			}
		}
	}
	
	/**
	 * Instantiate and configure a data capture instances for each output
	 * @param system
	 */
	private void generateOutputCaptures(IMutableModuleSystem system) {
		/*	A data capture instance maps to a single output
		 */
		for (OutputCapture output:captures) {
			// Instantiate the capture module
			IModule captureModule = KnownBlocks.getFromLibrarian(DataCapture.class, librarian, logger);
			captureModule.setName("capture_"+output.getName());
			system.addModule(captureModule);
	        DataCapture capture = KnownBlocks.createWrapper(DataCapture.class, captureModule);
	        // Ensure that the data capture parameterisation is set to that of the capture instance
	        capture.setDataIO(output);
			IConnectionPoint source = ModuleUtils.findConnectionPoint(dut, output.getName());
			if (source==null) {
				System.err.println("Source not found "+output.getName());
			} else {
				// Map data
				IConnection dataconnection = GraphComponentFactory.instance().
						createWireConnection(librarian, null, logger, source, capture.getInputPoint());
				system.addConnection(dataconnection);
					
				// Now wire up the data capture to the clock
				IModule clkModule = clockmap.get(output.getClockdomain());
				if (clkModule==null) {
					System.err.println("Failed to find clock "+output.getClockdomain());
				} else {
					ClockGenerator clkWrapper = KnownBlocks.createWrapper(ClockGenerator.class, clkModule);
					IConnection clockconnection = GraphComponentFactory.instance().
							createClockConnection(librarian, null, logger, clkWrapper.getSysClock(), capture.getInputPoint().getAssociatedClockReset());
					system.addConnection(clockconnection);
				}
			}	
		}
	}


	/**
	 * Instantiate and parameterise a clock for each declared clock
	 * @param system
	 */
	private void generateClocks(IMutableModuleSystem system) {
		// Rebuilt on each generation; a repeated clock name keeps only the last module in the map.
		clockmap = new HashMap<String, IModule>();
		for (ClockSource clock:clocks) {
			IModule clkModule = KnownBlocks.getFromLibrarian(ClockGenerator.class, librarian, logger);
			clkModule.setName(clock.getName());
			ClockGenerator clockBlock = KnownBlocks.createWrapper(ClockGenerator.class, clkModule);
			clockBlock.setClockSource(clock);
			system.addModule(clkModule);
			clockmap.put(clock.getName(), clkModule);
		}
	}
	
	/**
	 * Instantiate a graph element wrapper which contains a TestBenchGenerate instance.
	 * @return
	 */
	private IModule createTestBenchIModuleSystem(String name)  {
		IModule result = null;
		TestBenchElementClass systemElementElass = new TestBenchElementClass(name, this, librarian, logger); 
		ModuleSystemPrototypeImpl prototypeSystem = new ModuleSystemPrototypeImpl(systemElementElass);
		// Attaches the generator that writes the testbench for this prototype.
		prototypeSystem.addGenerator (new TestBenchGenerate(this, prototypeSystem));
		result = prototypeSystem;
		result.setName(name);
		return result;
	}
	
	/**
	 * Entry point for object lookups by the testbench.
	 * @return
	 */
	public ILibrarian getLibrarian() {
		return librarian;
	}

	/**
	 * Entry point for output or error reporting via the testbench.
	 * @return
	 */
	public IMessageLogger getLogger() {
		return logger;
	}
	
	/**
	 * @param librarian the librarian to set
	 */
	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}

	/**
	 * @param logger the logger to set
	 */
	public void setLogger(IMessageLogger logger) {
		this.logger = logger;
	}

	public void addCapture(OutputCapture capture) {
		this.captures.add(capture);
	}

	public void addInput(InputGenerator generator) {
		this.salts.add(generator);
	}

	public void addClock(ClockSource clock) {
		this.clocks.add(clock);
	}

	/**
	 * Associate the Device Under Test with the TestBench and name it "dut".
	 * @param dut
	 */
	public void setDut(IModule dut) {
		this.dut = dut;
		// Renames the caller's module in place.
		dut.setName("dut");
	}

	/**
	 * Return the Device Under Test associated with the TestBench.
	 * @return
	 */
	public IModule getDut() {
		return dut;
	}

	/**
	 * Identify the serialization directory into which the test bench is generated.  
	 * @param testbenchDirectory
	 */
	public void setTestbenchDirectory(File testbenchDirectory) {
		this.testbenchDirectory = testbenchDirectory;
	}

	/**
	 * Return the test bench serialization directory.
	 * @return
	 */
	public File getTestbenchDirectory() {
		return testbenchDirectory;
	}

	public void setMdlFile(File mdlFile) {
		this.mdlFile = mdlFile;
	}

	public File getMdlFile() {
		return mdlFile;
	}
}

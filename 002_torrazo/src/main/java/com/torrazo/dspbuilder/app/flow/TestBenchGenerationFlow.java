/*
 * Runs as a flow step that passes the previous module result through unchanged, and can build a
 * testbench for that top-level module. The testbench is built only when the "enable" testbench
 * parameter is "ON" in any letter case. It is assembled from the module's wire connection points
 * and from the clock-domain annotations keyed by ClockResolutionFlow constants. The result is
 * attached to the module's element class through its ITestBench extension, or a warning is logged
 * when that extension is absent.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.dspbuilder.graph.system.ITestBench;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.testbench.ClockSource;
import com.torrazo.dspbuilder.util.testbench.InputGenerator;
import com.torrazo.dspbuilder.util.testbench.OutputCapture;
import com.torrazo.dspbuilder.util.testbench.TestBench;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.File;
import java.util.Map;

class TestBenchGenerationFlow extends AbstractFlow<IModule, IModule> {

	/**
	 * Key into the testbench parameter map; if the key is absent, the flow does nothing.
	 */
	private static final String ENABLE = "enable";
	/**
	 * Per-point file name: inputs use it as is, captures append ".msim".
	 */
	public static final IAnnotation<String> TB_IOFILE = new Annotation<String>(
	        String.class);

	/**
	 * Per-point data type handed to each InputGenerator and OutputCapture.
	 */
	public static final IAnnotation<DSPBuilderType> PORT_TYPE = new Annotation<DSPBuilderType>(
	        DSPBuilderType.class);

	private IModule testbench = null;

	@Override
	public IModule getFlowResult() {
		// The generated testbench is attached to the element class, not returned, so the result is
		// the previous flow's module.
		return getPreviousFlowResult();
	}

	@Override
	public void runFlow() throws FlowInterruptedException {
		FactoryResourceHolder resource = getResourceHolder();
		Map<String, String> testBenchParameters = resource
		        .getTestBenchParameters();
		String testbenchEnable = testBenchParameters.get(ENABLE);
		// A missing key and any value other than "on" (e.g. "yes") both skip generation without a
		// message.
		if (testbenchEnable == null) {
			return;
		}
		if (testbenchEnable.toUpperCase().equals("ON")){
			IModule toplevel = getPreviousFlowResult();
			testbench = createTestBench(toplevel, testBenchParameters);
			IElementClass<IModule> topleveleclass = toplevel.getElementClass();
			// Without the ITestBench extension the testbench is still generated, but it is only
			// reported through a warning.
			if (topleveleclass.hasExtension(ITestBench.class)){
				ITestBench tb = topleveleclass
				        .getExtension(ITestBench.class);
				tb.setTestbenchModule(testbench);
			} else {
				IMessage warning = MdlFactoryErrorMessages.warningCantSetTestbench(toplevel);
				getLogger().receiveMessage(warning);
			}
		}
	}

	/**
	 * Sets up a TestBench generator for the top-level module. It adds one input or capture per
	 * usable wire point and one clock source per known clock domain, then returns the generated
	 * module.
	 */
	private IModule createTestBench(IModule toplevel,
	        Map<String, String> testBenchParameters)
	        throws FlowInterruptedException {
		TestBench testbenchGenerator = new TestBench();
		File mdlfile = getResourceHolder().getMdlFile();

		testbenchGenerator.setDut(toplevel);
		testbenchGenerator.setLibrarian(getLibrarian());
		testbenchGenerator.setLogger(getLogger());
		testbenchGenerator.setMdlFile(mdlfile);
		File testBenchDir = MdlXml.getTestBenchDir(mdlfile);
		testbenchGenerator.setTestbenchDirectory(testBenchDir);
		ClockMap clockMap = AnnotationManager.getAnnotationMap(toplevel)
		        .getAnnotation(ClockResolutionFlow.CLOCKDOMAINS);
		for (IConnectionPoint p : toplevel.getConnectionPoints()) {
			// Clock points that are not starts are only checked for clock info; a miss is printed
			// and the loop continues.
			if (p.getType().equalsIgnoreCase("clock") && ! p.isStart()) {
				String clockdomain = p.getName();
				ClockInfo clkInfo = clockMap.getClockInfo(clockdomain);
				if (clkInfo == null){
					System.err.println("No clock info for "+clockdomain);  
				}
			} else if (p.getType().equalsIgnoreCase("wire")) {
				// The clock comes from the associated clock/reset point, otherwise from the
				// point's clock-domain annotation; a point with neither is skipped.
				IConnectionPoint clk = p.getAssociatedClockReset();
				String clkName;
				if (clk == null) {
					IAnnotatable pointAnnotations = AnnotationManager
					        .getAnnotationMap(p);
					clkName = pointAnnotations
					        .getAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN);
					if (clkName == null) {
						System.err.println("No clock for input "+p.getName());
						continue;
					}
				} else {
					clkName = clk.getName();
				}
				// -1 marks "no wire port"; the first port with role "wire" supplies the width,
				// otherwise -1 is passed on after a message.
				int width = - 1;
				for (IPort port : p.getPorts()) {
					if (port.getRole().equalsIgnoreCase("wire")) {
						width = port.getWidth();
						break;
					}
				}
				if ( width == -1 ) {
					System.out.println("No wire port found on "+p.getName());
				}
				String iofile = AnnotationManager.getAnnotationMap(p)
				        .getAnnotation(TB_IOFILE);
				DSPBuilderType type = AnnotationManager.getAnnotationMap(p)
				        .getAnnotation(PORT_TYPE);
				// Points that are not starts get an InputGenerator reading the file; start points
				// get an OutputCapture, e.g. "out1" is written to "out1.msim".
				if ( ! p.isStart()) {
					String saltfile = iofile;
					InputGenerator input = new InputGenerator(p.getName(),
					        clkName, saltfile, width,type);
					testbenchGenerator.addInput(input);
				} else {
					String capturefile = iofile.concat(".msim");
					OutputCapture output = new OutputCapture(p.getName(),
					        clkName, capturefile, width, type);
					testbenchGenerator.addCapture(output);
				}
			}
		}
		// Clock sources come from every entry in the clock map, independent of which points were
		// visited above.
		for (ClockInfo clkInfo: clockMap.getAllClockInfos()){
			ClockSource clk = new ClockSource(clkInfo.getClockDomain());
			clk.setPeriod(clkInfo.getPeriod());
			clk.setInitialClock(clkInfo.getInitialClock());
			clk.setPhaseDelay(clkInfo.getPhaseDelay());
			clk.setSimulationStartCycle(clkInfo.getSimulationStartCycle());
			testbenchGenerator.addClock(clk);
		}
		return testbenchGenerator.generateTestBench();
	}
}

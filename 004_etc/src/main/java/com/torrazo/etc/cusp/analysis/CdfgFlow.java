package com.torrazo.etc.cusp.analysis;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.report.CompareReportMaker;
import com.torrazo.etc.cusp.synth.output.report.SvgTableWriter;
import com.torrazo.etc.cusp.synth.scheduler.core.Schedule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Use this to run passes on the cdfg. To use this class all passes must be
 * added to an array. All passes must implement the ICdfgPass interface
 */
public class CdfgFlow {
	/**
	 * Default cap on iterations of a multi-class pass; it can be overridden by the maxPassRuns
	 * property.
	 */
	private static final int MAX_PASSRUNS = 30;
	/**
	 * A pass made of one or more pass classes
	 * Each pass can have a gate to determine if its run or not
	 */
	public static class Pass {
		final String gate;
		final Class<? extends ICdfgPass>[] classes;
		final boolean quick;
		
		/**
		 * Classes given together form one pass that is repeated until none of them reports a
		 * change.
		 */
		public Pass(String gate, Class<? extends ICdfgPass>... class1) {
			this.gate = gate;		
			this.classes = class1;
			this.quick = false;
		}
		
		/**
		 * Only single-class passes can be marked quick; the varargs constructor always leaves
		 * quick false.
		 */
		public Pass(String gate, Class<? extends ICdfgPass> class1, boolean quick) {
			this.gate = gate;		
			this.classes = new Class[] {class1};
			this.quick = quick;
		}
	}
	
	private int maxPassRuns;
	
	/**
	 * Method to run a set of passes on a cdfg
	 * 
	 * @param allPasses The passes to run
	 * @param cdfg The current design
	 * @param runQuick true to run only the quick passes
	 * @param analPasses only run these passes or null to run all of them
	 * @param osf Used if synth fails only
 	 * @param sourceFile Used if synth fails only
 	 * @param outputName Used if synth fails only 
	 */
	protected void runPasses(Pass[] allPasses, ICdfg cdfg, boolean runQuick, String[] analPasses, final OutputStreamFactory osf, final File sourceFile, final String outputName) {
		CuspLogger log = CuspLogger.getLogger();
		CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();

		// The passes to run
		Pass[] updatedPasses = allPasses;
		
		// The set of all passes to run, null if all passes need to be run
		Set<String> passes = null;

		// If the user has specified a list of passes, split multi-class
		// passes into single passes and collect the names to run

		if (analPasses != null) {
			// Naming passes explicitly splits multi-class passes so each class can be selected
			// alone; the split passes lose their gates and their repeat loop.
			updatedPasses = replaceMultiPassWithSinglePasses(allPasses);
			passes = new HashSet<String>(Arrays.asList(analPasses));
		}

		// The same pass class may appear several times; count the
		// occurrences of each class name so that repeated ones can be
		// numbered and controlled individually
		Map<String, Integer> passCount = new HashMap<String, Integer>();
		for (Pass passInfo : updatedPasses) {
			for (Class<? extends ICdfgPass> clazz : passInfo.classes) {
				String friendlyName = baseFriendlyName(clazz);
				if (passCount.containsKey(friendlyName)) {
					passCount.put(friendlyName, 1 + passCount.get(friendlyName));
				} else {
					passCount.put(friendlyName, 1);
				}
			}
		}

		// Now prepare a second map used later to number where multiple class
		// names are used so that they can be distinguished
		Map<String, Integer> passNumber = new HashMap<String, Integer>();

		// Only classes seen more than once get a counter starting at 1, so a unique class keeps
		// its bare name and repeated ones become Name1, Name2 and so on.
		for (String key : passCount.keySet()) {
			if (passCount.get(key) != 1) {
				passNumber.put(key, 1);
			}
		}

		// Used for checking the CDFG between passes, only if the property is set
		CdfgChecker cdfgChecker = null;

		// Check for the cdfg switch
		if (CuspProperties.getBool(Main.class, "checkCdfgBetweenPasses", false)) {
			cdfgChecker = new CdfgChecker();
		}

		// A non-default cap is allowed but logged as a warning.
		maxPassRuns = CuspProperties.getInt(Main.class, "maxPassRuns", MAX_PASSRUNS);
		if (maxPassRuns!=MAX_PASSRUNS) {
			log.warning("Cusp property "+CANAL.CANAL_PKG+".AnalFlow.maxPassRuns does not have the default value (" + MAX_PASSRUNS + ")" );
		}
		
		log.fine("Starting analysis and synthesis");

		if (cdfgChecker != null) {
			cdfgChecker.check(cdfg);
		}

		for (Pass passInfo : updatedPasses) {
			// Skip non-quick passes when in quick mode
			if (runQuick && !passInfo.quick) {
				continue;
			}
			
			Class<? extends ICdfgPass>[] classes = passInfo.classes;
			String[] friendlyNames = new String[classes.length];

			// initialise the boolean that should the pass run to true
			boolean runPass = true;
			
			int i = 0;
			
			for (Class<?> clazz : classes){
				
				String friendlyName = baseFriendlyName(clazz);
				
				// update the map and in case the key has multiple occurrences
				// generate a new name
				
				Integer num = passNumber.get(friendlyName);
				// The counter advances even if the pass is later skipped, so numbering always
				// reflects position in the flow, not how many passes ran.
				if (num != null) {
					passNumber.put(friendlyName, 1 + num);
					friendlyName = friendlyName + num;
				}				
				
				String passGate = passInfo.gate;

				// If a set of passes to run has been specified, run this
				// pass only if it is in the set
				
				if (passes != null) {
					// With an explicit list, gates are not consulted at all.
					runPass &= passes.contains(friendlyName);
				} // now we deal with a gateless pass
				else if (passGate == null) { 
					runPass &= true;
				} else {
					
					// A leading "!" inverts the gate property
					boolean invert = passGate.startsWith("!");
					if (invert) {
						passGate = passGate.substring(1);
					}
					// A missing gate property defaults to true, so gated passes run unless
					// switched off; "!gate" runs the pass only when the property is set to true.
					runPass &= CuspProperties.getBool(AnalFlow.class, passGate, true) ^ invert;
					
				}
				// The friendly names array is index aligned with the classes array.
				friendlyNames[i++] = friendlyName;
			}
			
			// all the classes of the pass must be enabled
			if (runPass){
				
				// Warnings are counted per pass, so each enabled pass starts from zero.
				log.clearWarningCount();
				// Pass loop
				boolean repeat = true;
				// The classes run in order on each round; the round repeats while any class
				// reported a change, up to maxPassRuns rounds.
				for (int count = 0; repeat && count < maxPassRuns; ++count) {
					repeat = false;
					
					// For each user class
					for (int j = 0; j < classes.length; j++) {
						Class<? extends ICdfgPass> clazz = classes[j];
						String className = clazz.getName();
						String friendlyName = friendlyNames[j];

						if (count > 0) {
							// Later rounds get a suffix, e.g. the third round of LoopUnroller is
							// timed and dumped as "LoopUnroller_2".
							friendlyName = friendlyName + "_"+ Integer.toString(count);
						}

						inst.start(friendlyName);
						
						try {
							// A fresh instance is made for every run, so a pass keeps no state
							// between rounds or occurrences.
							Object pass = clazz.newInstance();
							
							if (!(pass instanceof ICdfgPass)){
								log.upset("Class " + className + " is not an ICdfgPass");
							}
							boolean changed = ((ICdfgPass) pass).runPass(cdfg);
							repeat |= changed;
							CdfgDump.dumpDotty(cdfg,friendlyName);

						} catch (InstantiationException e) {
							log.upset("Class " + className + " did not instantiate correctly");
						} catch (IllegalAccessException e) {
							log.upset("Class " + className + " is not accessible");
						} catch (CuspError e) {
							// An error within a pass: write a report with an
							// empty schedule before rethrowing
							if (osf!=null){
								// On a pass error a report is written with zero schedules so the
								// user still gets output; the error is then rethrown.
								SvgTableWriter svgWriter = new SvgTableWriter(outputName,osf);
							
								CompareReportMaker schMk = new CompareReportMaker(svgWriter);
								
								ICdfgModule[] modules = cdfg.getModules();
								// Get a module for its location data
								File entityFile = new File(modules[0].getLocation().fileName);
								
								// If the module's recorded file does not exist, the report falls
								// back to the source file given by the caller.
								if (!entityFile.isFile()){
									entityFile  = sourceFile;
								}
								
								schMk.writeSchedule(cdfg, new Schedule[0], osf, entityFile,outputName);
							}
							throw e;
						}

						inst.end(friendlyName);
						
						if (cdfgChecker != null){
							cdfgChecker.check(cdfg);
						}
					}

					// A single-class pass runs once even if it reports a change; only multi-class
					// passes iterate.
					if (classes.length <= 1) {
						// A single-class pass is only run once
						repeat = false;
					}
					
					// Errors logged without an exception still stop the flow after each round.
					if (log.getErrorCount() > 0) {
						throw new CuspError("Errors found during synthesis - compilation terminated");
					}

				}
				// Still wanting to repeat after the last allowed round means the passes kept
				// changing the CDFG.
				if (repeat) {
					// The pass has not settled to steady state after maxPassRuns iterations
					log.die("Cdfg did not reach the steady state after " + maxPassRuns + " optimization runs - compilation terminated");
				}
			}
		}

		log.fine("Finished analysis and synthesis");
	}
	
	private Pass[] replaceMultiPassWithSinglePasses(Pass[] analPasses) {
		// Capacity of twice the input is only a size hint; the list grows if passes hold more
		// classes.
		List<Pass> singlePasses = new ArrayList<Pass>(analPasses.length*2);
		for (Pass passInfo : analPasses) {
			if (passInfo.classes.length > 1) {
				for (Class<? extends ICdfgPass> clazz : passInfo.classes) {
					singlePasses.add(new Pass(null, clazz, false));
				}
			} else {
				singlePasses.add(passInfo);
			}
			
		}
		return singlePasses.toArray(new Pass[0]);
	}
	
	/**
	 * @param clazz
	 * @return The friendly name for a pass
	 */
	private static String baseFriendlyName(Class<?> clazz) {
		String className = clazz.getName();
		int lastDot = className.lastIndexOf('.');
		// For a nested class this keeps the "$", e.g. "ValueNumbering$NonSSA".
		return className.substring(lastDot + 1);
	}
}

package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.CdfgDumpFlow;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FunctionUnitFlow;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.LanguageFlow;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.parse.ParseFlow;
import com.torrazo.etc.cusp.parse_tree.ParseTree;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.output.c.ClassPtfWriter;
import com.torrazo.etc.cusp.synth.output.c.ScEntityInstance;
import com.torrazo.etc.cusp.synth.output.c.SopcGenerateWriter;
import com.torrazo.etc.cusp.synth.output.c.SystemCWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class CuspFlow{
	
	
	/**
	 * Run the flow on a source file using properties found with the source file.
	 * @param sourceFile input source file
	 * @param workingDir input working directory
	 */
	public void runFlow(File sourceFile, File workingDir){
		runFlow(sourceFile, null, workingDir);
	}


	/**
	 * Run the flow on a source file with primary file using properties found 
	 * with the source file.
	 * The properties files are loaded first.
	 * @param sourceFile input source file
	 * @param primaryFile input primary copied source file 
	 * @param workingDir input working directory
	 */
	public void runFlow(File sourceFile, File primaryFile, File workingDir){
		// Clears the debug symbol entries before properties load and the run, so the dump at the
		// end covers only this run.
		SymbolTableEntry.dbgClearEntries();
		CuspProperties.loadAllProperties(sourceFile, primaryFile, workingDir);
		State flowState = new State();
		flowState.runFlow(sourceFile, primaryFile, workingDir, State.ALL);
		SymbolTableEntry.dbgDumpEntries();
	}


	//~ FIXME: Break State into separate State, OutputState, MultiThreadState(?) and Flow state
	/**
	 * Represent all the intermediate state of the whole flow module.
	 */
	public static class State {

		/**
		 * Resets the dump counter, so dump numbering starts again for each new State.
		 */
		public State() {
			CdfgDump.resetCounter();
			dumpPhaseData = CuspProperties.getBool(Main.class, "dumpPhaseData", true);
			dumpPhaseModels = CuspProperties.getBool(Main.class, "dumpCppCode", false);
		}
		
		/**
		 * Run the flow on a source file up to a given stage (by some integer token),
		 * and store the resulting intermediate data in this object.
		 */
		public void runFlow(File sourceFile, File workingDir, int steps) {
			runFlow(sourceFile, null, workingDir, steps);
		}
	
		/**
		 * Run the flow on a sourceFile with primaryFile up to a given stage (by some integer token),
		 * and store the resulting intermediate data in this object.
		 */
		public void runFlow(File sourceFile, File primaryFile, File workingDir, int steps){
			// Integer.MIN_VALUE as analSteps has all bits clear except the sign bit; it is passed
			// unchanged to the analysis flow.
			runFlow(sourceFile, primaryFile, null, workingDir, steps, Integer.MIN_VALUE);
		}

		public void runFlow(File sourceFile, File workingDir, int steps, int analSteps) {
			runFlow(sourceFile, null, null, workingDir, steps, analSteps);
		}
	
		/**
		 * Run the flow on a source file up to a given stage (by some integer token),
		 * and store the resulting intermediate data in this object.
		 */
		public void runFlow(File sourceFile, File primaryFile, String entityName, File workingDir, int steps, int analSteps){
		    File dumpDir = new File(workingDir, DUMPDIR_NAME);
		    if (!dumpDir.exists())
		        dumpDir.mkdir();
		    
		    // Each stage reads fields set by earlier stages, so a steps mask that leaves out an
		    // earlier stage relies on those fields having been set by a previous call on this
		    // State.
		    if (0 != (DO_FU_LOAD & steps)) fuList = functionUnitFlow.runFlow();
		    if (0 != (DO_PARSE & steps)) parseResult = parseFlow.runFlow(sourceFile, primaryFile, dumpDir, fuList);
		    if (0 != (DO_LANG & steps)) cdfg = languageFlow.runFlow(parseResult, fuList);
			if (dumpPhaseData) {
			    if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, dumpDir, sourceFile, "_lang");
				if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, dumpDir, sourceFile, "_lang");
			    if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, dumpDir, sourceFile, "_lang");
				if (0 != (DO_CPP_DUMP & steps)) cdfgDumpFlow.dumpCdfgCpp(cdfg, dumpDir, sourceFile, "_lang",false);
			}
			
			//~ FIXME: This is a hack.  Only for SystemC.  Must handle this differently.
			ScEntityInstance entityInstance = null;
			// A module is chosen whenever any later stage needs it. _selectModule also calls
			// cdfg.selectModule, which changes what analysis and synthesis see.
			if (0 != ((DO_ENTITIES | DO_TTA | DO_SYNTH | DO_ANAL) & steps)) {
			    entityName = _selectModule(entityName);
			    entityInstance = new ScEntityInstance(cdfg, entityName);
			}
			
			if (0 != (DO_ENTITIES & steps)) {
				// _selectModule either returns a non-null name or stops through die, so this check
				// does not fail once the block above has run.
				if (entityName != null) {
					File syscFile = new File(workingDir, entityName + ".sysc_wrapper.cpp");
					File classPtfFile = new File(workingDir, "class.ptf");
					try {
						// If output throws, the writer is not closed. The exception is only
						// printed and the flow continues.
						Writer writer = new FileWriter(syscFile);
						SystemCWrapper.output(writer, entityInstance);
						writer.close();
						writer = new FileWriter(classPtfFile);
						ClassPtfWriter.output(writer, entityInstance);
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			
		    if (0 != (DO_ANAL & steps)) analysisFlow.runFlow(cdfg, analSteps);			
				
			if (dumpPhaseData) {
				if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, dumpDir, sourceFile, "_anal");
				if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, dumpDir, sourceFile, "_anal");
				if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, dumpDir, sourceFile, "_anal");
			}
			
			// The C++ model after analysis is written only when dumpCppCode is on. The dump block
			// after the language stage needs only dumpPhaseData.
			if (dumpPhaseModels && 0 != (DO_CPP_DUMP & steps)) 
				cdfgDumpFlow.dumpCdfgCpp(cdfg, dumpDir, sourceFile, "_anal",false);
		    
		    boolean dumpSynthCpp = dumpPhaseModels && 0 != (DO_CPP_DUMP & steps);
			if (0 != (DO_SYNTH & steps)) synthFlow.runFlow(cdfg, sourceFile, primaryFile, workingDir, dumpDir, dumpSynthCpp);

			if (dumpPhaseData) {
				if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, dumpDir, sourceFile, "_synth");
				if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, dumpDir, sourceFile, "_synth");
				if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, dumpDir, sourceFile, "_synth");
			}
			
			if (0 != (DO_TTA & steps)) {
				ttaFlow.runFlow(cdfg, workingDir, dumpDir);
			}
			
			// generate.pl needs both the entity instance and the TTA output files, so both bits
			// must be set.
			if (0 != (DO_ENTITIES & steps) && 0 != (DO_TTA & steps)) {
				File generatorFile = new File(workingDir, "generate.pl");
				try {
					Writer writer = new FileWriter(generatorFile);
					SopcGenerateWriter.output(writer, entityInstance, ttaFlow.getFiles());
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}

		/**
		 * This isn't the cleanest method.  It really occurs to me that the CDFG
		 * should have a reasonably structured notion of what module is being compiled.
		 */
		private String _selectModule(String entityName) {
            CuspLogger log = CuspLogger.getLogger(CAPP.CAPP_PKG);
            
			if (cdfg == null) {
				log.die("cdfg == null: Giving up.  Sorry.");
			}

			ICdfgModule[] modules = cdfg.getModules();
			if (modules.length == 0) {
				log.die("No SC_MODULES found in input file");
			}
			
			//
			// Do a little extra processing to handle the case where there is only one module but
			// no module is specified.
			//
			if (entityName == null && modules.length == 1) {
			    entityName = modules[0].getName();
			}
			
			//
			// Without worry about case
			//
			ICdfgModule module = null;
			if (entityName != null) {
			    for (int i=0; i<modules.length; i++) {
			        // Matching ignores case. If names differ only in case, the last match wins.
			        if (modules[i].getName().equalsIgnoreCase(entityName)) {
			            module = modules[i];
			        }
			    }
			}
			if (module == null || entityName == null) {
			    String avail = "";
			    for (int i=0; i<modules.length; i++) {
			        avail += ", " + modules[i].getName();
			    }
			    // With modules.length at least 1, avail begins with ", ", so substring(2) removes
			    // that leading separator. Example: modules A and B give ", A, B", shown as "A, B".
			    log.die("Don't know which SC_MODULE to use (available modules are " + avail.substring(2) + ")");
			}
			cdfg.selectModule(module);
			return entityName;
		}
		
        /**
         * Run the flow on a reader up to a given stage (by some integer token),
         * and store the resulting intermediate data in this object.
         */
		public void runReader(Reader sourceReader, int steps) {
			runReader(sourceReader, steps, Integer.MIN_VALUE);
		}
		
		/**
		 * Run the flow on a reader up to a given stage (by some integer token),
		 * and store the resulting intermediate data in this object.
		 */
		public void runReader(Reader sourceReader, int steps, int analSteps) {
			if (0 != (DO_FU_LOAD & steps)) fuList = functionUnitFlow.runBuiltinFlow();
			if (0 != (DO_PARSE & steps)) parseResult = parseFlow.runReaderFlow(sourceReader, fuList);
			if (0 != (DO_LANG & steps)) cdfg = languageFlow.runFlow(parseResult, fuList);
			if (dumpPhaseData) {
			    if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, new StringWriter());
				if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, new StringWriter(), null);
			    if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, new StringWriter());
			}
			
			if (0 != (DO_ANAL & steps)) {
                analysisFlow.runFlow(cdfg, analSteps);
				
				if (dumpPhaseData) {
					if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, new StringWriter());
					if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, new StringWriter(), null);
                    if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, new StringWriter());
                    if (0 != (DO_CPP_DUMP & steps)) cdfgDumpFlow.dumpCdfgCpp(cdfg, new StringWriter(), false);
				}
			}
			
			if (0 != (DO_SYNTH & steps)) {
				StringWriter reportWriter = new StringWriter();
				StringWriter asmWriter = new StringWriter();
				StringWriter cycleCWriter = new StringWriter();
				StringWriter cppWriter = new StringWriter();
				synthFlow.runWriterFlow(cdfg, reportWriter, asmWriter, cycleCWriter, cppWriter);
				report = reportWriter.toString();
				asm = asmWriter.toString();
				cycleCModel = cycleCWriter.toString();
				
				if (dumpPhaseData) {
					if (0 != (DO_SYMTAB_DUMP & steps)) cdfgDumpFlow.dumpSymbolTable(cdfg, new StringWriter());
					if (0 != (DO_DOTTY & steps)) cdfgDumpFlow.dumpCdfgDotty(cdfg, new StringWriter(), null);
					if (0 != (DO_CDFG_DUMP & steps)) cdfgDumpFlow.dumpCdfgTxt(cdfg, new StringWriter());
				}
			}
		}
	
		/**
		 * Each stage is one bit, so values can be combined with OR. DO_TTA is 512 and DO_ENTITIES
		 * is 1024. Example: LANG is 1|2|4|32|128|256|64|1024 = 1511.
		 */
		private static final int
	    
	    	DO_FU_LOAD		=	1,
			DO_PARSE		=	2,
			DO_LANG			=	4,
			DO_ANAL			=	8,
			DO_SYNTH		=	16,
			DO_DOTTY		=	32,
			DO_SYMTAB_DUMP	=	64,
			DO_CDFG_DUMP	=	128,
			DO_CPP_DUMP		= 	256,
			DO_ENTITIES		=	1024,
			
			DO_TTA			=	512,
	    	DO_DUMP			=	DO_DOTTY|DO_CDFG_DUMP|DO_CPP_DUMP|DO_SYMTAB_DUMP;
	
		// following are the possible stopping/starting points.
		public static final int XML_SYNTH	= 	DO_FU_LOAD | DO_LANG | DO_ANAL | DO_SYNTH;
	    public static final int XML_ANAL 	= 	DO_FU_LOAD | DO_LANG | DO_ANAL;
		public static final int XML_LANG 	= 	DO_FU_LOAD | DO_LANG;
		public static final int FU_LOAD 	= 	DO_FU_LOAD;
		public static final int PARSE		= 	DO_FU_LOAD | DO_PARSE;
	    public static final int LANG 		= 	DO_FU_LOAD | DO_PARSE | DO_LANG | DO_DUMP | DO_ENTITIES;
		public static final int ANAL		=	DO_FU_LOAD | DO_PARSE | DO_LANG | DO_ANAL | DO_DUMP | DO_ENTITIES;
	    public static final int SYNTH 		= 	DO_FU_LOAD | DO_PARSE | DO_LANG | DO_ANAL | DO_SYNTH | DO_DUMP | DO_ENTITIES;
	    public static final int TTA	 		= 	DO_FU_LOAD | DO_PARSE | DO_LANG | DO_ANAL | DO_SYNTH | DO_DUMP | DO_ENTITIES | DO_TTA;
	    public static final int ALL 		= 	DO_FU_LOAD | DO_PARSE | DO_LANG | DO_ANAL | DO_SYNTH |
												DO_DOTTY | DO_SYMTAB_DUMP | DO_CDFG_DUMP | DO_CPP_DUMP |
												DO_ENTITIES | DO_TTA;
	
	    
	    /**
	     * Name of the dump directory inside the working directory.
	     */
		public static final String DUMPDIR_NAME = "Dump";
		
	    //~ TODO: Need a getFileCdfgOuptut()/getStringCdfgOutput(String) method
		//~ TODO: Need a getXmlOuptut() method
	    //~ TODO: Need a getVhdlOuptut() method
	    //~ TODO: Need a getVhdlLibOuptut() method

		public boolean dumpPhaseData;
		public boolean dumpPhaseModels;
	
		//~ TODO: FuList encapsilate everything, including to the level of provideing the
		//~ GUI wrappers. 
		public FunctionUnitList fuList;
		//~ TODO: the AST encapsilates everything, including providing everything to the
		//~ below outputs
		public ParseTree parseResult;
		//~ TODO: CDFG encapsilates everything, including the above
		public ICdfg cdfg;
		
		public String[] vhdlModules;	// String or Files
		public String report;
		// Hmm, these should all be Strings or Files I think
		public String asm;
		public String cycleCModel;
		public FunctionUnitFlow functionUnitFlow = new FunctionUnitFlow();
	    public ParseFlow parseFlow = new ParseFlow();
	    public LanguageFlow languageFlow = new LanguageFlow();
	    public AnalFlow analysisFlow = new AnalFlow();
	    public SynthFlow synthFlow = new SynthFlow();
	    public CdfgDumpFlow cdfgDumpFlow = new CdfgDumpFlow();
	    public TtaFlow ttaFlow = new TtaFlow();
	}
	
}

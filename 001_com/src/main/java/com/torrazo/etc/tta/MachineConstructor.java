package com.torrazo.etc.tta;

import antlr.ANTLRException;
import antlr.collections.AST;

import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.AsmGrammar_BB;
import com.torrazo.etc.tta.parse.AsmGrammar_Convert;
import com.torrazo.etc.tta.parse.AsmGrammar_Immed;
import com.torrazo.etc.tta.parse.AsmGrammar_OrderOps;
import com.torrazo.etc.tta.parse.AsmGrammar_SubProgram;
import com.torrazo.etc.tta.parse.AsmParser;
import com.torrazo.etc.tta.parse.HexProgramWalker;
import com.torrazo.etc.tta.parse.MifProgramWalker;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_BB;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_DataTrigger;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_DefineFU;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Encode;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_FU;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Legality;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_MOV;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Machine;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_ScheduleVisitor;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_ToMIF;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Unbound;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Wirer;
import com.torrazo.etc.tta.parse.TTAAsmLexer;
import com.torrazo.etc.tta.parse.TraceProgramWalker;
import com.torrazo.etc.tta.sim.CSimWriter;
import com.torrazo.etc.tta.sim.Sim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;
import com.torrazo.etc.vhdl.VHDLGrammar_Writer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MachineConstructor does the work of walking over a description of the
 * program and transforming it to a number of different representations.
 * Once the walking has been done, Program models several different
 * representations of the program, at varying levels of abstraction:
 * <ul>
 *   <li> The raw parse tree
 *   <li> The result from applying some simple transformations to the parse
 *        tree to express core concepts such as scheduling basic blocks with
 *        delay slots in the schedule
 *   <li> A hardware description of the machine, in some HDL and some
 *        annotation of the source constructs it was derived from
 *   <li> A hardware implementation of the machine
 * </ul>
 */
public class MachineConstructor {

	// Loggers - use toplevel package name, means we can set additional
	// debugging on sub-loggers
	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");
	
	
	/**
	 * Write an encoded program to disk as MIF, hex, trace, label and
	 * (optionally) C simulation files.
	 * @param p The program to write. This is processed to build the
	 * machine, but may also be processed again to construct other 
	 * program encoding
	 * @param workingDir the (already existing) directory to write program 
	 * encoding to
	 * @throws IOException If a file cannot be written
	 */
	public void writeProgram(final Program p, final File workingDir) throws IOException {
		// Writers are only closed after the walk over the BB AST below, because the walkers write
		// into them while walking; every file opened in the loops is queued here.
		LinkedList<Writer> writersToClose = new LinkedList<Writer>();

		String[] subPrograms = p.getMachine().getSubPrograms();

		// instantiate a C simulation writer
		CSimWriter cmodel = new CSimWriter(p);

		// A single ToMIF walk feeds all three program walkers registered below, so MIF, hex and
		// trace output come from one pass over the tree.
		TTAAsmGrammar_ToMIF mif_walker = new TTAAsmGrammar_ToMIF();
		TTAAsmGrammar_ScheduleVisitor C_walker = new TTAAsmGrammar_ScheduleVisitor();
		C_walker.setVisitor(cmodel, p);

		/* 
		 * set up the mif walker
		 */

		// set up walker that handles mif files
		MifProgramWalker mifProgramWalker = new MifProgramWalker(p);

		//set up walker that handles hex format
		HexProgramWalker hexProgramWalker = new HexProgramWalker(p);

		//set up walker that handles trace format
		TraceProgramWalker traceProgramWalker = new TraceProgramWalker(p);

		// add it to the walker
		mif_walker.addWalker(mifProgramWalker);
		mif_walker.addWalker(hexProgramWalker);
		mif_walker.addWalker(traceProgramWalker);
        
        // When C simulation is off, no _csim.c file is created and no writer is given to the C
        // model, so the C walk below must be skipped too.
        final boolean cSimOn = TtaProperties.getTtaProperties().getYesNo("createTtaCSim");

		for (int i=0;i<subPrograms.length;i++) 
		{
            String subProgramName = subPrograms[i];

            String[] overlays = p.getMachine().getOverlays(subProgramName);
            
            for (int j = 0; j < overlays.length; j++) {
                String overlayName = overlays[j];

                // File names combine machine, sub-program and overlay, for example machine "m",
                // sub-program "main", overlay "o1" gives m_main_o1.mif. Two pairs that join to the
                // same string overwrite each other's files.
                String root = p.getMachine().getName() + '_'
                        + subProgramName + '_' + overlayName;
                File MIFprogramFile = new File(workingDir, root + ".mif");
                File HEXprogramFile = new File(workingDir, root + ".hex");
                File TRACEprogramFile = new File(workingDir, root
                        + ".trace");
                File CSIMprogramFile = new File(workingDir, root
                        + "_csim.c");
                File LABELSprogramFile = new File(workingDir, root
                        + ".labels");
                
                if (cSimOn) {
                    _log.fine("Writing C simulation file to "
                            + CSIMprogramFile);
                }
                _log.fine("Now writing encoded program to "
                        + HEXprogramFile + " and " + MIFprogramFile);
                _log.fine("Writing label informationfile to "
                        + LABELSprogramFile);
    
                PrintWriter MIFpw = new PrintWriter(new FileWriter(
                        MIFprogramFile));
                PrintWriter HEXpw = new PrintWriter(new FileWriter(
                        HEXprogramFile));
                PrintWriter TRACEpw = new PrintWriter(new FileWriter(
                        TRACEprogramFile));
                // CSIMpw is null when cSimOn is false, so it is only queued for closing and handed
                // to the C model under the same test.
                PrintWriter CSIMpw = cSimOn
                    ? new PrintWriter(new FileWriter(CSIMprogramFile)) : null;
                PrintWriter LABELSpw = new PrintWriter(new FileWriter(
                        LABELSprogramFile));
    
                writersToClose.add(HEXpw);
                writersToClose.add(MIFpw);
                writersToClose.add(TRACEpw);
                if (cSimOn) {
                    writersToClose.add(CSIMpw);
                }
                writersToClose.add(LABELSpw);
    
                // Each walker keeps one writer per overlay name, so an overlay name shared by two
                // sub-programs leaves only the later writer in use, while both are still closed.
                mifProgramWalker.setWriterForOverlay(overlayName, MIFpw);
                hexProgramWalker.setWriterForOverlay(overlayName, HEXpw);
                traceProgramWalker.setWriterForOverlay(overlayName,
                        TRACEpw);
    
                if (cSimOn) {
                    cmodel.setWriterForOverlay(overlayName, CSIMpw);
                }

                // Labels are written at once, for every sub-program and overlay pair, with the
                // whole program each time.
                WriteLabelValues.writeLabels(p, LABELSpw);
            }
		}

		// A failed walk turns into an Error, and the writers queued above are then left unclosed.
		try {
			mif_walker.file(p.getBBAST());
			if (cSimOn) {
                C_walker.file(p.getBBAST());
            }
		} catch(ANTLRException e1) {
			System.err.println("Exception during MIF writer: "+e1);
			throw new Error("errror "+e1);
		}

		// Closing flushes each PrintWriter; without it, output buffered while walking could be
		// lost.
		Iterator<Writer> writers = writersToClose.iterator();
		while (writers.hasNext()) {
			Writer w = writers.next();
			w.close();
		}
	}
	
	/**
	 * Builds the VHDL entity and architecture for the program's machine, writes them to os, and
	 * returns the machine adapter's resource list. machineName is not read here.
	 */
	public String[] writeVHDL(final Program p, final String machineName, final OutputStream os)
	{
		VHDLGrammar g = VHDLGrammar.getGrammar();
		
		AST file = g.newFile();
		
		// Write entity and architecture to output file
		IMachine_VHDL vm = (IMachine_VHDL)p.getMachine().getAdapter(IMachine_VHDL.class);
		// The cast assumes the machine's adapter for IMachine_VHDL is never null; a machine
		// without one fails here with a NullPointerException.
		vm.getEntityAndBody(file);
		
		// Write to the stream
		VHDLGrammar_Writer gw = new VHDLGrammar_Writer();
		gw.setOutputStream(os);
		try {
			gw.file(file);
		} catch(ANTLRException e1) {
			String errorMessage = "Exception during VHDL writer: "+e1.getMessage();
			_log.severe(errorMessage);
			Error e = new Error(errorMessage);
			// The stack trace of the parser exception is kept on the new Error so the failure
			// point stays visible.
			e.setStackTrace(e1.getStackTrace());
			throw e;
		}
		
		return vm.getResources();
	}
    
    /**
     * @param p the program to write to
     * @param r the reader to get assembler data from
     * @param asmFileName the name of the assembler file, if it has one
     * @param autoSplitBBs whether basic blocks are split automatically
     */
    public void buildMachine(final Program p, Reader r, 
                final String asmFileName, final boolean autoSplitBBs) {
        
        // All walkers are created before parsing. The passes below must run in order: each one
        // reads either the AST or the machine state left by the passes before it.
        TTAAsmGrammar_Machine machine_walker = new TTAAsmGrammar_Machine();   
        TTAAsmGrammar_DefineFU define_walker = new TTAAsmGrammar_DefineFU();
        TTAAsmGrammar_FU fu_walker = new TTAAsmGrammar_FU();
        TTAAsmGrammar_Unbound unbound_walker = new TTAAsmGrammar_Unbound();
        TTAAsmGrammar_Wirer wiring_walker = new TTAAsmGrammar_Wirer();
        TTAAsmGrammar_MOV mov_ctrl_walker = new TTAAsmGrammar_MOV();
        TTAAsmGrammar_BB bb_walker = new AsmGrammar_BB();
        TTAAsmGrammar_Legality legality_walker = new TTAAsmGrammar_Legality();
        AsmGrammar_Immed immed_walker = new AsmGrammar_Immed();
        AsmGrammar_Convert convert_walker = new AsmGrammar_Convert();
        AsmGrammar_OrderOps order_walker = new AsmGrammar_OrderOps();
        AsmGrammar_SubProgram subprog_walker = new AsmGrammar_SubProgram();
        TTAAsmGrammar_DataTrigger trigger_walker 
            = new TTAAsmGrammar_DataTrigger();
        
        // ======= parse the assembler => The Parse AST =========== 
        
        _log.fine("Now Parsing input file");
        AsmParser parser = new AsmParser(new TTAAsmLexer(r), asmFileName);
        parser.setProgram(p);
        // Fills the program's parse AST; every later pass starts from it.
        parser.parseFileAndSetProgram();

        // ======== build the machine =============================
        
        try {
            _log.fine("Now finding FU definitions");
            define_walker.file(p.getParseAST());
            
            _log.fine("Now identifing sub-programs in movs");
            subprog_walker.setProgram(p);
            subprog_walker.file(p.getParseAST());
            // Later passes read the AST returned by the sub-program walker, not the original parse
            // tree.
            p.setParseAST(subprog_walker.getAST());
            
            _log.fine("Now building the machine");

            // A machine already set on the program is kept; only when there is none is the input
            // asked to declare one.
            if (p.getMachine() == null) {
                machine_walker.setProgram(p);
                machine_walker.file(p.getParseAST());
            }

            // If the input declares no machine, this default type is used. newMachine returns null
            // for an unknown or failed type, and the program is then left without a machine.
            if (p.getMachine() == null)
            {
                p.setMachine(
                        MachineFactory.newMachine(
                                MachineFactory.UNBOUND_TRANSPORT_N1MUX_MACHINE));
            }

            _log.fine("check for any unbound sockets");
            // FU creation below needs the machine, so this point is reached only once a machine
            // has been chosen.
            unbound_walker.file(p.getParseAST());

            _log.fine("create FU's defined in input");
            fu_walker.setProgram(p);
            fu_walker.file(p.getParseAST());

            // ======== transform abstract syntax ======================

            _log.fine("converting old syntax into new");
            convert_walker.setProgram(p);
            convert_walker.file(p.getParseAST());
            AST convertedSyntaxAst = convert_walker.getAST();


            _log.fine("turning triggers into data sockets");
            trigger_walker.setProgram(p);
            // The trigger pass exposes no result AST here; only the immediate pass's output is
            // carried on.
            trigger_walker.file(convertedSyntaxAst);

            _log.fine("rewrite literals to use of immediate FU's");
            immed_walker.setProgram(p);
            immed_walker.file(convertedSyntaxAst);
            AST immedAst = immed_walker.getAST(); 

            _log.fine("order operations within instructions");
            order_walker.setProgram(p);
            order_walker.file(immedAst);
            AST orderedAst = order_walker.getAST();
            // The ordered AST becomes the immediate AST; the legality, wiring, mov/ctrl and BB
            // passes all walk this tree.
            p.setImmedAST(orderedAst);

            _log.fine("legality check program");
            legality_walker.setProgram(p);
            legality_walker.file(p.getImmedAST());

            _log.fine("process -transport and -control " 
                    + "declarations to add wiring");
            wiring_walker.setProgram(p);
            wiring_walker.file(p.getImmedAST());

            _log.fine("process mov and ctrl instructions to infer extra "
                    + "wiring (if allowed)");
            mov_ctrl_walker.setProgram(p);
            mov_ctrl_walker.file(p.getImmedAST());
            
            _log.fine("munge program into \"blocks\" for "
                    + "scheduling (hopefully)");
            bb_walker.setProgram(p, autoSplitBBs);
            // The BB walker sets the BB AST that encodeProgram and writeProgram later walk.
            bb_walker.file(p.getImmedAST());

        } catch(ANTLRException e1) {
            String message = "Failed to build machine due to exception: " + e1;
            _log.log(Level.SEVERE, message);
            throw new Error(message);
        }        
    }
    
    
	/**
	 * Build a binary representation of the program for the machine in the program. 
	 * This still leaves to the program to be simulated and/or written to disk
	 * separately.  
	 * @param p The program to encode
	 * @return true if all analysis passes succeeded
	 */
	public boolean encodeProgram(final Program p)
	{
        // Turns false if any analysis pass of any sub-program reports failure; the encode pass
        // still runs either way.
        boolean rVal = true;

		// ======== schedule and encode it =========================
        
        TTAAsmGrammar_Encode encode_walker = new TTAAsmGrammar_Encode();

        String[] subPrograms = p.getSubPrograms();
        
        for (int i=0;i<subPrograms.length;i++)
        {
            String subProgramName = subPrograms[i];

            _log.fine("Construct instruction encoding for thread "
                    + subProgramName);

            try {
                IProgramEncoder pe = p.getMachine()
                        .getProgamEncoder(subProgramName);

                encode_walker.setProgramAndEncoder(p, pe, subProgramName);

                // The encoder sets how many analysis passes happen before encoding; with zero,
                // only the encode pass runs.
                int analPassReqd = pe.getNumberOfAnalysisPasses();

                // do analysis passes

                for (int pass=0; pass<analPassReqd; pass++)
                {
                    _log.fine("start analysis pass "+(pass+1)+" of "
                        + analPassReqd);
                    pe.startAnalysisPass();
                    encode_walker.file(p.getBBAST());
                    // The &= keeps a failure from an earlier pass, even if later passes succeed.
                    rVal &= pe.endAnalysisPass();
                }

                // do encode pass - write bits for all instructions

                _log.fine("start encoding instructions pass");
                pe.startEncodePass();
                encode_walker.file(p.getBBAST());
                pe.endEncodePass();

                // tie provision of instructions from interconnect to 
                // PC and the decoder

                IMachine m = p.getMachine();

                IFUInstance pc = m.getPC(subProgramName);
                IFUInstance decoder = m.getDecoder(subProgramName);

                // get an explicit test for if the PC FU supplies the program.
                // If not, we will connect the decoder directly to the 
                // network to get the program.

                boolean programInPC = false;

                // A width of 0 or less skips the PC and decoder lookup, so programInPC stays false
                // and the decoder is the one told to supply the program.
                int pcwWidth = m.getDecoderInWidth(subProgramName);

                if (pcwWidth > 0) {
                    if (pc != null && decoder != null) {
                        // This cast assumes the PC implements IProgramSupplier; if it does not, a
                        // ClassCastException is thrown.
                        programInPC = ((IProgramSupplier)pc).containsProgram();
                    } else {
                        if (pc == null) {
                            _log.warning("machine has no FU providing"
                                    + " a program counter");
                        }

                        if (decoder == null) {
                            _log.warning("machine has no FU providing"
                                    + " a program decoder");
                        }
                    }
                }

                // Exactly one of the PC and decoder is told to supply the program; the other gets
                // supply=false.
                _setupProgramSupplier(pc, p, subProgramName, programInPC);
                _setupProgramSupplier(decoder, p, subProgramName, !programInPC);

                // Special check for PC FU to decode value directly in PCW

                if (pcwWidth > 0 && pc != null && decoder != null) {

                    // A PC that holds the program passes the encoded word ("pcw") to the decoder;
                    // otherwise it passes its fetch-stage value ("pcf").
                    String pcToDecoderName = programInPC ? "pcw" : "pcf";
                    String pcToDecoderType = (programInPC) ? 
                        "encoded program control word" : "pc fetch stage value";

                    ISocketInstance pcToDecoderSource = 
                        pc.getSocket(pcToDecoderName);
                    ISocketInstance pcToDecoderSink 
                        = decoder.getSocket(pcToDecoderName);

                    if (pcToDecoderSource == null || pcToDecoderSink == null){

                        if (pcToDecoderSource == null) {
                            _log.warning("machine PC has no socket providing"
                                    + " the " + pcToDecoderType);
                        }

                        if (pcToDecoderSink == null) {
                            _log.warning("machine decoder has no socket"
                                    + " consuming the " + pcToDecoderType);
                        }
                    } else {

                        if (programInPC) {
                            // The PC side gets the width of the encoded word only when it holds
                            // the program; the sink always takes on the source's width, so both
                            // ends match.
                            pcToDecoderSource.setWidth(pcwWidth);
                        }

                        pcToDecoderSink.setWidth(
                                pcToDecoderSource.getWidth());
                    }
                }

                // When the decoder supplies the program, it takes its LATENCY from the PC's
                // DECODE_LATENCY parameter.
                if (!programInPC && pc instanceof ParameterisedFUInstance
                        && decoder != null) {
                    ParameterisedFUInstance ppc = (ParameterisedFUInstance)pc;

                    int decLatency = ppc.getParameterIntValue(
                            "DECODE_LATENCY");
                    decoder.setParameters(
                            new String[] {"LATENCY=>"+decLatency});
                }

                // The program size in bits is the PCW width times the instruction count, for
                // example 32 x 100 = 3200.
                TtaQorLogger.getLogger().programRecord(
                        subProgramName,
                        pcwWidth,
                        pcwWidth * p.getNumberOfInstructions(subProgramName));
            }
            catch(ANTLRException e1) {
                throw new Error(
                        "Failed to build machine due to exception: " + e1);
            }
        }

        // Runs once every sub-program is encoded; it throws an Error when a socket is claimed by
        // more than one PCW.
        _checkPcwDistinct(p);
        _reportFuThreadAssociation(p);
        return rVal;
	}
    
    /**
     * Only acts when fu is an IProgramSupplier and its adapter returns a supplier; a null fu is
     * ignored.
     */
    private void _setupProgramSupplier(
                IFUInstance fu, 
                Program p, 
                String subProgramName,
                boolean supply)
    {
        if (fu != null && fu instanceof IProgramSupplier) {
            IProgramSupplier supplier = 
                (IProgramSupplier)fu.getAdapter(IProgramSupplier.class);

            if (supplier != null) {
                supplier.setProgram(p, subProgramName, supply);
            }
        } 
    }
    
    /**
     * The message is built for each FU and then cleared, and is never logged or returned.
     */
    private void _reportFuThreadAssociation(final Program p){
        StringBuffer message = new StringBuffer();
        IFUInstance[] fus = p.getMachine().getFUs();
        for (int i=0; i < fus.length; i++)
        {
            IFUInstance fu = fus[i];
            message.setLength(0);
            message.append("Function unit: ").append(fu.getName())
                .append(" belongs to threads: ");
            
            String[] threads = fu.getSubProgramMembership();
            for (int k=0; k<threads.length; k++)
            {
                String subProgram = threads[k];
                message.append(subProgram).append(' ');
            }
        }
    }
    
    /*
     * Check that all sockets in all PCWs are distinct.
     */
    private void _checkPcwDistinct(final Program p)
    {
        int errorCount = 0;
        IMachine m = p.getMachine();

        // A Hashtable uses hashing and equality, so a socket counts as repeated when an equal
        // socket is found in a later PCW or in the same one.
        Hashtable<ISocketInstance, String> socketToSubProgramName =
            new Hashtable<ISocketInstance, String>();

        String[] subProgramNames = p.getSubPrograms();

        for (int i=0; i<subProgramNames.length; i++) {
            String subProgramName = subProgramNames[i];
            IPCW pcw = m.getPCW(subProgramName);

            ISocketInstance[] sockets = pcw.getSockets();
            for (int j=0; j<sockets.length; j++) {
                ISocketInstance socket = sockets[j];
                // put method returns previous value
                String oldName = socketToSubProgramName
                    .put(socket, subProgramName);
                if (oldName != null) {
                    errorCount++;
                    String errorMessage = "Socket " 
                            + socket.getFU().getName() 
                            + '.' + socket.getName() 
                            + " is controlled by subprogram " 
                            + subProgramName + " and " + oldName;
                    _log.severe(errorMessage);
                }
            }
        }

        // Every conflict is logged before failing, so a single run reports all of them.
        if (errorCount != 0) {
            String errorMessage = "Cannot continue as " 
                + errorCount 
                + " problems have been found with socket controls";
            _log.severe(errorMessage);
            throw new Error(errorMessage);
        }
        
    }

	/**
	 * Runs the functional simulator on the program and returns whether the simulation succeeded.
	 */
	public boolean simulateFunctional(final Program p, final boolean trace)
	{
		Sim s = new Sim();
		boolean simSuccessFull = s.simulateFunctional(p, trace);
		return simSuccessFull;		
	}

}

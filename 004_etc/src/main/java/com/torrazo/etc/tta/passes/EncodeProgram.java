package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.cdfg.io.WireNode;
import com.torrazo.etc.cusp.cdfg.io.WireNodes;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.EncodeVisitor;
import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.ThreadInfo;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IInstructionPacker;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.AddressedASTNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is a key pass step used in synthesising a TTA to hardware. It
 * figures out the instruction data format for the TTA, and adds wiring blocks
 * to decode the PC_word into the individual control signals.
 * 
 * This class is instantiated/run in {@link MachineFlow}.
 */
public class EncodeProgram implements IMachinePass {

  CuspLogger _log = CuspLogger.getLogger();
  CuspInstrumentation _inst = CuspInstrumentation.getInstrumentation();

  /**
   * Carries out the Program Encoding pass. Each instruction in the program is
   * encoded into a bit string, represented by the PC word (PCW). It is encoded
   * in one or more analysis passes, where information is gathered such as the
   * number of bits needed for the PCW, and once more to generate the actual
   * bits rendered in the program.
   */
  public void runPass(TtaModule module) {
    _log.fine("encoding the program");

    _inst.start("program_encoding");

    // grab attachments
    AutoSocketMap socketMap = (AutoSocketMap) module
        .getAttachment(TtaModule.Info.SOCKMAP);

    // program is an overlay + instruction/addrBits mapping
    final Map<TtaOverlay, List<AddressedASTNode>> program =
        new HashMap<TtaOverlay, List<AddressedASTNode>>();

    // The map is attached before it is filled, so later passes see every overlay that this loop
    // adds to it.
    module.attachObject(TtaModule.Info.PROGRAM, program);

    // encode visitor runs over overlays
    EncodeVisitor ev = new EncodeVisitor(socketMap);

    // get the machine to map threads to ThreadInfo objects
    IMachine machine = (IMachine) module.getAttachment(TtaModule.Info.MACHINE);

    // grab transports and instances, and clone them in a new list (we may add
    // more instances and transports as we proceed, but we don't want to
    // iterate over ones that have been added).
    List<TtaInstance> newInstances =
        new LinkedList<TtaInstance>(module.getInstances());
    // Copies are taken so the field select instances and transports added below are not themselves
    // visited; the module is only updated with them after every thread is done.
    List<TtaTransport> newTransports =
        new LinkedList<TtaTransport>(module.getTransports());

    FUEntity wiringEntity = FUEntity.find("@wiring");

    // foreach sub program:
    // * 1) collect the bits needed to encode that sub program
    // * 2) hand the program and its widths to the pc and decoder
    // * 3) build the field select wiring from the pcw to each controlled socket
    for (TtaThread thread : module.getThreads()) {

      String subProgramName = thread.getThreadName();
      _log.fine("Construct instruction encoding for thread " + subProgramName);

      // ask the decoder to encode the instructions and pc fetch block
      TtaInstance pcInst = module.findInstance(thread.getPcName());
      TtaInstance decInst = module.findInstance(thread.getDecoderName());

      IFUInstance decoder = socketMap.getFu(decInst);
      IProgramEncoder pe = decoder.getAdapter(IProgramEncoder.class);
      pe.setThread(thread);
      List<AddressedASTNode> defaultNodes = null;

      for (TtaOverlay overlay : thread.getOverlays()) {

        // Each overlay gets the full number of analysis passes before its single encode pass, so
        // widths gathered during analysis are settled before any bits are produced.
        int analPassReqd = pe.getNumberOfAnalysisPasses();

        for (int pass = 0; pass < analPassReqd; pass++) {

          _log.fine("start analysis pass " + (pass + 1) + " of " + analPassReqd);
          _inst.start("program_analysis");

          pe.startAnalysisPass();
          ev.visitOverlay(overlay, pe);
          pe.endAnalysisPass();

          _inst.end("program_analysis");
        }

        _log.fine("start encoding instructions pass");
        _inst.start("program_encoding_pass");
        pe.startEncodePass();
        List<AddressedASTNode> nodes = ev.visitOverlay(overlay, pe);
        // Only the first overlay's encoding is kept as the raw program handed to the decoder's
        // PROGRAM generic; later overlays are only stored in the program map.
        if (defaultNodes == null) {
          defaultNodes = nodes;
        }
        program.put(overlay, nodes);
        pe.endEncodePass();
        _inst.end("program_encoding_pass");
      }

      IPCW pcw = pe.getPCW();
      int[] decoderIOMap = pe.getDecoderIOMap();
      int pcwWidth = pe.getDecoderInWidth();
      
      ThreadInfo threadInfo = machine.getThreadInfo(thread);
      threadInfo.setPCW(pcw);
      threadInfo.setDecoderIOMap(decoderIOMap);
      threadInfo.setDecoderInWidth(pcwWidth);

      // A thread with a non-empty pcw but no pc or decoder is skipped after logging, so no wiring
      // is built for it; the severe log then stops the flow in MachineFlow.
      if (pcwWidth > 0 && (pcInst == null || decInst == null)) {
        //XXX: only logs the problem and goes on with the next thread.
        _log.severe("Thread " + thread.getThreadName()
            + " does not have a pc and a decoder");
        continue;
      }

      //      case when we need to add decoder instance
      //      = if the pc does not contain program, but we have a pcw we needs a decoder
      //      = in a thread, we assume that that the decoder is part of the fetch unit (call it pc for
      //      various reasons).
      //      where:
      //      pcInst is the fu giving out the program counter (probably the pc) and pc the matching fu.
      //      decInst is the decoder instance, which is actually only a part of the pc fu.
      //  decoder is the slightly magic tta fu which is a part of the pc fu, and takes the pc value write
      //      orders (whatever they are) and turns them into the decoder pc word. frankly its a bit incestuous
      //      because this fu will have its sockets access via the pc instance.

      _inst.start("program_encoding_pass_rest");

      IFUInstance pc = socketMap.getFu(pcInst);

      // is the program inside the pc FU
      boolean programInPC = false;

      // is there a program counter unit? If so does it contain a program?
      // if the program counter doesn't have a program in it, we will need decoders
      // otherwise the front end needs to be wired all the way up. 
      if (pcwWidth > 0) {
        if (pc != null && decoder != null) {
          // This cast assumes any pc FU reaching here implements IProgramSupplier.
          programInPC = ((IProgramSupplier) pc).containsProgram();
        }
        else {
          if (pc == null) {
            _log.warning("machine has no FU providing a program counter");
          }
          if (decoder == null) {
            _log.warning("machine has no FU providing a program decoder");
          }
        }
      }

      // be friendly for the FUs with a program and set paramters from the molecule to the FU
      _setupProgramSupplier(pc, pcInst, thread, programInPC);
      // Exactly one of pc and decoder is told it supplies the program: the decoder does whenever
      // the pc does not.
      _setupProgramSupplier(decoder, decInst, thread, !programInPC); // the decoder supplies when the pc does not
      
      // This branch is skipped when there is no pc FU, and otherwise casts and dereferences pc
      // and the instances without null checks.
      if (!programInPC && pc != null) {
        // give the mols gens to the FU
        ParameterisedFUInstance ppc = (ParameterisedFUInstance) pc;
        int decLatency = ppc.getParameterIntValue("DECODE_LATENCY");
        int pcWidth = ppc.getParameterIntValue("PC_WIDTH");

        pcInst.getGenerics().put("PCW_WIDTH", Integer.toString(pcwWidth));
        decInst.getGenerics().put("LATENCY", Integer.toString(decLatency));
        decInst.getGenerics().put("PC_WIDTH", Integer.toString(pcWidth));
        decInst.getGenerics().put("PCW_WIDTH", Integer.toString(pcwWidth));
        decInst.getGenerics().put("PROGRAM", rawProgramAsString(defaultNodes));
        
          decoder.setParameter("LATENCY", Integer.toString(decLatency));
          decoder.setParameter("PC_WIDTH", Integer.toString(pcWidth));
          decoder.setParameter("PCW_WIDTH", Integer.toString(pcwWidth));
        
        // TODO: delete the next two transports if the decoder latency is zero!
        
        // move from the step (and pcf) sockets of the decoder to the sockets on the pc
        newTransports.add(new TtaTransport(decInst.getSocket("pcf"), pcInst
            .getSocket("pcf"), TtaTransport.Role.FIELD));
        newTransports.add(new TtaTransport(decInst.getSocket("step"), pcInst
            .getSocket("step"), TtaTransport.Role.FIELD));
      }

      // ensure pcw and pc are the same width (may not be the case if the user hasn't connected all wires)
      if (pcwWidth > 0 && pc != null && decoder != null) {
        String pcToDecoderName = programInPC ? "pcw" : "pcf";
        String pcToDecoderType = programInPC ? "encoded program control word" : "pc fetch stage value";
        ISocketInstance pcToDecoderSource = pc.getSocket(pcToDecoderName);
        ISocketInstance pcToDecoderSink = decoder.getSocket(pcToDecoderName);
        if (pcToDecoderSource != null && pcToDecoderSink != null) {
          // When the program sits in the pc, the pcw socket takes the encoded width; otherwise the
          // pcf socket keeps its own width and the decoder side is simply matched to it.
          if (programInPC) { //otherwise do nothing - this should be a raw program from the decoder
            pcToDecoderSource.setWidth(pcwWidth);
          }
          pcToDecoderSink.setWidth(pcToDecoderSource.getWidth());
        } else {
          if (pcToDecoderSource == null) {
            _log.warning("machine PC has no socket providing the " + pcToDecoderType);
          }
          if (pcToDecoderSink == null) {
            _log.warning("machine decoder has no socket consuming the " + pcToDecoderType);
          }
        }
      }
      
      _inst.end("program_encoding_pass_rest");
      _inst.start("program_encoding_pass_build");

      // foreach socket in the pcw, find the bits that control it and build the
      // field select wiring.

      TtaSocket pcwSock = programInPC ? pcInst.getSocket("pcw") : decInst
          .getSocket("pcw");
      // bit walks decoderIOMap in the same socket order as pcw.getSockets(), one entry per socket
      // bit, so the map must hold at least the sum of all socket widths.
      int bit = 0;
      int msb = pcwWidth - 1;

      for (TtaSocket sock : pcw.getSockets()) {

        int width = sock.getWidth();

        WireNodes wires = new WireNodes(width);
        for (int i = 0; i < width; i++) {

          // Entries are -1 for constant zero, -2 for constant one, 1000000 plus n for the inverse
          // of pcw bit n, and otherwise n for pcw bit n.
          int id = decoderIOMap[bit++];
          if (id == IInstructionPacker.StuckAtZERO) { // sock == 1'b0
            wires.addWireNode(WireNode.ZERO);
          }
          else if (id == IInstructionPacker.StuckAtONE) { // sock = 1'b1
            wires.addWireNode(WireNode.ONE);
          }
          else if (id >= IInstructionPacker.NOT) { // sock == ! pcw[ID]
            // For example, id 1000003 with pcwWidth 16 wires the inverse of a(12).
            wires.addWireNode(WireNode.create(WireNode.Kind.NOT, WireNode
                .create('a', msb - (id - IInstructionPacker.NOT))));
          }
          else { // sock == pcw[ID]
            // Bit ids count from the msb, so with pcwWidth 16 an id of 0 selects wire a(15) and an
            // id of 15 selects a(0).
            wires.addWireNode(WireNode.create('a', msb - id));
          }
        }

        // construct the ttainstance and corresponding dynamic FU
        String fieldName =
            sock.getInstanceName() + "@[" + sock.getSockName() + "][pcw]";
        TtaInstance fieldSelect = new TtaInstance(fieldName, wiringEntity);

        Map<String, String> generics = new HashMap<String, String>();
        generics.put("WIDTH_A", Integer.toString(pcwWidth));
        generics.put("WIDTH_Q", Integer.toString(width));
        generics.put("WIRES", wires.getVHDLString());
        fieldSelect.setGenerics(generics);

        IFUInstance fu =
            FUFactory.getFactory().newFu(fieldSelect.getEntity(),
                fieldSelect.getName(), fieldSelect.getGenerics());
        fu.setMachine(machine);
        socketMap.addFu(fieldSelect, fu);

        // Inserting just before the controlled socket's instance keeps each field select next to
        // what it drives; indexOf returns -1 when that instance is absent, and add then throws.
        newInstances.add(newInstances.indexOf(sock.getInstance()), fieldSelect);
        newTransports.add(new TtaTransport(fieldSelect.getSocket("a"), pcwSock,
            TtaTransport.Role.FIELD));
        newTransports.add(new TtaTransport(sock, fieldSelect.getSocket("q"),
            TtaTransport.Role.FIELD));
      }

      _inst.end("program_encoding_pass_build");
    }

    // update module with all the new instances and all the new transports
    module.setInstances(newInstances);
    module.setTransports(newTransports);

    // Runs after every thread is encoded because it compares pcw sockets across all threads.
    _checkPcwDistinct(module);

    _inst.end("program_encoding");
  }

  /**
   * Renders the program as a comma separated list of instruction bit strings,
   * indexed by address, for the decoder's PROGRAM generic. Unused addresses
   * become "x".
   */
  private String rawProgramAsString(List<AddressedASTNode> rawProgram) {
    
    // Sized by the highest address rather than the node count, so gaps between addresses are
    // padded; addresses 0, 1 and 4 give five entries.
    int size = 0;
    for (AddressedASTNode node : rawProgram) {
      if (size <= node.address) {
        size = (int)node.address + 1;
      }
    }
    List<IBits> program = new ArrayList<IBits>(size);
    for (int i=0;i<size;i++) {
      program.add(null);
    }
    
    for (AddressedASTNode node : rawProgram) {
      program.set((int)node.address, node.bits);
    }

    StringBuffer sb = new StringBuffer();
    for (IBits bits : program) {
      // Addresses with no instruction are emitted as "x" so each list position still matches its
      // address.
      if (bits == null) {
        // TODO: better approach would be to calucate the smallest x/z/0/1
        // string that would be safe.
        sb.append("x,");
      } else {
        sb.append(bits.getThreeValueString()).append(',');
      }
    }
    // drop the trailing comma
    if (sb.length() > 0) {
      // Only trims when something was written, so an empty program yields an empty string.
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * Tells the fu instance, if it is a program supplier, whether it supplies
   * the "program" (true) or only the "program counter" (false) for the given
   * sub program. Also copies the fu parameters into the instance generics.
   */
  private void _setupProgramSupplier(IFUInstance fu, TtaInstance instance, TtaThread subProgram,
      boolean supply) {

    // The instanceof test already excludes null; the adapter is checked again because it may still
    // return null.
    if (fu != null && fu instanceof IProgramSupplier) {

      IProgramSupplier supplier = fu.getAdapter(IProgramSupplier.class);
      if (supplier != null) {
        supplier.setProgram(subProgram, supply);
      }
    }
    
    // FU parameter values overwrite any instance generic with the same name.
    if (fu instanceof ParameterisedFUInstance) {
      ParameterisedFUInstance pfu = (ParameterisedFUInstance) fu;
      Map<String, String> generics = instance.getGenerics();
      Map<String, String> fuGenerics = pfu.getParameterValues();
      for (String paramName : fuGenerics.keySet()) {
        generics.put(paramName, fuGenerics.get(paramName));
      }
    }
  }

  /**
   * Check for case where a socket is controlled by more than one subprogram.
   * Each socket that is controlled by a program should only be controlled by
   * one.
   */
  private void _checkPcwDistinct(TtaModule module) {

    IMachine machine = (IMachine)module.getAttachment(TtaModule.Info.MACHINE);

    int errorCount = 0;
    Hashtable<ISocketInstance, String> socketToSubProgramName =
        new Hashtable<ISocketInstance, String>();

    for (TtaThread thread : module.getThreads()) {
      String subProgramName = thread.getThreadName();
      IPCW pcw = machine.getThreadInfo(thread).getPCW();
      AutoSocketMap socketMap = (AutoSocketMap)module.getAttachment(TtaModule.Info.SOCKMAP);  

      for (TtaSocket sock : pcw.getSockets()) {
        ISocketInstance socket = socketMap.get(sock);
        // Sockets are keyed by their ISocketInstance, so two TtaSockets that map to the same
        // instance in different threads count as a conflict.
        String oldName = socketToSubProgramName.put(socket, subProgramName);
        if (oldName != null) {
          errorCount++;
          String errorMessage =
              "Socket " + sock.getName() + " is controlled by subprogram "
                  + subProgramName + " and " + oldName;
          _log.severe(errorMessage);
        }
      }
    }

    if (errorCount != 0) {
      String errorMessage =
          "Cannot continue as " + errorCount
              + " problems have been found with socket controls";
      _log.severe(errorMessage);
      // Every conflict is logged first, so all of them are reported before the single Error ends
      // the flow.
      throw new Error(errorMessage);
      }
  }

}

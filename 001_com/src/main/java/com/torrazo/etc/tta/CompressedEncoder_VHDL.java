/*
 * Emits VHDL for a decoder that reads only the PCW bits used by one subprogram's thread, as given
 * by the machine's decoder IO map and input width. instantiateComponent builds the component
 * declaration, entity and architecture with the same generics as the basic encoder, imports the
 * program bits when the input width is not zero, then walks the PCW's sockets. Each idle field and
 * no-trigger field gets a port, and each of its bits is driven from the IO map entry at a running
 * index, so the map must list bits in socket order, idle field before trigger, most significant
 * bit first.
 */
package com.torrazo.etc.tta;

import antlr.collections.AST;

import com.torrazo.etc.tta.fulib.DecoderFUInstance;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

public class CompressedEncoder_VHDL extends DefaultEncoder_VHDL
{

  /**
   * Prefix of the component name; the subprogram name is appended rather than the FU name.
   */
  private final static String BASE_DECODER_TYPE_NAME = "TTA_X_compressed_decoder_";

  /**
   * Machine that owns the decoder FU; it supplies the PCW, the IO map and the input width per
   * subprogram.
   */
  private IMachine _m;

  public CompressedEncoder_VHDL(DecoderFUInstance fu, String subProgramName)
  {
    super(fu, subProgramName);

    _m = fu.getMachine();
  }

  @Override
  public AST instantiateComponent(IMachine_VHDL machine, AST file,
      AST entity, AST body, AST tb_body, AST tb_comp_decl,
      AST tb_comp_inst)
  {
    IPCW pcw = _m.getPCW(_subProgramName);
    
    VHDLGrammar g = VHDLGrammar.getGrammar();

    // create the component declaration in the machine entity
    AST decoderDecl = g.newComponent(getVHDLComponentName());

    // add the generic and port entries so the association works
    AST decoderCI = super.instantiateComponent(machine, file, entity, body,
        tb_body, tb_comp_decl, tb_comp_inst);
    
    // create the entity and architecture entries in the package
    AST decoderBody = g.newArchitectureAtFileHead(getVHDLComponentName(),"rtl",file);
    // Entity and architecture share the component name so they pair up in the generated file.
    AST decoderEntity = g.newEntityAtFileHead(getVHDLComponentName(),
        new String[] {"IEEE"},
        new String[] {"IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all", "work.ALT_CUSP_PACKAGE.all"},
        file);

    // 
    //  create the various optimized, simulation, family and manufacturer generics and signals
    //
    // add the ALT_CUSP signals and generics to the declaration
    g.addComponentSignal(body,decoderDecl);
    // The declaration and the entity must carry the same four generics with the same defaults for
    // the component to match its entity.
    g.addGenericEntry(decoderDecl,
        g.newGenericConstant("OPTIMIZED", "INTEGER", null, null,
            g.newSlice(CTTA.OPTIMIZED_DEF)));
    g.addGenericEntry(decoderDecl,
          g.newGenericConstant("SIMULATION", "INTEGER", null, null,
                g.newSlice(CTTA.SIMULATION_DEF)));
    g.addGenericEntry(decoderDecl,
        g.newGenericConstant("FAMILY", "INTEGER", null, null,
            g.newSlice("FAMILY_STRATIX")));
    g.addGenericEntry(decoderDecl,
           g.newGenericConstant("MANUFACTURER", "INTEGER", null, null,
               g.newSlice(CTTA.MANUFACTURER_DEF)));

    // add the ALT_CUSP signals and generics to the entity
    g.addGenericEntry(decoderEntity,
        g.newGenericConstant("OPTIMIZED", "INTEGER", null, null,
            g.newSlice(CTTA.OPTIMIZED_DEF)));
    g.addGenericEntry(decoderEntity,
          g.newGenericConstant("SIMULATION", "INTEGER", null, null,
                g.newSlice(CTTA.SIMULATION_DEF)));
    g.addGenericEntry(decoderEntity,
        g.newGenericConstant("FAMILY", "INTEGER", null, null,
            g.newSlice("FAMILY_STRATIX")));
    g.addGenericEntry(decoderEntity,
           g.newGenericConstant("MANUFACTURER", "INTEGER", null, null,
               g.newSlice(CTTA.MANUFACTURER_DEF)));
  
    
    
    // -----------------------------------------------------------------------------------------------------------
    //
    // Import only bits of PCW that are used for the thread that connects to this
    // decoder, as given by the machine's decoder IO map.
    //
    // Map entries: -1 constant '0', -2 constant '1', -3 unassigned,
    // >= 1000000 inverted PCW bit, otherwise the PCW bit index.
    //
    // -----------------------------------------------------------------------------------------------------------
    
    int IOMap[] = _m.getDecoderIOMap(_subProgramName);
    // A zero input width gives inMSB of -1, and then no program bits are imported at all.
    int inMSB = _m.getDecoderInWidth(_subProgramName)-1;
    if (inMSB!=-1)
    {
      _supplyOrImportProgram(g,decoderDecl,decoderBody,decoderEntity,inMSB);   
    }

    // ------------------------------------------------------------------------------------------
    // ok now select out the idle fields and the no trigger bits
    // if any of the bits are unassigned then we have a serious problem.
    // Each bit is handled on its own as they may or may not be adjacent in the program.
    // ------------------------------------------------------------------------------------------
    
    int ioIndex = -1;

    // ioIndex starts at -1 and is incremented before each use, so the first bit handled reads
    // IOMap[0].
    ISocketInstance[] PCW_sockets = pcw.getSockets();
    for (int i = 0; i < PCW_sockets.length; i++)
    {
        ISocketInstance s = PCW_sockets[i];

        IBits idleFieldBits = s.getIdleFieldBits();
        // Sockets without idle field bits use no IO map entries.
        if (idleFieldBits != null)
          {
            int width = idleFieldBits.getWidth();
            String signal = machine.getSignalNameForSocket(s);
            String signalType = null;
            String signalFrom = null;
            String signalTo = null;
            
            // A one-bit field is a std_logic port with no range; wider fields are
            // std_logic_vector(width-1 downto 0).
            if(width == 1)
            {
              signalType      = "std_logic";
            }
            else
            {
              signalType       = "std_logic_vector";
              signalFrom       = String.valueOf(width - 1);
              signalTo         = "0";
            }
            
            g.addPortEntry(decoderDecl,
                g.newPortEntry(signal, false, true, signalType, signalFrom, signalTo));
            
            g.addPortEntry(decoderEntity,
                 g.newPortEntry(signal, false, true, signalType, signalFrom, signalTo));
                              
            // j counts from the field's most significant bit, so bit j of the loop drives index
            // width-j-1 of the signal.
            for(int j = 0; j < width; j++) {
              ioIndex++;
              AST target;
              if (width==1){
                target = g.newSlice(signal);
              }else{
                target = g.newSlice(signal,String.valueOf(width-j-1));
              }
              // A run of constant entries is written as one literal; the inner loop extends the
              // run while entries stay constant and the field still has bits left.
              if (IOMap[ioIndex] == -1 || IOMap[ioIndex] == -2) {
                // gather adjacent constant bits into one literal
                StringBuffer value = new StringBuffer(width+2);
                value.append('"');
                value.append(IOMap[ioIndex] == -2 ? '1' : '0');
                int k;
                for(k = 1; (j+k) < width; k++) {
                  int kIndex = ioIndex+k;
                  if (IOMap[kIndex] == -1 || IOMap[kIndex] == -2) {
                    value.append(IOMap[kIndex] == -2 ? '1' : '0');
                  }
                  else {
                    break;
                  }
                }
                value.append('"');
                // A run of one bit turns the "x" literal into the character literal 'x' by
                // swapping the quotes at positions 0 and 2.
                if(k == 1) {
                  value.setCharAt(0,'\'');
                  value.setCharAt(2,'\'');
                }
                else {
                  // k now counts the extra bits in the run; e.g. width 4 with entries -1,-2,-2,5
                  // gives k 2, signal(3 downto 1) gets "011", and j and ioIndex jump by 2 so the
                  // next pass handles entry 5 on signal(0).
                  k--;
                  // A run that covers the whole field assigns the whole signal instead of a
                  // full-width slice.
                  if(j == 0 && k == (width-1)) {
                    target = g.newSlice(signal);
                  }
                  else {
                    target = g.newSlice(signal,String.valueOf(width-j-1),String.valueOf(width-(j+k)-1));
                  }
                  ioIndex += k;
                  j += k;
                }
                g.addSignalAssign(decoderBody, target, g.newSlice(value.toString()));
              }
              else if (IOMap[ioIndex] >= 1000000) {
                // Subtracting the offset gives the PCW bit index, which is read from pcw the same
                // way as a plain entry and then wrapped by newX with code 65.
                int bitno = (IOMap[ioIndex]-1000000);
                g.addSignalAssign(decoderBody, target,
                      g.newX(65,g.newSlice("pcw",String.valueOf(inMSB-bitno))));
              }
              else if (IOMap[ioIndex]== -3) {
                // An unassigned bit stops generation with an Error that gives its IO map index.
                throw new Error("bit "+ioIndex+" of control word is not assigned a value - report this error");
              }
              else {
                // A plain entry counts from the top of the imported word; e.g. with inMSB 5 an
                // entry of 2 reads pcw(3).
                g.addSignalAssign(decoderBody, target,
                    g.newSlice("pcw",String.valueOf(inMSB-IOMap[ioIndex])));
              }
            }

            g.addPortAssociation(decoderCI,
                  g.newPortAssociation(signal,g.newSlice(signal)));
          }
  
          IBits idleTriggerBits = s.getNoTriggerBits();
          // No-trigger bits take the IO map entries that follow straight after this socket's idle
          // field.
          if (idleTriggerBits != null)
          {
              int width = idleTriggerBits.getWidth();

              String signal = machine.getSignalNameForSocketTrigger(s);
              String signalType = null;
              String signalFrom = null;
              String signalTo = null;
              
              if(width == 1)
              {
                signalType      = "std_logic";
              }
              else
              {
                signalType       = "std_logic_vector";
                signalFrom       = String.valueOf(width - 1);
                signalTo         = "0";
              }
              
              g.addPortEntry(decoderDecl,
                  g.newPortEntry(signal, false, true, signalType, signalFrom, signalTo));
              
              g.addPortEntry(decoderEntity,
                   g.newPortEntry(signal, false, true, signalType, signalFrom, signalTo));
              
              // Unlike the idle field, each trigger bit is assigned on its own, and constant bits
              // are not grouped into runs.
              for(int j = 0; j < width; j++) {
                ioIndex++;
                AST target;
                if (width==1){
                  target = g.newSlice(signal);
                }else{
                  target = g.newSlice(signal,String.valueOf(width-j-1));
                }
                if (IOMap[ioIndex] == -2) {
                  g.addSignalAssign(decoderBody,target, g.newSlice("'1'"));
                }
                else if (IOMap[ioIndex] == -1) {
                  g.addSignalAssign(decoderBody,target, g.newSlice("'0'"));
                }
                else if (IOMap[ioIndex] >= 1000000) {
                  int bitno = (IOMap[ioIndex]-1000000);
                  g.addSignalAssign(decoderBody,target,
                      g.newX(65,g.newSlice("pcw",String.valueOf(inMSB-bitno))));
                  
                }
                else if (IOMap[ioIndex]== -3) {
                  throw new Error("bit "+ioIndex+" of control word is not assigned a value - report this error");
                }
                else {
                  g.addSignalAssign(decoderBody,target,
                      g.newSlice("pcw",String.valueOf(inMSB-IOMap[ioIndex])));
                }
              }
              
              // The trigger port is connected to the same-named signal on the instance.
              g.addPortAssociation(decoderCI,
                    g.newPortAssociation(signal,g.newSlice(signal)));
          }
      }

    return decoderCI;
  }

  @Override
  protected String getVHDLComponentName()
  {
    // Keyed by machine and subprogram, so each subprogram gets its own decoder entity.
    return BASE_DECODER_TYPE_NAME + _m.getName() 
                          + '_' + _subProgramName;
  }

}

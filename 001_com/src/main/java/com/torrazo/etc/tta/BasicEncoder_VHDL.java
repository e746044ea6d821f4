/*
 * Emits VHDL for a decoder that takes all bits of one subprogram's PCW as its input.
 * instantiateComponent lets the superclass create the component instance, then writes a component
 * declaration, an entity and an architecture under one name, gives the declaration and the entity
 * the same four generics, and imports the whole PCW. It then walks the PCW's sockets in array
 * order, taking each idle field and then each no-trigger field from the top of the word downward
 * with one shared MSB cursor. Each such field gets a port on both the declaration and the entity,
 * an assignment from a pcw slice in the architecture, and a port association on the instance.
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

public class BasicEncoder_VHDL extends DefaultEncoder_VHDL
{

  /**
   * Prefix of the generated component name; getVHDLComponentName appends the machine and decoder
   * FU names.
   */
  public final static String BASE_DECODER_TYPE_NAME = "TTA_X_default_decoder_";

  /**
   * Machine that owns the decoder FU; the PCW is looked up here by subprogram name.
   */
  private IMachine _m;

  public BasicEncoder_VHDL (DecoderFUInstance fu, String subProgramName)
  {
    super(fu, subProgramName);
    
    _m = fu.getMachine();
  }

  @Override
  public AST instantiateComponent (IMachine_VHDL machine,
                                   AST file,
                                   AST entity,
                                   AST body,
                                   AST tb_body, AST tb_comp_decl,
                                   AST tb_comp_inst)
  {
    // Without a PCW, or with zero width, there is nothing to decode, so null is returned before
    // anything is added to the VHDL trees.
    IPCW pcw = _m.getPCW(_subProgramName);
    if (pcw == null || pcw.getWidth() <= 0)
      return null;

    VHDLGrammar g = VHDLGrammar.getGrammar();

    // create the component declaration in the machine entity, add generic and port entries so association works
    AST decoderDecl = g.newComponent(getVHDLComponentName());
    // The instance returned here is what the socket signals are later associated with and what
    // this method returns.
    AST decoderCI = super.instantiateComponent(machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
    
    // create the entity and architecture entries in the package
    AST decoderBody = g.newArchitectureAtFileHead(getVHDLComponentName(), "rtl", file);
    // The entity uses the same component name as the architecture above, so the two pair up in the
    // generated file.
    AST decoderEntity = g.newEntityAtFileHead(getVHDLComponentName(),
        new String[] {"IEEE"},
        new String[] {"IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all", "work.ALT_CUSP_PACKAGE.all"},
        file);

    // 
    //  create the various optimized, simulation, family and manufacturer generics and signals
    //
    // add the ALT_CUSP signals and generics to the declaration
    g.addComponentSignal(body,decoderDecl);
    // The declaration and the entity must carry the same four generics with the same defaults, or
    // the component would not match its entity; the family value is a fixed literal and does not
    // come from CTTA.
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

    
    // MSB is the cursor for the next unused pcw bit, counting down from the top; e.g. a PCW of
    // width 8 starts at 7.
    int MSB = pcw.getWidth() - 1;
    
    // -----------------------------------------------------------------------------------------------------------
    //
    // Import all bits of PCW, even though maybe just part of the program is used
    //
    // -----------------------------------------------------------------------------------------------------------
    
    _supplyOrImportProgram(g,decoderDecl,decoderBody,decoderEntity,MSB);
    
    // ------------------------------------------------------------------------------------------
    // ok now select out the idle fields and the no trigger bits
    // ------------------------------------------------------------------------------------------

    ISocketInstance[] PCW_sockets = pcw.getSockets();
    // Fields are taken in socket order with the idle field before the no-trigger field, so this
    // order must match the bit layout of the PCW.
    for (int i = 0; i < PCW_sockets.length; i++)
    {
        ISocketInstance s = PCW_sockets[i];

        // Sockets without idle field bits take no pcw bits and add no port.
        IBits idleFieldBits = s.getIdleFieldBits();
        if (idleFieldBits != null)
        {
          int width = idleFieldBits.getWidth();
          String signal = machine.getSignalNameForSocket(s);

          // Fields wider than one bit become std_logic_vector(width-1 downto 0); e.g. with MSB 7
          // and width 3 the signal gets pcw(7 downto 5) and MSB moves to 4.
          if (width != 1)
          {
            g.addPortEntry(decoderDecl,g.newPortEntry(signal,
                                  false,true,
                                  "std_logic_vector",String.valueOf(width-1), "0"));
            g.addPortEntry(decoderEntity,g.newPortEntry(signal,
                                    false,true,
                                    "std_logic_vector",String.valueOf(width-1), "0"));

            g.addSignalAssign(decoderBody,signal,
                g.newSlice("pcw",""+ MSB,""+ (MSB-(width-1))));

            MSB -= width;
            }
            else
            {
              // A one-bit field becomes a plain std_logic port, driven by the single bit pcw(MSB).
              g.addPortEntry (decoderDecl,g.newPortEntry(signal, false,true, "std_logic",null,null));
              g.addPortEntry(decoderEntity,g.newPortEntry(signal,
                                      false,true,
                                      "std_logic",null,null));

  
              g.addArchitectureStmt(decoderBody, 
                g.newSignalAssign(signal, g.newSlice("pcw", ""+ MSB)));

              MSB--;
            }
              // The port is connected to the same-named signal on the instance, so that signal has
              // to exist in the instantiating architecture.
              g.addPortAssociation(decoderCI,
                    g.newPortAssociation(signal,g.newSlice(signal)));
        }

        // No-trigger bits follow straight after the idle field in the word; e.g. after the idle
        // field above left MSB at 4, a one-bit trigger takes pcw(4) and leaves MSB at 3.
        IBits idleTriggerBits = s.getNoTriggerBits();
        if (idleTriggerBits != null)
        {
            int width = idleTriggerBits.getWidth();

            String signal = machine.getSignalNameForSocketTrigger(s);

            if (width != 1)
            {
              g.addPortEntry( decoderDecl,
                    g.newPortEntry(signal, false,true,
                                  "std_logic_vector",String.valueOf(width-1), "0"));
              g.addPortEntry( decoderEntity,
                                      g.newPortEntry(signal, false,true,
                                                  "std_logic_vector",String.valueOf(width-1), "0"));
  
              g.addSignalAssign(decoderBody, signal, 
                            g.newSlice("pcw", ""+MSB, ""+(MSB-(width-1))));
              // Moving MSB past the whole field keeps the next socket's field adjacent below this
              // one.
              MSB -= width;
            }
            else
            {
              g.addPortEntry( decoderDecl, g.newPortEntry(signal, false,true, "std_logic",null,null));
              g.addPortEntry(decoderEntity, g.newPortEntry(signal, false,true, "std_logic",null,null));
              g.addArchitectureStmt(decoderBody, g.newSignalAssign(signal, g.newSlice("pcw", ""+ MSB)));
              MSB--;
            }
            
            g.addPortAssociation(decoderCI, g.newPortAssociation(signal,g.newSlice(signal)));
        }
    }
    return decoderCI;
  }


/**
 * Built from the machine name and the FU name, so each decoder FU on a machine gets its own
 * component name.
 */
@Override
protected String getVHDLComponentName() {
  return BASE_DECODER_TYPE_NAME+_m.getName()+'_'+_fu.getName();
}

}

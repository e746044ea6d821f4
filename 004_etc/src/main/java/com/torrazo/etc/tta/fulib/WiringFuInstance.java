package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.DefaultMachine_VHDL;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Map;

/** Implements an FU that drives each bit of its output from
    a list of wiring expressions over its inputs. The wiring is
    either written inline or generated as a separate entity. */
public class WiringFuInstance extends ParameterisedFUInstance
{
  //=========================== VARIABLES ===========================/
  
  /** The TDL template name for the wiring fu */
  public static final String WIRING = "@wiring";

  //=========================== CONSTANTS ===========================/

  /** Signal inputs / input node names */
  public static final String A = "a";
  public static final String B = "b";
  public static final String C = "c";
  public static final String D = "d";

  /** Output name */
  public static final String Q = "q";

  //=========================== CONSTANTS ===========================/
  
  // Generic parameters
  /** Generic name for the width of bus a */
  public static final String WIDTH_A = "WIDTH_A";
  /** Generic name for the width of bus b */
  public static final String WIDTH_B = "WIDTH_B";
  /** Generic name for the width of bus c */
  public static final String WIDTH_C = "WIDTH_C";
  /** Generic name for the width of bus d */
  public static final String WIDTH_D = "WIDTH_D";
  /** Generic name for the width of bus q */
  public static final String WIDTH_Q = "WIDTH_Q";
  /** Generic containing a comma separated list of expressions used
      to drive the output bits. */
  public static final String WIRES = "WIRES";

  //=========================== CONSTANTS ===========================/

  private static final String WIRING_BASE = "_WIRING_";
  private static final String GENERATED = "generated";

  //=========================== VARIABLES ===========================/

  private CuspLogger _log = CuspLogger.getLogger();
  /** Cache the instantiate flag */
  private Boolean instantiate;

  //=========================== CONSTRUCTORS ===========================/ 

  public WiringFuInstance( FUEntity tdl_fu_entity )
  {
    super( tdl_fu_entity );
  }

  //=========================== METHODS ===========================/ 

  /** Return any adapted interfaces of this FU to the TTA library
   *  interface IFUInstance_VHDL */
  public <T> T newAdapter(Class<T> adaptedInterface, Object target)
  {
    if (adaptedInterface == IFUInstance_VHDL.class)
      return adaptedInterface.cast(new FU_VHDL(this));
    else
      return super.newAdapter(adaptedInterface,target);
  }

  //=========================== TYPES ===========================/

  //-----------------------------------------------------------------------
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
  {
    //===================== CONSTRUCTORS ===========================//
    public FU_VHDL(IFUInstance fuProvidingVhdl)
    {
      super(fuProvidingVhdl);
    }
    //===================== METHODS ===========================//
    /** @return if the instance needs to be instantiated as a component */
    private boolean needsInstantiate()
    {
      // Decide if we need to instantiate the component
      if (instantiate == null)
      {
        // The result is cached on the instance, so the parameters are read only on the first call.
        instantiate = false;
        // First check the sizes of the inputs -
        // if there is no input we achieve nothing by instantiating a component
        for(int i=1;i<4;i++)
        {
          // The loop starts at i=1, so only the widths of b, c and d are checked; input a alone
          // still allows an inline expression.
          String input = Character.toString((char)('a'+i));
          String widthP = "WIDTH_"+input.toUpperCase();
          if (getParameterIntValue(widthP) > 0)
            instantiate = true;
        }

        // An empty wiring list also forces a separate entity rather than an inline assignment.
        if (!instantiate && getParameterValue(WIRES).length() == 0)
        {
          instantiate = true;
        }
        
        // Can we do an inline expression?
        if (!instantiate)
        {
          StringBuffer sb = new StringBuffer();
          // A trial expression is built with a placeholder name; anything over 80 characters is
          // judged too long to write inline.
          appendSignalExpression(sb,"exampleSignal");
          if (sb.length() > 80)
            instantiate = true;
        }
      }
      return instantiate;
    }
    
    /** Return if this FU either handles instance-name-specific routing
     *  of if the VHDL entity name is sufficient to route a data bus */
    @Override
    public boolean isVHDLComponentNameFixed()
    {
      return false;
    }

    /** Compute the VHDL entity name for this TDL function unit */
    public String getVHDLComponentName(Map<String,String> typeNameMap)
    {
      return getMachine().getName()+WIRING_BASE+getName();
    }

    /** Generate output code to signal the connections to the target 
     * machine. Returns null when a component instantiation is needed instead. */
    public String writeInlineVhdl(DefaultMachine_VHDL machine, EntityInfo ei)
    {
      if (needsInstantiate())
        return null;
      
      StringBuffer sb = new StringBuffer();
      // The name in square brackets is passed through decorate to make a legal VHDL label.
      String fu_inst_name = machine.decorate(_fu.getName() + "[inst]");

      SignalInfo qPort = ei.getPort( Q );
      if(qPort==null)
      {
        _log.fine("Wiring entity "+fu_inst_name+" is not used");
        return "  -- "+fu_inst_name+" is not used by this machine";
      }

      // The inline form refers only to port a; this matches needsInstantiate, which allows
      // inlining only when b, c and d have no width.
      SignalInfo aPort = ei.getPort( A );
      String aIn = aPort == null ? A : machine.decorate( aPort.getName() );
      String qOut = machine.decorate( qPort.getName() );

      sb.append( "  ").append( fu_inst_name).append( ": " );
      sb.append( qOut );
      
      // A one-bit output takes element (0) of the vector, so the scalar expression can be assigned
      // to it.
      if (getParameterIntValue(WIDTH_Q)==1)
        sb.append("(0)");
      
      sb.append(" <= ");
      appendSignalExpression(sb,aIn);
      sb.append(";");

      return sb.toString();
    }
    
    @Override
    public AST createInstantiation(IMachine_VHDL machine, AST entity, AST signalSection, String name)
    {
      return super.createInstantiation(machine,entity,signalSection,name,true);
    }
    
    //-----------------------------------------------------------------------
    /** Add generic and ports to the entity */
    protected void addPortsAndGenerics(AST compDecl)
    {
      VHDLGrammar g = VHDLGrammar.getGrammar();
      // Add generic holding the name of this component
      g.addGenericEntry(compDecl, g.newGenericConstant( "NAME",
        "STRING", null, null, g.newSlice("\"\"")));

      // i=-1 stands for the output q; 0 to 3 stand for the inputs a to d. A bus with zero width
      // gets neither a generic nor a port.
      for(int i=-1;i<4;i++)
      {
        String input = i<0 ? Q : Character.toString((char)('a'+i));
        String widthP = "WIDTH_"+input.toUpperCase();
        if (getParameterIntValue(widthP) > 0)
        {
          // Add the width generic param
          AST defAst = g.newSlice(getParameterValue(widthP));
          g.addGenericEntry(compDecl, g.newGenericConstant( widthP,
            "INTEGER", null, null, defAst));

          boolean isOutput = i<0;
          AST defValue = g.newSlice("(others=>'0')");

          // Add port
          g.addPortEntry( compDecl, g.newPortEntry(input,
            !isOutput, isOutput, "std_logic_vector",
            widthP+"-1", "0", defValue));
        }
      }
      // Add generic holding the wiring list
      g.addGenericEntry(compDecl, g.newGenericConstant( WIRES,
        "STRING", null, null, g.newSlice("\"\"")));
    }

    /** Add a component declaration to the architecture */
    public void addComponentDeclaration(AST archBody, String component)
    {
      // Inline wiring needs no component, so no declaration is added.
      if (!needsInstantiate())
        return;
      
      super.addComponentDeclaration(archBody,component);
    }

    //-----------------------------------------------------------------------
    /** Produce the generated-on-fly entity for the wiring fu */
    public void createEntity(IMachine_VHDL machine, AST file, String name)
    {
      // Decide if we need to instantiate the component
      if (!needsInstantiate())
        return;
      
      VHDLGrammar g = VHDLGrammar.getGrammar();

      boolean writeChildrenFirst = CuspProperties.getBool( Vhdl.class,
        "writeChildrenFirst", false );
      // Create a blank entity for the wiring
      AST decoderEntity = g.newEntity( name,
        new String[] { "IEEE", "altera" },
        new String[] { "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
          "altera.alt_cusp90_package.all" }, file, writeChildrenFirst );

      addPortsAndGenerics(decoderEntity);

      // Prepare the architecture body of the entity
      AST decoderBody = g.newArchitecture(name, GENERATED, file);

      // Using the wire expressions, compute the text to send
      // to the output bits.

      String[] ports = makeWireExpressions(null);

      // The scan runs from the top bit down; each non-null entry closes a slice from msb down to
      // its own index, which covers the bits that were merged into it.
      int msb = ports.length-1;
      int lsb = msb;
      for(;lsb>=0;lsb--)
      {
        if (ports[lsb] != null)
        {
          AST dest;
          if (msb == lsb)
          {
            dest = g.newSlice(Q,Integer.toString(lsb));
          }
          else
          {
            dest = g.newSlice(Q,Integer.toString(msb),Integer.toString(lsb));
          }
          g.addSignalAssign(decoderBody, dest, g.newSlice(ports[lsb]));

          // Compute the next msb slice
          msb = lsb-1;
        }
      }
    }

    //---------------------------------------------------------------------------------
    private void appendSignalExpression(StringBuffer sb, String aIn)
    {
      String[] ports = makeWireExpressions(new WireNode.VhdlInput[] {
        new WireNode.VhdlInput(aIn,true) } );
      
      int exprCount = 0;
      for(int bit=ports.length-1;bit>=0;bit--)
      {
        if (ports[bit] != null)
        {
          // Expressions are joined most significant first, matching VHDL concatenation order.
          sb.append(ports[bit]).append(" & ");
          exprCount++;
        }
      }
      
      // Remove the last " & "
      sb.setLength(sb.length()-3);
      
      // Remove unnecessary brackets around a single signal name
      if (exprCount == 1 && sb.charAt(0) == '(' && sb.charAt(sb.length()-1) == ')')
      {
        sb.delete(0,1);
        sb.setLength(sb.length()-1);
      }
    }

    //---------------------------------------------------------------------------------
    private String[] makeWireExpressions(WireNode.VhdlInput[] vhdlInputs)
    {
      int outputWidth = getParameterIntValue(WIDTH_Q);

      // Parse the wiring list
      String listStr = getParameterValue(WIRES);
      String[] list = listStr.split(",");
      WireNode[] wires = new WireNode[outputWidth];
      // The first list entry drives the top output bit; extra entries beyond the output width are
      // ignored.
      for (int i = 0; i < list.length && i<outputWidth ; i++)
      {
        wires[(outputWidth-1)-i] = WireConverter.toWireNode(list[i]);
      }

      // Warn if the list doesn't match the output size
      if (list.length != outputWidth)
      {
        _log.warning( "The number of expressions supplied to " + getName()
          + " ("+list.length+") does not match the number of bits in the output "
          + outputWidth );

        // When the list is shorter than the output, the remaining low bits are filled with
        // constant zeros, e.g. width 8 with 5 entries fills bits 2 down to 0.
        for(int i=(outputWidth-1)-list.length; i>=0 ;i--)
          wires[i] = WireNode.createImmed( false );
      }

      // Merge adjacent wires nodes
      WireNode.mergeAdjacent(wires);

      // Compute the expression text for each remaining node
      String[] ports = new String[outputWidth];
      for(int i=ports.length-1;i>=0;i--)
      {
        if (wires[i] != null)
        {
          StringBuffer sb = new StringBuffer();
          wires[i].appendVHDLString(sb,vhdlInputs);
          String expr = sb.toString();
          ports[i] = expr;
        }
      }

      // Combine wires of the same expression
      for(int i=0;i<ports.length;i++)
      {
        if (wires[i]!=null && wires[i].isWire())
        {
          // See if we have structured wires
          int j=i+1;
          // Runs of at most 8 identical plain wires starting at index i are joined into one
          // expression.
          while(j<ports.length && j<i+8 && wires[j]!=null && wires[j].isWire() && ports[i].equals(ports[j]))
            j++;

          // Make combined expressions
          if (j-i>1)
          {
            StringBuffer sb = new StringBuffer(ports[i]);
            for(int k=i+1;k<j;k++)
            {
              sb.append('&').append(ports[k]);
              wires[k] = null;
              ports[k] = null;
            }
            ports[i] = sb.toString();
          }
          // The loop skips past the bits that were just absorbed into ports[i].
          i = j-1;
        }
      }
      return ports;
    }

    //-----------------------------------------------------------------------
  }
  //---------------------------------------------------------------------------------------
}

/*
 * Models a unit that outputs an immediate value supplied by the program, with three adapters
 * handed out by newAdapter: a VHDL generator, a C simulation code generator and an in-process
 * simulation model. The constructor links the value control socket to output q by a combinatorial
 * path and ties both to one width parameter, default 16. The simulation model holds the last
 * written value only until the next clock or reset.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.NumericControlSocket;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.math.BigInteger;

/**
 * Immediate Value Generator.
 */
public class AltImmedInstance extends ParameterisedFUInstance {

    public static final String ALT_IMMED = "alt_immed";
    
    public static final String IMMED = "immed";
    public static final String Q = "q";
    public static final String VALUE = "value";
    public static final String ERROR = "<Error>";
    public static final String WIDTH = "WIDTH";
    
    public AltImmedInstance () {
	setTypeName(ALT_IMMED);

	{
	    ISocketInstance Vsocket = new NumericControlSocket();
	    Vsocket.setName(VALUE);
	    Vsocket.setUseThinVector(true);
	    addSocket(Vsocket);
	    
	    ISocketInstance Osocket = new DefaultOutputSocketInstance();
	    Osocket.setName(Q);
	    Osocket.setUseThinVector(true);
	    addSocket(Osocket);
	    
	    // Declares that q follows value directly rather than through a clocked stage.
	    addCombinatorialPath(Vsocket, Osocket);
	    
	    IParameterisation p = new DefaultParameterisation(
		    0, new String [] { WIDTH },
		    new String [] { WIDTH }, 
		    new Long(16),
		    new ISocketInstance [] { Vsocket, Osocket });
	    setParameterisation(new IParameterisation[] {p});
	}

	setFunctionalDescription("Immediate supplied from Program");
    }
    
    private class FU_VHDL extends DefaultFU_VHDL {
	public String getVHDLComponentName() {
	    return "ALT_IMMED";
	}

	public FU_VHDL(final IFUInstance fu) {
	    super(fu);
	}
    
	            
	/**
	 * Returns null for the clock name here, and for reset and enable in the next two methods, so
	 * the adapter supplies none of these signal names for this unit.
	 */
	public String getSignalNameForClock() {
	    return null;
	}
	
	public String getSignalNameForReset() {
	    return null;
	}
	
	public String getSignalNameForEnable(ISocketInstance port) {
	    return null;
	}

	public AST instantiateComponent(IMachine_VHDL machine, 
					AST srclib_component_declarations,
					AST architecture_declarative_region,
					AST architecture_statement_part, 
			AST simfile, 
			AST tb_architecture_declarative_region,
			AST tb_architecture_statement_part)  {
	    AST ci;
	    ci = super.instantiateComponent(
			machine,
			srclib_component_declarations,
			architecture_declarative_region,
			architecture_statement_part,
			simfile,
			tb_architecture_declarative_region,
			tb_architecture_statement_part);
	    // The inherited call builds the component instance first; this step then adds the WIDTH
	    // generic from the parameter, so with the default of 16 the generic is associated with
	    // "16".
	    VHDLGrammar g = VHDLGrammar.getGrammar();
	    int width = AltImmedInstance.this.getParameterIntValue(WIDTH);

	    g.addGenericAssociation(ci,WIDTH, String.valueOf(width));
	    return ci;
	}
	
	public String[] getResources() {
	    return new String[] {
		    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/ALT_IMMED.vhd"
	    };
	}
    }
    
    private class CSim extends DefaultFU_CSim {
	
	public CSim(IFUInstance fu) {  super(fu); };
	
        public String getFUFiringFunctionPrototype(IFUInstance fu) {
            String prototype = "void " + getFiringFunctionName(fu) + "();" + CR;
            return prototype;
        }
        
        /**
         * For a unit named imm0 the emitted body is imm0.q = imm0.value; followed by
         * imm0.value.uval = 0;, so each firing passes the value on and then clears its uval field.
         */
        public String getFUFiringFunction(IFUInstance fu) {
	    StringBuffer sb = new StringBuffer();
	    String fuName = fu.getName();

	    sb.append ("void " + getFiringFunctionName(fu) + "() {   //" + fu.getTypeName() + CR);
	    sb.append ("  "+fuName+"."+Q+" = "+fuName+"."+VALUE+";"+CR);
	    sb.append ("  "+fuName+"."+VALUE+".uval = 0;"+CR);
	    sb.append ("}");
	    String firingFunction = sb.toString();
	    return firingFunction;
	}
	
        public String getFUFireInvocation(IFUInstance fu) {
            String firingFunctionInvocation = getFiringFunctionName(fu) + "();" + CR;
            return firingFunctionInvocation;
        }
        
	/**
	 * No clock function or clock invocation is generated, returning null here and in the next
	 * method.
	 */
	public String getFUClockFunction(IFUInstance fu) {
	    return null;
	}
	
        public String getFUClockInvocation(IFUInstance fu) {
            return null;
        }
	
    }
    
    private class SimModel extends NullFUInstance_Sim {
	/**
	 * Value returned for reads of q; doClock and doReset replace it with the ERROR marker.
	 */
	public Object lastValue;
	
	public Object doSocketRead(String name)
	    throws IMachine_Sim.SimulationException {
	    if (name.equals(Q)) {
		return lastValue;
	    }
	    return super.doSocketRead(name);
	}
	
	/**
	 * Resetting to ERROR on each clock means a value written to value is readable on q only until
	 * the next clock.
	 */
	public void doClock() {
	    lastValue = ERROR;
	}
	
	public void doReset() {
	    lastValue = ERROR;
	}
	
	public void simStart() {
	    this.doReset();
	}
	
	public void doSocketWrite(String name, Object v)
	    throws IMachine_Sim.SimulationException {
	    // Numbers are kept as they are; other input is cast to String and parsed as a BigInteger,
	    // so "42" becomes 42 while "x1" stays the string "x1" after NumberFormatException. Input
	    // that is neither a Number nor a String fails the cast with ClassCastException.
	    if (name.equals(VALUE)) {
		if (v instanceof Number) {
		    lastValue = v;
		} else {
		    try {
			BigInteger newV = new BigInteger((String)v);
			lastValue = newV;
		    }
		    catch (NumberFormatException e) {
			lastValue = v;
		    }
		}
	    } else {
		super.doSocketWrite(name,v);
	    }
	}
    }
    
    public Object newAdapter(Class c, Object instance) {
	// Checks run in the order VHDL, simulation model, C simulation, so a requested class that is a
	// supertype of more than one adapter gets the first match.
	if (c.isAssignableFrom(FU_VHDL.class)) {
	    return new FU_VHDL(this);
	} 
	else if (c.isAssignableFrom( SimModel.class )) {
	    return new SimModel();
	}
	else if (c.isAssignableFrom( CSim.class )) {
            return new CSim(this);
        }

	return super.newAdapter(c, instance);
    }    
}

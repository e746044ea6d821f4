package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.util.CusPUtils;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

////////////////////////////////////////////////////////////////////////
/**
 * Binds Function Units to CDFG nodes
 */
public class Binder 
       extends ErrorCollectedPass
       implements ICdfgPass
{
	private boolean _changed;
	private  boolean _moveCastsBeforeOps;
	private boolean _bindConstToSingleFU;
	private  boolean bindToRegisterFile;

	@Override
	public boolean runPass(
		final ICdfg cdfg
		)
	{
		_moveCastsBeforeOps=CuspProperties.getBool(getClass(), "moveCastsBeforeOps", false);
		_bindConstToSingleFU = CuspProperties.getBool(getClass(), "bindConstToSingleFU", true);
		bindToRegisterFile=CuspProperties.getBool(getClass(), "bindToRegisterFile",false);
		
		log.fine("Starting Operation Binding");
		log.fine("Checking Existance of FUs");
		FUCheckVisitor fuCheck = new FUCheckVisitor();
		fuCheck.visitCdfg(cdfg);
		
		if(CuspProperties.getBool(getClass(), "bindVariables",true))
		{			
			log.fine("Binding Variables");
			VariableVisitor varVisitor = new VariableVisitor();	
			varVisitor.checkUnusedVars = CuspProperties.getBool(getClass(),"checkUnusedVars",false);
			varVisitor.visitCdfg(cdfg);
		}
		
		log.fine("Binding Edges");
		BindEdgeVisitor edgeVisitor = new BindEdgeVisitor();
		edgeVisitor.visitCdfg(cdfg);

		log.fine("Binding Ops");
		BindOpVisitor opVisitor = new BindOpVisitor();	
		// The property key is spelled "propogateBinding", and this spelling must match the
		// configuration.
		opVisitor.propagateBinding = CuspProperties.getBool(getClass(),"propogateBinding",true);
		opVisitor.bindUnBoundOps=CuspProperties.getBool(getClass(),"createFUforUnboundOps",false);
		opVisitor.visitCdfg(cdfg);
		log.fine("Finished Operation Binding");
		// This pass always returns false, whatever it changed.
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////
	/**
	 * CDFG Visitor that goes over every variable and binds it
	 */
	private class VariableVisitor 
	              extends DefaultCdfgVisitor
	{				
		/** List to keep track of variable uses */
		private LinkedHashMap<CdfgVariable, VarUses> uses =
			new LinkedHashMap<CdfgVariable, VarUses>();
		
		/** A set of all variables in this module */
		private Set<CdfgVariable> vars = new HashSet<CdfgVariable>();				
		
		/** true to warn of any unused variables */
		private boolean checkUnusedVars;
		
		////////////////////////////////////////////////////////////////////////
		/** 
		 * Class to keep track of a single use of a variable 
		 */
		private class VarUse
		{
			/** Operation that uses variable*/
			public ICdfgOp use;
			
			/** Edge that connects variable to the operation*/
			public ICdfgEdge edge;
			
			/** Constructor */
			public VarUse(ICdfgOp u, ICdfgEdge e){use = u; edge = e;}
		}		
		
		////////////////////////////////////////////////////////////////////////		
		/**
		 * Class to keep track of all of the uses of a variable
		 */
		private class VarUses
		{
			/** List of operations that use the variable */			
			public List<VarUse> uses = new LinkedList<VarUse>();			
			/** Which thread this variable belongs to*/			
			public ICdfgThread thread;
			
			/** Constructor. Keeps track of thread */	
			public VarUses(ICdfgThread t){thread = t;}
		}
		
		////////////////////////////////////////////////////////////////////////
		/**
		 * Visits a module and binds variables within the module
		 */
		@Override
		public Object visitCdfgModule(
			final ICdfgModule mod
			)
		{
			// Use lists are per module. Clearing them stops a variable from being bound again in a
			// later module.
			uses.clear();
			vars.clear();
			Object o = super.visitCdfgModule(mod);						
			bindVariables(mod);
			return o;
		}	
		
		////////////////////////////////////////////////////////////////////////		
		/**
		 * Marks the operation as using the variable being assigned to
		 */
		@Override
		public Object visitCdfgOp(
			final ICdfgOp op
			)
		{										
			//Add operator to list
			for(CdfgVariable target : op.getTargets())
			{
				//A variable may take on multiple names throughout 
				//scopes within different blocks. we need to get the ORIGINAL 
				//SSA variable that has been saved rather than the
				//last copy of the variable as is stored in the
				//CdfgEdge (since it can be replaced in transformations)
				vars.add(target.getOriginalVar());
			}						
			
			final ClangOpKind kind = op.getClangOp();
			if(kind == ClangOpKind.ARRAY_READ
					|| kind == ClangOpKind.ARRAY_ASSIGN
					|| kind == ClangOpKind.ARRAY_INIT)
			{
				// Array ops carry the array variable on their first in-edge, which marks the array
				// as used.
				vars.add(op.getInEdgesIterable().iterator().next().getOriginalVariable());
			}
			
			// A non-PHI op with no FU takes the FU of its last bound target. If no target is
			// bound, it stays unbound.
			if(op.getBoundFU() == null 
				&& op.getStyle() != ICdfgOpStyle.PHI)
			{
				FunctionUnit newBoundFU = null;
				for(CdfgVariable target : op.getTargets())
				{
					FunctionUnit targetFU = target.getBoundFU();
					if(targetFU != null)
					{
						newBoundFU = targetFU;
					}
				}
				
				if(newBoundFU != null)
				{
					op.setBoundFU(newBoundFU);
					changeToFuMethod(op);
				}
			}
			
			if(op.getBoundFU() == null 
				&& op.getStyle() == ICdfgOpStyle.LOAD)
			{
				//Handle other simple ops
				switch(op.getClangOp())
				{
					case ASSIGN:
					case SCALAR_INIT:
					{
						//If there are input edges, then this op needs to be associated 
						//with the variable
						for(ICdfgEdge element : op.getInEdges())
			    	    {
			    	    	if(element.getKind() == ICdfgEdgeKind.TDATA)
			    	    	{			    	    		
			    	    		{	
			    	    			ICdfgOp prod = element.getProducer();
			    	    			// This loop walks back through casts, but its result is not
			    	    			// used afterwards.
			    	    			while(prod != null && prod.getClangOp().isCast())
			    	    			{
			    	    				prod = prod.getInEdges()[0].getProducer();
			    	    			}
			    	    			// Each TDATA input of an ASSIGN or SCALAR_INIT counts as a
			    	    			// separate use of the target's original variable.
			    	    			checkVar(op, op.getTargets()[0].getOriginalVar(), element);
			    	    		}
			    	    	}
			    	    }
						break;
					}
					
					case ARRAY_ASSIGN:
					case ARRAY_INIT:
					{
						ICdfgEdge inEdge[] = op.getInEdges();
						// For array assign and init, the array is the first in-edge and the stored
						// value is the third.
						checkVar(op, inEdge[0].getVariable().getOriginalVar(), inEdge[2]);
						break;
					}
					
					case ARRAY_READ:
					{
						ICdfgEdge inEdge[] = op.getInEdges();
						// An array read has no value edge, so its use is recorded with a null
						// edge.
						checkVar(op, inEdge[0].getVariable().getOriginalVar(), null);
						break;
					}
				}								
			}												
			
			return null;
		}
		
		public void checkVar(			
			final ICdfgOp assignOp, 
			final CdfgVariable var,
			final ICdfgEdge useEdge
			)
		{						
			//remember all the uses of the variable
			//by the ops
			VarUses varUse = uses.get(var);
			if(varUse == null)
			{
				// The thread is taken from the first op seen for this variable, and later uses
				// never change it.
				varUse = new VarUses(assignOp
					.getStmt().getNode().getFunc().getThread());
				
				uses.put(var, varUse);
			}
			
			varUse.uses.add(new VarUse(assignOp, useEdge));
		}
		
		////////////////////////////////////////////////////////////////////////
		/**
		 * Binds all variables to a function unit and cleans up loose ends
		 */
		public void bindVariables(
			final ICdfgModule mod
			)
		{				
			//Bind all of the variables that that we found
			for(CdfgVariable var : uses.keySet())
			{
				VarUses ops = uses.get(var);
				bindVariable(var, ops.uses, ops.thread, mod);
			}
			
			//We have now bound all variables which means we may have some unused variables
			if( checkUnusedVars)
			{
				Set<CdfgVariable> allvars = CusPUtils.findAllVars(mod);
				for(CdfgVariable var : allvars)
				{
					//If this variable is not used then warn the user
					if( vars.contains(var) == false)
					{
						warning("Variable '" +  var.getEntryName() + "' is declared but never used", var.getLocation());
					}
				}
			}
		}
		
		////////////////////////////////////////////////////////////////////////
		/**
		 * Actually binds the variable to a function unit
		 */
		void bindVariable(
			final CdfgVariable var,
			final List<VarUse> ops,
			final ICdfgThread thread,
			final ICdfgModule mod
			)
		{
			// Wires get no FU. Their uses are left as they are.
			if(var.isWire())
				return;
										
			//Get the size of this var
			int varWidth = -1;
			if( var.getType() instanceof BasicType )
			{
				BasicType btype = (BasicType)var.getType();
				varWidth = btype.getBitWidth();
			}
			
			String fuType = null;
			FunctionUnit fu = null;			
			
			boolean soft = thread != null && thread.isSoft();
			// Register-file or soft-thread binding uses the thread's regfile, which is set in
			// _checkFUs. It assumes the thread is not null.
			if( bindToRegisterFile || soft)
				fu = thread.getRegfile();
			else
			{				
				fuType = "ALT_REG";
				if(var.getType() instanceof CdfgArrayType)
				{
					fuType = "ALT_REGISTER_FILE";
				}
				else
				{			
					//Dont know the FU, check for muls or adds
					boolean useMult=true;					
					int numUses=0;
					int maxInputWidth=0;
					for( VarUse varuse : ops)
					{						
						++numUses;
						//Check producer of edge
						ICdfgEdge edge = varuse.edge;
						ICdfgOp prod = edge.getProducer();
						while(prod!=null && prod.getClangOp().isCast()){
							prod=prod.getInEdges()[0].getProducer();
						}
						// A use fed directly by a constant or a variable rules out the multiplier.
						if(prod==null){
							//bail
							useMult=false;
							continue;
						}	
						
						boolean useWidth = false;
						switch(prod.getClangOp())
						{
							// Any add or subtract producer switches the register to an
							// adder-register, even if other producers are multiplies.
							case ADD:
							case SUB:
								fuType="ALT_AU";
								useWidth=true;
								useMult=false;
								break;
							case MULT:														
								useWidth=true;								
								break;
						default:				
							useMult=false;
							break;
						}					
						if( useWidth )
						{
							SymbolTableFunctionEntry func = prod.getMethod();
							for(int f = 0; f < func.getArgs(); ++f)
							{
								CdfgType argType = func.getArgType(f);
								if( argType instanceof BasicType )
								{									
									maxInputWidth = Math.max(maxInputWidth, ((BasicType)argType).getBitWidth());
								}
								
							}
						}
					}		
					
					// Only when every use comes from a multiply does the variable become a
					// multiplier, sized to half its width or the widest input. For example, a
					// 32-bit product of 16-bit inputs gets WIDTH 16.
					if( numUses > 0 && useMult)
					{
						fuType = "ALT_MULT";
						//take the max of the width/2 and the largest input width
						varWidth = Math.max(varWidth/2, maxInputWidth);
					}
					else
					{
						varWidth = Math.max(varWidth, maxInputWidth);
					}			
				}
				
				fu = _createFU(fuType, null, mod);
				// The FU name joins the variable name, the FU's own name and the source line, so
				// it points back to the declaration.
				fu.setEntryName(var.getEntryName() + fu.getEntryName() + ((var.getLocation() != null && var.getLocation().line != -1) ? ("_line" + var.getLocation().line) : ""));			
				
				if( !fuType.equals("ALT_REGISTER_FILE"))
				{						
					FUParameter width = fu.findParameter("WIDTH");
					//Set width
					if( width == null)
					{
						severe("No WIDTH parameter available", var.getLocation());				
					}			
					else if(varWidth > 0)
					{
						try
						{							
							width.setValue(varWidth);
						}
						catch(CuspError e)
						{
							severe("Failed to set function unit parameter (unit type " + fu.getTypeName() + ")", var.getLocation());	
							throw e;
						}
					}
					else
					{
						severe("Variable " + var.getEntryName() + " is not of a Basic Type", var.getLocation());
					}		
				}
			}
			
			var.setBoundFU(fu);
			
			//bind all the SSA variables to this FU also
			for(CdfgVariable v : var.getSSAVars())				
				v.setBoundFU(fu);			
				
			//Fix up places where op belongs to variable 
			//but function unit does not do the operation
			for(VarUse vu : ops)
			{				
				//Bind the op
				vu.use.setBoundFU(fu);
				
				// Each use is bound to the FU, but its method is only swapped when the FU offers a
				// method with that op name.
				FUMethod m = fu.findMethod(vu.use.getString());
				if( m != null)
				{
					changeToFuMethod(vu.use);
				}						
			}
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////
	/**
	 * Class to check if the function units exist
	 */
	
	class FUCheckVisitor 
	      extends DefaultCdfgVisitor
	{
		/** Find FUs for each Module */
		@Override
		public Object visitCdfgModule(
			final ICdfgModule mod
			)
		{
			_checkFUs(mod);
			return null;
		}	

		/**
		 * Checks for the existence of PC and REGISTER FU and  also a default CONSTANT FU
		 * @param mod   Module to check
		 */
		private void _checkFUs(
			final ICdfgModule mod
			)
		{						
			// The shared immediate FU lives at module level, is looked up by name, and is created
			// once.
			if( _bindConstToSingleFU)
			{
				// Make a function unit for constants (single FU used to support multiple loads)
				// constants fu's are at the module level
				defaultFUs.put("ALT_IMMED", findFU("ALT_IMMED", "default_immediate", null, mod));
			}
			
			ICdfgThread[] threads = mod.getThreads();
			// With several threads, the PC and regfile names get the thread index, for example
			// "@pc1", so they stay distinct.
			boolean multiThread = threads.length > 1;
			for(int i = 0; i < threads.length; ++i)
			{
				ICdfgThread thread = threads[i];
				// Make a PC FU
				String name = multiThread ? "@pc" + i : "@pc";
				boolean soft = thread.isSoft();
				// A thread with more than one overlay needs a loadable PC.
				String type = thread.getOverlays().length > 1 ? "ALT_LOADABLE_PC" : "ALT_PC";
				FunctionUnit pc = findFU(type, name, thread, mod);
				thread.setPc(pc);						
				
				String rfName = multiThread ? "@regfile" + i : "@regfile";
				FunctionUnit regFile = findFU("ALT_REGISTER_FILE", rfName, thread, mod);
				thread.setRegfile(regFile);
				// Soft threads add the PC and regfile to the thread a second time, after findFU
				// has already done so.
				if(soft)
				{
					thread.addBoundFu(pc);
					thread.addBoundFu(regFile);
				}
			}	
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	/**
	 * Class to bind CDFG Edges of constants and arrays to the correct function units.
	 * Note that Variables have already been bound by the time we create here.
	 * Also note, that partial binding of the Constant Edges or Memory Edges is 
	 * handled as well.
	 */
		
	class BindEdgeVisitor 
      extends DefaultCdfgVisitor
	{
		@Override
		public Object visitCdfgStmt(final ICdfgStmt stmt)
		{			
			// Handle how each op in the statement gets bound
			ICdfgOp[] ops = stmt.getOpsInOrder();
			// Ops are visited in reverse order of getOpsInOrder. Edge binding adds new ops to the
			// statement, so this order is kept as shown.
			for(int o = ops.length -1; o >= 0; --o)
			{											
				bindEdge(ops[o], stmt);	
			}						
			return null;
		}	
		
		/**
		 * Binds OP Edges. Currently handles constants and memories
		 */
		private void bindEdge(
			final ICdfgOp op,
			final ICdfgStmt stmt			
			)
		{					
			ICdfgEdge edge[] = op.getInEdges();
			
    	    for(ICdfgEdge element : edge)
    	    {
    	    	//Bind edge to Constant FU (named is used to resolve duplicates) and set our method correctly
    	    	_bindEdgeConstant(element, stmt);
    	    	
    	    	//Bind edge to Calls and Data Kinds
    	    	_bindEdgeMemory(element, stmt);    	    	    	    
    	    }				
		}
		
		/**
		 * Binds OP Edges for constants by creating another operation with the 
		 * proper constant function unit and method
		 * 
		 * @param edge   The edge to change that represents the constant
		 */
		private void _bindEdgeConstant(
			final ICdfgEdge edge,
			final ICdfgStmt stmt
		)
		{			
			// The constant second argument of a zeromask or signmask cast stays a bare constant
			// and never gets a VALUE op.
			if(isEdgeConstArgToZeroMaskOrSignMaskCast(edge))
			{
				//Don't convert these edges
				return;
			}
			
			if(edge.getProducer() == null 
				&& edge.getConstantValue() != null 
				&& edge.getType() instanceof BasicType)
			{
				// An existing original variable means this constant edge was already turned into a
				// VALUE op, so a second pass leaves it alone.
				if(edge.getOriginalVariable() != null)
				{
					//Take no action on constant edges if they have already been fully bound
					return;
				}
				
				//Constant edges can be removed and replaced with an op
				BasicType constantType = (BasicType)edge.getType(); 
				CdfgVariable var = new CdfgVariable(constantType);
				edge.setOriginalVariable(var);
				
				FunctionUnit boundFU = var.getBoundFU();
																									
				//Add a new binary operator to original constant node
				ICdfgOp constOp = edge.getConsumer();
				// When the consumer is already on an immediate FU, that op itself becomes the
				// VALUE producer. The edge is detached from it, and its out-edges are pointed at a
				// fresh copy of the variable.
				if(constOp != null 
						&& constOp.getBoundFU() != null 
						&& constOp.getBoundFU().isImmed())
				{
					//It's possible that the edge already has a function unit attached to it.
					//If that is the case, we can just reuse the operator that already exists
					//to do the value 
					boundFU = edge.getConsumer().getBoundFU();
					var.setBoundFU(boundFU);
					edge.changeConsumer(null);
					CdfgVariable[] targets = new CdfgVariable[]{new CdfgVariable(var)};
					constOp.setTargets(targets);					
					
					//Point the out edges of the op at the new target
					for(ICdfgEdge outEdge : constOp.getOutEdgesIterable())
						outEdge.setVariable(targets[0]);
				}
				else
				{
					constOp = stmt.newOp();
					constOp.setLocation(edge.getLocation());
					if(boundFU == null)
					{	
						//Get best fu for this var
						if(_bindConstToSingleFU)				
							boundFU = defaultFUs.get("ALT_IMMED");							
						else
						{
							boundFU = _createFU("ALT_IMMED", null, stmt.getNode().getFunc().getModule());
							//Update name of FU to make nicer
							if(edge.getLocation() != null && edge.getLocation().line != -1)
								boundFU.setEntryName(boundFU.getEntryName() + "_line" + edge.getLocation().line);	
							
							//Set WIDTH parameter correctly for this FU
							int width = constantType.getBitWidth();
							// Width is at least 1, so a zero-width constant type still produces a
							// legal WIDTH value.
							width = Math.max(width,1);
							
							FUParameter fuParam = boundFU.findParameter("WIDTH");
							// An out-of-range width is only reported, and WIDTH keeps its template
							// value.
							if(fuParam.checkMin() && width < fuParam.getMin())
							{
								severe("Width of immediate to be created is less than the minimum allowed (width " + width + ", min " + fuParam.getMin() + ") for type " + var.getType().toString(), edge.getLocation());
							}
							else if(fuParam.checkMax() && width > fuParam.getMax())
							{
								severe("Width of immediate to be created is greater than the maximum allowed (width " + width + ", max " + fuParam.getMax() + ") for type " + var.getType().toString(), edge.getLocation());
							}
							else
							{
								fuParam.setValue(width);
							}			
						}						
						var.setBoundFU(boundFU);	
					}		
					
					constOp.setOriginalTarget(var);
					
					constOp.setBoundFU(boundFU);
					edge.changeProducer(constOp);
					//Create new variable
					CdfgVariable newVar = new CdfgVariable(var);
					constOp.setTarget(newVar);
					edge.setSSAVariable(newVar);
				}
				
			
				//Update name of op to current string value				
				constOp.setClangOp(ClangOpKind.VALUE);						
				// The VALUE method is registered on the FU with the constant's type as its return
				// type and no arguments.
				FUMethod valueMethod = boundFU.findMethod(ClangOpKind.VALUE.getName());
				CdfgFunctionType ft = CdfgFunctionType.create(constantType);
				SymbolTableFunctionEntry fFull = new SymbolTableFunctionEntry(ft, true, constOp.getString(), boundFU, valueMethod);
				fFull = boundFU.addMethod(fFull);
				constOp.setMethod(fFull);
			}
		}
		
		/**
		 * Breaks memory edges by inserting a registered read op between the
		 * memory and the consumer of the edge.
		 * @param edge   The Edge that goes to a FU that is not the target node of the operation
		 */    		
		private void _bindEdgeMemory(
			final ICdfgEdge edge,
			final ICdfgStmt stmt
			)
		{
			ICdfgOp consumer = edge.getConsumer();
			if(consumer != null)
			{
				ICdfgOpStyle style = consumer.getStyle();
				// Edges feeding PHI or READ ops are never split with a register read.
				if(style == ICdfgOpStyle.PHI
					|| style == ICdfgOpStyle.READ)
					return;
			}
			
			// Every memory edge gets a fresh SSA copy of its original variable, even when it is
			// not split below.
			if(edge.getKind() == ICdfgEdgeKind.MEM)				
				edge.setSSAVariable(new CdfgVariable(edge.getOriginalVariable()));
																		
			// A data edge from a variable bound to a memory FU is split. A new register-read op on
			// that FU takes the old edge as input, and a new edge takes over the consumer's slot,
			// so the consumer reads through the new op.
			if(edge.getKind().isDataEdge() 
				&& edge.getOriginalVariable() != null
				&& edge.getOriginalVariable().getBoundFU() != null
				&& edge.getOriginalVariable().getBoundFU().isMem())
			{				
				ICdfgEdge memEdge = new CdfgEdge();
				
				//Clone edge type into memory edge so that we know if it needs
				//to be coming or going											
				memEdge.setKind(edge.getKind());
				memEdge.setLocation(edge.getLocation());
				
				CdfgVariable var = edge.getOriginalVariable();
				CdfgVariable ssa = edge.getSSAVariable();																			
				
				FunctionUnit fu = var.getBoundFU();								
				
				ICdfgOp memOp = null;					
				
				memOp = stmt.newOp();	
				memOp.setLocation(edge.getLocation());
				memOp.setBoundFU(var.getBoundFU());
				
				memEdge.changeProducer(memOp);
				
				// The new edge takes the old edge's slot at the consumer before the old edge is
				// moved to the memory op. Doing this the other way round would lose the consumer's
				// input position.
				memEdge.replaceAtConsumer(edge);									
				edge.changeConsumer(memOp);
				
				//Setup registered mem read op
				memOp.setTarget(ssa);															
				String opString = CSYNTH.REG_READ_OP;
				
				//Add port name to register read name
				if(edge.getAttrib(ICdfgAttributed.Kind.PORT) != null)
					opString += edge.getAttrib(ICdfgAttributed.Kind.PORT);

				memOp.setClangOp(ClangOpKind.REG_READ_OP, opString);					
				CdfgFunctionType ft = CdfgFunctionType.create(var.getType());
				memOp.setMethod(findMethodOnFu(fu, opString, ft));
			}
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////
	class BindOpVisitor 
      extends DefaultCdfgVisitor
	{
		public boolean propagateBinding;
		public boolean bindUnBoundOps;
		/**
		 * Binds the ops of a statement and then infers the bindings of
		 * variables from the bindings of their producers
		 */
		@Override
		public Object visitCdfgStmt(
			final ICdfgStmt stmt
			)
		{
			// _changed is shared state for the whole pass. It must be cleared for each statement,
			// otherwise a change flag from the previous statement would restart this one at once.
			_changed = false;
	
			//Handle how each op in the statement gets bound
			//This is done by finding the root operation of the statement and recursively
			//find the other ops and bind them one-by-one
			while(bindOp(stmt.getRootOp(), null))
			{
				_changed=false;
			}
			
			//Use bindings of ops to infer bindings of variables
			for(ICdfgOp op : stmt.getOpsIterable())
			{
				for(ICdfgEdge edge : op.getInEdgesIterable())
				{
					CdfgVariable value = edge.getVariable();
					if(value == null)
						continue;
					CdfgVariable originalVar = value.getOriginalVar();
					
					// After op binding, a variable with no FU inherits its producer's FU, together
					// with all its SSA copies. A variable that is already bound only fills in
					// copies that have no FU yet.
					if(originalVar.getBoundFU() == null)
					{
						ICdfgOp producer = edge.getProducer();
						if(producer != null)
						{
							FunctionUnit boundFU = producer.getBoundFU();
							if(boundFU != null)
							{
								originalVar.setBoundFU(boundFU);
								
								
								//Bind all SSA Vars for this variable here
								for(CdfgVariable ssa : originalVar.getSSAVars())
									ssa.setBoundFU(boundFU);
							}
						}
					}
					else
					{
						if (value.getBoundFU() == null)
							value.setBoundFU(originalVar.getBoundFU());
					}
				}
			}
			
			return null;
		}
	
	
		/**
		 * Find FUs that can perform the work being performed by <code>op</code>.
		 * 
		 * @param op  Operation
		 * @param bindingFu  Function unit that is being propagated
		 * @return true if the CDFG was changed
		 */
		private boolean bindOp(
			final ICdfgOp op,
			FunctionUnit bindingFu
			)
		{	
			// Cast removal runs before memory binding, because collapsing a cast changes which op
			// sits at this position in the graph.
			_removeCastBeforeOp(op);	
				
			if(_changed == false)
			{
				_bindOpMemory(op);
			}
			
			
			if(!_changed)
			{
				//If an FU cannot propagate here then FU is no longer propagated along the edge
				ICdfgEdge edge[] = op.getInEdges();
				bindingFu = _bindOpPropagate(op, edge, bindingFu);
			}
			
			// Stop right after the first change, so the caller re-walks a consistent graph rather
			// than continuing over edited edges.
			if( _changed)
				return true;
			
			//Bind all of our producers that are in the same statement
			for(ICdfgEdge inEdge : op.getInEdges())
			{
				ICdfgOp producer = inEdge.getProducer();
				
				if(inEdge.getKind().isDataEdge() 
					&& op.getStmt().contains(producer))
				{
					if(bindOp(producer, bindingFu))
						return true;
				}
			}
			
			return false;
		}
		
		private void _bindOpMemory(
			final ICdfgOp op
			)
		{
			// Only plain ASSIGN ops are rewritten, and only when they are bound to a memory FU.
			// The op then becomes a register write, with the port name appended when one is set.
			if(op.getClangOp() != ClangOpKind.ASSIGN) 
				return;	
			
			FunctionUnit fu = op.getBoundFU();
			if(fu != null && fu.isMem())
			{		
				//Convert to a REG_WRITE_OP
				String opString = CSYNTH.REG_WRITE_OP;
				
				//Add port name to register write name
				if(op.getAttrib(ICdfgAttributed.Kind.PORT) != null)
					opString += op.getAttrib(ICdfgAttributed.Kind.PORT);
				
				op.setClangOp(ClangOpKind.REG_WRITE_OP, opString);		
				
				SymbolTableFunctionEntry oldMethod = op.getMethod();						
				// The write method keeps the return type and the first argument type of the old
				// method.
				CdfgFunctionType ft = CdfgFunctionType.create(oldMethod.getReturnType(), 
					oldMethod.getArgType(0));						
				FUMethod method = fu.findMethod(opString);
				SymbolTableFunctionEntry fFull = new SymbolTableFunctionEntry(ft, false, 
						op.getString(), fu, method);
				fFull = fu.addMethod(fFull);
				op.setMethod(fFull);
				
				_changed = true;
			}
		}
		
		private void _removeCastBeforeOp(final ICdfgOp op)
		{
			if(!_moveCastsBeforeOps)
				return;
			
			if(!op.getClangOp().isCast())
				return;
			
			// Casts that change bit contents cannot be moved into the load's return type.
			if(HardwareTyper.doesCastChangeContents(op))
				return;
			
			ICdfgOp prod = op.getInEdges()[0].getProducer();
			if(prod == null)
				return;
			
			if(prod.getStyle() != ICdfgOpStyle.LOAD)
				return;
			
			// The cast is folded only when the load feeds nothing but this cast. Otherwise
			// changing the load's return type would alter its other consumers.
			if(prod.getOutEdges().length != 1)
				return;
			
			// prod must be a load op, with a single output, which goes into this cast.
			// We rearrange things so that the load op returns this cast's return type
			// and then the operation gets collapsed.
			
			prod.changeReturnType(op.getMethod().getReturnType());
			op.getStmt().collapseOp(op);
			_changed = true;
			
		}
		
		/**
		 * Walks a chain of transforming casts and returns what may potentially be a 
		 * transforming cast operator. If the producer of the edge is not a cast,
		 * the returned value is null.
		 * 
		 * @param edge   The edge to check
		 * @return       The potential transforming cast operator
		 */
	
		private ICdfgOp findFirstCastOpInChain(ICdfgEdge edge)
		{
			if(edge.getProducer() == null)
			{
				//There are no cast ops in a constant edge chain so return null
				return null;
			}
			else if(edge.getProducer().getClangOp().isCast())
			{
				ICdfgOp op = findFirstCastOpInChain(
						edge.getProducer().getInEdges()[0]);
				if(op != null)
				{
					return op;
				}
				else
				{
					//In the processing of backtracking, we may have passed by the transforming cast
  					
					return edge.getProducer();
				}
			}
			else
			{
				return null;
			}
		}
		
		
		
		/**
		 * Try and propagate the boundFU
		 * 
		 * @param op     Op to try and propagate FU through
		 * @param edge   in edges of the op
		 * @param bindingFu  FU being propagated
		 * @return       new FU to propagate
		 */
		private FunctionUnit _bindOpPropagate(
			final ICdfgOp op,
			ICdfgEdge edge[],
			final FunctionUnit bindingFu
			)
		{			
			CdfgVariable targets[] = op.getTargets();
			
			
			FunctionUnit boundFU = op.getBoundFU();
			
			//Update op FU from targets if needed
			if(boundFU == null && targets.length > 0
				&& op.getStyle() != ICdfgOpStyle.PHI)
			{
				FunctionUnit targetFu = targets[0].getBoundFU();
				op.setBoundFU(targetFu);
				changeToFuMethod(op);
			}
			
			//Get FU being propagated
			FunctionUnit fu = bindingFu;							
			if(boundFU != null)
			{
				fu = boundFU;
			}
				
			boolean cannotPropagate = false;
			if(fu != null)
			{
				cannotPropagate = !propagateBinding;
				// Zero latency FUs can not propagate the binding forward
				// (otherwise they will lead to infinite recursion)
				if (boundFU != null && boundFU.findParameter("LATENCY") != null
						&& boundFU.findParameter("LATENCY").getValue() == 0)
					cannotPropagate = true;
								
				// Check if the predicate if any matches exactely
				// otherwise check all the variables use exactly by
				// the DFA helper, so that after compacting the circuit
				// they won't depend on anything that has a different dfa
				
				boolean checkDfaHelper = ! sameOrNoCondition(op); 
					
				// The in-edge array is re-read here, because the cast removal and binding steps
				// above can change the op's edges.
				edge = op.getInEdges();
				for(ICdfgEdge inEdge : edge)
				{
					if(inEdge.getKind().isDataEdge())
					{
						CdfgVariable edgeVar = inEdge.getOriginalVariable();
						// A producer cannot be folded onto the same FU that already holds one of
						// this op's inputs, because the unit would be needed twice at once.
						if(edgeVar != null 
							&& edgeVar.getBoundFU() == fu
							&& (inEdge.getKind() != ICdfgEdgeKind.DFA_HELPER || checkDfaHelper))
						{
							cannotPropagate = true;
						}
						else
						{
							// An input reached through casts is checked at the variable feeding
							// the first cast, so casts cannot hide a same-FU conflict.
							ICdfgOp firstCast = findFirstCastOpInChain(inEdge);
							
							if(firstCast != null)
							{
								//There was some assignments in the chain
								CdfgVariable var = firstCast.getInEdges()[0].getOriginalVariable();
								if(var != null && var.getBoundFU() == fu)
								{
									cannotPropagate = true;
								}
							}
						}
					}
				} 		
						
	
				if(!cannotPropagate)
				{
									
					//Try and propagate FU to all feeder operations
					for(ICdfgEdge element : edge)
	    			{
	    				if( element.getKind().isDataEdge() )
						{
							ICdfgOp producer = element.getProducer();
							// Only unbound LOAD ops with no target variable can take over the
							// propagated FU. Ops that write a variable keep the variable's
							// binding.
							if(producer != null && producer.getStyle() == ICdfgOpStyle.LOAD
								&& producer.getBoundFU() == null
								&& producer.getTargets().length == 0)
							{
								FUMethod method = _findMethodForOp(fu, producer);
								if( method != null)
								{
									// A producer being rebound here is expected to have no
									// original variable on its output edge yet.
									if( element.getOriginalVariable() != null)
										severe("Output edge Value already set", element.getLocation());
									
									_bindOpToFUMethod(producer, method, fu);	
									_changed = true;
								}	
								else
								{
									log.fine("Cannot use FU "+fu.getTypeName() + ":" + fu.getEntryName() + 
									" to perform "+ producer.getString(), producer.getLocation());
								}
							}
						}
	    			}														
				}
			}
			
			if(bindUnBoundOps)
			{
				for(ICdfgEdge element : edge)
				{
					if( element.getKind().isDataEdge() )
					{
						ICdfgOp prodop = element.getProducer();
						if(prodop != null && prodop.getStyle() == ICdfgOpStyle.LOAD
							&& prodop.getBoundFU() == null
							&& prodop.getTargets().length == 0)
						{
							SymbolTable st = op.getStmt().getNode().getFunc().getModule().getCdfg().getSymbolTable();
							
							FUTemplate[] futs = st.getFUList().getFUsForOp(prodop.getString());							
							
							FunctionUnit chosenFU= null;
							FUMethod chosenMethod= null;
							
							// Templates are tried in the order the FU list returns them. The first
							// one that yields a method wins, and later templates are never
							// instantiated.
							for(int j = 0; j < futs.length && chosenMethod==null; j++)
							{
								FUTemplate useFut=futs[j];
									
								// Create default FU on a per-use point basis
								if(chosenFU==null){
									chosenFU= _createFU(useFut.getTypeName(), null, op.getStmt().getNode().getFunc().getModule());
									Location loc = op.getLocation();
									if(loc!=null && loc.line!=-1) 
									{
										String newName= chosenFU.getEntryName() + "_line" + loc.line + (loc.column!=-1 ? "_"+loc.column:"");
										chosenFU.setEntryName(newName);
									}
									log.fine("Created new function unit to perform operation "
											+prodop.getString() +" ["+chosenFU.getTypeName() + ":" + chosenFU.getEntryName() + "]",
											prodop.getLocation());
									
									// reset to min width
									FUParameter p = chosenFU.findParameter("WIDTH");
									try{
										if(p.checkMin()){
											p.setValue(p.getMin());
										}
									}
									catch(CuspError e){
										severe("Failed to set function unit parameter (unit type " + chosenFU.getTypeName() + ")", prodop.getLocation());	
										throw e;
									}
									
													
									// increase its width on each loop until it succeeds.  Give up after sensible width.
									int tries=0;
									boolean ok=true;
									do 
									{
										++tries;
										chosenMethod= _findMethodForOp(chosenFU, prodop);
										if(chosenMethod==null)
										{                    
											// FU has too small width.  Make it bigger.
											p = chosenFU.findParameter("WIDTH");
											if(p.checkMax()){
												// Once WIDTH sits at its declared maximum, growing
												// further cannot help, so the search stops early for
												// this template instead of hitting setValue errors.
												if(p.getValue() == p.getMax()){
													// cant grow any more
													ok=false;
												}
											}
											if(ok)
											{
												// grow in bigger steps the more tries it takes
												try
												{
												// Widen by 1 bit per try for the first 35 tries,
												// then 2 up to try 49, then 4 up to try 59, then 8.
												// Starting from a WIDTH minimum of 1, this reaches
												// 36 after 35 tries and keeps growing faster
												// afterwards, so wide operations are still reachable
												// within the 64-try bound.
												int newWidth = 
													(tries < (32+4)) ? (p.getValue()+1) : 
														((tries < (50)) ? (p.getValue()+2) :
															((tries < (60)) ? (p.getValue()+4) : (p.getValue()+8)));
												if(p.checkMax() && newWidth > p.getMax())
													newWidth = p.getMax();
												p.setValue(newWidth);
												
												}
												catch(CuspError e){
													severe("Failed to set function unit parameter (unit type " + chosenFU.getTypeName() + ")", prodop.getLocation());	
													throw e;
												}
											}
										}
									}
									while((chosenMethod==null) && (tries < 64) && ok);			// safe upper bound.
									// Reaching this point means either WIDTH hit its maximum or
									// the 64-try bound ran out. The half-configured unit is then
									// removed below, so no unused FU is left in the module.
									if(chosenMethod==null){
										log.fine("Tried increasing FU size " + tries 
												+ " times (up to " + p.getValue()  
												+ ") and couldn't make FU " + chosenFU.getEntryName() + " (" +
												chosenFU.getTypeName() + ")" + " perform the operation " + prodop.getString(), prodop.getLocation());
									}
									
									if(chosenMethod==null)
									{
										if(chosenFU!=null)
										{
											chosenFU.remove(); 
											chosenFU= null;
										}
									}
								}
								else { // Use previous FU
									log.fine("Using default Function Unit " +
											"["+chosenFU.getTypeName() + ": " + chosenFU.getEntryName() + "] " +
											"to perform operation "+ prodop.getString() +
											" ("+useFut.getTypeName()+")", prodop.getLocation());
									
									chosenMethod = _findMethodForOp(chosenFU, prodop);
									if(chosenMethod==null) 
									{
										log.fine("The default FU " + chosenFU.getEntryName() + 
												" couldn't perform the operation " + 
												prodop.getString(), prodop.getLocation());
										chosenFU=null;
									}
								}
							}			
							
							if( chosenMethod == null || chosenFU == null)
							{
								// couldn't map any given FU onto this node.
								// bail out
								severe("No suitable replacement Operation was found for "  + 
										prodop.getString() + " [" + prodop.getMethod().getPrototype() + "]", prodop.getLocation());								
							}
							else
							{
								if( element.getOriginalVariable() != null)
									severe("Output edge Value already set", element.getLocation());
								
								_bindOpToFUMethod(prodop, chosenMethod, chosenFU);	
								fu = chosenFU;
								_changed = true;						
							}
						}
					}
				}
			} 
			
			// Returning null stops any FU from flowing further up the producer chain through this
			// op.
			if(cannotPropagate)
			{
				//Cannot propagate FU to further operations
				fu = null;			
			}	
			
			return fu;
		}
	
		private boolean sameOrNoCondition(ICdfgOp op) 
		{
			// False means either there is no condition, or the condition cannot be compared. The
			// caller then checks DFA_HELPER edges too.
			ICdfgEdge condEdge = op.getInEdge(ICdfgEdgeKind.TCOND,0);
			if (condEdge==null) 
				return false;
			
			ICdfgEdge inputEdge = op.getInEdge(ICdfgEdgeKind.TDATA,0); 
			if (inputEdge==null) return false;				// dunno
			
			ICdfgOp inputOp = inputEdge.getProducer();
			// A constant input has no condition, so it counts as matching.
			if (inputOp==null) return true;					// constant.  ok.
			
			ICdfgEdge inputCondEdge = inputOp.getInEdge(ICdfgEdgeKind.TCOND,0);
			if (inputCondEdge==null) return  true;
			
			if (condEdge.getProducer() == inputCondEdge.getProducer() &&
					condEdge.getVariable()==inputCondEdge.getVariable()) 
				return true;

			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////
	/**
	 * Instantiate a new function unit of a specified type in the module.
	 * 
	 * @param fuType   Type of function unit to create
	 * @param fuName   Name of the function unit
	 * @param mod      Module to create the function unit in
	 */
	private FunctionUnit _createFU(final String fuType, final String fuName, ICdfgModule mod)
	{
		// This assumes the FU type exists in the symbol table's FU list.
		FUTemplate fut=mod.getCdfg().getSymbolTable().getFUList().findUnit(fuType);
		return fut.instantiate(mod,fuName);
	}

	/**
	 * Find the specified FU and return it, also add it to a thread or the
	 * module if it is not already added.
	 * 
	 * @param type   Type of function unit to get
	 * @param name   Name of function unit
	 */
	private FunctionUnit findFU(
		final String type,
		final String name,
		final ICdfgThread thread,
		final ICdfgModule mod
		)
	{			
		FunctionUnit fu = null;
		if( thread != null)
		{
			// Thread FUs are matched by type and module FUs by external name. Either way, the
			// first match is reused.
			for( FunctionUnit boundFu : thread.getBoundFus() )
			{
				if(boundFu.getTypeName().equals(type))
				{
					fu = boundFu;
					break;
				}
			}
		}
		else //Module level FU
		{
			//Loop though refs to see if we have any with the same name
			//TODO: We should probably use a hash map here.
			for( FunctionUnit modFu : mod.getFUs() )
			{													
				if(modFu.getExtName().equals(name))
				{
					fu = modFu;
					break;
				}
			}
		}
		
		//Create the FU if it was not found
		if( fu == null)
		{
			fu = _createFU(type, name, mod);
			log.fine("Added function unit "+name + " of type "+type);
		}													
		
		if( thread != null )
		{			
			thread.addBoundFu(fu);
		}

		return fu;
	}


	
	
	/**
	 * Bind an operation to a FU. It will modify the operation name and the input
	 * and output edges if necessary
	 * 
	 * @param producer   Operation to bind
	 * @param method    Method that is bound to the producer
	 * @param fu        Function Unit used by the producer
	 */
	private void _bindOpToFUMethod(
		final ICdfgOp producer,
		final FUMethod method,
		final FunctionUnit fu
		)
	{			
		method.getParent();
		final SymbolTable symbolTable = producer.getStmt().getNode().getFunc().getModule().getCdfg().getSymbolTable();
		
		//Rename operation
		//e.g New op could be LOAD_MEMORY$local.a
		if(producer.getStyle() != ICdfgOpStyle.PHI){
			producer.setBoundFU(fu);			
		}
		
		producer.setClangOp(producer.getClangOp(), method.getMethodName());
			
		SymbolTableFunctionEntry oldMethod = producer.getMethod();
		
		//Update method of current op on the bound FU,
		//or on the builtin FU if there is none
		FunctionUnit methodFU=  fu!=null ? fu : symbolTable.getBuiltinFu();
									  
		methodFU.updateMethod( producer, oldMethod.getArgTypes());
						  
		SymbolTableFunctionEntry newMethod = producer.getMethod();
					  
		//If method return value is different than old method,
		//then add a cast to correct size
		if( oldMethod.getReturnType() != newMethod.getReturnType())
		{
			for(ICdfgEdge inEdge : producer.getOutEdges())
			{					
				TypeHelper.makeCast(producer.getStmt(), inEdge, newMethod.getReturnType(), 
						oldMethod.getReturnType());
			}
		}

		int n=0;
		for(ICdfgEdge edge : producer.getInEdges())
		{
			if( edge.getKind() == ICdfgEdgeKind.TDATA)
			{
				//Check for return type matching arg type
				if( oldMethod.getArgType(n) != newMethod.getArgType(n) )
				{
					TypeHelper.makeCast(producer.getStmt(), edge, oldMethod.getArgType(n), 
						newMethod.getArgType(n));
				}
				++ n;				
			}
			else if(edge.getKind() == ICdfgEdgeKind.TCOND)
			{									
				CdfgVariable edgeVar = edge.getVariable();
				if(edgeVar != null 
					&& edgeVar.getType() instanceof BasicType)
				{
					BasicType bt = (BasicType)edgeVar.getType();
					// Condition inputs that are not bool are cast to bool, so the FU gets a
					// one-bit predicate.
					if(bt.getKind() != BasicType.Kind.BOOL)
					{
						//Add correct cast
						TypeHelper.makeCast(producer.getStmt(), edge, bt, 
							BasicType.create(BasicType.Kind.BOOL));	

					}
				}
			}
		}		
	}

	/**
	 * Find a method on an FU for an operation. This method is also reponsible for
	 * choosing the correct method of the correct size
	 * 
	 * @param stfu   Function Unit that may perform the operation
	 * @param op     Operation to find 
	 * @return       Best scoring method, if one cannot be found
	 *               then null is returned. 
	 */
	private FUMethod _findMethodForOp(
		final FunctionUnit stfu,
		final ICdfgOp op
		)
	{
		//Find an method that can do this operation for this node
		FUMethod methods[] = stfu.getMethodsForOp(op.getString());
		
		if(methods.length == 0)
			return null;
		
		

		SymbolTableFunctionEntry opMethod = op.getMethod();
		
		FUMethod selected = null;
		int selectedScore = 0;
			
		//Pick the best scoring method
		for(FUMethod method : methods)	    			
		{				
			SymbolTableFunctionEntry mth = stfu.getMethodEntry(op, opMethod.getArgTypes(), method.getMethodName());								
			if( mth != null)
			{
				//score this method
				int score = 0;
				for(int j = 0; j < mth.getArgs(); ++j)
				{
					score += _scoreType(mth.getArgType(j), opMethod.getArgType(j));							
				}
				score += _scoreType(mth.getReturnType(), opMethod.getReturnType());
				
				// Only a positive total score can select the first candidate, and a later
				// candidate must strictly beat it. Any -1000 mismatch therefore keeps a method out
				// unless other arguments outweigh it, and on equal scores the earliest method
				// wins.
				if(score > selectedScore || (selected == null && score > 0))
				{									
					selected = method;
					selectedScore = score; 									
				}
				
			}
		}									
		
		return selected;	
	}
	
	/**
	 * Score the type of a FU method against the method that is being converted.
	 * @param to    FU Proposed FU method type
	 * @param from  CDFG Method type
	 * @return      -1000 if there is no match, otherwise see code below
	 */
	private int _scoreType(CdfgType to, CdfgType from)
	{
		// The same type instance scores 2, the top score. Non-basic types only match by identity.
		if (to==from) return 2;
		
		if(!(to instanceof BasicType))
			return -1000;
		if(!(from instanceof BasicType))
			return -1000;
		
		BasicType btFrom = (BasicType)from;
		BasicType btTo = (BasicType)to;
		
		//Types must be of the same floating point kind
		BasicType.Kind btFromKind = btFrom.getKind();
		BasicType.Kind btToKind = btTo.getKind();
		
		// Mixing floating and fixed kinds is never allowed, in either direction.
		if(btFromKind.isFloating() ^ btToKind.isFloating())
			return -1000;
				
		//Float can widen to double but double cannot narrow to float
		if( btFromKind == BasicType.Kind.DOUBLE && btToKind == BasicType.Kind.DOUBLE)
			return 2;
		if( btFromKind == BasicType.Kind.FLOAT && btToKind == BasicType.Kind.FLOAT)
			return 2;
		if( btFromKind == BasicType.Kind.FLOAT && btToKind == BasicType.Kind.DOUBLE)
			return 1;
		if( btFromKind == BasicType.Kind.DOUBLE && btToKind == BasicType.Kind.FLOAT)
			return -1000;
		
		// The FU type must hold at least as many integer and fractional bits as the op type. For
		// example, a 16-bit FU argument cannot take a 32-bit value.
		if(btTo.getIntWidth() < btFrom.getIntWidth() )
			return -1000;
		if(btTo.getFracWidth() < btFrom.getFracWidth())
			return -1000;
		
		//Signed to unsigned conversion is not allowed
		if(!btToKind.isSigned() && btFromKind.isSigned())
			return -1000;
		
		//Unsigned to signed conversion requires one extra bit
		if(btToKind.isSigned() && !btFromKind.isSigned())
		{
			//to must be one bigger than from
			if( btTo.getIntWidth() < (btFrom.getIntWidth()+1))
				return -1000;
		}														
		
		// An exact kind match scores 2, and a compatible widening scores 1.
		if(btToKind == btFromKind)
			return 2;
	
		return 1;
	}
	
	/**
	 * Check if this edge is the constant argument to a "cast#zeromask" or
	 * "cast#signmask", which must not be converted.
	 */
	private static boolean isEdgeConstArgToZeroMaskOrSignMaskCast(ICdfgEdge edge)
	{
		//check if the edge is for the second argument to a "cast#zeromask" or
		//"cast#signmask" (which are the generated casts around a spill store of
		//an integer scalar or a spill load of a integer scalar, which
		//result in the width of the consuming op being incorrect), which must
		//be a constant and thus should not need to be optimized out.
		return edge.getProducer() == null 
				&& edge.getVariable() != null							
				&& edge.getVariable().isConstant()
				&& (edge.getConsumer().getString().equals("cast#signmask") || 
					edge.getConsumer().getString().equals("cast#zeromask"))
				&& (edge == edge.getConsumer().getInEdges()[1]);
	}
	
	private void changeToFuMethod(ICdfgOp op)
	{
		FunctionUnit fu = op.getBoundFU();
		if(fu != null)
		{
			// The op keeps its current function type, and only the owning FU changes.
			op.setMethod(findMethodOnFu(fu, op.getString(), op.getMethod().getType()));
		}
	}
	
	
	private SymbolTableFunctionEntry findMethodOnFu(FunctionUnit fu, String opString, CdfgFunctionType ft)
	{
		FUMethod method = fu.findMethod(opString);
		// A missing method is an internal error rather than a user error, because callers only
		// bind ops to FUs that are known to offer that op.
		if(method == null)
			throw new CuspInternalError("FU " + fu + " does not contain a method called " + opString);
		SymbolTableFunctionEntry fFull = new SymbolTableFunctionEntry(
				ft, method.isPure(), opString, 
				fu, method);
		
		// addMethod may return an existing entry, so its result is the one stored.
		fFull = fu.addMethod(fFull);
		return fFull;
	}
	
	// Default function units by type name
	private Map<String,FunctionUnit> defaultFUs = new HashMap<String,FunctionUnit>();

}

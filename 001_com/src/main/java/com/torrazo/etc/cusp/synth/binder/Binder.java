package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.SymbolTableCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A module to bind operations to functional units
 */

public class Binder extends ErrorCollectedPass {

    private boolean _changed;
    private boolean _moveCastsBeforeOps;
    private boolean _bindConstToSingleFU;

    public Binder() {
	super("com.torrazo.etc.cusp.synth");
    }

    final static boolean DBG = false;

    //Entry
    public void bindFU(ICdfg cdfg) {
	_moveCastsBeforeOps = CuspProperties.getBool(getClass(),
					"moveCastsBeforeOps",
					false);
	_bindConstToSingleFU = CuspProperties.getBool(getClass(),
						"bindConstToSingleFU",
						true);
	
	log.fine("Starting Operation Binding");
	resetCounters();
	log.fine("Checking Existance of FUs");
	
	FUCheckVisitor fuCheck = new FUCheckVisitor();
	fuCheck.visitCdfg(cdfg);
	if(CuspProperties.getBool(getClass(), "bindVariables",true)){
	    log.fine("Binding Variables");
	    VariableVisitor varVisitor = new VariableVisitor();
	    varVisitor.bindToRegisterFile = CuspProperties.getBool(getClass(),
							"bindToRegisterFile",
							false);
	    varVisitor.checkUnusedVars = CuspProperties.getBool(getClass(),
							"checkUnusedVars",
							false);
	    varVisitor.visitCdfg(cdfg);
	}
	log.fine("Binding Edges");
	BindEdgeVisitor edgeVisitor = new BindEdgeVisitor();
	edgeVisitor.visitCdfg(cdfg);
	
	//propogate == get upstream
	//bindUnbound == create operations for upstream bind
	//bindDefault = try to use the default fu before creating it (on propogate)
	log.fine("Binding Ops");
	BindOpVisitor opVisitor = new BindOpVisitor();
	opVisitor.propogateBinding = CuspProperties.getBool(getClass(),
				"propogateBinding",true);
	opVisitor.bindUnBoundOps = CuspProperties.getBool(getClass(),
				"createFUforUnboundOps",false);
	opVisitor.bindToDefaultFus = CuspProperties.getBool(getClass(),
				"bindToDefaultFus",false);
			 
	opVisitor.visitCdfg(cdfg);
	
	log.fine("Finished Operation Binding");
	reportState("Operation Binding");
    }

    class VariableVisitor extends SymbolTableCdfgVisitor {
	public Hashtable uses = new Hashtable();
	public HashSet  vars = new HashSet();
	public boolean  bindToRegisterFile;
	public boolean  checkUnusedVars;

	class VarUse {
	    public ICdfgOp use;
	    public ICdfgEdge edge;

	    VarUse(ICdfgOp u, ICdfgEdge e){
		use = u;
		edge = e;
	    }
	}

	
	public Object visitCdfgModule(ICdfgModule mod) {
	    uses.clear();
	    vars.clear();
	    Object ret = super.visitCdfgModule(mod);
	    bindVariables(mod);
	    return ret;
	}

	public Object visitCdfgOp(ICdfgOp op){
	    if(op.getTarget() != null){
		if(!vars.contains(op.getTarget())){
		    vars.add(op.getTarget());
		}
	    }
	    if(CLANG.isArrayReadOp(op.getString()) ||
	       CLANG.isArrayWriteOp(op.getString())){
		ICdfgEdge inEdge[] = op.getInEdges();
		if(!vars.contains(inEdge[0].getValue())){
		    vars.add(inEdge[0].getValue());            
		}
	    }
	    // In non-SSA code the target variable may already carry an FU, so the op takes it over.
	    if(op.getBoundFU() == null && op.getTarget() != null && op.getTarget().getBoundFU() != null){
		//old fashioned style program, not ssa, exploit it
		op.setBoundFU(op.getTarget().getBoundFU());
	    }
	    if(op.getBoundFU() == null && op.getType() == 0){
		if(op.getString().equals("=")){
		    if(op.getTarget() == null){
			log.upset("Operation = has no target",op.getLocation());
		    }
		    ICdfgEdge inEdge[] = op.getInEdges();
		    for(int i=0;i<inEdge.length;i++){
			if(inEdge[i].getType() == 0){
			    ICdfgOp prod = inEdge[i].getProducer();
			    // Casts are skipped so the real producer decides the FU kind of the variable.
			    while(prod != null && prod.getString().equals("cast")){
				prod = prod.getInEdges()[0].getProducer();
			    }
			    if(prod != null){
				if(prod.getBoundFU() == null){
				    checkVar(op,op.getTarget(),inEdge[i]);
				}
				else {
				    checkVar(op,op.getTarget(),inEdge[i]);
				} 
			    } else {
				checkVar(op,op.getTarget(),inEdge[i]);
			    }
			}
		    }
		}

		if(CLANG.isArrayWriteOp(op.getString())){
		    ICdfgEdge inEdge[] = op.getInEdges();
		    checkVar(op,inEdge[0].getValue(),inEdge[2]);
		}
		if(CLANG.isArrayReadOp(op.getString())){
		    ICdfgEdge inEdge[] = op.getInEdges();
		    checkVar(op,inEdge[0].getValue(),null);
		}
	    }
	    return null;
	}
	
	
	public void checkVar(ICdfgOp assignOp, SymbolTableVarEntry var, ICdfgEdge useEdge){
	    
	    Object existing = uses.get(var);
	    LinkedList list = null;
	    if(existing == null){
		list = new LinkedList();
		uses.put(var,list);
	    } else {
		list = (LinkedList) existing;
	    }
	    list.add(new VarUse(assignOp,useEdge));
	}

	/**
	 * go through all the variables in this scope and try and bind them with
	 * a function unit
	 */
	public void bindVariables(ICdfgModule mod) {
	     Enumeration keys = uses.keys();
	    while(keys.hasMoreElements()){
		SymbolTableVarEntry var = (SymbolTableVarEntry) keys.nextElement();
		LinkedList ops = (LinkedList) uses.get(var);
		
		//look through the operations and get the best function unit to use
		bindVariable(var,ops,mod);
	    }

	    if (checkUnusedVars) {
		SymbolTableVarEntry allvars[] = mod.getScope().findAllFUVars(null);
		for (int i = 0; i < allvars.length; i++) {
		    if (!vars.contains(allvars[i])) {
			warning("Variable '" + allvars[i].getEntryName() + "' is declared but never used", allvars[i].getLocation());
		    }
		}
	    }
				
	}

	void bindVariable(SymbolTableVarEntry var,LinkedList ops, ICdfgModule mod){
	    if(var.isWire()){
		//already bound to something - probably a Latent FU
		return;
	    }

	    int maxInputWidth = -1;
	    if(var.getVarType() instanceof SymbolTableBasicTypeEntry){
		maxInputWidth = ((SymbolTableBasicTypeEntry) var.getVarType()).getBasicType().getBitWidth();
	    }
	    SymbolTableFUEntry fu = null;

	    // Without bindToRegisterFile each variable gets its own FU: a register file for arrays, an
	    // AU if any value comes from + or -, a multiplier if every value comes from *, else a
	    // plain register.
	    if(!bindToRegisterFile){
		String fuType = "ALT_REG";
		if (isArray(var)) {
		    fuType = "ALT_REGISTER_FILE";
		} else {
		    HashSet auOps = new HashSet();
		    auOps.add("+");
		    auOps.add("-");
		    boolean useMult = true;
		    int numUses = 0;
		    for (Iterator itr = ops.iterator();itr.hasNext();) {
			++numUses;
			VarUse vu = (VarUse) itr.next();
			ICdfgOp prod = vu.edge.getProducer();
			while(prod != null && prod.getString().equals("cast")){
			    prod = prod.getInEdges()[0].getProducer();
			}
			if(prod != null){
			    boolean useWidth = false;
			    if(auOps.contains(prod.getString())){
				fuType = "ALT_AU";
				useWidth = true;
			    }
			    if(!prod.getString().equals("*")){
				useMult = false;
			    } else {
				useWidth = true;
				// A * producer resets the width so it is taken from the multiply's argument
				// widths, not the variable's type.
				maxInputWidth = 0;
			    }
			    if(useWidth){
				//get the input types width
				SymbolTableFunctionTypeEntry func = prod.getMethod().getType();
				for(int f=0;f<func.getArgs();f++){
				    if(func.getArg(f) instanceof SymbolTableBasicTypeEntry){
					int w = ((SymbolTableBasicTypeEntry)func.getArg(f)).getBasicType().getBitWidth();
					if(w > maxInputWidth){
					    maxInputWidth = w;
					}
				    }
				}
			    }
			} else {
			    useMult = false;
			}
		    }
		    // numUses > 0 keeps a variable with no recorded uses from becoming a multiplier, as
		    // useMult starts true.
		    if(numUses > 0 && useMult){
			fuType = "ALT_MULT";
		    }
		}
		fu = _createFU(fuType,null,mod);
		// The FU name joins the variable name, the generated FU name and, when known, the source
		// line, e.g. "fu_x" + name + "_line12".
		fu.setEntryName("fu_"+var.getEntryName()+fu.getEntryName()+((var.getLocation() != null && var.getLocation().line != -1)? "_line"+var.getLocation().line : ""));
		//set width parameters for the FU
		

		if(!fuType.equals("ALT_REGISTER_FILE")){
		    FUParameter width = fu.getFU().findParameter("WIDTH");
			if( width == null){
			    severe("No WIDTH parameter available",var.getLocation());
			} else if (maxInputWidth > 0 ){
			    try{
				width.setValue(maxInputWidth);
			    }
			    catch (CuspError e){
				severe("Failed to set function unit parameter (unit type " + fu.getFU().getTypeName() + ")", var.getLocation());
				throw e;
			    }
			} else {
			    severe("Variable "+var.getEntryName()+" is not of a Basic Type",var.getLocation());
			}
		} 
	    } else {
		//bind to the register file
		fu = _checkFU("default_rf","ALT_REGISTER_FILE",mod);
	    }
	    
	    // The variable and every op that assigns or reads it share one FU.
	    var.setBoundFU(fu);

	    //set all ops using this variable to the same function unit
	    for(Iterator itr = ops.iterator();itr.hasNext();){
		VarUse vu = (VarUse) itr.next();
		vu.use.setBoundFU(fu);
	    }
	}

	boolean isArray(SymbolTableVarEntry var) {
	    return (var.getVarType() instanceof SymbolTableArrayTypeEntry);
	}
	
    }

    class FUCheckVisitor extends SymbolTableCdfgVisitor {
	
	public Object visitCdfgModule(ICdfgModule mod) {
	    _checkFUs(mod);
	    return null;
	}

	/**
	 * make sure that the PC and immediate constant are created
	 */
	private void _checkFUs(ICdfgModule mod) {
	    //make sure default immediate is always there 
	    if(_bindConstToSingleFU){
		_checkFU("default_immediate","ALT_IMMED",mod);
	    }
	    //make sure the needed pcs are there 
	    ICdfgThread threads[] = mod.getThreads();
	    // With several threads each gets its own PC named by index; a thread with more than one
	    // overlay needs a loadable PC.
	    if(threads.length > 1){
		for(int i=0;i<threads.length;i++){
		    if(threads[i].getOverlays().length > 1){
			_checkFU("default_pc"+i,"ALT_LOADABLE_PC",mod);
		    } else {
			_checkFU("default_pc"+i,"ALT_PC",mod);
		    }
		}
	    } else {
		if(threads[0].getOverlays().length > 1){
			_checkFU("default_pc","ALT_LOADABLE_PC",mod);
		} else {
			_checkFU("default_pc","ALT_PC",mod);
		    }
	    }
	}
    }


    class BindEdgeVisitor extends SymbolTableCdfgVisitor {
	
	public Object visitCdfgStmt(ICdfgStmt stmt) {
	    // Ops are visited in reverse of getOpsInOrder, and new constant and memory ops added by
	    // newOp during this loop are not revisited.
	    ICdfgOp ops[] = stmt.getOpsInOrder();
	    for (int opIndex = ops.length - 1; opIndex >= 0; --opIndex)
		{
		    bindEdge(ops[opIndex], stmt);
		}
	    return null;
	}

	private void bindEdge(ICdfgOp op, ICdfgStmt stmt) {
	    ICdfgEdge edge[] = op.getInEdges();
	    for(int i=0;i<edge.length;i++){
		_bindEdgeConstant(edge[i],stmt);
		_bindEdgeMemory(edge[i],stmt);
	    }
	}

	
	
	/**
	 * bind Constant Edges to a particular (immediate) functional unit
	 */
	private void _bindEdgeConstant(ICdfgEdge edge,ICdfgStmt stmt) {
	    // A constant edge has no producer; it gets a "value" op as producer, either by reusing a
	    // consumer already bound to an immediate FU or by making a new op.
	    if(edge.getProducer() == null &&
	       edge.getValue() != null &&
	       edge.getValue().isConstant()){
		//this is a constant edge
		SymbolTableVarEntry var = edge.getValue();
		ICdfgOp constOp = null;
		//check if variable is already bound to an op
		if(edge.getConsumer() != null && 
		   edge.getConsumer().getBoundFU() != null &&
		   edge.getConsumer().getBoundFU().getFU().isImmed()
		   ){

		    SymbolTableFUEntry fu = edge.getConsumer().getBoundFU();

		    //replace edge with constant op
		    constOp = edge.getConsumer();
		    var.setBoundFU(constOp.getBoundFU());
		    // The reused op drops its constant input and becomes the op that produces the
		    // constant.
		    constOp.removeInEdge(edge);
		    //sanity
		    if(edge.getProducer() != null){
			log.upset("Edge into constant op shouldn't have a producer",
		     edge.getLocation());
		    }
		    constOp.setTarget(var);
		    constOp.setSSATarget(new SymbolTableSSAEntry(var));
		    //cleanup the out edges as well 
		    ICdfgEdge outEdge[] = constOp.getOutEdges();
		    for(int i=0;i<outEdge.length;i++){
			outEdge[i].setSSAValue(constOp.getSSATarget());
			outEdge[i].setValue(constOp.getTarget());
		    }
		} else {
		    //create constant operation
		    constOp = stmt.newOp();
		    constOp.setLocation(edge.getLocation());

		    //check var to see if function unit 
		    if(var.getBoundFU() == null){
			if(_bindConstToSingleFU){
			    // The shared immediate must exist already; _checkFUs creates it when
			    // _bindConstToSingleFU is set.
			    var.setBoundFU(_getFuEntry("default_immediate",st));
			} else {
			    //create a specific immediate
			    SymbolTableFUEntry fu = _createFU("ALT_IMMED",null,stmt.getNode().getFunc().getModule());
			    if(fu == null){
				log.upset("Could not create a default Immediate!");
			    }
			    if(edge.getLocation() != null && edge.getLocation().line != -1){
				fu.setEntryName(fu.getEntryName()+"_line"+edge.getLocation().line);
			    }
			    //set width/int/frac width of new Immed Fu
			    if(!(var.getVarType() instanceof SymbolTableBasicTypeEntry)){
				log.upset("Expecting this variable to be of a basic type as its supposed to be a constant!",var.getLocation());
			    }
			    int width = ((SymbolTableBasicTypeEntry)var.getVarType()).getBasicType().getBitWidth();
			    FUParameter fuParam = fu.getFU().findParameter("WIDTH");
			    // The immediate width must fall within the FU's WIDTH limits; out of range it is
			    // reported and the parameter is left unset.
			    if(width < fuParam.getMin()){
				severe("Width of immediate to be created is less than the minimum allowed (width "+width+", min "+fuParam.getMin()+") for type "+var.getVarType().getString(),edge.getLocation());
			    } else if (width > fuParam.getMax()){
				severe("Width of immediate to be created is greater than the maximum allowed (width "+width+", max "+fuParam.getMax()+") for type "+var.getVarType().getString(),edge.getLocation());
			    } else {
				fuParam.setValue(width);
			    }
			    var.setBoundFU(fu);
			    
			}
		    }
		    //bind to the function unit
		    constOp.setTarget(var);
		    constOp.setBoundFU(var.getBoundFU());
		    edge.setProducer(constOp);
		    constOp.addOutEdge(edge);
		    constOp.setSSATarget(new SymbolTableSSAEntry(var));
		    edge.setSSAValue(constOp.getSSATarget());
		}
		constOp.setType(8);
		//set the return type etc of the new Value assignment operation
		constOp.setString("value");
		//create a function type to bind it to the function unit
		SymbolTableFunctionTypeEntry fType = new SymbolTableFunctionTypeEntry();
		fType.setPure(true);
		fType.setFU(var.getBoundFU().getFuType());
		fType.setMethod(var.getBoundFU().getFU().findMethod(constOp.getString()));
		fType.setSubType(var.getVarType());
		
		fType = (SymbolTableFunctionTypeEntry)st.addType(fType);
		SymbolTableFunctionEntry fFull = 
		    new SymbolTableFunctionEntry(fType,constOp.getString());
		fFull = fType.getFU().addMethod(fFull);
		
		constOp.setMethod(fFull);
	    }
	}
	
	/**
	 * bind variables that are memories to explicit memory operations
	 */
	private void _bindEdgeMemory(ICdfgEdge edge,ICdfgStmt stmt) {
	    // Edges of type 7 get a fresh SSA value for their variable.
	    if(edge.getType() == 7){
		edge.setSSAValue(new SymbolTableSSAEntry(edge.getValue()));
	    }
	    // A data read of a variable bound to a memory FU is split: a new "REG" op reads the memory
	    // and feeds the old consumer through a new edge.
	    if((edge.getType() == 0 || edge.getType() == 9) && 
	       edge.getValue() != null &&
	       edge.getValue().getBoundFU() != null && 
	       edge.getValue().getBoundFU().getFU().isMem()){

		ICdfgEdge memEdge = new CdfgEdge();
		memEdge.setType(edge.getType());
		memEdge.setLocation(edge.getLocation());

		SymbolTableVarEntry var = edge.getValue();
		SymbolTableSSAEntry ssa = edge.getSSAValue();
		SymbolTableFUEntry fu = var.getBoundFU();
		

		//create a memory operation
		ICdfgOp memOp = null;
		memOp = stmt.newOp();
		memOp.setLocation(edge.getLocation());
		memOp.setBoundFU(var.getBoundFU());
		memEdge.setProducer(memOp);
		memOp.addOutEdge(memEdge);
		//call new op and new edge
		memEdge.setConsumer(edge.getConsumer());
		// The consumer's in edge is swapped before the old edge is moved to feed the new memory
		// op, keeping both ends linked.
		memEdge.getConsumer().setInEdge(edge,memEdge);
		edge.setConsumer(memOp);
		memOp.addInEdge(edge);
		
		memOp.setTarget(var);
		memOp.setSSATarget(ssa);
		memOp.setType(9);
		//set the return type etc of the new memory operation
		String opString = "REG";
		// A port attribute is added to the method name, as in "REG" plus the port.
		if(edge.getAttrib("ATTR_PORT") != null){
		    opString = opString+edge.getAttrib("ATTR_PORT");
		}
		memOp.setString(opString);
		SymbolTableFunctionTypeEntry fType = new SymbolTableFunctionTypeEntry();
		fType.setPure(true);
		fType.setFU(fu.getFuType());
		fType.setMethod(fu.getFU().findMethod(memOp.getString()));
		fType.setSubType(var.getVarType());
		
		
		fType = (SymbolTableFunctionTypeEntry)st.addType(fType);
		SymbolTableFunctionEntry fFull = 
		    new SymbolTableFunctionEntry(fType,memOp.getString());
		fFull = fType.getFU().addMethod(fFull);
		memOp.setMethod(fFull);
	    }
	}
    }

    class BindOpVisitor extends SymbolTableCdfgVisitor {

	public boolean propogateBinding;
	public boolean bindUnBoundOps;
	public boolean bindToDefaultFus;

	public Object visitCdfgStmt(ICdfgStmt stmt) {
	    _changed = false;
	    // Any rewrite sets _changed and returns true at once, so the statement is walked again
	    // from its root because ops and edges may have been added or collapsed.
	    while(bindOp(stmt.getRootOp(),stmt,null)){
		_changed = false;
	    }
	    return null;
	}

	private boolean bindOp(ICdfgOp op, ICdfgStmt stmt,SymbolTableFUEntry bindingFu) {
	    _removeCastBeforeOp(op);
	    // Each step runs only while nothing has changed yet, so at most one rewrite happens per
	    // walk and later steps never see a half-updated graph.
	    if(!_changed){
	    	_bindOpMemory(op);
	    }
	    if(!_changed) {
	    	ICdfgEdge edge[] = op.getInEdges();
	    	bindingFu = _bindOpPropogate(op,edge,bindingFu);
	    }
	    if(_changed)
		return true;
            
	    //bind its producers
	    ICdfgEdge inEdges[] = op.getInEdges();
	    for(int i=0;i<inEdges.length;i++){
		if((inEdges[i].getType() == 0 ||
		    inEdges[i].getType() == 9) &&
		   inEdges[i].getProducer() != null){
		    //recurse. bindop returns true if an op was added and so
		    //the operation need to be bound again
		    if(stmt.contains(inEdges[i].getProducer()) &&
				    bindOp(inEdges[i].getProducer(),stmt,bindingFu)){
			//an operation has been added to this statement
			return true;
		    }
		}
	    }
	    //no change still
	    return false;
	}
	
	
	/**
	 * bind operations that are names ( rather than literals ) to explicit memory operations
	 */
	private void _bindOpMemory(ICdfgOp op) {
	    // An assignment into a memory-bound op becomes a "REG=" write with the old value argument
	    // as its single "data" input.
	    if(op.getString().equals("=") &&
	       op.getBoundFU() != null && 
	       op.getBoundFU().getFU().isMem()){

		//rewrite the op to be "REG=" followed by the port, if any
		String opString = "REG=";
		if(op.getAttrib("ATTR_PORT") != null){
		    opString = opString+op.getAttrib("ATTR_PORT");
		}
		op.setString(opString);

		//need to rewire the function middle bits to reassign it to the new function
		SymbolTableFUEntry fu = op.getBoundFU();
		SymbolTableFunctionTypeEntry fType = new SymbolTableFunctionTypeEntry();
		fType.setPure(false);
		fType.setFU(fu.getFuType());
		fType.setMethod(fu.getFU().findMethod(op.getString()));
		fType.setSubType(op.getMethod().getType().getSubType());
		fType.addArg(op.getMethod().getType().getArg(0));
		
		fType = (SymbolTableFunctionTypeEntry)st.addType(fType);
		SymbolTableFunctionEntry fFull = 
		    new SymbolTableFunctionEntry(fType,op.getString());
		fFull.addArg("data");
		fFull = fType.getFU().addMethod(fFull);
		op.setMethod(fFull);
		_changed = true;
	    }
	}
	
	/**
	 * remove a cast that's before this operation if possible
	 */
	private void _removeCastBeforeOp(ICdfgOp op) {
	    if(!_moveCastsBeforeOps){
		return;
	    }
	    //check if op is a cast
	    if(op.getString().equals("cast")){
		//check the subtype of the cast to see if it needs to be
		//propogated any further
		if(!HardwareTyper.doesCastChangeContents(op)){
		    //find the producer feeding the cast
		    ICdfgOp prod = op.getInEdges()[0].getProducer();
		    // A cast that does not change contents is folded only when its producer is untyped and
		    // has just this one consumer, so the producer's new return type touches nothing else.
		    if(prod != null && 
		       prod.getType() == 0 && 
		       prod.getOutEdges().length == 1){
			prod.changeReturnType(op.getMethod().getType().getSubType());
			op.getStmt().collapseOp(op);
			_changed = true;
		    }
		}
	    }
	}
	
	/**
	 * propagate the function unit binding onto the producers of its inputs
	 */
	private SymbolTableFUEntry _bindOpPropogate(ICdfgOp op, ICdfgEdge edge[],SymbolTableFUEntry bindingFu) {
	    //get the function so we can copy it to the children
	    if(op.getBoundFU() != null && 
	       op.getTarget() != null && 
	       op.getTarget().getBoundFU() != op.getBoundFU()){
		//check that they don't differ (for sanity)				    
		log.upset("Op's Bound FU and Op's Variable's Bound FU don't match ("+
			  op.getBoundFU().getEntryName()+
			  " vs "+op.getTarget().getBoundFU().getEntryName()+
			  " on "+op.getString()+")",op.getLocation());
	    }
	    if(op.getBoundFU() == null && op.getTarget()!=null){
		//op might be bound to a variable(old style source)
		op.setBoundFU(op.getTarget().getBoundFU());
	    }
	    SymbolTableFUEntry fu = bindingFu;
	    if(op.getBoundFU() != null){
		fu = op.getBoundFU();
	    }
	    if(fu != null){
		// Binding is not pushed through a zero-latency FU, nor through an op whose input value
		// already lives on the same FU.
		boolean cannotPropogate = !propogateBinding;
		//check if its latency is 0
		if(op.getBoundFU() != null && op.getBoundFU().getFU().findParameter("LATENCY") != null && 
		   op.getBoundFU().getFU().findParameter("LATENCY").getValue() == 0){
		    //we can't precalc through here.
		    cannotPropogate = true;
		}
		//check on the edges to see if any are used to set off a variable
		//that won't work - too many exceptions
		edge = op.getInEdges();
		for(int i=0;i<edge.length;i++){
		    if(edge[i].getValue() != null && edge[i].getValue().getBoundFU() == fu){
			cannotPropogate = true;
		    }
		}
		if(!cannotPropogate){
		    //bind its producers
		    for(int i=0;i<edge.length;i++){
			if(edge[i].getType() == 0 ||
			   edge[i].getType() == 9){
			    //cannot bind to unbound edges
			    ICdfgOp prodop = edge[i].getProducer();
			    // Only untyped, unbound producers with no target variable can take the binding, so
			    // producers tied to a variable keep theirs.
			    if(prodop != null && prodop.getType() == 0 &&
			       prodop.getBoundFU() == null && 
			       prodop.getTarget() == null
			       ){
				//find the method on the Function Unit that can be performed by the operation
				FUMethod method = _findMethodForOp(fu,prodop);
				if(method != null){
				    if(edge[i].getValue() != null){
					severe("Output edge Value already set",edge[i].getLocation());
				    }
				    //bind the operation to the function unit method
				    _bindOpToFUMethod(prodop,method,fu,st);
				    _changed = true;
				} else {
				    log.fine("Cannot use FU "+fu.getFU().getTypeName()+":"+fu.getEntryName()+" to perform "+prodop.getString(),prodop.getLocation());
				}
			    }
			}
		    }
		}
	    }
	    //copy up the inputs 
	    if(bindUnBoundOps){
		for(int i=0;i<edge.length;i++){
		    if(edge[i].getType() == 0 ||
		       edge[i].getType() == 9){
			ICdfgOp prodop = edge[i].getProducer();
			if(prodop != null && prodop.getType() == 0 &&
			   prodop.getBoundFU() == null && 
			   prodop.getTarget() == null){
			    //nothing is bound to unbounded operations upstream
			    //get the list of function units that can perform this operation
			    FUTemplate futs[] = st.getFUList().getFUsForOp(prodop.getString());
  			    ChosenFUMethod cFum = new ChosenFUMethod();
			    for(int j=0;j<futs.length && cFum.method == null;j++){
				FUTemplate useFut = futs[j];
				//try finding the default unit
				if(bindToDefaultFus){
				    cFum.stfu = _useDefaultFu(useFut,st);
				}
				if(cFum.stfu == null){
				    //create a new fu and then start injecting sizes
				    cFum.stfu = _createFU(useFut.getTypeName(),null,op.getStmt().getNode().getFunc().getModule());
				    //if we know the location where the fu is added, add it to the FU name
				    Location loc = op.getLocation(); 
				    if(loc != null && loc.line != -1){
					String newName = cFum.stfu.getEntryName() + "_line" + loc.line + ((loc.column != -1) ? "_" + loc.column : "" );
					cFum.stfu.setEntryName(newName);
				    }
				    log.fine("Created new function unit to perform operation "+prodop.getString()+" ["+cFum.stfu.getFU().getTypeName()+":"+cFum.stfu.getEntryName()+"]",prodop.getLocation());
				    FUParameter p = cFum.stfu.getFU().findParameter("WIDTH");
				    if(p == null){
					log.upset("FU doesn't have a Width Parameter!");
				    }
				    try{
					if(p.checkMin()){
					    p.setValue(p.getMin());
					}
				    }
				    catch (CuspError e){
					severe("Failed to set function unit parameter (unit type " + cFum.stfu.getFU().getTypeName() + ")", prodop.getLocation());
					throw e;
				    }
				    int tries = 0;
				    boolean ok = true;
				    do {
					tries++;
					cFum.method = _findMethodForOp(cFum.stfu,prodop);
					if(cFum.method == null){
					    //try increasing the size of the operation
					    p = cFum.stfu.getFU().findParameter("WIDTH");
					    if(p == null){
						log.upset("FU doesn't have a Width Parameter!");
					    }
					    // Once the maximum width is reached without a matching method, the loop
					    // stops and the new FU is removed below.
					    if(p.checkMax() && p.getValue() == p.getMax()){
						//cant raise the size!
						ok = false;
					    }
					    if(ok){
						try{
						    // The width grows by 1 for the first 32 tries, then by 2, 4 and 8, so
						    // the 64-try cap can reach about 32+34+40+32 bits above the starting
						    // minimum.
						    int newWidth = (tries < 33) ? (p.getValue()+1) : 
										  (tries < 50) ? (p.getValue()+2) : 
										  (tries < 60) ? (p.getValue()+4) : 
                                                                                  (p.getValue()+8);
						    if(p.checkMax() && newWidth > p.getMax()){
							newWidth = p.getMax();
						    }
						    p.setValue(newWidth);
						}
						catch (CuspError e){
						    severe("Failed to set function unit parameter (unit type " + cFum.stfu.getFU().getTypeName() + ")", prodop.getLocation());
						    throw e;
						}
					    }
					}
				    } while (cFum.method == null && tries < 64 && ok);
				    if(cFum.method == null){
					//couldn't make it
					log.fine("Tried increasing FU size "+tries+" times (up to "+p.getValue()+") and couldn't make FU "+cFum.stfu.getEntryName()+" ("+cFum.stfu.getFU().getTypeName()+")"+" perform the operation "+prodop.getString(),prodop.getLocation());
				    }
				    // A created FU that cannot perform the op is taken out of its scope so no
				    // unused unit is left behind.
				    if(cFum.method == null && cFum.stfu != null){
					//get rid of it
					cFum.stfu.getScope().remove(cFum.stfu.getEntryName());
					cFum.stfu = null;
				    }
				}
				else {
				    log.fine("Using default Function Unit ["+cFum.stfu.getFU().getTypeName()+": "+cFum.stfu.getEntryName()+
						                        "] to perform operation "+prodop.getString()+" ("+useFut.getTypeName()+")",
							prodop.getLocation());
				    //could use the default (predecessor on the chain before binding)
				    //try using it 
				    cFum.method = _findMethodForOp(cFum.stfu,prodop);
				    if(cFum.method == null){
					log.fine("The default FU " + cFum.stfu.getEntryName() +
						    " couldn't perform the operation " + prodop.getString(),
					     prodop.getLocation());
					cFum.stfu = null;
				    }
				}
			    }
			    if(cFum.method != null && cFum.stfu != null){
				if(edge[i].getValue() != null){
				    severe("Output edge Value already set",edge[i].getLocation());
				}
				//bind the operation to the function unit method
				_bindOpToFUMethod(prodop,cFum.method,cFum.stfu,st);
				// The returned FU becomes the binding passed down to the producers' own producers
				// in bindOp.
				fu = cFum.stfu;
				_changed = true;
			    } else {
				severe("No suitable replacement Operation was found for "+prodop.getString()+" ["+prodop.getMethod().getType().getString()+"]",prodop.getLocation());
			    }
			}
		    }
		}
	    }
	    return fu;
	}
    }

    class ChosenFUMethod {
	SymbolTableFUEntry stfu;
	FUMethod method;
    }

    /**
     * get the default function unit
     */
    private SymbolTableFUEntry _useDefaultFu(FUTemplate useFut,SymbolTable st) {
	//get the default function unit of that type but not insantiated
	String name = useFut.getTypeName();
	// Default FUs are looked up by name, e.g. ALT_MULT gives "fu_default_mult".
	if(name.startsWith("ALT_")){
	    name = name.substring(4,name.length());
	}
	String prefixName = "fu_default_"+name.toLowerCase();
	SymbolTableEntry entry = st.lookupAll(prefixName);
	if(entry instanceof SymbolTableFUEntry){
	    return (SymbolTableFUEntry) entry;
	}
	return null;
    }

    /**
     * look up an existing default fu entry.
     */
    private SymbolTableFUEntry _getFuEntry(String name,SymbolTable st) {
	String prefixName = "fu_"+name;
	SymbolTableEntry entry = st.lookupAll(prefixName);
	
	if(entry == null) {
	    log.upset("Failed to find "+prefixName+" but I should have already checked it was there");
	}
	if(!(entry instanceof SymbolTableFUEntry)){
	    log.die("Expected "+prefixName+" to be a function unit but it wasn't");
	}
	return (SymbolTableFUEntry) entry;
    }

    /**
     * create a function unit of a particular name
     */
    private SymbolTableFUEntry _createFU(String fuType,String fuName, ICdfgModule mod){
	SymbolTable st = mod.getCdfg().getSymbolTable();
	FUTemplate fut = st.getFUList().findUnit(fuType);
	if(fut == null){
	    log.upset("Could not find FU class named "+fuType);
	}
	FunctionUnit fu = fut.instantiate();
	SymbolTableFUTypeEntry stfut = new SymbolTableFUTypeEntry(fu); 
	stfut = (SymbolTableFUTypeEntry) st.addType(stfut);         
	//put it into the Right scope            
	SymbolTableFUEntry stfu = new SymbolTableFUEntry(fu,stfut);
	if(fuName != null){
	    stfu.setEntryName(fuName);
	}
	// New FUs are added to the module's child scope under the root scope.
	st.getRootScope().findChildScope(mod.getName()).add(stfu);
	return stfu;
    }
    
    /**
     * check if a function unit already exists else create it
     */
    private SymbolTableFUEntry _checkFU(String name, String fuType,ICdfgModule mod) {
	// FU names carry an "fu_" prefix; an existing entry of another kind or FU type stops the run.
	String prefixName = "fu_"+name;
	SymbolTableEntry ent = mod.getScope().lookupAll(prefixName);
	if(ent == null){
	    ent = _createFU(fuType,prefixName,mod);
	    log.fine("Added function unit "+prefixName+" of type "+fuType+" in scope "+ent.getScope().getName());
	}
	if(ent instanceof SymbolTableFUEntry){
	    SymbolTableFUEntry fuEntry = (SymbolTableFUEntry) ent;
	    if(!fuEntry.getFU().getTypeName().equals(fuType)){
		log.die("The FU called "+prefixName+" is not of type "+fuType,
			ent.getLocation());
	    }
	}
	else {
	    log.die("Something called "+prefixName+" already exists, but it is not an FU",
		    ent.getLocation());
	}
	return (SymbolTableFUEntry)ent;
    }

    //given that we've found a match
    private void _bindOpToFUMethod(ICdfgOp prodop,FUMethod method,SymbolTableFUEntry fu,SymbolTable st) {
	FunctionUnit fuType = method.getParent();
	prodop.setBoundFU(fu);
	String opString = prodop.getString();
	prodop.setString(method.getMethodName());

	//get a new symbol table entry for the new method
        SymbolTableFunctionEntry oldMethod = prodop.getMethod();
	SymbolTableFunctionEntry newMethod = fu.getFuType().getMethod(method.getMethodName(),prodop.getMethod().getType().getArgArray());
	prodop.setMethod(newMethod);

        //put out cast if needed
	if(oldMethod.getType().getSubType() != newMethod.getType().getSubType()) {
          ICdfgEdge[]  outEdges = prodop.getOutEdges();
          for(int e = 0; e < outEdges.length; e++){
               prodop.getStmt().insertCast(outEdges[e],
					   newMethod.getType().getSubType(),
					   oldMethod.getType().getSubType(),
					   st);
          }
	}
	// and put in cast in arguments as needed
	ICdfgEdge inEdges[] = prodop.getInEdges();
        // n counts only data (type 0 or 9) edges, because the method's argument list holds only
        // those inputs.
        int n = 0;
	for(int e = 0; e < inEdges.length; e++){
	    if(inEdges[e].getType() == 0 || 
	       inEdges[e].getType() == 9){
		if(oldMethod.getType().getArg(n) != newMethod.getType().getArg(n)) {
		    prodop.getStmt().insertCast(inEdges[e],
						oldMethod.getType().getArg(n),
						newMethod.getType().getArg(n),
						st);
		}
		n++;
	    }
	}
    }
	
    private FUMethod _findMethodForOp(SymbolTableFUEntry stfu,
				      ICdfgOp op){ 
	FUMethod methods[] = stfu.getFU().getMethodsForOp(op.getString());
	if(methods.length == 0){
	    return null;
	}
	SymbolTableFunctionTypeEntry opMethod = 
	    op.getMethod().getType();
	FUMethod selected = null;
	int selectedScore = 0;

	for(int i=0;i<methods.length;i++){
	    //find the signature of this method
	    
	    SymbolTableFunctionEntry mth = 	
		stfu.getFuType().
		getMethod(methods[i].getMethodName(),
			  opMethod.getArgArray());
	    //if it's not null then it's ok
	    if(mth != null){
		if(mth.getArgs() != opMethod.getArgs()){
		    log.upset("Getting type for Op failed ("+methods[i].getMethodName()+") - number of arguments differs",op.getLocation());
		}
		int score = 0;
		SymbolTableFunctionTypeEntry mthT = mth.getType();
		// do args and return type:
		for(int j=0;j<mthT.getArgs();j++){
		    score +=  _scoreType(mthT.getArg(j), opMethod.getArg(j));
		}
		score += _scoreType(mthT.getSubType(), opMethod.getSubType());
		// A method is chosen only with a positive total score, so any single -1000 argument rules
		// it out unless the other scores outweigh it; ties keep the earlier method.
		if(score > selectedScore || (selected == null && score > 0)) {
		    selected = methods[i];
		    selectedScore = score;
		}
	    }
	}
      
	return selected;
    }

    /**
     * Score how well a value of type from fits into type to: 2 for a perfect
     * match, 1 for a usable match, -1000 if it cannot be used.
     */
    private int _scoreType(SymbolTableTypeEntry to, 
			   SymbolTableTypeEntry from) {
	if(to == from) {
	    // hurray, perfect match.
	    return 2;
	}
	// Non-basic types only match when they are the very same entry.
	if (!(to instanceof SymbolTableBasicTypeEntry)) {
	    // not a basic type, no match? 
	    return -1000;
	}
	if (!(from instanceof SymbolTableBasicTypeEntry)) {
	    return -1000;
	}
	BasicType bTo   = ((SymbolTableBasicTypeEntry)to).getBasicType();
	BasicType bFrom = ((SymbolTableBasicTypeEntry)from).getBasicType();
	// floating to integer or other combination?
	if(bFrom.isFloating() ^ bTo.isFloating()) {
	    return -1000;
	}

	// special cases for type kinds 10 and 11
	if(bFrom.getType() == 11
	   && bTo.getType() == 11) {
	    return 2; //
	}
	if(bFrom.getType() == 10
	   && bTo.getType() == 10) {
	    return 2; //
	}
	// can we at all convert them? 

	if(bFrom.getType() == 10
	      &&	   bTo.getType() == 11) {
	    
	    return 1;
	}
	if(bFrom.getType() == 11
	   && bTo.getType() == 10) {
	    
	    return -1000;
	}

	if (bTo.getIntWidth() < bFrom.getIntWidth()) {
	    // downsizing truncates
	    return -1000;
	}
	if (bTo.getFracWidth() < bFrom.getFracWidth()) {
	    // downsizing truncates
	    return -1000;
	}
	if (!bTo.isSigned() && bFrom.isSigned()) {
	    // downsizing truncates
	    return -1000;
	}
	// Widening unsigned to signed needs one extra integer bit for the sign; e.g. an unsigned 8-bit
	// int-width source needs a signed target of at least 9.
	if (bTo.isSigned() && !bFrom.isSigned() && bTo.getIntWidth() < (bFrom.getIntWidth() +1)) {
	    // downsizing truncates
	    return -1000;
	}
	// seems like they match perfectly
	if(bTo.getType() == bFrom.getType()) {
	    return 2;
	}

	// type matches, no content match
	return 1;
    }
}

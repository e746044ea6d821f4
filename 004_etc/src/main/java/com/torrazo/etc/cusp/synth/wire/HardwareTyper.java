/*
 * Walks every module, function, control-flow node, statement and op of a CDFG in order, and fits
 * value types to the widths of the hardware function units. For an "=" op bound to a function
 * unit, the assigned variable is padded to the unit's output width behind an inserted cast. For a
 * VALUE-style op, the return type and SSA target are padded to that width. Then each TDATA or
 * TCOND input of any op except a scalar register-file read gets a cast when its source type
 * differs from the consumer's argument type.
 */
package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.CSYNTH;

public class HardwareTyper
      extends ErrorCollectedPass
      implements ICdfgPass
{
   public HardwareTyper()
   {
   }

   /**
    * Visits the ops through _typeNode, statement by statement, so each op is retyped in program
    * order.
    */
   public boolean runPass(ICdfg cdfg)
   {
      log.fine("Starting Hardware-oriented Typing");

      ICdfgModule[] mod = cdfg.getModules();
      for (int m = 0; m < mod.length; m++) {
         ICdfgFunc[] func = mod[m].getFuncs();
         for (int f = 0; f < func.length; f++) {
            ICfgNode[] node = func[f].getCfgNodes();
            for (int n = 0; n < node.length; n++) {
               _typeNode(node[n]);
            }
         }
      }

      log.fine("Finished Hardware-oriented Typing");

      // false --> no cdfg changes
      return false;
   }

   /**
    * True when the cast alters the bit pattern: fixed-point to or from a non-fixed type, or
    * between fixed types of different integer width. A null method or non-basic type is reported
    * through upset, which throws, so it never reaches the dereferences below.
    */
   public static boolean doesCastChangeContents(ICdfgOp op)
   {
	   SymbolTableFunctionEntry fe = op.getMethod();
	   if (fe==null) {
		   CuspLogger.getLogger().upset("No Function Method for Cast",op.getLocation());
	   }
	   if (!op.getClangOp().isCast()) {
           op.printCreationStackTrace();
		   CuspLogger.getLogger().upset("This is not a cast Method - "+op.getString()+"/"+fe.getFunctionName(),op.getLocation());
	   }
	   BasicType bFrom = null;
	   BasicType bTo = null;
	   if (fe.getArgType(0) instanceof BasicType) {
		   bFrom = (BasicType)fe.getArgType(0);
	   }
	   if (fe.getReturnType() instanceof BasicType) {
		   bTo = (BasicType)fe.getReturnType();
	   }
	   if (bFrom == null) {
		   CuspLogger.getLogger().upset("Cast from a non-basic-type ("+(fe.getArgType(0) == null?"null":fe.getArgType(0).toString())+")",op.getLocation());
	   }
	   if (bTo == null) {
		   CuspLogger.getLogger().upset("Cast to a non-basic-type ("+(fe.getReturnType() == null?"null":fe.getReturnType().toString())+")",op.getLocation());
	   }
	   if (bFrom.getKind().isFixed() ^ bTo.getKind().isFixed()) {
		   return true;
	   } else if (bFrom.getKind().isFixed() && bFrom.getIntWidth() != bTo.getIntWidth()) {
		   return true;
	   } else
		   return false;
   }


   /**
    * Takes each statement's ops in their given order and hands them one at a time to _typeOp.
    */
   private void _typeNode(ICfgNode node)
   {

		ICdfgStmt[] stmt = node.getStmts();
		for (int s = 0; s < stmt.length; s++) {
			ICdfgOp[] ops = stmt[s].getOpsInOrder();
			for (int o = 0; o < ops.length; o++) {
				_typeOp(ops[o]);
			}
		}

   }

   private void _typeOp(ICdfgOp op)
   {

	    // The in-edge array is read once, before any cast is inserted, and the same array is
	    // reused by the input loop below.
	    ICdfgEdge[] inEdges = op.getInEdges();

	    // For an assignment, inEdges[0] is taken as the edge carrying the variable whose width is
	    // matched to the function unit.
	    if (op.getString().equals("="))
	    {
	    	_insertCastToHardware(op,inEdges[0]);
	    }

	    if (op.getStyle()==ICdfgOpStyle.VALUE) {
	      // Widen the op's return type to the output width of its function unit.
	      int w = op.getMethod().getMethod().getHardwareOutputWidth();
	      CdfgType typ = op.getMethod().getReturnType();
	      if (typ instanceof BasicType) {
		      BasicType bT = (BasicType) typ;
		      // The type is rewritten only when padType returns a different instance, since the
		      // check below compares references.
		      BasicType nT = bT.padType(w);
		      if (nT==null)
		      {
		    	  log.upset("Couldn't change type's width to FU width",op.getLocation());
		      }
		      if (nT!=bT)
		      {
		    	  CdfgType newType = nT;
		    	  op.changeReturnType(newType);
		    	  op.getSSATarget().setVarType(newType);
		      }
	      }
	    }

	    // Scalar register-file reads get no casts on their inputs.
	    if (!CSYNTH.isScalarRFReadOp(op.getString()))
	    {
	    	for (int i=0; i < inEdges.length; i++)
	    	{
	    		// Only data and condition inputs are cast; MEM and other edge kinds are left as
	    		// they are.
	    		if (inEdges[i].getKind()==ICdfgEdgeKind.TDATA || inEdges[i].getKind()==ICdfgEdgeKind.TCOND)
	    		{
	    			_insertCastFromHardware(inEdges[i]);
	    		}
	    	}
	    }
	    // TODO: need to cast TADDR's in pointer-from-external case
   }

   /**
    * Returns without change when the edge has no variable, the variable is not a basic type, the
    * op has no bound function unit, or the widths already agree. Example: a 16-bit variable on a
    * 32-bit unit gets a 32-bit padded type, which becomes the cast target, the op's argument 0 and
    * return type, and the variable's type.
    */
   private void _insertCastToHardware(ICdfgOp op, ICdfgEdge edg)
   {

      CdfgVariable target = edg.getVariable();
      if (target == null)   return;
      CdfgType fromType = target.getType();
      BasicType fromBasicType = null;
      int fromTypeWidth;
      if (fromType instanceof BasicType)
      {
    	  fromBasicType = (BasicType)fromType;
    	  fromTypeWidth = fromBasicType.getBitWidth();
      }
      else
      {
    	  return;
      }
      if (op.getBoundFU()==null) return;

      int fromFUWidth = op.getMethod().getMethod().getHardwareOutputWidth();
      if (fromTypeWidth == fromFUWidth)
    	  return;

      BasicType toType = fromBasicType.padType(fromFUWidth);
      if (toType==null)
      {
    	  log.upset("Couldn't change type's width to FU width",op.getLocation());
      }

      // Insert the cast
      TypeHelper.makeCast(op.getStmt(), edg, fromType, toType);
      op.changeArgType(toType,0);
      op.changeReturnType(toType);
      target.setVarType(toType);

      // The cast is still made when the variable is wider, for example 40 bits into a 32-bit unit,
      // but a warning is raised as well.
      if (fromTypeWidth > fromFUWidth) {
    	  warning("The Type of variable "+target.getEntryName()+" ("+fromType.toString()+") contains more bits than the FU it is assigned to ("+op.getBoundFU().getEntryName()+" - "+fromFUWidth+")", target.getLocation());
      }
   }

   /**
    * PHI consumers are skipped. The target type is the consumer's argument type for this edge. The
    * source type is the producer's return type when the producer has at most one target; otherwise
    * it is taken from the SSA variable, then the plain variable, then the edge's constant.
    */
   private void _insertCastFromHardware(ICdfgEdge edg)
   {
      if (edg.getConsumer() == null)   return;
      if (edg.getConsumer().getStyle()==ICdfgOpStyle.PHI) return;
      CdfgType toType = _getTypeOfMethodInput(edg);
      if (!(toType instanceof BasicType)) {
    	  return;
      }
      CdfgType fromType = null;
      ICdfgOp producer = edg.getProducer();
      if (producer != null && producer.getTargets().length <= 1) {
    	  fromType = producer.getMethod().getReturnType();
      } else {
    	  CdfgVariable ssaValue = edg.getSSAVariable();
    	  if (ssaValue == null)
    		  ssaValue = edg.getVariable();
    	  if (ssaValue != null)
    		  fromType = ssaValue.getType();
    	  else {
    		  fromType = edg.getConstantValue().getType();
    	  }
      }
      if (!(fromType instanceof BasicType)) {
    	  return;
      }

      // Types are compared by reference, so a cast is made unless both sides are the same type
      // object.
      if (fromType!=toType) {
	      // Types must match: cast the value to the consumer's argument type.
	      TypeHelper.makeCast(edg.getConsumer().getStmt(),edg,fromType,toType);
      }
   }

   /**
    * A condition edge always maps to BOOL. Otherwise the TDATA and MEM in-edges of the consumer
    * are counted in order, and the n-th such edge maps to argument n. Example: with in-edges
    * TDATA, TCOND, MEM, TDATA, the last edge maps to argument 2. The method returns null when the
    * edge is not found.
    */
   private CdfgType _getTypeOfMethodInput(ICdfgEdge edg)
   {
      ICdfgOp cons = edg.getConsumer();
      SymbolTableFunctionEntry method = cons.getMethod();

      if (edg.getKind()==ICdfgEdgeKind.TCOND) {
    	  return BasicType.create(BasicType.Kind.BOOL);
      }

      int methodArgs = method.getArgs();
      ICdfgEdge[] inEdge = cons.getInEdges();

      int t = 0;
      for (int i=0;i<inEdge.length;i++)
      {
         if (inEdge[i].getKind()==ICdfgEdgeKind.TDATA || inEdge[i].getKind()==ICdfgEdgeKind.MEM)
         {
            if (t>=methodArgs)
               log.upset("Op "+cons.getString()+" contains more TDATA/MEM edges than it has arguments",cons.getLocation());
            if (inEdge[i]==edg)
            {
               return(method.getArgType(t));
            }
            t++;
         }
      }
      return null;
   }


}

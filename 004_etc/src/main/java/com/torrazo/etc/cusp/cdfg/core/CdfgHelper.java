package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.LinkedList;
import java.util.Set;

/**
 * Class containing helper methods for common CDFG tasks
 *
 */
public class CdfgHelper {

  /**
   * Get the input edge of a given operation.
   *
   * @param op   The operation for which the edge should be returned
   * @param kind The kind of edge that should be fetched
   * @param pos  An operation can have many inputs of the same kind.
   *             This indicates which input should be returned
   * @return The edge for the given operation, kind and position.
   */
  public static ICdfgEdge getInEdge(ICdfgOp op, ICdfgEdgeKind kind, int pos) {
    // Counts only edges of the requested kind, so pos 0 means the first edge of that kind,
    // whatever its overall index.
    int i = 0;
    for(ICdfgEdge edge : op.getInEdges()) {
      if(edge.getKind() == kind) {
        if(i++ == pos) {
          return edge;
        }
      }
    }
    // Null when fewer than pos + 1 edges of that kind exist.
    return null;
  }

  /**
   * Get the first cast operation in a chain of inter dominated cast operations.
   * If there is more than one cast operation chained together, this method will
   * return the first one that is found, i.e. the one that is not dominated by
   * another cast operation.
   *
   * @param edge Edge for which a chain of cast operations should be inspected.
   * @return The first operation of the cast chain, or null if the edge's
   *         producer is not a cast operation.
   */
  public static ICdfgOp findFirstCastOpInChain(ICdfgEdge edge) {
    // Verify that the current edge has an operation as the producer
    if(edge != null && edge.getProducer() != null) {
      // Verify if it is a cast operation
      if(edge.getProducer().getClangOp().isCast()) {
        // Verify if the producer operation is also a cast operation
        ICdfgOp op = findFirstCastOpInChain(edge.getProducer().getInEdges()[0]);
        // The recursion follows input 0 of each cast back until it meets a producer that is not a
        // cast, or no producer at all.
        if(op != null) {
          // An earlier cast operation was found in the chain. Return it
          return op;
        } else {
          // The producer is not a cast operation.
          // Return the current operation
          return edge.getProducer();
        }
      } else {
        // We're not dealing with a cast operation, so return null
        return null;
      }
    }
    return null;
  }

  /**
   * Creates a binary operation on an existing statement, connecting the given
   * values to the operation as inputs/
   *
   * @param stmt     The generic statement delimiter identifying where this
   *                 operation should belong.
   * @param clangOp  The type of binary operation that should be added to the
   *                 statement.
   * @param arg1     The left hand side argument of the binary operation.
   * @param arg2     The right hand side argument of the binary operation.
   * @param location The location in the original source code of this
   *                 operation.
   * @return The binary operation that was added to the statement, or null
   *         if the given statement was null.
   */
  public static ICdfgOp createBinaryOp(ICdfgStmt stmt, ClangOpKind clangOp,
      ICdfgValue arg1, ICdfgValue arg2, Location location) {
    if(stmt == null) {
      return null;
    }

    // The statement must already belong to a node, function and module, because the symbol table
    // is reached through them.
    SymbolTable symTab = stmt.getNode().getFunc().getModule().getCdfg().getSymbolTable();
    ICdfgOp binaryOp = stmt.newOp();
    binaryOp.setClangOp(clangOp);
    binaryOp.setLocation(location);

    // Add edges to the operation
    ICdfgEdge edgeArg1 = new CdfgEdge(arg1, binaryOp, location);
    // Building a CdfgEdge is assumed to attach it to both ends, so the result is not stored; the
    // order of construction fixes operand order.
    ICdfgEdge edgeArg2 = new CdfgEdge(arg2, binaryOp, location);
    // The method is chosen from the operand types, so both edges must exist before this call.
    symTab.getBuiltinFu().updateMethod(
        binaryOp, new CdfgType[]{ edgeArg1.getType(), edgeArg2.getType() });

    return binaryOp;
  }

  /**
   * Creates an assignment operation on an existing statement, connecting the
   * given value to the operation as input and setting lhs to be the target
   * variable of this operation.
   *
   * @param stmt     The generic statement delimiter identifying where this
   *                 operation should belong.
   * @param lhs      The target variable for the operation.
   * @param rhs      The input value for the assignment operation.
   * @param location The location in the original source code of this
   *                 operation.
   * @return The assignment operation that was added to the statement, or null
   *         if the given statement was null.
   */
  public static ICdfgOp createAssignOp(ICdfgStmt stmt, CdfgVariable lhs,
      ICdfgValue rhs, Location location) {
    if(stmt == null) {
      return null;
    }

    SymbolTable symTab = stmt.getNode().getFunc().getModule().getCdfg().getSymbolTable();
    ICdfgOp assignOp = stmt.newOp();
    assignOp.setClangOp(ClangOpKind.ASSIGN);
    assignOp.setLocation(location);
    assignOp.setTarget(lhs);
    // The method comes from the target's type alone, not from rhs.
    symTab.getBuiltinFu().updateMethod(assignOp, new CdfgType[] { lhs.getType() });

    // Add edges to the operation
    new CdfgEdge(rhs, assignOp, location);

    // Set this operation as the root in the statement
    stmt.setRootOp(assignOp);

    return assignOp;
  }

  /**
   * Assign a constant value to a variable in the given CfgNode.
   *
   * @param node The node to which the operation(s) should be added
   * @param lhs  The variable that should be constant assigned
   * @param rhs  The value that should be assigned to the variable
   * @param location The location associated with this declaration
   * @param isInitialisation true if you are initialising the variable; false
   *   if you are assigning a constant after initialisation
   */
  private static void assignConstantToVariable(
      ICfgNode node, CdfgVariable lhs, LinkedList<VariantNumber> indices,
      VariantNumber rhs, Location location, boolean isInitialisation)
  {
    if (rhs.isArray()) {
      // Starts at -1 so that the increment gives the element's index even when a null element is
      // skipped.
      int innerIndex = -1;
      if (indices == null) {
        indices = new LinkedList<VariantNumber>();
      }
      for (VariantNumber element : rhs.getArray()) {
        innerIndex ++;
        // Null elements have no constant value and produce no assignment, leaving that element
        // untouched.
        if (element != null) {
          // We have a constant value for this array element
          indices.addLast(VariantNumber.fromLong(innerIndex));
          assignConstantToVariable(
              node, lhs, indices, element, location, isInitialisation);
          indices.removeLast();
        }
      }
    } else {
      SymbolTable symTab = node.getFunc().getModule().getCdfg().getSymbolTable();
      FunctionUnit varFu = lhs.getBoundFU();

      // Can only use array instruction if instructions to access the array's
      // elements
      boolean useArrayOperation = indices != null && indices.size() > 0;
      boolean isFUArray = varFu != null && varFu.isArray();
      int fuIndex = 0;

      // For a scalar bound to an array of function units, the loop emits one assignment per unit
      // so that every copy gets the value; otherwise it runs exactly once.
      do {
        ICdfgOp assignOp = node.newStmt(location).newOp();
        assignOp.setLocation(location);
        assignOp.setClangOp(isInitialisation ?
            (useArrayOperation ? ClangOpKind.ARRAY_INIT : ClangOpKind.SCALAR_INIT) :
            (useArrayOperation ? ClangOpKind.ARRAY_ASSIGN : ClangOpKind.ASSIGN));

        CdfgType[] methodType = null;

        // Set edges to the operation
        int argNumber = 0;
        if(useArrayOperation) {
          // Slots: the array, then one per index, then the value. Two indices give 4 types.
          methodType = new CdfgType[indices.size() + 2];
          methodType[argNumber++] = lhs.getType();
          // The array goes in as a MEM edge rather than as a target, because the write is to an
          // element.
          new CdfgEdge(lhs, assignOp, location).setKind(ICdfgEdgeKind.MEM);

          for(VariantNumber index : indices) {
            new CdfgEdge(index, assignOp, location);
            methodType[argNumber++] = index.getType();
          }
        } else {
          methodType = new CdfgType[1];
          assignOp.setTarget(lhs);
          if(isFUArray) {
            // This edge selects which function unit in the array receives this copy.
            new CdfgEdge(VariantNumber.fromLong(fuIndex), assignOp, location)
                .setKind(ICdfgEdgeKind.FU_NUMBER);
            fuIndex++;
          }
        }

        new CdfgEdge(rhs, assignOp, location);
        methodType[argNumber++] = rhs.getType();

        assignOp.setBoundFU(varFu);
        // With no bound function unit, the builtin one resolves the method.
        FunctionUnit methodFU = (varFu != null) ? varFu : symTab.getBuiltinFu();
        methodFU.updateMethod(assignOp, methodType);
      } while(useArrayOperation == false && isFUArray && fuIndex < varFu.getArraySize());
    }
  }

  /**
   * Assign a constant value to a variable in the given CfgNode.
   *
   * @param node The node to which the operation(s) should be added
   * @param lhs  The variable that should be constant assigned
   * @param rhs  The value that should be assigned to the variable
   * @param location The location associated with this declaration
   * @param isInitialisation true if you are initialising the variable; false
   *   if you are assigning a constant after initialisation
   */
  public static void assignConstantToVariable(
      ICfgNode node, CdfgVariable lhs,
      VariantNumber rhs, Location location, boolean isInitialisation)
  {
    assignConstantToVariable(
        node, lhs, null, rhs, location, isInitialisation);
  }

  /*
  * Check if an operation accesses a volatile variable
  *
  * @param op The operation to be checked
  * @return True if the operation accesses a volatile variable,
  *  otherwise False.
  * */
  public static boolean accessesVolatileVariable(ICdfgOp op) {
    return writesVolatileVariable(op) || readsVolatileVariable(op);
  }

  /*
  * Check if an operation writes a volatile variable
  *
  * @param op The operation to be checked
  * @return True if the operation writes a volatile variable,
  *  otherwise False.
  * */
  public static boolean writesVolatileVariable(ICdfgOp op) {
    if(op == null){
      return false;
    }
    // Only targets are checked; volatile reads are recognised by their op kind alone.
    CdfgVariable []targets = op.getTargets();
    if(targets != null) {
      for(CdfgVariable target : targets) {
        if(target.isVolatile()) {
          return true;
        }
      }
    }
    return false;
  }

  /*
  * Check if an operation reads from a volatile variable
  *
  * @param op The operation to be checked
  * @return True if the operation reads from a volatile variable,
  *  otherwise False.
  * */
  public static boolean readsVolatileVariable(ICdfgOp op) {
    return op != null && op.getClangOp() == ClangOpKind.VOLATILE_READ;
  }

  /**
   * Remove the op and causes any ops feeding the op to be removed if they are
   * no longer required.
   *
   * @param op The operation to be removed.
   */
  public static void removeOp(ICdfgOp op) {
    removeOp(op, null);
  }

  /**
   * Remove the operation and causes any ops feeding the op to be removed if they are no
   * longer required.
   *
   * @param op       The operation to be removed.
   * @param opsToKeep A set of operations that should not be removed.
   */
  public static void removeOp(ICdfgOp op, Set<ICdfgOp> opsToKeep) {
    // Removing an op that still has consumers would leave those consumers with dangling inputs.
    if (op.getOutEdgeCount() > 0) {
      throw new CuspInternalError("This method should only be called on an operation "
          + "without outgoing edges.");
    }

    // Operands are removed first so that producers which become unused are removed recursively.
    for (ICdfgEdge inEdge : op.getInEdges()) {
      // Remove edges that will have no consumers
      CdfgHelper.removeOperand(inEdge, opsToKeep);
    }

    ICdfgStmt opStmt = op.getStmt();
    opStmt.removeOp(op);

    // A statement left without ops is removed from its node.
    if (opStmt.getOpCount() == 0) {
      opStmt.getNode().removeStmt(opStmt);
    }
  }

  /**
   * Remove an operation's operand and causes ops that feed that operand to be removed
   * if they are no longer required.
   *
   * @param edge An edge that leads to an operation that is required no longer.
   */
  public static void removeOperand(ICdfgEdge edge) {
    removeOperand(edge, null);
  }

  /**
   * Remove an operation's operand and causes ops that feed that operand to be removed
   * if they are no longer required.
   *
   * @param edge An edge that leads to an operation that is required no longer.
   * @param opsToKeep A set of operations that should not be removed.
   */
  public static void removeOperand(ICdfgEdge edge,
      Set<ICdfgOp> opsToKeep) {
    // The kind and producer are read before remove() because the edge is detached afterwards.
    ICdfgEdgeKind edgeKind = edge.getKind();
    ICdfgOp producer = edge.getProducer();
    edge.remove();

    // Only data and FU_NUMBER edges can leave a producer unneeded; control-type edges never
    // trigger its removal.
    if (producer != null &&
        (edgeKind.isDataEdge() ||
        edgeKind == ICdfgEdgeKind.FU_NUMBER)) {
      /* If this op does not have _any_ data out edges, it is disconnected.
       * Non-data edges must be preserved in case we void operations that
       * affect the control flow.
       */
      boolean disconnected = true;

      for (ICdfgEdge outEdge : producer.getOutEdgesIterable()) {
        if (outEdge.getKind().isDataEdge()) {
          disconnected = false;
          break;
        }
      }

      /* Handle the producer only if it is not the root op of its statement.
      */
      ICdfgStmt producerStmt = producer.getStmt();
      // Root ops are kept even when disconnected, because they anchor their statement.
      if (disconnected && producerStmt.getRootOp() != producer) {
        // A producer that is kept but still has side effects or non-data outputs becomes a root
        // instead of being deleted. With a null opsToKeep this applies to every producer.
        if ( (opsToKeep == null || opsToKeep.contains(producer)) &&
            (producer.hasSideEffects() || producer.getOutEdgeCount() > 0)) {
          producer.makeRoot();
        } else {
          removeOp(producer, opsToKeep);
        }
      }
    }
  }
}

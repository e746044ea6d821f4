package com.torrazo.etc.tta.parse;

import antlr.collections.AST;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Operation Part ordering support. This will order a linked list of
 * operation ASTs in such a way that they can be placed successively
 * into the minimum number of smaller linked lists. These are then
 * merged to produce the final parallel assignment AST.
 */

public class OpPartOrdered implements TTAAsmGrammar_OrderOpsTokenTypes {
    /**
     * Machine model used to resolve FU and socket names for each operation; taken from the Program
     * at construction.
     */
    private IMachine _m;
    private Program _p;
    private Logger _log;
    private TTAASTFactory _astFactory;
    
    // Holding structure for each operation in the statement:
    //  op part - this is determined to minimize the number of separate 
    //            parts used
    private static class OpRecord {
        /**
         * -1 means not yet assigned, so the first _assignToPart call with any part from 0 upwards
         * always takes effect.
         */
        public OpRecord() {
            opPart = -1;
        }
        int opPart;
        TTAAST opAst;
        ISocketInstance readSocket1;
        ISocketInstance readSocket2;
        IFUInstance targetFu;
        ISocketInstance writtenSocket;
    };
    
    /**
     * OpRecords of the current operation line, in the order endOp was called; emptied by
     * startOpDecl and drained by getOpParts.
     */
    private LinkedList _ops;
    private OpRecord _currentOp;
    
    public OpPartOrdered(Program p, TTAASTFactory astFactory) {
        _p = p;
        _m = _p.getMachine();
        _log = Logger.getLogger("com.torrazo.etc.tta");
        _ops = new LinkedList();
        _astFactory = astFactory;
    }
    
    /** Start a new operation line.
     */
    
    public void startOpDecl() {
        _log.finest("Start operation line");
        // Records from the previous line must not leak into this one, since ordering compares
        // every op against every other op in the list.
        _ops.clear();
    }
    
    /** Start a new operation declaration. Each FU op declaration
     * gets its own OpRecord.
     */
    public void startOp(TTAAST op) {
        // The record is only added to _ops by endOp, so the addRead and addWrite calls must come
        // between startOp and endOp.
        _currentOp = new OpRecord();
        _currentOp.opAst = op;
    }
    
    
    /** Set the first socket read from */
    public void addRead1(String fuName, String socketName) {
        IFUInstance fu = _m.getFU(fuName);
        // An unknown FU or socket leaves the read socket null; a null never matches a
        // combinatorial output, so the op gains no ordering constraint from it.
        ISocketInstance socket = fu == null ? null : fu.getSocket(socketName);
        _currentOp.readSocket1 = socket;
    }
    
    /** Set the second socket read from */
    public void addRead2(String fuName, String socketName) {
        IFUInstance fu = _m.getFU(fuName);
        ISocketInstance socket = fu == null ? null : fu.getSocket(socketName);
        _currentOp.readSocket2 = socket;
    }    
    
    
    /** Set the socket written to */
    public void addWrite(String fuName, String socketName) {
        // A null target FU makes _assignToPart leave the op in whatever part it was given, with no
        // cascade to other ops.
        _currentOp.targetFu = _m.getFU(fuName);
        _currentOp.writtenSocket =
                _currentOp.targetFu == null ? null : 
                    _currentOp.targetFu.getSocket(socketName);
    }
    
    /** Indicate end of operation */
    public void endOp(TTAAST op) {
        // Replaces the AST given to startOp, so the node passed here is the one placed in the
        // OP_PART.
        _currentOp.opAst = op;
        _ops.add(_currentOp);
    }
    
    
    /** Return the strung together set of operation parts
     *
     * @return the AST containing an ordered set of op parts
     */
    
    public AST getOpParts() {
        _log.finest("Read out operations for instruction line");
        
        // Must run before the loop below, which relies on every op having opPart of 0 or more.
        orderOps();
        
        // At this point each op is marked with the number of the part
        // it should be in.
        
        AST opPart = _astFactory.create(45, "OP_PART");
        AST firstOpPart = opPart;
        AST lastOpPart = null;
        int partNumber = 0;
        
        // Each pass gathers the ops of one part number; parts with no ops are skipped without
        // producing an empty node. With parts 0 and 2 used, two OP_PART siblings result. If _ops
        // is empty, a single childless OP_PART is returned.
        while (!_ops.isEmpty()) {
            
            // Iterate over all ops looking for those in the current
            // part number
            
            boolean addedOp = false;
            Iterator opsIterator = _ops.iterator();
            
            while (opsIterator.hasNext()) {
                OpRecord op = (OpRecord) opsIterator.next();
                if (op.opPart == partNumber) {
                    // Removing assigned ops is what lets the outer loop end once every op has been
                    // emitted.
                    opsIterator.remove();
                    // Not required, just paranoid
                    op.opAst.setNextSibling(null);
                    opPart.addChild(op.opAst);
                    addedOp = true;
                }
            }
            
            if (addedOp) {
                // Next op part
                if (lastOpPart != null) {
                    lastOpPart.setNextSibling(opPart);
                }
                lastOpPart = opPart;
                // A fresh node is made only once the current one has children; the spare node left
                // after the last part is never linked in.
                opPart = _astFactory.create(45, "OP_PART");
            }
            partNumber = partNumber + 1;
        }
        
        return firstOpPart;
    }
    
    
    /** Perform the ordering process 
     */
    public void orderOps() {
        _log.finest("Ordering operations in packet");
        
        //  Traverse the list
        
        Iterator opsIterator = _ops.iterator();
        while (opsIterator.hasNext()) {
            OpRecord op = (OpRecord) opsIterator.next();
            _assignToPart(op, 0);
        }
    }
    
    
    /**
     * Raises op to at least the given part, then pushes ops fed combinatorially by its output one
     * part later and ops on the same FU to the same part. Parts only grow, so recursion ends once
     * no further raise happens.
     */
    private void _assignToPart(OpRecord op, int part) {
        // Never lowers a part: an op already placed at or after the requested part keeps its
        // place, and this also stops recursion through ops already visited.
        if (op.opPart >= part) {
            // We've already assigned this op as part of a parent
            // than involves a higher part number. It must be in its
            // current or a later part.
            return;
        }
        
        /// Ok assign to the requested part
        op.opPart = part;
        
        if (op.targetFu == null) {
            _log.log(Level.FINER, "Cannot order operation as target FU is undefined - should be error later", op.opAst.getLogDetails()); 
            return;
        }
        
        // Find any outputs from this operation that are combinatorial
        // and cascade to any other operations in lots of other parts.
        ISocketInstance[] asynchOut = op.targetFu.combinatorialOutputsFrom(op.writtenSocket);
        List combOutList = Arrays.asList(asynchOut);
        
        
        // Iterate over all the operations in the list that map
        // combinatorially to the one we are working on, and assign
        // to the part after this one.
        // Also iterate over all the operations that write to the 
        // same FU and make sure these all get written to the same op
        
        Iterator opsIterator = _ops.iterator();
        while (opsIterator.hasNext()) {
            OpRecord otherOp = (OpRecord) opsIterator.next();
            if (otherOp != op && (combOutList.contains(otherOp.readSocket1) ||
                    (otherOp.readSocket2 != null && combOutList.contains(otherOp.readSocket2)))) {
                // Raising a dependent op may raise its own dependents in turn; a chain A to B to C
                // gives parts 0, 1, 2.
                _assignToPart(otherOp, part + 1);
            }
            
            // The second condition always holds here, since a null targetFu returned earlier.
            if (otherOp.targetFu == op.targetFu && op.targetFu != null) {
                // Is this test the best approach? I guess we need at least
                // a non-trivial amount of information if two sockets are
                // on the same FU ... :)
                // Basically the issue here is will we be doing two writes to
                // the same FU within the same cycle?
                _assignToPart(otherOp, part);
            }
        }
    }    
}

package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Find volatile variables.
 * <p/>
 * Reports variables written to by multiple threads, and memories read from or
 * written to by too many threads.
 * <p/>
 * Any other variable that is read in more than one thread, or in a thread other
 * than the one it is written in, is marked volatile.
 */
public class VolatileFinder extends ErrorCollectedPass implements ICdfgPass {

    /**
     * Both maps are filled by one walk of the CDFG and then read by checkVolatile and
     * PortAssignVisitor, so the walk must finish before either one runs.
     */
    protected final Access readAccess = new Access();
    protected final Access writeAccess = new Access();


    /**
     * @return {@code false}.
     */
    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Volatile Finder");

        // Find where all variables are read and written.
        findReadWriteThreads(cdfg);

        // This is never set to true, so the pass always reports no change even when it marks
        // variables volatile or rewrites ops.
        boolean changed = false;

        // Decide which variables should be volatile.
        for (Map.Entry<CdfgVariable, Threads> varEntry : readAccess.varAccess.entrySet()) {
            // Only variables that were read somewhere are checked. A variable that is written but
            // never read keeps its current volatile flag.
            checkVolatile(varEntry.getKey());
        }

        // Read volatile variables when they are accessed.
        new ReadOpInsertVisitor().visitCdfg(cdfg);

        // Give array accesses from multiple threads a port.
        new PortAssignVisitor().visitCdfg(cdfg);

        log.fine("Finished Volatile Finder");
        return changed;
    }

    /**
     * Find the threads that each variable is read and written in.
     */
    protected void findReadWriteThreads(ICdfg cdfg) {
        new VariableFindVisitor().visitCdfg(cdfg);
    }

    /**
     * Represents which threads a variable or FU is accessed in.
     */
    protected static class Access {
        /**
         * These are LinkedHashMaps so the order of first access is kept, which makes the checks
         * and the log output come out the same way on every run.
         */
        public Map<CdfgVariable, Threads> varAccess = new LinkedHashMap<CdfgVariable, Threads>();
        public Map<FunctionUnit, Threads> fuAccess = new LinkedHashMap<FunctionUnit, Threads>();

        public void processAccess(CdfgVariable variable, ICdfgThread thread) {
            getThreads(variable).processAccess(thread);

            // An access to a variable bound to an FU also counts against that FU. Several
            // variables sharing one memory therefore add up on the same FU entry.
            FunctionUnit fu = variable.getBoundFU();
            if (fu != null)
                getThreads(fu).processAccess(thread);
        }

        /**
         * Gets or creates a Threads value for the given variable.
         */
        public Threads getThreads(CdfgVariable value) {
            Threads access = varAccess.get(value);
            if (access == null) {
                access = new Threads();
                varAccess.put(value, access);
            }
            return access;
        }

        /**
         * Gets or creates a Threads value for the given FunctionUnit.
         */
        public Threads getThreads(FunctionUnit fu) {
            Threads access = fuAccess.get(fu);
            if (access == null) {
                access = new Threads();
                fuAccess.put(fu, access);
            }
            return access;
        }
    }

    /**
     * Represents which threads a variable or FU is used in.
     */
    protected static class Threads {
        Map<ICdfgThread, Integer> map = new LinkedHashMap<ICdfgThread, Integer>();

        public void processAccess(ICdfgThread thread) {
            if (!map.containsKey(thread)) {
                // Each thread gets a number equal to its order of first access, starting at 0 and
                // never repeated. PortAssignVisitor turns this number into a port letter, for
                // example the third distinct thread becomes 2, which gives 'C'.
                map.put(thread, map.size());
            }
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // THREAD FIND VISITOR

    private class VariableFindVisitor extends DefaultCdfgVisitor {
        public ICdfgThread thread;

        @Override
        public Object visitCdfgFunc(ICdfgFunc func) {
            // Ops are credited to the thread of the function they are visited in, so this must be
            // set before the ops of that function are visited.
            thread = func.getThread();
            return super.visitCdfgFunc(func);
        }

        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            // Targets are writes, except on volatile reads.
            for (CdfgVariable target : op.getTargets()) {
                if (target == null) {
                    throw new CuspInternalError("Null target found for " + op.getId());
                }
                switch (op.getClangOp()) {
                    case SCALAR_INIT:
                    case ARRAY_INIT:
                        // Initialisation ops are not counted as accesses.
                        return null;
                    case VOLATILE_READ:
                        // A volatile read's target is the variable being read, so it is not
                        // counted as a write.
                        break;
                    default:
                        writeAccess.processAccess(target, thread);
                        break;
                }
            }


            // A memory edge into an array assignment is a write; other edges are reads.
            for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
                // Only the memory edge into an array assignment is a write. Index and value edges
                // into the same op still count as reads.
                if (inEdge.getKind() == ICdfgEdgeKind.MEM
                        && op.getClangOp() == ClangOpKind.ARRAY_ASSIGN) {
                    CdfgVariable variable = inEdge.getVariable();
                    if (variable != null) {
                        writeAccess.processAccess(variable, thread);
                    }
                } else {
                    CdfgVariable variable = inEdge.getVariable();
                    if (variable != null) {
                        readAccess.processAccess(variable, thread);
                    }
                }
            }


            for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
                CdfgVariable variable = outEdge.getVariable();
                if (variable != null) {
                    // Out-edges that carry a variable are also counted as reads, so an op that
                    // only produces a variable still adds its thread to the read set.
                    readAccess.processAccess(variable, thread);
                }
            }
            return null;
        }
    }

    /**
     * Checks if the variable is used in multiple threads.
     */
    private void checkVolatile(CdfgVariable var) {
        Threads readThreads = readAccess.getThreads(var);
        Threads writeThreads = writeAccess.getThreads(var);

        // If a variable not bound to a memory lacks either a writer or a reader, it cannot be
        // shared between threads.
        // Calling getThreads above may add empty entries to the maps.
        if ((writeThreads.map.isEmpty() || readThreads.map.isEmpty())
                && !(var.getBoundFU() != null && var.getBoundFU().isMem())) {
            return;
        }

        // Check if this is a memory access.
        FunctionUnit varFU = var.getBoundFU();
        if (varFU != null && varFU.isMem()) {
            readThreads = readAccess.getThreads(varFU);
            writeThreads = writeAccess.getThreads(varFU);

            // A memory allows at most two threads on each side. This matches the ports A and B
            // handed out by PortAssignVisitor.
            if (readThreads.map.size() > 2) {
                log.severe(var.getEntryName() + " is read from by too many threads",
                        var.getLocation());
            }
            if (writeThreads.map.size() > 2) {
                log.severe(var.getEntryName() + " is written to by too many threads",
                        var.getLocation());
            }
            // Memory-bound variables are never marked volatile; only the port limits apply to
            // them.
            return;
        }

        // It should not be written to in multiple threads.
        if (writeThreads.map.size() > 1) {
            log.severe(var.getEntryName() + " is written to by multiple threads",
                    var.getLocation());
            return;
        }

        // Determine if it is written or read in the wrong thread.
        boolean isVolatile = false;
        ICdfgThread writeThread = null;
        // The return above means this branch is never taken, so writeThread always ends up holding
        // the single writer.
        if (writeThreads.map.size() > 1) {
            isVolatile = true;
        } else {
            writeThread = writeThreads.map.keySet().iterator().next();
            var.setWriteThread(writeThread);
        }
        if (readThreads.map.size() > 1) {
            isVolatile = true;
        } else {
            ICdfgThread readThread = readThreads.map.keySet().iterator().next();
            // A variable is volatile when it is read in exactly one thread that is not the thread
            // writing it.
            if (writeThread != null && readThread != writeThread) {
                isVolatile = true;
            }
        }

        // Report any errors or changes.
        if (isVolatile) {
            log.fine(var.getEntryName() + " is used in multiple threads",
                    var.getLocation());
            var.setVolatile(true);
        } else if (var.isVolatile()) {
            log.fine(var.getEntryName() + " is marked as volatile but not used in multiple threads",
                    var.getLocation());
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////
// READ OP INSERTION

    /**
     * Inserts a read op on each edge carrying a volatile variable.
     */
    private class ReadOpInsertVisitor extends DefaultCdfgVisitor {

        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            boolean isArrayWrite =
                    op.getClangOp() == ClangOpKind.ARRAY_ASSIGN
                            || op.getClangOp() == ClangOpKind.ARRAY_INIT;

            for (ICdfgEdge inEdge : op.getInEdges()) {
                // The memory edge into an array write is the write target, so no read op is
                // inserted there.
                if (inEdge.getKind() != ICdfgEdgeKind.MEM || !isArrayWrite)
                    visitReadEdge(inEdge);
            }


            for (ICdfgEdge outEdge : op.getOutEdges()) {
                visitReadEdge(outEdge);
            }
            return null;
        }

        public void visitReadEdge(ICdfgEdge edge) {
            CdfgVariable variable = edge.getVariable();
            if (variable != null && variable.isVolatile()) {
                // Only basic-typed variables get a read op. Volatile arrays and other types are
                // left as they are.
                if (!(variable.getType() instanceof BasicType)) {
                    return;
                }
                // Edges already joined to a read op are left as they are.
                if (edge.getConsumer().getClangOp() == ClangOpKind.VOLATILE_READ
                        || (edge.getProducer() != null
                        && edge.getProducer().getClangOp() == ClangOpKind.VOLATILE_READ)) {
                    return;
                }

                ICdfgStmt stmt = edge.getConsumer().getStmt();

                // Make a read op.
                ICdfgOp readOp = stmt.newOp();
                readOp.setLocation(edge.getConsumer().getLocation());
                readOp.setClangOp(ClangOpKind.VOLATILE_READ,
                        ClangOpKind.VOLATILE_READ.getName() + ";" + variable.getType());
                readOp.setBoundFU(variable.getBoundFU());
                readOp.setOriginalTarget(variable);
                FunctionUnit methodFU = (readOp.getBoundFU() != null)
                        ? readOp.getBoundFU()
                        : stmt.getNode().getFunc().getModule().getCdfg().getSymbolTable().getBuiltinFu();
                // When the variable has no bound FU, the read is serviced by the builtin FU.
                methodFU.updateMethod(readOp, new CdfgType[0]);

                // Insert the read op.
                if (edge.getProducer() != null) {
                    // When the edge has a producer, the read op is spliced in as producer to read
                    // op to consumer, and the new edge carries the same variable.
                    ICdfgEdge outEdge = new CdfgEdge(readOp, edge.getConsumer(),
                            edge.getConsumer().getLocation());
                    outEdge.setVariable(variable);
                    edge.changeConsumer(readOp);
                } else {
                    // An edge with no producer, such as a plain variable input, is fed straight
                    // from the read op.
                    edge.changeProducer(readOp);
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //PORT ASSIGNMENT
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Assigns a port per thread to memory array accesses.
     */
    private class PortAssignVisitor extends DefaultCdfgVisitor {

        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            Access access = null;
            ClangOpKind clangOp = op.getClangOp();
            switch (clangOp) {
                case ARRAY_READ:
                    access = readAccess;
                    break;
                case ARRAY_ASSIGN:
                    access = writeAccess;
                    break;
                default:
                    return null;
            }

            // If it is marked as already done.
            if (op.getString().contains("_port")) {
                return null;
            }

            // Get the threads that access it.
            FunctionUnit fu = op.getBoundFU();
            if (fu != null && fu.isMem()) {
                // This assumes every memory array op was recorded by the first walk; an FU with no
                // entry would cause a NullPointerException here.
                Map<ICdfgThread, Integer> threadMap = access.fuAccess.get(fu).map;

                // If only one thread then no ports are needed.
                if (threadMap.size() <= 1) {
                    return null;
                }

                // Assign the port letter.
                ICdfgFunc func = op.getStmt().getNode().getFunc();
                ICdfgThread thread = func.getThread();
                int threadNumber = threadMap.get(thread);
                // Each thread number becomes a letter, so thread 0 gets _portA and thread 1 gets
                // _portB.
                op.setClangOp(clangOp, clangOp.getName() + "_port" + (char) ('A' + threadNumber));
                fu.updateMethod(op, op.getMethod().getArgTypes());
            }
            return null;
        }
    }
}

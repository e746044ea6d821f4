/*
 * For each module, runs every thread overlay in the THREAD context, then drops the nodes that run
 * consumed and puts an initialization node at the overlay's root. Each overlay gets a fresh
 * RunFunctionVisitor, so no variable values carry over from one overlay to the next. The three
 * callbacks each throw CuspError, because creating threads or connections and using port creation
 * ops are only allowed while the constructor runs. The pass never reports a change.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.ctor.IRunFunctionCallbacks;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspError;

/**
 * Checks all threads and runs the functions
 */
public class ThreadRunner extends ErrorCollectedPass implements ICdfgPass, IRunFunctionCallbacks {
    public ThreadRunner() {
    }

    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting thread running");
        FunctionVisitor fv = new FunctionVisitor();
        fv.visitCdfg(cdfg);
        log.fine("Finished thread running");
        return (false);
    }

    class FunctionVisitor extends DefaultCdfgVisitor {
        public Object visitCdfgModule(ICdfgModule module) {
            for (ICdfgThread thread : module.getThreads()) {
                for (ICdfgFunc func : thread.getOverlays()) {
                    RunFunctionVisitor rv = new RunFunctionVisitor(ThreadRunner.this);
                    rv.runFunction(func, SpecialFunction.THREAD);
                    // The order matters: the nodes already evaluated are removed before the
                    // initialization node is created from the root.
                    rv.removeNodesRun(func);
                    rv.createInitializationNode(func, func.getRootNode());
                }
            }
            return (null);
        }
    }

    public ICdfgThread registerThread(String threadName, ICdfgFunc func) {
        throw new CuspError("Creating threads outside the constructor is not allowed");
    }

    public void addConnection(ICdfgConnection conn) {
        throw new CuspError("Creating connections outside the constructor is not allowed");
    }

    public VariantNumber runOp(ICdfgOp op, VariantNumber[] args) {
        throw new CuspError("Port creation ops should not be present within a thread");
    }
}

/*
 * Exposes a legacy function library through the newer library interface. Functions are looked up
 * by name in the legacy library, and each one found is wrapped in a LegacyFunctionBridge bound to
 * the stored legacy evaluator.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

class LegacyLibraryBridge implements IMiniEval2Library {

    private IMiniEvalLibrary legacyLibrary;

    private IMiniEval baseContext;

    public LegacyLibraryBridge(IMiniEval context, IMiniEvalLibrary library) {
        this.baseContext = context;
        this.legacyLibrary = library;
    }

    @Override
    public IMiniEvalSimpleFunction getFunction(String name) throws MiniEvalException {
        IMiniEvalFunction func = legacyLibrary.getFunction(name);
        // A name the legacy library lacks yields null rather than a wrapper.
        if (func == null) {
            return null;
        }
        return new LegacyFunctionBridge(baseContext, func);
    }
}

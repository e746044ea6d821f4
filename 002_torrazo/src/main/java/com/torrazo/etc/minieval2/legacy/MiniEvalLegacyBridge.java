/*
 * Presents the newer evaluator behind the legacy string-in, string-out interface. Expressions are
 * parsed, the legacy symbol table is wrapped in LegacySymbolTableBridge, and the newer evaluator's
 * value comes back as a string. Libraries added through the legacy interface are wrapped so their
 * functions receive this bridge as context, and removing a library is not supported.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;

/**
 * The legacy bridge injects MiniEval2 behaviour into the IMiniEval interface.
 *
 */
public class MiniEvalLegacyBridge implements IMiniEval {

    private IMiniEval2 base;

    /**
     * Creates a new legacy implementation of MiniEval.
     *
     * @return the newly created MiniEval object.
     */
    public static IMiniEval createLegacyMiniEval() {
        IMiniEval2 eval = MiniEval2Factory.createMiniEval();
        return new MiniEvalLegacyBridge(eval);
    }

    MiniEvalLegacyBridge(IMiniEval2 base) {
        this.base = base;
    }

    @Override
    public String evaluate(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
        MiniEvalExpression expr = MiniEvalExpression.create(expression);
        // A null legacy table stays null and is passed on as such rather than being wrapped.
        IMiniEval2SymbolTable symbol = null;
        if (symbolTable != null) {
            symbol = new LegacySymbolTableBridge(symbolTable);
        }
        MiniEvalValue v = base.evaluate(expr, symbol);
        return v.getStringValue();
    }

    @Override
    public boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
        String r = evaluate(expression, symbolTable);
        // Only the exact string "1" counts as true, so "true", "0" or any other result gives
        // false.
        if (r.equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public void removeLibrary(IMiniEvalLibrary library) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addLibrary(IMiniEvalLibrary library) {
        // Passing this bridge rather than the base evaluator gives legacy functions an IMiniEval
        // context they can call back through.
        IMiniEval2Library newLib = new LegacyLibraryBridge(this, library);
        this.base.addLibrary(newLib);
    }
}

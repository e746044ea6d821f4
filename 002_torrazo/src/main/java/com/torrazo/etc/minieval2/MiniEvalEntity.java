package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * An evaluator bound to one entity: expressions see the entity's parameters as variables and the
 * functions of its element class's libraries.
 */
public class MiniEvalEntity {

    private final IMiniEval2 eval;
    private final IMiniEval2SymbolTable symbols;

    /**
     * Package-private: instances come from MiniEval2Factory.createEntityEval.
     */
    MiniEvalEntity(IMiniEval2 eval, IMiniEval2SymbolTable symbols) {
        this.eval = eval;
        this.symbols = symbols;
    }

    /**
     * Evaluates expression with the current parameter values of the entity.
     */
    public MiniEvalValue eval(MiniEvalExpression expression) throws MiniEvalException {
        // The same symbol table serves every call.
        return eval.evaluate(expression, symbols);
    }
}

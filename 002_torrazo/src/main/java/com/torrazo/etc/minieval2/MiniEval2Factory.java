package com.torrazo.etc.minieval2;

import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.symboltable.ElementSymbolTable;

import java.util.List;

/**
 * Creates expression evaluators.
 */
public final class MiniEval2Factory {

    /**
     * Only static factory methods; never instantiated.
     */
    private MiniEval2Factory() {
    }

    /**
     * A new evaluator knowing the built-in functions.
     */
    public static IMiniEval2 createMiniEval() {
        return new MiniEvalImpl();
    }

    /**
     * A new evaluator for expressions over the parameters of module, which also knows the
     * function libraries of the module's element class.
     */
    public static MiniEvalEntity createEntityEval(IMutableModule module) {
        // Each call builds a separate evaluator, so libraries added below are not shared with
        // other evaluators.
        IMiniEval2 eval = createMiniEval();
        IMutableElementClass<?> elementClass = module.getMutableElementClass();
        // A module without an element class, or a class without libraries, gets only the built-in
        // functions.
        if (elementClass != null) {
            List<IMiniEval2Library> libraries = elementClass.getMiniEvalLibraries();
            if (libraries != null) {
                for (IMiniEval2Library library : libraries) {
                    eval.addLibrary(library);
                }
            }
        }
        // The symbol table is built over module, so expressions see its parameters as variables.
        return new MiniEvalEntity(eval, new ElementSymbolTable(module));
    }
}

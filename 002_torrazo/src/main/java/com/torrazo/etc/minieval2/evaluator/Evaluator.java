/*
 * Entry point for evaluating an expression graph against a context. A static, ordered registry
 * finds, for each operator kind, the first evaluator whose supportsOperator accepts it. evaluate
 * wraps the context in an EdgeEvaluator, which returns constants directly and otherwise hands the
 * producing op to its evaluator. That evaluator calls back into the same EdgeEvaluator for its
 * inputs, so evaluation recurses down from the requested edge.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

public class Evaluator {
    
    /**
     * Shared by every instance and filled once by the static block; the order decides which
     * evaluator wins if two claim the same kind.
     */
    private static List<IOpEvaluator> evaluators = new LinkedList<IOpEvaluator>();
    
    static {
        evaluators.add(new CondOpEvaluator());
        evaluators.add(new BinaryOpEvaluator());
        evaluators.add(new EqualityOpEvaluator());
        evaluators.add(new ComparatorOpEvaluator());
        evaluators.add(new LookupEvaluator());
        evaluators.add(new UnaryOpEvaluator());
        evaluators.add(new ConcatOpEvaluator());
        evaluators.add(new FunctionCallEvaluator());
    }
    
    /**
     * Scans in registration order and returns null when no evaluator supports the kind;
     * EdgeEvaluator turns that null into an exception.
     */
    public static IOpEvaluator getEvalutator(OPERATOR kind) {
        for (IOpEvaluator eval : evaluators) {
            if (eval.supportsOperator(kind)) return eval;
        }
        return null;
    }
    
    public static Evaluator create() {
        return new Evaluator();
    }
    
    private Evaluator() {
    }
    
    /**
     * A new EdgeEvaluator is made for each call and it caches nothing, so a sub-edge reached twice
     * is evaluated twice.
     */
    public MiniEvalValue evaluate(IMiniDfgEdge edge, IEvaluationContext context) throws MiniEvalException {
        IEdgeEvaluator eval = new EdgeEvaluator(context);
        return eval.evaluate(edge);
    }
    
    /**
     * Implementation of the {@link IEdgeEvaluator} which is a view of the context that can also
     * evaluate edges as required.
     */
    private static class EdgeEvaluator implements IEdgeEvaluator {

        private IEvaluationContext context;
    
        public EdgeEvaluator(IEvaluationContext context) {
            this.context = context;
        }
        
        public MiniEvalValue evaluate(IMiniDfgEdge edge) throws MiniEvalException {
            MiniEvalValue constant = edge.getConstantValue();
            // A constant edge returns at once, and its producer is never consulted.
            if (constant != null) return constant;

            IMiniDfgOp op = edge.getProducer();
            // Graph error, the edge has neither a constant value nor a producer.
            if (op == null) throw new MiniEvalException("Corrupted MiniEval expression.");

            IOpEvaluator opEval = Evaluator.getEvalutator(op.getKind());
            // No registered evaluator handles this operator.
            if (opEval == null) throw new MiniEvalException("Unsupported Operation " + op.getKind());
            return opEval.evaluate(this, op);
        }
        
        /**
         * Function, presence and value lookups pass straight through to the context, so evaluators
         * see exactly the names the caller supplied.
         */
        public IMiniEvalSimpleFunction getFunction(String function) {
            return context.getFunction(function);
        }
        
        public boolean contains(String key) {
            return context.contains(key);
        }
        
        public MiniEvalValue get(String key) {
            return context.get(key);
        }
    }
}

package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;

/**
 * A CdfgLoopVariable represents an induction variable that controls a loop.
 * At the beginning of a loop, a loop variable is initialized to a constant and
 * is then modified in every iteration until a certain condition, involving
 * usually a certain constant, is satisfied. Typically, a loop has only one loop
 * variable but the possibility of having multiple loop variable simplifies the
 * compiler.
 */
public interface ICdfgLoopVariable {
    /**
     * Values are VariantNumber, so constant evaluation stays exact.
     */
    public CdfgVariable getVariable();

    public VariantNumber getStartValue();

    public VariantNumber getEndValue();

    public VariantNumber getStepValue();

    /**
     * The compare operator is the relational op that tests the variable against the end value.
     */
    public ICdfgOp getCompareOperator();

    /**
     * Iteration count for this one variable, worked out from its start, end and step values. For
     * example, start 0, end 10, step 2 with a less-than test gives 5.
     */
    public VariantNumber getIndividualIterationCount();

    public void setStartValue(VariantNumber start);

    public void setEndValue(VariantNumber end);

    public void setStepValue(VariantNumber step);

    public void setCompareOperator(ICdfgOp relationalOp);
}

/*
 * Describes one loop index variable by its start, end and step values and the comparison that
 * bounds it, and derives how many times that comparison lets the loop run. Every setter marks the
 * values changed, so the getter recomputes the count. The compare operator has no default and must
 * be set before the count is read. Results are a finite count, ZERO, ONE or the INFINITY sentinel.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;

public class CdfgLoopVariable implements ICdfgLoopVariable {

	private CdfgVariable indVariable;
	private VariantNumber startValue;
	private VariantNumber endValue;
	private VariantNumber stepValue;
	private VariantNumber iterCount;
	private ICdfgOp cmpOperator;
	// indicates if either startValue, endValue, stepValue or cmpOperator change
	// and we have to recompute iterCount 
	private boolean _changed;
	/**
	 * Same value as the sentinel CdfgLoop uses for an infinite count.
	 */
	private static final VariantNumber INFINITY = VariantNumber.fromLong(576460752303423487L);
	private static final VariantNumber ZERO = VariantNumber.fromLong(0L);
	private static final VariantNumber ONE = VariantNumber.fromLong(1L);


	public CdfgLoopVariable(CdfgVariable variable) {
		if (variable == null) {
			throw new CuspInternalError("Creating a new" + " CdfgLoopVariable with a null CdfgVariable.");
		}
		setVariable(variable);
		setStartValue(VariantNumber.fromLong(-1L));
		setEndValue(VariantNumber.fromLong(-1L));
		setStepValue(VariantNumber.fromLong(-1L));
	}

	@Override
	public CdfgVariable getVariable() {
		return indVariable;
	}

	@Override
	public VariantNumber getStartValue() {
		return startValue;
	}

	@Override
	public VariantNumber getEndValue() {
		return endValue;
	}

	@Override
	public VariantNumber getStepValue() {
		return stepValue;
	}

	@Override
	public ICdfgOp getCompareOperator() {
		return cmpOperator;
	}

	@Override
	public VariantNumber getIndividualIterationCount() {
		// Any setter call since the last computation triggers a recomputation from the current
		// values.
		if (_changed) {
			_computeIterationCount();
		}
		return iterCount;
	}

	@Override
	public void setStartValue(VariantNumber value) {
		_changed = true;
		startValue = value;
	}

	@Override
	public void setEndValue(VariantNumber value) {
		_changed = true;
		endValue = value;
	}

	@Override
	public void setStepValue(VariantNumber value) {
		_changed = true;
		stepValue = value;
	}

	@Override
	public void setCompareOperator(ICdfgOp op) {
		_changed = true;
		cmpOperator = op;
	}

	void setVariable(CdfgVariable variable) {
		indVariable = variable;
	}

	/*
	 * Compare the start value, end value and step value and checks if the loop
	 * has a fixed iteration count value. If the compare operator is neither
	 * "<", ">", "!=", "<=", "==", or ">=" the iteration count is left unchanged.
	 */
	private void _computeIterationCount() {
		if (startValue == null || endValue == null || stepValue == null) {
			throw new CuspInternalError("Either startValue, endValue or stepValue for variable"
					+ indVariable + "is set to null");
		}
		if (stepValue.isZero()) {
			throw new CuspInternalError("stepValue is zero for variable" + indVariable);
		}
		// The constructor leaves cmpOperator null, so setCompareOperator must have run before this
		// point.
		ClangOpKind kind = cmpOperator.getClangOp();
		boolean isLT = (kind == ClangOpKind.LT);
		boolean isLTE = (kind == ClangOpKind.LTE);
		boolean isGT = (kind == ClangOpKind.GT);
		boolean isGTE = (kind == ClangOpKind.GTE);
		boolean isNE = (kind == ClangOpKind.NE);
		boolean isEQ = (kind == ClangOpKind.EQ);

		// The sign of diff tells which way the variable must move to reach the end value.
		VariantNumber diff = endValue.sub(startValue);
		VariantNumber step = stepValue;
		// The step moves toward the end and the operator keeps running in that direction. With
		// start 0, end 10 and step 2, < gives quotient 5 with remainder 0, so 5, and <= adds one
		// for 6. With step 3 the remainder 1 adds one to the quotient, and != with a nonzero
		// remainder never hits the end exactly, so it gives INFINITY.
		if (((diff.isPositive() && step.isPositive()) && (isLT || isLTE || isNE))
				|| ((diff.isNegative() && step.isNegative()) && (isGT || isGTE || isNE))) {

			VariantNumber numIter = diff.div(step);
			VariantNumber mod = diff.mod(step.abs());
			numIter = numIter.abs();
			if (!mod.isZero()) {
				numIter = numIter.add(ONE);
			}
			if (mod.isZero() && (isGTE || isLTE)) {
				numIter = numIter.add(ONE);
			}
			if (!mod.isZero() && isNE) {
				numIter = INFINITY;
			}
			BasicType type = (BasicType) indVariable.getType();
			// A downward step that overshoots the end on an unsigned variable can wrap around, so
			// a warning is logged at the comparison's location.
			if (!mod.isZero() && (step.isNegative()) && type != null && !type.getKind().isSigned()) {
				CuspLogger.getLogger().warning(
						"A possible underflow is detected for variable: " + indVariable,
								cmpOperator.getLocation());
			}
			iterCount = numIter;
			return;
		}
		// The start value already fails the comparison, so the body never runs.
		if ((diff.isPositive() && (isGT || isGTE || isEQ)) || (diff.isNegative() && (isLT || isLTE || isEQ))) {
			iterCount = ZERO;
		} else {
			// The step moves away from the end, so the comparison stays true forever.
			if ((diff.isPositive() && step.isNegative() && (isLT || isLTE || isNE))
					|| ((diff.isNegative() && step.isPositive()) && (isGT || isGTE || isNE))) {
				iterCount = INFINITY;
			} else {
				// Start equals end. Strict and != tests fail at once, and == runs once. <= or >=
				// run once when the step leaves the bound on the failing side, and otherwise
				// forever.
				if (diff.isZero()) {
					if (isLT || isGT || isNE) {
						iterCount = ZERO;
					}
					if (isEQ) {
						iterCount = ONE;
					}
					if (isLTE) {
						if (step.isPositive()) {
							iterCount = ONE;
						} else {
							iterCount = INFINITY;
						}
					}
					if (isGTE) {
						if (step.isPositive()) {
							iterCount = INFINITY;
						} else {
							iterCount = ONE;
						}
					}
				}
			}
		}
	}

}

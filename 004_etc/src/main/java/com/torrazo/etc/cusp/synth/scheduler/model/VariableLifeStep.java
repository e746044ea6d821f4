/*
 * Holds one slot of variable-life data: the variable and its remaining and total read counts.
 * clone copies all three fields and shares the variable reference. toString prints "-" for an
 * empty slot. getEmptyStep always returns the same instance.
 */
package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;

public class VariableLifeStep {
    private static final VariableLifeStep _emptyStep = new VariableLifeStep();

    public CdfgVariable var = null;
    public int readsLeft = 0;
    public int totalReads = 0;

    @Override
    public VariableLifeStep clone() {
        VariableLifeStep x = new VariableLifeStep();
        x.var = var;
        x.readsLeft = readsLeft;
        x.totalReads = totalReads;
        return x;
    }

    @Override
    public String toString() {
        if (var == null) {
            return "-";
        }
        return var.toString();
    }

    public static VariableLifeStep getEmptyStep() {
        return _emptyStep;
    }
}

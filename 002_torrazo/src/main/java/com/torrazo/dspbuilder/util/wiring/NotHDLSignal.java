/*
 * A derived signal that is assigned the logical inverse of another signal, named by its name. Its
 * declaration comment shows not(source), and its assignment reads name <= not(source);.
 */
package com.torrazo.dspbuilder.util.wiring;

import java.io.PrintStream;

public class NotHDLSignal extends HDLSignal {

    private String sourceSignal;

    NotHDLSignal(HDLPort start,String name, String sourceSignal)
    {
        super(start,name);
        this.sourceSignal = sourceSignal;
    }

    @Override
    protected String generateComment()
    {
        return String.format("-- not(%s)",
                sourceSignal);
    }


    @Override
    public void writeSignalAssignment(PrintStream out)
    {
        out.println("\t"+getName()+" <= not("+sourceSignal+");");
    }
}

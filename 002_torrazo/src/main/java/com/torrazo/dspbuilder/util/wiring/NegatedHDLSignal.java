/*
 * Presents a wrapped signal under the name <name>_gen_n and forwards new destinations to the
 * wrapped signal, so its comment still lists them.
 */
package com.torrazo.dspbuilder.util.wiring;

public class NegatedHDLSignal implements ISignal
{
    private ISignal signal;

    public NegatedHDLSignal(ISignal signal)
    {
        this.signal = signal;
    }
    public void addEndPort(HDLPort end)
    {
        signal.addEndPort(end);
    }

    public String getName()
    {
        return signal.getName()+"_gen_n";
    }
}

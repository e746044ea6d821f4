/*
 * A nameable signal that can gain destination ports.
 */
package com.torrazo.dspbuilder.util.wiring;

public interface ISignal
{
    public String getName();
    public void addEndPort(HDLPort end);
}

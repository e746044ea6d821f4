/*
 * Describes one entry of the simulator wave script: a named signal with a bit width and a display
 * radix, or a divider. The one-argument constructor makes a divider by storing width -1.
 */
package com.torrazo.etc.tta;

public class WaveSignal
{
    public enum Radix { DECIMAL, HEXADECIMAL }

    private String name;
    private int width;
    private Radix radix;

    public WaveSignal(String name, int width, Radix radix)
    {
        this.name = name;
        this.width = width;
        this.radix = radix;
    }

    public WaveSignal(String name)
    {
        this.name = name;
        width = -1;
        radix = Radix.DECIMAL;
    }

    public int getWidth()
    {
        return width;
    }

    public Radix getRadix()
    {
        return radix;
    }

    public String getName()
    {
        return name;
    }

    public boolean isDivider()
    {
        return (width < 0);
    }
}

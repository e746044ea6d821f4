/*
 * Base type for instruction parts; each subclass supplies its comment, possibly null.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public abstract class OpPart  {
    abstract public String getComment();
}

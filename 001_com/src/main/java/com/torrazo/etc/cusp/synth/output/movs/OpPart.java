package com.torrazo.etc.cusp.synth.output.movs;

// abstract class for all possible types of opPart things
public abstract class OpPart {
}

package com.torrazo.etc.cusp.synth.output.movs;

/*
	Architecture specific declarations.
*/

public class MachineDecl {

	public String name;
	public String type;
}

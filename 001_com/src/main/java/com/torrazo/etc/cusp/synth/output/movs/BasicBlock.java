package com.torrazo.etc.cusp.synth.output.movs;

/*
[<label>] {
	move <source> to <target> // <comment>
	idle <target> // <comment>
	set <target> to <value> // <comment>
}
*/
public class BasicBlock {

	public String label;
	public OpDecl op[];
}

/*
 * Groups a source file, test entity, machine declaration, function units and subprograms.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import java.io.File;

public class Module {

	public File sourceFile;

	public String testEntity;

	public MachineDecl machineDecl;

	public MovFuInstance fuDecl[];

	public SubProgram subProgram[];
}

/*
 * Program encoder on top of AbstractProgramEncoder whose onlyDriveUsedSockets answers true;
 * DefaultMachine picks it when the machine has several subprograms.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IProgramEncoder;

public class DefaultProgramThreadEncoder extends AbstractProgramEncoder implements IProgramEncoder
{
    public DefaultProgramThreadEncoder(String subProgramName, IMachine machine)
    {
	super(subProgramName, machine);
    }
    //----------------------
    public boolean onlyDriveUsedSockets()
    {
	return true;
    }
}

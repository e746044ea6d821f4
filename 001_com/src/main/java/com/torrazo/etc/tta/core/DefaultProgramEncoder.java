/*
 * Program encoder on top of AbstractProgramEncoder whose onlyDriveUsedSockets answers false;
 * DefaultMachine picks it when the machine has a single subprogram.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IProgramEncoder;

public class DefaultProgramEncoder extends AbstractProgramEncoder implements IProgramEncoder
{
    public DefaultProgramEncoder(String subProgramName, IMachine machine)
    {
	super(subProgramName, machine);
    }
    //----------------------
    public boolean onlyDriveUsedSockets()
    {
	return false;
    }
}

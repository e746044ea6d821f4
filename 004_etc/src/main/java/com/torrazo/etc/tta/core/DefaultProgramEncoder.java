/*
 * Concrete program encoder that adds nothing beyond passing the machine to AbstractProgramEncoder.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IProgramEncoder;

public class DefaultProgramEncoder extends AbstractProgramEncoder implements IProgramEncoder
{
    public DefaultProgramEncoder(IMachine machine)
    {
    	super(machine);
    }
}

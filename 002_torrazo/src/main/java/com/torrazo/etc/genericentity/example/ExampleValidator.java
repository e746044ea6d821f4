/*
 * Warns when the module's pipeline parameter exceeds 100 while its width parameter equals 1.
 * Validation never fails.
 */
package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.logging.MessageFactory;

public class ExampleValidator implements IModuleValidator {
	IMutableModule module;

	@Override
	public void init(IMutableModule module) {
		this.module = module;
	}

	
	@Override
	public boolean validate(IMutableElement element, IMessageLogger logger) {
		// Both values are parsed as integers, so a missing or non-numeric value throws
		// NumberFormatException instead of giving a warning. Example: pipeline 150 with width 1
		// warns; pipeline 150 with width 8 does not.
		if (Integer.parseInt(module.getValueString("pipeline")) > 100 && Integer.parseInt(module.getValueString("width")) == 1) {
			logger.receiveMessage(MessageFactory.createWarningMessage("It is bad practice to have  a pipeline graeter than 100 (Yours is "+ module.getValueString("pipeline") +") when the width is equal to 1", "You should change your pipeline value"));
		}

		// Returns true even after logging a warning.
		return true;
	}

}

package com.torrazo.etc.tta.machines;

import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.model.IFUInstance;

import java.util.logging.Logger;

/**
 * Machine in which transports and FUs are built as needed.
 */

public class UnboundMachine extends UnboundTransportN1MuxMachine {

	private Logger _log;

	public UnboundMachine() {
		super();
		setTypeName( "unbound" );
		setFunctionalDescription("A machine in which transports and FU's are built as needed\n"
								 +"Transports are built using N:1 mux's\n"
								 +"The type of the FU to build is guessed based on the instance name\n");
		_log = Logger.getLogger("com.torrazo.etc.tta");		
	}


	/**
	 * Find or create an fu with the given instance name. The type is guessed from the name.
	 * @param name fu instance name E.g. IFU1, trip etc. If not already in machine it will be added.
	 * @return the existing or newly created fu
	 */
	public IFUInstance getFU(String name) {					
		// An FU already in the machine is returned unchanged and is not renamed or re-added.
		IFUInstance fu = super.getFU(name);
		if (fu != null) return fu;
	
		// These literals equal IMachine.PC_NAME and IMachine.DECODER_NAME and must stay in step
		// with them.
		if (name.equals("pc")) {
			fu = FUFactory.newFU("alt_pc");
			_log.fine("Creating a unit of type alt_pc for fu called " +name);
		} else if (name.equals("decoder")) {
			fu = FUFactory.newFU("basicdecoder");
			_log.warning("Creating a unit of type basicdecoder for fu called " +name);
		} else {
			fu = FUFactory.newFU(name);
			if ((fu == null) && (name.length() > 1)) {
				// Only the final character is dropped, so "IFU1" tries "IFU". A name of length 1
				// skips this step.
				String nameWithoutInstanceNumber = name.substring(0,name.length()-1);
				fu = FUFactory.newFU(nameWithoutInstanceNumber);
				if (fu != null)
					_log.fine("Creating a unit of type "+nameWithoutInstanceNumber+" for fu called " +name);
			}
			if (fu == null) {
				// This is the fallback unit. Its type name becomes the requested name, so the name
				// is still recorded as the type.
				fu = FUFactory.newFU("unbound");
				fu.setTypeName(name);	 
				_log.fine("Created an unbound unit named "+name);
			}
		}
		// Every newly created FU is given the requested instance name before it is added.
		fu.setName(name);
		addFU(fu);
		return fu;
	}

}

/*
 * Creates an empty function unit list, stores it in the flow state, and registers AllFunctionUnits
 * as an auto-load resource on it. It then calls findUnit for each name in CFU.REQUIRED_FUs and
 * returns the list.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.tta.fulib.vhd.AllFunctionUnits;

public class FunctionUnitFlow {
	public FunctionUnitList runFlow() {
		CuspLogger log = CuspLogger.getLogger();
		log.fine("Starting loading built-in function units");
		FunctionUnitList fuList = new FunctionUnitList();
		CuspFlowState.setFuList(fuList);
		fuList.registerAutoLoadResource(AllFunctionUnits.class);
		// Add FUs which must always exist
		for(String fuName: CFU.REQUIRED_FUs)
			fuList.findUnit(fuName);
		log.fine("Finished loading built-in function units");
		return fuList;
	}
}

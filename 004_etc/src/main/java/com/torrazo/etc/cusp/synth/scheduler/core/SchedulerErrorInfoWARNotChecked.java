package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;

import java.util.List;

/**
 * This contains additional info on possible WAR hazards, so additional staging can be performed.
 */
public class SchedulerErrorInfoWARNotChecked extends SchedulerErrorInfo {
	/**
	 * The list of variables that could potentially be clobbered.
	 */
	public List<CdfgVariable> varsToBeStaged;
}

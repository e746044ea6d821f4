package com.torrazo.etc.cusp.synth.scheduler.model;

/**
 * Scheduler errors.
 */
public interface ISchedulerError  {

    /**Signal an error that was discovered during module scheduling that arrose from data-flow problems. (Inconsistent assumptions about the scheduler freedom and the constraints arising from data).*/
    public static final int MOD_DATA_FLOW = 0;

    /**In a module, a variable was 'clobbered', i.e. written when it shouldn't have been (note, that this could possibly be fixed with some extra processing)*/
    public static final int MOD_DATA_CLOBBERING = 1;

    /**Any other error*/
    public static final int OTHER = 2;
}

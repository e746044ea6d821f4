package com.torrazo.etc.cusp.synth.scheduler.core;

/**
 * Abstract class for carrying additional info about a particular scheduler error
 */
public abstract class SchedulerErrorInfo {

}

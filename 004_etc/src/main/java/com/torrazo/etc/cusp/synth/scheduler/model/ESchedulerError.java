/*
 * Lists the error kinds a scheduler can report for a failed schedule.
 */
package com.torrazo.etc.cusp.synth.scheduler.model;

public enum ESchedulerError {
    MOD_DATA_FLOW,
    MOD_DATA_CLOBBERING,
    MOD_RESOURCE_CONFLICT,
    WAR_NOT_CHECKED,
    MII_TOO_LARGE,
    TIMEOUT, OTHER;
}

package com.torrazo.etc.cusp.synth.scheduler.cdfg;

import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

/**This class takes the schedule and annotates the schedule into the CuspOps.
 * 
 * 
 *         TODO - this call should be moved into Scheduler and the schedule recorded in
 *              - each CuspOp as it is done. However at present we are missing the "here" cuspops in 
 *              - the scheduler. So we do it at the end of the whole enchilada...
 *              - Oh! its now a static class.
 */
public class ScheduleAnnotator {
    
  
    /**
     * Writes each op's issue step, counted from 0 within its schedule, into its CuspOp. Steps run
     * up to but excluding getScheduleLength.
     */
    public static void annotateSchedule(ISchedule[] schedules) {
        
        for (int sloop = 0; sloop < schedules.length; sloop++) {
        
            ISchedule schedule = schedules[sloop];
            
            int lastTime = schedule.getScheduleLength();
            
            for (int i = 0; i < lastTime; i++) {
                SchedulerOp[] ops = schedule.getIssuedOps(i);
                
                for (int j = 0; j < ops.length; j++) {
                    SchedulerOp op = ops[j];
                    //Not all ops have a CuspOp, particularly design node handling ops
                    if (op.cOp != null) {
                        op.cOp.setIssueTimeStepInBlock(i);
                        
                        
                    }
                }
            }
            
        }
    }

 
}

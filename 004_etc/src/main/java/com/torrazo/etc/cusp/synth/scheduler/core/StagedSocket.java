package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * <p> Support class for storing information concerning socket assignments for later processing in port
 * assignments.
 *
 */

public class StagedSocket {
    /**
     * The fields are public and mutable, so changing them while the object is in a hash set or map
     * makes it unreachable there.
     */
    public SchedulerOp      op = null;
    public CdfgVariable   target = null;

    public StagedSocket(SchedulerOp op, CdfgVariable target) {
        this.op = op;
        this.target = target;
    }

    public SchedulerOp getOp() {
        return this.op;
    }

    public CdfgVariable getTarget() {
        return this.target;
    }

    /**
    * Override the standard equals to compare contents
    */

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (o instanceof StagedSocket) {
            StagedSocket other = (StagedSocket)o;
            // op must not be null on this side, since it is compared with equals directly.
            if (!this.op.equals(other.op))
                return false;
            // Target may be null or not null
            if ((this.target == null) != (other.target == null))
                return false;
            if (this.target != null) {
                if (!this.target.equals(other.target))
                    return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Consistent with equals: op and a null target, which hashes to 0, make the hash; op must not
     * be null.
     */
    @Override
    public int hashCode() {
        // Target must be HashAble on CdfgVariable
        int targetHashCode = (this.target == null ? 0 : this.target.hashCode());
        return (this.op.hashCode() * 53) + targetHashCode;
    }
}

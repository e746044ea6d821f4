/*
 * Holds one variable's alive interval and its length in time steps, measured either linearly or
 * wrapping around a modulus. The two- and four-argument constructors store the interval and derive
 * lifeTime through _setUpLifeTime, while validateLifeTime recomputes the length from aliveFrom,
 * aliveTo and the mode and compares it with the stored lifeTime. The fields are public, so
 * validation checks whatever values they hold at that moment.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

/**
* Class represents a LifeTime for a given variable. The life time consists of the
* life time of the variable, its start time, end time.
* 
* <p> 
* For a modulo life time, if aliveTo is greater than or equal to aliveFrom, then,
* lifetime = aliveTo - aliveFrom + 1
* 
* else (aliveTo is smaller than aliveFrom), lifetime = mod - aliveFrom + aliveTo + 1
*/
public class LifeTime
{
    public int aliveFrom;
    public int aliveTo;
    public int lifeTime;
    public boolean neverAlive=false;

    private CuspLogger _log;
    private  boolean _isModLifeTime=false;
     
    private int _mod=0;

    /**
     * All three values start at -1; this constructor does not fetch a logger, so _log stays null.
     */
    public LifeTime()
    {
        aliveFrom = -1;
        aliveTo = -1;
        lifeTime = -1;
    }
    
    /**
     * Only the length is known here; aliveFrom and aliveTo keep the Java default of 0.
     */
    public LifeTime(int time)
    {
        _log = CuspLogger.getLogger();
        lifeTime = time;
        if (lifeTime < 0)
            _log.upset("Found a negative variable life time. Life times of variables must be greater than one");
    }
    
    public LifeTime(int from, int to)
    {
        _setUpLifeTime(from, to, false);
    }

    public LifeTime(int from, int to, boolean isModLifeTime, int mod)
    {
        // _mod has to be set before _setUpLifeTime runs, because the wrap-around formula reads it.
        _mod = mod;
        _setUpLifeTime(from, to, isModLifeTime);
    }

    public void validateLifeTime()
    {
        boolean validated = false;
        int computedLifeTime = 0;
        // Check if lifeTime is consistent with aliveFrom, aliveTo
        if (neverAlive)
        {
            if (lifeTime == 0)
                validated = true;
        }
        else if (_isModLifeTime)
        {
            if (aliveTo >= aliveFrom)
            {
                computedLifeTime = aliveTo - aliveFrom + 1;
                if (lifeTime == computedLifeTime)
                    validated = true;
            }
            else // aliveTo < aliveFrom
            {
                // Wrap-around example: mod 8, from 6, to 1 gives 8 - 6 + 1 + 1 = 4, covering steps
                // 6, 7, 0 and 1.
                computedLifeTime = _mod - aliveFrom + aliveTo + 1;
                if (lifeTime == computedLifeTime)
                    validated = true;
            }
        }
        else // !_isModLifeTime
        {
            computedLifeTime = aliveTo - aliveFrom + 1;
            if (lifeTime == computedLifeTime)
                validated = true;
        }
        
        // The sign test uses the recomputed length, not the stored lifeTime.
        if (computedLifeTime < 0)
            _log.upset("Found a negative variable life time. Life times of variables must be greater than one");

        if (!validated)
            _log.upset("Life time doesn't match alive from and to numbers");
    }
    
    public int getStartTime() { return aliveFrom; }
    public int getEndTime() { return aliveTo; }
    public int getLifeTime() { return lifeTime; }
    public boolean isModLifeTime() { return _isModLifeTime; }
    public void setMod(int mod) { _mod = mod; }
    public int getMod() { return _mod; }
    public void setNeverAlive(boolean never){neverAlive = never;}
    public boolean isNeverAlive(){return neverAlive;}

    private void _setUpLifeTime(int startTime, int endTime, boolean isModLifeTime)
    {
        _log = CuspLogger.getLogger();
        aliveFrom = startTime;
        aliveTo = endTime;
        _isModLifeTime = isModLifeTime;
        if (neverAlive)
        {
            lifeTime = 0;
        }
        else
        {
            if (isModLifeTime)
            {
                // Both ends count, so a linear interval from 2 to 5 has a length of 4.
                if (aliveTo >= aliveFrom)
                    lifeTime = aliveTo - aliveFrom + 1;
                else // aliveTo < aliveFrom
                    lifeTime = _mod - aliveFrom + aliveTo + 1;
            }
            else
                lifeTime = aliveTo - aliveFrom + 1;
        }

        if (lifeTime < 0)
            _log.upset("Found a negative variable life time. Life times of variables must be greater than one");
    }
}

/*
 * Plain socket instance holding a name, a suffix, the owning functional unit, a width, a
 * thin-vector flag, direction, an optional constant value and a triggered flag. Direction and
 * triggering are set only through the constructor; everything else has setters. The bit-field
 * getters and newAdapter return null here.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.math.BigInteger;

public class DefaultSocketInstance extends DefaultAdaptable implements IAdapterFactory, ISocketInstance
{
    private String _instanceName;
    private String suffix;
    private int _Width;
    private boolean _useThinVector;
    private boolean _isInput;
    private BigInteger _constantValue;
    private boolean triggered;

    private IFUInstance _fu;

    public DefaultSocketInstance()
    {
    	this(false, false);
    }

    /**
     * Subclasses use this constructor to fix direction and triggering, since neither has a setter.
     */
    protected DefaultSocketInstance(boolean isInput, boolean isTriggered)
    {
        _isInput = isInput;
        _useThinVector = false;
        // Width starts at 16 until setWidth changes it.
        _Width = 16;
        _instanceName = null;
        _constantValue = null;
        triggered = isTriggered;
    }

    public String getName()
    {
        return _instanceName;
    }

    public void setName(String name)
    {
        _instanceName = name;
    }

    public void setSuffix(String suffix)
    {
    	this.suffix = suffix;
    }
    
    public String getSuffix()
    {
    	return suffix;
    }
    
    public IFUInstance getFU()
    {
        return _fu;
    }

    public void setFU(IFUInstance fu)
    {
        _fu = fu;
    }

    /**
     * With a unit set the result is "unitName.socketName"; otherwise just the socket name, which
     * may itself be null.
     */
    public String toString()
    {
        if (_fu != null)
            return _fu.getName() + "." + getName();
        return getName();
    }

    public IBits getNoTriggerBits()
    {
        return null;
    }

    public IBits getTriggerBits()
    {
        return null;
    }

    public int getWidth()
    {
        return _Width;
    }

    public boolean getUseThinVector()
    {
        return _useThinVector;
    }

    public void setUseThinVector(boolean use)
    {
        _useThinVector = use;
    }

    public void setWidth(int i)
    {
        _Width = i;
    }

    public <T> T newAdapter(Class<T> c, Object inst)
    {
        return null;
    }

    public boolean isInput() { return _isInput; }
    public boolean isOutput() { return !_isInput; }
    /**
     * A socket counts as constant exactly while a value is set; setting null makes it non-constant
     * again.
     */
    public boolean isConstant() { return _constantValue != null; }
    public void setConstantValue(BigInteger value) { _constantValue = value; }
    public BigInteger getConstantValue() { return _constantValue; }
    public boolean isTriggered() { return triggered; }

	public IBits getCodedFieldBits(Object socketType)
	{
		return null;
	}

	public IBits getIdleFieldBits()
	{
		return null;
	}
}

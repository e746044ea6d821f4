/*
 * Joins a sorted set of input sockets to at most one output socket, with an optional associated
 * unit, unit type and default input. Inputs live in a TreeSet ordered by InputComparator, so
 * getSources returns them in that order and sockets that compare equal are stored once. addOutput
 * accepts the same sink repeatedly but throws on a second, different one. contains tests the
 * source through the comparator and the sink by reference.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.TreeSet;

public class DefaultTransport extends DefaultAdaptable implements ITransport, IAdapterFactory
{
	/**
	 * Sorts constants first, then sockets with a unit, then named ones; a result of 0 makes the
	 * TreeSet treat two sockets as one.
	 */
	static class InputComparator implements Comparator<ISocketInstance>
	{

		public int compare(ISocketInstance o1, ISocketInstance o2)
		{
			int rc = ((o1.isConstant()? 0: 1) - (o2.isConstant()? 0: 1));
			if(rc == 0 && o1.isConstant())
			{
				BigInteger value1 = o1.getConstantValue();
				BigInteger value2 = o2.getConstantValue();
				// Constants sort by value except that zero always leads: for -3 against 0 the
				// compare gives -1, but value2 is zero so rc becomes 1.
				rc = value1.compareTo(value2);
				if(rc != 0)
				{
					if(value1.equals(BigInteger.ZERO))
						rc = -1;
					else if(value2.equals(BigInteger.ZERO))
						rc = 1;
				}
			}
			if(rc == 0)
			{
				// Ties fall through to: having a unit, unit name, having a name, then the name
				// itself.
				rc = (o1.getFU() != null? 0: 1) - (o2.getFU() != null? 0: 1); 
			}
			if(rc == 0 && o1.getFU() != null)
			{
				rc = o1.getFU().getName().compareTo(o2.getFU().getName());
			}
			if(rc == 0)
			{
				rc = (o1.getName() != null? 0: 1) - (o2.getName() != null? 0: 1); 
			}
			if(rc == 0 && o1.getName() != null)
			{
				rc = o1.getName().compareTo(o2.getName());
			}
			return rc;
		}
		
	}
	
	/**
	 * The comparator holds no state, so a single instance serves every transport's input set.
	 */
	private static final InputComparator inputComparator = new InputComparator();
	
	protected String type;
	protected TreeSet<ISocketInstance> inputs = new TreeSet<ISocketInstance>(inputComparator);
	protected ISocketInstance defaultInput;
    protected ISocketInstance output = null;
    protected IFUInstance _fu = null;
    
    public DefaultTransport()
    {
    }

    public DefaultTransport(ISocketInstance source, ISocketInstance sink)
    {
        this();
        addInput(source);
        addOutput(sink);
    }

    public void setFuType(String type)
    {
        this.type = type;
    }
    
    public String getFuType()
    {
    	return type;
    }

    public void setAssociatedFU(IFUInstance fu)
    {
        _fu = fu;
    }
    
    public IFUInstance getAssociatedFU()
    {
        return _fu;
    }
    
    public void addInput(ISocketInstance input)
    {
        // An input that compares equal to one already held is not added.
        inputs.add(input);
    }
    
    public void setDefaultInput(ISocketInstance sock)
    {
        defaultInput = sock;
    }
    
    public void addOutput(ISocketInstance output)
    {
    	// The identity check comes first, so re-adding the current sink is a no-op rather than an
    	// error.
    	if (this.output == output) return;
        if (this.output != null)
        	throw new CuspInternalError("More than one output on a transport!");
        this.output = output;
    }

    public ISocketInstance[] getSources()
    {
        return inputs.toArray(new ISocketInstance[0]);
    }
    
    public ISocketInstance getDefaultSource()
    {
        return defaultInput;
    }

    public ISocketInstance getSink()
    {
        return output;
    }

    public boolean contains(ISocketInstance source, ISocketInstance sink)
    {
        // Membership uses the comparator, so a different socket with the same constant, unit and
        // name counts as present.
        if (! inputs.contains(source))
        	return false;
        // The sink must be the very same object, not just an equal one.
        if (output != sink)
        	return false;
        return true;
    }

    public <T> T newAdapter(Class<T> c, Object inst)
    {
    	return null;
    }

    public String toString()
    {
        StringBuffer sb=new StringBuffer();
        IFUInstance fu = getAssociatedFU();
        if(fu!=null)
            {
              sb.append(' ');
              sb.append(fu.getName());
              sb.append(' ');
            }
        // Output reads like "(sinkUnit.sink) <= (srcUnit.src, ...)", sources in sorted order.
        sb.append('(');
        ISocketInstance sink = getSink();
        if(sink!=null)
            {
              sb.append(sink.getFU().getName()+"."+sink.getName());
            }
        sb.append(") <= (");
        ISocketInstance[] sources = getSources();
        for(int i=0;i<sources.length;i++)
        {
            sb.append(sources[i].getFU().getName()+"."+sources[i].getName());
            if(i+1!=sources.length)
            {
                sb.append(", ");
            }
        }
        sb.append(')');
        return sb.toString();
    }

}

/*
 * Keeps two parallel lists, with one bit pattern at the same index as each socket, plus the
 * running total width of all patterns. setNull rebuilds every pattern from the socket's no-trigger
 * bits followed by its idle field bits. setPart swaps one socket's pattern and adjusts the width
 * by the difference. getBits joins all patterns in socket order. The socket list is fixed at
 * construction.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is responsible for holding the mapping 
 * between sockets and triggering ports / field bits.
 */
public class DefaultPCW implements IPCW
{
    public String toString()
    {
        // Walks sockets and patterns in step, which relies on the two lists having the same
        // length; output looks like "{fu.sock=>0101, ...}".
        Iterator s = _sockets.iterator();
        Iterator b = _bits.iterator();

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        while (s.hasNext())
        {
            ISocketInstance socket = (ISocketInstance)s.next();
            IBits bits = (IBits)b.next();
            sb.append(socket.getFU().getName() + "." + socket.getName());
            sb.append("=>").append(bits.getBinaryString());
            if (s.hasNext())
            {   
                sb.append(", ");
            }
        }
        sb.append("}");
        
        return sb.toString();
    }
    //----------------------
    public DefaultPCW()
    {
        // Leaves the PCW with no sockets and width 0; setPart then has no effect because no socket
        // is ever found.
        _sockets = new ArrayList();
        _bits = new ArrayList();
        _width = 0;
    }
    //----------------------
    public DefaultPCW(ISocketInstance[] sockets)
    {
        this();
        // The order of the given array fixes the order of the patterns in getBits.
        for (int i = 0; i < sockets.length; i++)
        {
            _sockets.add(sockets[i]);
        }
        // Creates one pattern per socket so that both lists have the same length.
        setNull();
    }
    //----------------------
    public void setNull()
    {
        // Example: a socket with 1 no-trigger bit and 4 idle field bits adds 5 to the width and
        // gets a 5-character pattern; a socket with neither still gets an empty pattern so the
        // indexes stay aligned.
        Iterator i = _sockets.iterator();
        _bits.clear();
        _width = 0;
        while (i.hasNext())
        {
            ISocketInstance socket = (ISocketInstance)i.next();
            StringBuffer part = new StringBuffer();
            
            IBits triggerBits = socket.getNoTriggerBits();
            if (triggerBits != null)
            {
                _width += triggerBits.getWidth();
                // The three-value form is used so that don't-care positions survive the
                // concatenation.
                part.append(triggerBits.getThreeValueString());
            }
            
            IBits fieldBits = socket.getIdleFieldBits();
            if (fieldBits != null)
            {
                _width += fieldBits.getWidth();
                part.append(fieldBits.getThreeValueString());
            }
            _bits.add(new DefaultBits(part.toString()));
        }
    }
    //----------------------
    public IBits getBits()
    {
        StringBuffer binString = new StringBuffer();
        Iterator i = _bits.iterator();
        while (i.hasNext())
        {
            IBits bits = (IBits)i.next();
            // Concatenated in socket order, so each socket's pattern sits at the offset given by
            // the widths of the sockets before it.
            binString.append(bits.getThreeValueString());
        }
        String bitString = binString.toString();
        return new DefaultBits(bitString);
    }
    //----------------------
    public ISocketInstance[] getSockets()
    {        
        return (ISocketInstance[])
            _sockets.toArray(new ISocketInstance[0]);
    }
    //----------------------
    public void setPart(ISocketInstance s, IBits b)
    {
        // A null pattern or a socket that is not part of this PCW is ignored without error.
        if (b == null)
        {
            return;
        }
        int pos = _sockets.indexOf(s);
        if (pos == -1) 
        {
            return;
        }
        
        IBits existing = (IBits)_bits.get(pos);
        // Example: replacing a 3-bit pattern with a 5-bit one raises the width by 2.
        _width += b.getWidth() - existing.getWidth();
        _bits.set(pos, b);
    }
    //----------------------
    public int getWidth()
    {
        return _width;
    }
    //----------------------
    private ArrayList _sockets;
    private ArrayList _bits;
    private int _width;
}

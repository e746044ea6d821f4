/*
 * Keeps an ordered list of sockets, a parallel list holding one bit field per socket, and the
 * running total width. The constructor copies the sockets and calls setNull, which fills each
 * field with the idle bits of that socket's instance from the map. setPart replaces one field and
 * adjusts the width; getBits joins the fields in socket order.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultPCW implements IPCW{
    private ArrayList<TtaSocket> _sockets;
    private ArrayList<IBits> _bits;
    private int _width;
    private Map<TtaSocket,ISocketInstance> sockMap;

    public String toString(){
        // This iterator steps in lockstep with _sockets, which relies on both lists having equal
        // length.
        Iterator<IBits> b = _bits.iterator();
        StringBuffer sb=new StringBuffer();
        sb.append("{");
        for(TtaSocket socket:_sockets){
            IBits bits=b.next();
            sb.append(socket.getName());
            sb.append("=>").append(bits.getBinaryString());
            sb.append(", ");
        }
        // Trims the trailing ", " only when something was appended; no sockets gives "{}".
        if(_sockets.size() > 0)
            sb.setLength(sb.length()-2);
        sb.append("}");
        return sb.toString();
    }
    
    public DefaultPCW(TtaSocket[] sockets, Map<TtaSocket,ISocketInstance> sockMap){
        _sockets = new ArrayList<TtaSocket>(sockets.length);
        _bits =new ArrayList<IBits>(sockets.length);
        _width = 0;
        this.sockMap = sockMap;
        int i=0;
        for(;i<sockets.length;i++){
            _sockets.add(sockets[i]);
        }
        setNull();
    }
    
    public void setNull(){
        // Rebuilds both lists and the width from scratch, so any parts set earlier are discarded.
        _bits.clear();
        _width=0;
        for(TtaSocket s:_sockets){
            //TODO: What should we do with the possible 
            // nullpointer exception??
            IBits fieldBits=sockMap.get(s).getIdleFieldBits();
            _width+=fieldBits.getWidth();
            _bits.add(fieldBits);
        }
    }
    
    public IBits getBits(){
        StringBuffer binString = new StringBuffer();
        for(Iterator<IBits> i=_bits.iterator();i.hasNext();){
            IBits bits=i.next();
            // The three-value form keeps X don't-care bits in the joined result.
            binString.append(bits.getThreeValueString());
        }
        String bitString = binString.toString();
        return new DefaultBits(bitString);    
    }
    
    public List<TtaSocket> getSockets(){
        return Collections.unmodifiableList(_sockets);
    }
    
    public void setPart(TtaSocket s, IBits b){
        // A null field or a socket not in this word is ignored without error.
        if(b==null)
            return;
        int pos=_sockets.indexOf(s);
        if(pos==-1)
            return;
        IBits existing=_bits.get(pos);
        // Width moves by the size difference, e.g. swapping a 3-bit field for a 5-bit one adds 2.
        _width+=b.getWidth()-existing.getWidth();
        _bits.set(pos,b);
    }
    
    public int getWidth(){
        return _width;
    }
}

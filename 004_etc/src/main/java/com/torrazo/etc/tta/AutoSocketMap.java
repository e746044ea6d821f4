/*
 * Presents socket resolution as a Map that supports only get and isEmpty, with registration done
 * through addFu. addFu records which function unit instance belongs to each TTA instance, and get
 * resolves and caches from those records. Every other Map method throws
 * UnsupportedOperationException.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Looks up interface sockets for TTA instance sockets through the function unit instance
 * registered for each TTA instance, caching the results.
 */
public class AutoSocketMap implements Map<TtaSocket, ISocketInstance>
{
    private final Map<TtaInstance, IFUInstance> instanceMap;
    /**
     * Entries here are not refreshed by later addFu calls, and a stored null is looked up again on
     * the next get.
     */
    private Map<TtaSocket, ISocketInstance> socketMap;

    public AutoSocketMap()
    {
        instanceMap = new HashMap<TtaInstance, IFUInstance>();
        socketMap = new HashMap<TtaSocket, ISocketInstance>();
    }

    public void clear()
    {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey( Object key )
    {
        throw new UnsupportedOperationException();
    }

    public boolean containsValue( Object value )
    {
        throw new UnsupportedOperationException();
    }

    public Set<java.util.Map.Entry<TtaSocket, ISocketInstance>> entrySet()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * addFu must have registered the socket's instance before get is called for it. The name
     * looked up is the socket name, plus a backtick and the lower-cased role when a role is set,
     * so socket "a" with a role printing as IN becomes "a`in".
     */
    public ISocketInstance get( Object key )
    {
        if (!(key instanceof TtaSocket)) {
            return null;
        }

        TtaSocket sock = (TtaSocket)key;
        ISocketInstance isock = socketMap.get(sock);
        if (isock == null) {
            IFUInstance inst = getFu(sock.getInstance());
            String sockName = sock.getSockName();
            if (sock.getRole() != null) {
                sockName += "`" + sock.getRole().toString().toLowerCase();
            }
            isock = inst.getSocket(sockName);
            socketMap.put(sock, isock);
        }

        return isock;
    }

    public IFUInstance getFu( TtaInstance instance )
    {
        if ( instance == null )
        {
            return null;
        }
        return instanceMap.get( instance );
    }

    /**
     * Reports the map as non-empty in every case, without checking either map.
     */
    public boolean isEmpty()
    {
        return false;
    }

    public Set<TtaSocket> keySet()
    {
        throw new UnsupportedOperationException();
    }

    public ISocketInstance put( TtaSocket key, ISocketInstance value )
    {
        throw new UnsupportedOperationException();
    }

    public void putAll( Map<? extends TtaSocket, ? extends ISocketInstance> t )
    {
        throw new UnsupportedOperationException();
    }

    public ISocketInstance remove( Object key )
    {
        throw new UnsupportedOperationException();
    }

    public int size()
    {
        throw new UnsupportedOperationException();
    }

    public Collection<ISocketInstance> values()
    {
        throw new UnsupportedOperationException();
    }

    public void addFu( TtaInstance instance, IFUInstance fu )
    {
        instanceMap.put( instance, fu );
    }
}

/*
 * Holds a TtaModule, an output name and one ThreadInfo record per thread of that module, created
 * at construction. getThreadInfo looks up a thread's record and raises an Error for any thread not
 * in the map. toString renders the machine name, the functional unit of each module instance
 * (looked up through the module's socket-map attachment), the transports and each thread's PCW.
 * newAdapter supplies the VHDL view of the machine.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.vhdl.DefaultMachine_VHDL;

import java.util.HashMap;
import java.util.Map;

public class DefaultMachine extends DefaultAdaptable implements IMachine, IAdapterFactory
{
	private TtaModule module;
	private String outputName;
    private Map<TtaThread,ThreadInfo> threadInfoMap = new HashMap<TtaThread,ThreadInfo>();
    
    public DefaultMachine(TtaModule module, String name)
    {
    	this.module = module;
    	outputName = name;
    	// With a null module the thread map stays empty, so every later getThreadInfo call throws.
    	if(module == null) return;
    	// The map is filled only here, so getThreadInfo knows only the threads getThreads returned
    	// at construction.
    	for (TtaThread thread: module.getThreads())
    		threadInfoMap.put(thread, new ThreadInfo());
    }

    public TtaModule getModule()
    {
    	return module;
    }
    
    public ThreadInfo getThreadInfo(TtaThread thread)
    {
    	ThreadInfo info = threadInfoMap.get(thread);
    	if (info == null)
    		throw new Error("Program " + thread.getThreadName() + 
    				" is not defined in this machine");
    	return info;
    }
    
    public String getName()
    {
    	return outputName;
    }

    public String toString()
    {
        StringBuffer sb=new StringBuffer();
        sb.append(getName());
        // The SOCKMAP attachment must be an AutoSocketMap; it resolves each instance to its
        // functional unit.
        AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);
        for (TtaInstance instance : module.getInstances())
        {
        	IFUInstance fu = socketMap.getFu(instance);
            sb.append(",\n");
            sb.append(fu.toString());
        }
        
        sb.append("\nTRANSPORTS:\n");
        for (TtaTransport conn: module.getTransports())
        {
            sb.append("  ").append(conn.toString()).append("\n");
        }
        
        // PCW lines come out in HashMap iteration order, not in the module's thread order.
        for (TtaThread thread: threadInfoMap.keySet())
        	sb.append("\n(PCW-" + thread.getThreadName() + ", " 
            		+ getThreadInfo(thread).getPCW() + "))"); 

        return sb.toString();
    }

	@Override
	public <T> T newAdapter(Class<T> c, Object inst)
	{
        // Matches when the requested type is DefaultMachine_VHDL or one of its supertypes; any
        // other type gets null.
        if (c.isAssignableFrom(DefaultMachine_VHDL.class))
        	return c.cast(new DefaultMachine_VHDL(this));
        else return null;
	}
}

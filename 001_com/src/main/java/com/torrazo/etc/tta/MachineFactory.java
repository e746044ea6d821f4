package com.torrazo.etc.tta;

import com.torrazo.etc.tta.machines.BoundMachine;
import com.torrazo.etc.tta.machines.TightlyBoundMachine;
import com.torrazo.etc.tta.machines.UnboundMachine;
import com.torrazo.etc.tta.machines.UnboundTransportN1MuxMachine;
import com.torrazo.etc.tta.model.IMachine;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * A factory for TTA machines. A factory contains an association between a name
 * of TTA machine and an object providing a concrete implementation of that
 * type. A factory is used to produce instances of named TTA machines. The
 * static methods on this class use a concept of default machine types that
 * have been preregistered. To add more implementations, the method for
 * registering new machine implementations can be used.
 */
public class MachineFactory {

	/**
	 * An unbound TTA machine
	 */
	public static final String UNBOUND = "unbound";

	/**
	 * A bound TTA machine
	 */
	public static final String BOUND = "bound";

	/**
	 * A tightly bound TTA machine
	 */
	public static final String TIGHTLY_BOUND = "tightly_bound";
	
	/**
	 * Unbound machine with N1 MUX transport architecture
	 */
	public static final String UNBOUND_TRANSPORT_N1MUX_MACHINE = "unbound_transport_n1mux";
	

	// This class has "IMachineFactory" objects, or sometimes Class objects.
	// Class objects are machine classes implementing IMachine
	private static Hashtable<String, Object> _machines = new Hashtable<String, Object>();
	
	static {
		// The built-in types are stored as Class objects and created by reflection, so each needs
		// a public no-argument constructor.
		_machines.put(UNBOUND, UnboundMachine.class);
		_machines.put(BOUND, BoundMachine.class);
		_machines.put(TIGHTLY_BOUND, TightlyBoundMachine.class);
		_machines.put(UNBOUND_TRANSPORT_N1MUX_MACHINE, UnboundTransportN1MuxMachine.class);
	}
	
	
	/**
	 * Create a new machine of the named type.
	 * @param type The machine type, as registered in this factory
	 * @return A new instance of a machine, or null if the type is unknown or
	 * cannot be instantiated
	 */
	public static IMachine newMachine(final String type)
	{
		// A Hashtable get with a null type throws NullPointerException rather than returning null.
		Object o = _machines.get(type);
		
		if (o == null) return null;
		
		if (o instanceof IMachineFactory)
		{
			IMachineFactory factory = (IMachineFactory)o;
			return factory.newMachine();
		}
		
		if (o instanceof Class)
		{
			@SuppressWarnings("unchecked")
			Class<IMachine> c = (Class<IMachine>)o;
			// A reflection failure gives null, the same as an unknown type, so callers cannot tell
			// the two apart.
			try {
				return c.newInstance();
			} catch (IllegalAccessException e) {
				return null;
			} catch (InstantiationException e) {
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Register a new machine. If a machine with the same name was previously 
	 * registered, it is replaced
	 * @param name The name of the machine
	 * @param c The factory to use to build the machine
	 */
	public static void registerMachine(final String name, final IMachineFactory c)
	{
		// Registering under a built-in name replaces it with a factory, and the factory is then
		// checked before the Class case in newMachine.
		_machines.put(name,c);
	}

	/**
	 * Unregister a previously registered machine. May be a initial machine or
	 * a user one.
	 * @param name The name of the machine
	 */
	public static void unregisterMachine(final String name)
	{
		_machines.remove(name);
	}

	/**
	 * Get the currently known machine types (registered in this class as 
	 * available)
	 * @return The currently registered machine names
	 */
	public static String[] getMachineTypes()
	{
		// The names are sorted, so the order is stable whatever the hash order of the table.
		String[] MachineTypes = _machines.keySet().toArray(new String[0]);
		Arrays.sort(MachineTypes);
		return MachineTypes;
	}
}

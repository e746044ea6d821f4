/*
 * Holds a machine's structure: function units keyed by name, the transports between sockets, the
 * sockets that carry idle field bits, and a record of settings for each named subprogram. Adding
 * or replacing FUs keeps the field-value socket set and each FU's back-reference to the machine in
 * step. Every subprogram accessor goes through _getInfo, which throws an Error for an unregistered
 * name. The PC, decoder and program encoder are looked up lazily on the first get and cached, so
 * the FUs they name should be added before those calls. As an adapter factory it also builds VHDL,
 * simulation and SVG views.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.IMux;
import com.torrazo.etc.tta.base.DefaultAdaptable;
import com.torrazo.etc.tta.base.IAdapterFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.sim.DefaultMachine_Sim;
import com.torrazo.etc.tta.svg.DefaultMachine_SVG;
import com.torrazo.etc.tta.svg.DefaultMachine_SVG_DOM;
import com.torrazo.etc.tta.vhdl.DefaultMachine_VHDL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultMachine extends DefaultAdaptable implements IMachine, IAdapterFactory
{
    public DefaultMachine()
    {
	// LinkedHashMap keeps FUs in the order they were added, so getFUs and toString list them in
	// that order; a later FU with the same name replaces the earlier entry in place.
	_FUs = new LinkedHashMap();
	_fieldValueSockets = new HashSet();
	_transports = new HashSet();
	_subProgramNameToInfo = new Hashtable();
	// Registers the default subprogram "main" with PC FU "pc" and decoder FU "decoder"; only the
	// names are stored here, so those FUs need not exist yet.
	setSubProgram("main", "pc", "decoder");
    }
    //----------------------
    private static class _SubProgramInfo
    {
	public IPCW PCW;
	public IProgramEncoder programEncoder;
	public String subProgramName;
	public String pcName;
	public IFUInstance pc;
	public String decoderName;
	public IFUInstance decoder;
	public int[] decoderIOMap;
	public int decoderInWidth;
	public int decoderOutWidth;
	public Set<String> overlays;
    }
    //----------------------
    public void setSubProgram(String name, String pcName, String decoderName)
    {
	_SubProgramInfo info = new _SubProgramInfo();
	info.subProgramName = name;
	info.pcName = pcName;
	info.decoderName = decoderName;
	_subProgramNameToInfo.put(name, info);
	info.overlays = new HashSet<String>();
    }
    //----------------------
    public void setOverlay(String subProgram, String overlay)
    {
	// Duplicate overlay names collapse because overlays is a Set.
	_getInfo(subProgram).overlays.add(overlay);
    }
    //----------------------
    public String[] getOverlays(String subProgram)
    {
	Set<String> overlays = _getInfo(subProgram).overlays;
	// The array order follows the HashSet, not the order in which overlays were added.
	return overlays.toArray(new String[overlays.size()]);
    }
    //----------------------
    private _SubProgramInfo _getInfo(String name)
    {
	_SubProgramInfo info = _subProgramNameToInfo.get(name);
	if (info == null) {
	    // Error is unchecked, so callers passing an unknown subprogram name are not forced to
	    // handle it.
	    throw new Error("Program " + name + " is not defined in this machine");
	}
	return info;
    }
    //----------------------
    public ITransport getTransport(ITransport transport)
    {
        // Linear scan that returns the first stored transport whose contains() accepts the
        // argument, or null when none does; if several match, HashSet iteration order decides
        // which is returned.
        Iterator transports = _transports.iterator();
        while (transports.hasNext())
        {
            ITransport candidate = (ITransport) transports.next();
            if (candidate.contains(transport))
            {
                return candidate;
            }
        }
        return null;
    }
    //------------------------------------
    public void addTransport(ITransport t)
    {
        // A transport equal to one already stored is not added a second time.
        _transports.add(t);
    }
    //------------------------------------
    public ITransport[] getTransports()
    {
        return (ITransport[]) _transports.toArray(new ITransport[0]);
    }
    //------------------------------------
    public ISocketInstance[] getFieldValueSockets()
    {
        // Builds a new array on each call, in unspecified set order.
        return (ISocketInstance[]) _fieldValueSockets.toArray(new ISocketInstance[0]);
    }
    //------------------------------------
    public String getName()
    {
        return _name;
    }
    //------------------------------------
    public void setName(String name)
    {
        _name= name;
    }
    //------------------------------------
    public IFUInstance[] getFUs()
    {
        return (IFUInstance[]) _FUs.values().toArray(new IFUInstance[0]);
    }
    //------------------------------------
    private void _addFuCollectFieldValues(IFUInstance fu)
    {
        // Only sockets whose idle field bits are non-null are recorded as field-value sockets; the
        // FU is then stored under its name and given this machine as its owner.
        ISocketInstance[] sockets = fu.getSockets();
        for (int i = 0; i < sockets.length; i++)
        {
            ISocketInstance socket = sockets[i];
            if (socket.getIdleFieldBits() != null)
            {
                _fieldValueSockets.add(socket);
            }
        }
        _FUs.put(fu.getName(), fu);
	fu.setMachine(this);
    }
    //------------------------------------
    private void _removeFuAndFieldValues(IFUInstance fu)
    {
	// Removes the map entry by name and clears the owner, then removes every one of the FU's
	// sockets from the field-value set; sockets that were never recorded are simply not found.
	_FUs.remove(fu.getName());
	fu.setMachine(null);
        ISocketInstance[] sockets = fu.getSockets();
        for (int i = 0; i < sockets.length; i++)
        {
            ISocketInstance socket = sockets[i];
	    _fieldValueSockets.remove(socket);
        }
    }
    //------------------------------------
    public void addFU(IFUInstance fu)
    {
        _addFuCollectFieldValues(fu);
    }
    //------------------------------------
    public IFUInstance getFU(String name)
    {
        // Returns null for a name with no FU.
        return (IFUInstance) _FUs.get(name);
    }
    //------------------------------------
    public String toString()
    {
        // Prints the name, each FU, the field-value sockets as FU.socket, each transport as its
        // sinks "<-" its sources followed by its own toString, and finally the PCW of every
        // subprogram, which prints as null if it was never set.
        StringBuffer sb = new StringBuffer();
        sb.append(this.getName());
        
        IFUInstance[] FUs = this.getFUs();
        for (int i = 0; i < FUs.length; i++)
        {
            sb.append(",\n");
            sb.append(FUs[i].toString());
        }
        
        sb.append("\nFIELD VALUE SOCKETS:");
        ISocketInstance[] fieldValueSocks = this.getFieldValueSockets();
        for (int i = 0; i < fieldValueSocks.length; i++)
        {
            sb.append(fieldValueSocks[i].getFU().getName() + "." + fieldValueSocks[i].getName() + " "); 
        }
        
        sb.append("\nTRANSPORTS:\n");
        ITransport[] transports = this.getTransports();
        for (int i = 0; i < transports.length; i++)
        {
            sb.append("  ");
            ISocketInstance[] dests= transports[i].getSinks();
            for (int j= 0; j < dests.length; j++)
            {
                sb.append(dests[j] + " ");
            }
            sb.append(" <- ");
            ISocketInstance[] srcs= transports[i].getSources();
            for (int j= 0; j < srcs.length; j++)
            {
                sb.append(srcs[j] + " ");
            }
            sb.append(transports[i].toString());
            sb.append("\n");
        }
	Iterator<String> programNames = _subProgramNameToInfo.keySet().iterator();
	while (programNames.hasNext()) {
	    String name = programNames.next();
	    sb.append("\n(PCW-" + name + ", " + getPCW(name) + "))");
	}
	return sb.toString();
    }
    //------------------------------------
    public void setFUs(IFUInstance[] FUs)
    {
	// Takes a snapshot array first so removing entries does not modify the map while it is being
	// iterated; after that loop, the new FUs are added in array order.
	IFUInstance[] fusToGo = getFUs();
	for (int i = 0; i < fusToGo.length; i++)
	{
	    // Cached PC and decoder references in the subprogram records are left as they are.
	    _removeFuAndFieldValues(fusToGo[i]);
	}

        for (int i = 0; i < FUs.length; i++)
        {
            _addFuCollectFieldValues(FUs[i]);
        }
    }
    //------------------------------------
    public int getNumFUs()
    {
        return _FUs.size();
    }
    //------------------------------------
    public IPCW getPCW(String subProgramName)
    {
	return _getInfo(subProgramName).PCW;
    }
    //------------------------------------
    public void setPCW(String subProgramName, IPCW PCW)
    {
	_getInfo(subProgramName).PCW = PCW;
    }
    //----------------------
    public Object newAdapter(Class<?> c, Object inst)
    {
        // isAssignableFrom is true when c is the adapter class or any supertype of it, so the
        // checks run in this order and a request for a shared supertype such as Object.class gets
        // the VHDL adapter; inst is not used, and null means no match.
        if (c.isAssignableFrom(DefaultMachine_VHDL.class)) {
            return new DefaultMachine_VHDL(this);
	}
        if (c.isAssignableFrom(DefaultMachine_Sim.class)) {
            return new DefaultMachine_Sim(this);
	}
        if (c.isAssignableFrom(DefaultMachine_SVG.class)) {
            return new DefaultMachine_SVG(this);
	}
        if (c.isAssignableFrom(DefaultMachine_SVG_DOM.class)) {
            return new DefaultMachine_SVG_DOM(this);
	}
        return null;
    }
    //----------------------
    public void setParameters(String[] parms)
    {
	// A null or empty array is accepted; any parameter at all raises an Error that lists them.
	if (parms != null && parms.length != 0) {
	    throw new Error("Unknown parameters: " + Arrays.toString(parms));
	}
    }
    //----------------------
    public String getTypeName()
    {
	return _typeName;
    }
    //----------------------
    public void setTypeName(String typeName)
    {
	_typeName = typeName;
    }
    //----------------------
    private String _functionalDescription = "No functional description supplied.";
    //----------------------
    protected void setFunctionalDescription(String description)
    {
	_functionalDescription = description;
    }
    //----------------------
    protected String functionalDescription()
    {
	// The description line is not indented with the prefix that getDocumentation applies to its
	// other lines.
	return "DESCRIPTION: " + _functionalDescription + "\n";
    }
    //----------------------
    public String getDocumentation(String prefix)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(prefix + "TYPENAME: " + getTypeName() + "\n");
	// The type name line is always written, even when the type name is null; the instance line is
	// written only when a name is set.
	if (getName() != null) {
	    sb.append(prefix + "INSTANCE: " + getName() + "\n");
	}
	
	sb.append(functionalDescription());
	
	String info = sb.toString();
	return info;
    }
    //----------------------
    public String getInstantiation() 
    {
	// Sorts FUs into three disjoint groups: muxes (FUs associated with a transport), fields
	// (owners of field-value sockets that are not muxes) and plain FUs (all the rest).
	Set<IFUInstance> fus = new HashSet<IFUInstance>();
	IFUInstance[] FUs = getFUs();
	for (int i = 0; i < FUs.length; i++)
	{
	    fus.add(FUs[i]);
	}
	
	Set<IFUInstance> muxs = new HashSet<IFUInstance>();
	ITransport[] transports = getTransports();
	for (int i = 0; i < transports.length; i++)
	{
	    IFUInstance fuForMux = transports[i].getAssociatedFU();
	    if (fuForMux != null)
	    {
		// Removing the FU here keeps a mux from also being listed as a plain FU.
		fus.remove(fuForMux);
		muxs.add(fuForMux);
	    }
	}
	Set<IFUInstance> fields = new HashSet<IFUInstance>();
	ISocketInstance[] fieldSockets = getFieldValueSockets();
	for (int i = 0; i < fieldSockets.length; i++)
	{
	    IFUInstance candidateField = fieldSockets[i].getFU();
	    // remove returns true only while the FU is still in fus, so an owner that is a mux, or one
	    // already moved by an earlier socket, is not added again.
	    if (fus.remove(candidateField))
	    {
		fields.add(candidateField);
	    }
	}

	// Counts plain FUs only; muxes and fields are excluded.
	int numFu = fus.size();
	int connectedInputs = 0;
	double totalFanIn = 0.0;
	
	Iterator it = muxs.iterator();
	while (it.hasNext())
	{
	    IFUInstance mux = (IFUInstance) it.next();
	    // Associated FUs that do not implement IMux are listed as muxes but left out of the fan-in
	    // statistics.
	    if (mux instanceof IMux)
	    {
		int fanin = ((IMux) mux).getSources().length;
		// Example: muxes with 3, 0 and 1 sources give connectedInputs 2 and totalFanIn 4.0, so the
		// average is 2.0.
		if (fanin > 0) 
		{ 
		    connectedInputs++;
		}
		totalFanIn += fanin;
	    }
	}
	StringBuffer sb = new StringBuffer();
	sb.append("-machine " + getName() + " = ");
	sb.append(getTypeName());
	sb.append( "\n");
	sb.append("// number of function units = " + numFu + "\n");
	sb.append("// number of used argument ports = " + connectedInputs + "\n");
	sb.append("// total fanin =" + totalFanIn + "\n");
	// The division is done in double, so when no port is connected it prints NaN instead of
	// throwing.
	sb.append("// average fanin per port: " + (totalFanIn / connectedInputs) + "\n");
	sb.append("\n");
	
	// The fu, mux and field lines come out in HashSet order.
	it = fus.iterator();
	while (it.hasNext())
	{
	    IFUInstance fu = (IFUInstance) it.next();
	    sb.append("-fu " + fu.getName() + " = " + fu.getTypeInstantiation() + "\n");
	}
	
	it = muxs.iterator();
	while (it.hasNext())
	{
	    IFUInstance mux = (IFUInstance) it.next();
	    sb.append("-mux " + mux.getName() + " = " + mux.getTypeInstantiation() + "\n");
	}
	
	it = fields.iterator();
	while (it.hasNext())
	{
	    IFUInstance field = (IFUInstance) it.next();
	    sb.append("-field " + field.getName() + " = " + field.getTypeInstantiation() + "\n");
	}
	sb.append("\n");
	
	// Each line reads "-transport <associated FU> = (sinkFU.sink, ...) <= (sourceFU.source, ...)",
	// with the name left blank when no FU is associated.
	for (int i = 0; i < transports.length; i++)
	{
	    ITransport transport = transports[i];
	    sb.append("-transport ");
	    IFUInstance associatedFU = transport.getAssociatedFU();
	    if (associatedFU !=  null)
	    {
		sb.append(associatedFU.getName());
	    }
	    sb.append(" = (");
	    
	    ISocketInstance[] sinks = transport.getSinks();
	    for (int sink = 0; sink < sinks.length; sink++)
	    {
		sb.append(sinks[sink].getFU().getName() + "." + sinks[sink].getName());
		// Separators go between entries only, not after the last one.
		if (sink != sinks.length - 1) sb.append(", ");
	    }
	    
	    sb.append(") <= (");
	    
	    ISocketInstance[] sources = transport.getSources();
	    for (int source = 0; source < sources.length; source++)
	    {
		sb.append(sources[source].getFU().getName() + "." + sources[source].getName());
		if (source != sources.length - 1) sb.append(", ");
	    }
	    sb.append(")\n");
	}
	String instantiation = sb.toString();
	return instantiation;
    }
    //----------------------
    public IProgramEncoder getProgamEncoder(String subProgramName)
    {
	_SubProgramInfo info = _getInfo(subProgramName);
	// Built once and cached; an encoder adapter offered by the decoder FU is preferred over the
	// built-in encoders.
	if (info.programEncoder == null)
	{
	    IProgramEncoder encoder = null;
	    // This call also caches the decoder and passes it the subprogram name through its
	    // IProgramSupplier adapter.
	    IFUInstance decoderFU = getDecoder(subProgramName);
	    if (decoderFU != null) {
		// DECODER WILL SET SUBPROGRAM NAME:
		encoder = (IProgramEncoder) decoderFU.getAdapter(IProgramEncoder.class);
	    }
	    
	    if (encoder == null) {
		// The choice depends on how many subprograms exist at the first call: one gives
		// DefaultProgramEncoder, more gives DefaultProgramThreadEncoder, and subprograms added
		// later do not change the cached encoder.
		if (_subProgramNameToInfo.size() == 1) {
		    encoder = new DefaultProgramEncoder(subProgramName, this);
		} else {
		    encoder = new DefaultProgramThreadEncoder(subProgramName, this);
		}
	    }
	    info.programEncoder = encoder;
	}
	return info.programEncoder;
    }
    //----------------------
    public void setProgramEncoder(String subProgramName, IProgramEncoder programEncoder)
    {
	// Overrides the cached encoder; passing null makes the next getProgamEncoder build one again.
	_getInfo(subProgramName).programEncoder = programEncoder;
    }
    //----------------------
    public IFUInstance getPC(String subProgramName)
    {
	_SubProgramInfo info = _getInfo(subProgramName);
	// If no FU carries pcName, null is cached, so the lookup is tried again on each call until the
	// FU exists.
	if (info.pc == null)
	{
	    info.pc = getFU(info.pcName);
	}
	return info.pc;
    }
    //----------------------
    public IFUInstance getDecoder(String subProgramName)
    {
	_SubProgramInfo info = _getInfo(subProgramName);
	// The IProgramSupplier adapter is told its subprogram only at the moment the decoder is first
	// cached; later calls return the cached FU without notifying it again.
	if (info.decoder == null)
	{
	    IFUInstance decoderFu = getFU(info.decoderName);
	    if (decoderFu != null) {
		IProgramSupplier supplierIf = (IProgramSupplier) decoderFu.getAdapter(IProgramSupplier.class);
		if (supplierIf != null) {
		    supplierIf.setSubProgram(subProgramName);
		}
	    }
	    info.decoder = decoderFu;
	}
	return info.decoder;
    }
    //----------------------
    public void setDecoder(String subProgramName, IFUInstance decoder)
    {
	// Setting the decoder directly skips the IProgramSupplier notification that getDecoder
	// performs.
	_getInfo(subProgramName).decoder = decoder;
    }
    //----------------------
    public void setDecoderIOMap(String subProgramName, int[] map)
    {
	// The array is stored as given, so later changes to it by the caller show through
	// getDecoderIOMap.
	_getInfo(subProgramName).decoderIOMap = map;
    }
    //----------------------
    public int[] getDecoderIOMap(String subProgramName)
    {
	return _getInfo(subProgramName).decoderIOMap;
    }
    //----------------------
    public void setDecoderInWidth(String subProgramName, int width)
    {
	_getInfo(subProgramName).decoderInWidth = width;
    }
    //----------------------
    public void setDecoderOutWidth(String subProgramName, int width)
    {
	_getInfo(subProgramName).decoderOutWidth = width;
    }
    //----------------------
    public int getDecoderInWidth(String subProgramName)
    {
	return _getInfo(subProgramName).decoderInWidth;
    }
    //----------------------
    public int getDecoderOutWidth(String subProgramName)
    {
	return _getInfo(subProgramName).decoderOutWidth;
    }
    //----------------------
    public String[] getSubPrograms()
    {
	// Hashtable key order is unspecified, so the names are not listed in registration order.
	String[] progNames = _subProgramNameToInfo.keySet().toArray(new String[_subProgramNameToInfo.size()]);
	return progNames;
    }
    //----------------------
    private Map<String, _SubProgramInfo> _subProgramNameToInfo;
    private Map<String, IFUInstance> _FUs; 
    private Set<ITransport> _transports; 
    private Set<ISocketInstance> _fieldValueSockets; 
    private String _name;
    private String _typeName;
}

package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.WaveSignal;

import java.util.Collection;
import java.util.Map;

public interface IMachine_VHDL {
    /** Standard reference to the top-level clock signal for all components */
    public final static String CLOCK="clock";
    /** Standard reference to the reset signal set from outside all components */
    public final static String RESET_EXT="reset";
    /**
     * Standard name of the enable signal.
     */
    public final static String ENABLE="ena";
    /** Standard name for architecture bodies of the top-level TTA. */
    public final static String ARCH_NAME="rtl";

    /**
     * For the given socket, return the corresponding signal name.
     * 
     * @param socket
     *            TtaSocket
     */
    public String getSignalNameForSocket (TtaSocket socket);

    /**
     * Id of the clock signal.
     * 
     * @return java.lang.String
     */
    public String getSignalNameForClock ();

    /**
     * Name of the external reset signal.
     * 
     * @return java.lang.String
     */
    public String getSignalNameForExternalReset ();

    /**
     * Retrieves the entity and body constructs to use for the template.
     */
    AST[] getEntityAndBody (AST entity, Map<String, Object> bodies,
            Collection<WaveSignal> signals);
    
    /** A map for corresponding decorated names to the supplied ones. */
    Map<String, String> getNameMap ();
    
    /** A list of technology-dependent files required by this component. */
    public String[] getResources();

    /** Adds a port signal for the given entity. */
    public SignalInfo addPort(EntityInfo source, String name, String defaultValue, int index, boolean isOut, boolean defaultFix);
    
    /** Adds an external port signal for the given entity. */
    public SignalInfo addExternPort(EntityInfo source, String name, String type, int index, boolean output, boolean level, boolean optional);
    
    /** Returns information on the signal of this name. 
     * @param name Name of the given signal
     * @param index Index of the signal in range of a bus
     * @param signalType The type of signal to look for, if null then check all types.
     * @param direction The directionality of the port required.
     */
    public SignalInfo findSignal (String name, int index, SignalInfo.Type signalType, SignalInfo.Dir direction);
    
    /** Decorates the given name with the implementation's suffix, if it has one */
    public String decorate (String name);
}

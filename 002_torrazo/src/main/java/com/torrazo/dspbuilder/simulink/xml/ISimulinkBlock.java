package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.List;
import java.util.Map;

/**
 * A block of a Simulink model read from its .mdlxml file.
 */
public interface ISimulinkBlock {

    /**
     * The short name. getFullName gives the whole path.
     */
    public String getName();

    /** The Simulink path of the block. */
    public String getFullName();

    /** The system holding the block (null for the model). */
    public ISimulinkSystem getParent();

    public List<ISimulinkPort> getPorts();

    /** The port called name, or null. */
    public ISimulinkPort getPort(String name);

    /** Parameter name to value. */
    public Map<String, String> getParameters();

    /** Annotation name to value (e.g. knownblock). */
    public Map<String, String> getAnnotations();

    public IVersion getVersion();

    /**
     * The kind of block. getBlockSubType refines it further.
     */
    public SimulinkBlockType getBlockType();

    public String getBlockSubType();

    /**
     * Whether the block takes part in synthesis.
     */
    public boolean isSynthesizable();

    /** The description of the block, or null. */
    public String getComment();
}

/*
 * Generates HDL for a module by copying the include resources of an entity description through
 * HDLGeneratorCommon.copyIncludeFiles. EntityNativeExtension creates one instance per module,
 * supplying the display name, fileset purpose and resource list parsed from a native element. The
 * module given to the constructor can be replaced through init, and generate uses whichever module
 * was set last. The device family is ignored, and getPurpose reports at most one purpose.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.util.Resource;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Generator that copies the include files associated with the entity
 * 
 */
public class NativeHDLGenerator implements IMutableModuleGenerateHDL
{
    private List<Resource> includes;
    /**
     * Used by generate as the context for copying; starts as the constructor argument.
     */
    private IModule module;
    private String displayName;
    private IModuleGenerateFileSets.EFilesetPurpose purpose;

    public NativeHDLGenerator(IMutableModule module, String displayName, IModuleGenerateFileSets.EFilesetPurpose purpose, List<Resource> resources)
    {
        this.displayName = displayName;
        this.includes = resources;
        this.module = module;
        this.purpose = purpose;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeviceFamily(IDeviceFamily family) {
        // Nothing
    }

    public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks link)
    {

        // Copying is delegated with the logger and callbacks, so errors are reported through those
        // rather than thrown from here.
        HDLGeneratorCommon.copyIncludeFiles(logger, link, module, includes);
    }

    public void init(IMutableModule module)
    {
        // Replaces the module from the constructor; later generate calls use this one.
        this.module = module;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose()
    {
        // A null purpose yields an empty collection; otherwise a one-element set, for example just
        // SYNTH_VHDL.
        return purpose != null ? Collections.singleton(purpose) : Collections.<IModuleGenerateFileSets.EFilesetPurpose>emptyList();
    }
}

/*
 * Supplies an extra fileset, read from a native element, to each module. The same object acts as
 * the class-level and the per-module extension and adds nothing at class level. For each module,
 * initModule registers a NativeHDLGenerator bound to that module, holding the parsed display name,
 * purpose and resources. It also registers a fixed HDL name when one was given.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.util.Resource;

import java.util.List;

/**
 * Provide an extra fileset
 *
 */
class EntityNativeExtension implements IEntityExtension, IEntityModuleInstanceExtension
{
    private String displayName;
    private IModuleGenerateFileSets.EFilesetPurpose purpose;
    private String hdlname;
    /**
     * Shared by every generator this extension creates; the list is passed on as is.
     */
    private List<Resource> resources;


    public EntityNativeExtension(String displayName, IModuleGenerateFileSets.EFilesetPurpose purpose, String hdlname, List<Resource> resources)
    {
        this.displayName = displayName;
        this.purpose = purpose;
        this.hdlname = hdlname;
        this.resources = resources;
    }

    public void initElementClass(IMutableElementClass<IModule> elementClass)
    {
        // no module loaded so do nothing
    }

    public void initModule(IMutableModule module)
    {
        // A new generator per module, so each copies its files in the context of its own module.
        module.addGenerator(new NativeHDLGenerator(module, displayName, purpose, resources));
        // An empty or absent hdl-name adds no IGetFixedHdlName, leaving the module without a fixed
        // name.
        if (hdlname != null && hdlname.length() > 0)
        {
            module.addExtension(IGetFixedHdlName.class, new IGetFixedHdlName()
            {
                
                public String getFixedHdlName()
                {
                    // Always returns the name captured at parse time, the same for every module.
                    return hdlname;
                }
            });
        }
    }

    public IEntityModuleInstanceExtension createModuleInstanceExtension()
    {
        return this;
    }

}

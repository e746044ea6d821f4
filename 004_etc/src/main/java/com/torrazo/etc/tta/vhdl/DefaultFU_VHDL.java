package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.DeviceFamily;
import com.torrazo.etc.tta.TtaProperties;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Map;

/** Generic base class for handling VHDL constuct generation for 
 * individual components.
 * 
 *
 */
public abstract class DefaultFU_VHDL implements IFUInstance_VHDL
{
    /**
     * The functional unit this VHDL generator describes; it supplies the instance name.
     */
    protected IFUInstance _fu;
    
    public static final String DEBUG_NAME_GENERIC = "NAME";
    
    protected String getVHDLDebugNameGeneric ()
    {
        return DEBUG_NAME_GENERIC;
    }
    
    /**
     * For this component, returns true if the VHDL component name is fixed or false
     * if it changes for each one depending on its properties.
     */
    abstract public boolean isVHDLComponentNameFixed ();

    /** Returns the name of the corresponding VHDL component for the given FU */
    abstract public String getVHDLComponentName (Map<String, String> componentParams);
    
    /** Convenience method to set things up, returns false if there's no component for this FU. */
    public boolean prepareComponent (
            IMachine_VHDL machine, EntityInfo info) 
    { 
        return true; 
    }
            
    /** Convenience method to create this component, returns false if there's no component for this FU. */
    public boolean createComponent (
            IMachine_VHDL machine, EntityInfo info) 
    { 
        return false; 
    } 
            
    /** Returns the name of the architecture for this component if it has one, else
     * null. */
    public String getVHDLArchitectureName( )
    {
        return null;
    }
    
    /** Defines the subprogram or package that is used by this component */
    abstract public void addComponentDeclaration (AST body, String componentName);

    /**
     * Returns the VHDL generated within the architecture or null if none is
     * required.
     * 
     * @return java.lang.String
     * @param machine
     *            com.torrazo.etc.tta.vhdl.DefaultMachine_VHDL
     * @param info
     *            com.torrazo.etc.tta.vhdl.EntityInfo
     */
    public String writeInlineVhdl (DefaultMachine_VHDL machine, EntityInfo info)
    {
        // By default, no VHDL is written inline.
        return null;
    }

    /**
     * Creates the VHDL instantiation of this FU, returns the instance AST
     * construct
     * 
     * @return AST
     * @param entity
     *            the entity of the current parent.
     * @param body
     *            architecture body to add to, where we should add the
     *            component(s).
     * @param componentName
     *            the VHDL component name.
     */
    public AST createInstantiation (IMachine_VHDL machine, AST entity, AST body,
            String componentName)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        AST ci;
        String architecture = getVHDLArchitectureName();
        // This must produce the same decorated "name[inst]" form that TimingDecoder looks up, or
        // timing results cannot find this instance.
        String fuName = machine.decorate( _fu.getName() + "[inst]" );
        
        // An empty architecture name is treated as having none.
        if ( architecture != null && architecture.length() != 0 )
            ci = g
                    .newComponentInst( fuName, componentName, architecture );
        else
            ci = g.newComponentInst( fuName, componentName );

        g.addComponentInst( body, ci );

        // to help debug, pass the name of the target to the instance
        String nameGeneric = getVHDLDebugNameGeneric();
        // Subclasses can return null from getVHDLDebugNameGeneric to leave out the NAME generic.
        if ( nameGeneric != null )
            g.addGenericAssociation( ci, nameGeneric, "\"" + _fu.getName() + "\"" );

        // Each generic is passed only when its name is non-null. With the default names, none of
        // the three is emitted.
        IFUInstance_VHDL.GenericNames fuGenericNames = getGenericNames();
        if ( fuGenericNames.family != null )
            g.addGenericAssociation( ci, "FAMILY", DeviceFamily
                    .getFamily().getVHDLName() );
        if ( fuGenericNames.simulation != null )
            g.addGenericAssociation( ci, "SIMULATION",
                    TtaProperties.getProperty( "simulation" ) );
        if ( fuGenericNames.optimised != null )
            g.addGenericAssociation( ci, "OPTIMIZED",
                    TtaProperties.getProperty( "optimized" ) );

        return ci;
    }

    /** If an entity is requested for this object's file. */
    public void createEntity (IMachine_VHDL machine, AST file, String componentName) {};
    
    /** If there is an entity to write to disk, this method will be called
     * at the point where the main contents of the TTA are being written.  The
     * file itself can have any name and does not need to conform to the design
     * name.
     * 
     * The method will only be called if an entity has been previously created.
     * 
     * @param outputName Name of the design
     * @return Name of the file as a relative path.
     */
    public String writeEntity (String outputName)
    {
        return null;
    }

    /** Adds the component to a testbench */
    public void addToTestbench (AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {}
    
    public DefaultFU_VHDL( IFUInstance fu )
    {
        _fu = fu;
    }

    public String getSignalNameForClock()
    {
        return "clock";
    }

    public String getSignalNameForReset()
    {
        return "reset";
    }

    public String getSignalNameForResetReq()
    {
        return null;
    }
    
    /** A list of technology-dependent files required by this component. */
    public String[] getResources() {
        return new String[0];
    }
    
    private static IFUInstance_VHDL.GenericNames _standardGenericNames;
    public IFUInstance_VHDL.GenericNames getGenericNames()
    {
        // One shared instance with all names null. Callers that change its fields would change it
        // for every default unit.
        if (_standardGenericNames == null) {
            _standardGenericNames = new IFUInstance_VHDL.GenericNames();
            _standardGenericNames.family = null;
            _standardGenericNames.optimised = null;
            _standardGenericNames.simulation = null;
        }
        return _standardGenericNames;
    }
}

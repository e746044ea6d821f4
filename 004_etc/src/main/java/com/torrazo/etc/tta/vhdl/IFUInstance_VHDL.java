package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Map;

public interface IFUInstance_VHDL
{
    /** Phase 1 - call for all units in any order.  This method will be called before
     * component creation in order to pre-set any variables and check status. 
     */
    public boolean prepareComponent (IMachine_VHDL machine, EntityInfo info);
    /** Phase 2 - method called for each object.  This method will be called at the end
     * of machine creation.
     */
    public boolean createComponent (IMachine_VHDL machine, EntityInfo info);
    
    /**
     * For this component, returns true if the VHDL component name is fixed or false
     * if it changes for each one depending on its properties.
     */
    public boolean isVHDLComponentNameFixed ();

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
    public String writeInlineVhdl (DefaultMachine_VHDL machine, EntityInfo info);

    /** Defines the subprogram or package that is used by this component */
    public void addComponentDeclaration (AST body, String componentName);

    /**
     * Creates the VHDL instantiation of this FU, returns the instance AST
     * construct
     * @return AST
     * @param machine the machine we're building
     * @param entity the entity of the current parent
     * @param body architecture body to add to, where we should add the
     *            component(s)
     * @param componentName the VHDL component name.
     */
    public AST createInstantiation (IMachine_VHDL machine, AST entity, AST body,
            String componentName);

    /** If an entity is requested for this object's file. */
    public void createEntity (IMachine_VHDL machine, AST file, String componentName);
    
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
    public String writeEntity (String outputName);

    /** Adds the component to a testbench - note that it may be meaningless to call this
     * unless this is the "standard" implementation of the component, i.e. it should not
     * be called for alternative architectures since there is no mechanism for being
     * able to instantiate these instances. */
    public void addToTestbench (AST tb_body, AST tb_comp_decl, AST tb_comp_inst);
    
    /** Returns the name of the corresponding VHDL component for the given FU */
    public String getVHDLComponentName (Map<String, String> componentParams);
    
    /**
     * Id of the clock signal. Defaults to "clock"
     * @return java.lang.String
     */
    public String getSignalNameForClock();

    /**
     * Id of the reset signal. Defaults to "reset"
     * @return java.lang.String
     */
    public String getSignalNameForReset();
    
    /** Id of the reset request signal.
     * 
     * @return java.lang.String can be null.
     */
    public String getSignalNameForResetReq();

    /**
     * Name of the architecture for this component if it has one, else null
     */
    public String getVHDLArchitectureName();

    /** Identifiers of the three generic settings we need to pass down. */
    public static class GenericNames {
        public String optimised;
        public String simulation;
        public String family;
    }
    
    /** Names of the optimised and simulation and family generics in this component.
     * 
     * @return An object describing the names. Each can be null.
     */
    public GenericNames getGenericNames();
    
    /** Returns the name of the port for this role */
    public String getPortNameForRole (ISocketInstance socket, ESocketRole port);
    
    /** A list of technology-dependent files required by this component. */
    public String[] getResources();
}

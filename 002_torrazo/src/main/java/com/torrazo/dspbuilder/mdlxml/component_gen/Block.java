package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * One block of a system: exactly one of a library block, an interface block, a Simulink block or
 * a subsystem.
 */
public class Block {

    /**
     * Only one of the four is meant to be set. The setters do not clear the others.
     */
    private LibraryBlock libraryBlock;
    private InterfaceBlock interfaceBlock;
    private ComponentType simulinkBlock;
    private SystemType systemBlock;

    /** The block, whichever kind it is (null when empty). */
    public Object getChoiceValue() {
        // The fields are checked in this order, so when several are set, the library block wins,
        // then the interface block, then the Simulink block and then the subsystem.
        if (libraryBlock != null) {
            return libraryBlock;
        }
        if (interfaceBlock != null) {
            return interfaceBlock;
        }
        if (simulinkBlock != null) {
            return simulinkBlock;
        }
        return systemBlock;
    }

    public LibraryBlock getLibraryBlock() {
        return libraryBlock;
    }

    public void setLibraryBlock(LibraryBlock libraryBlock) {
        this.libraryBlock = libraryBlock;
    }

    public InterfaceBlock getInterfaceBlock() {
        return interfaceBlock;
    }

    public void setInterfaceBlock(InterfaceBlock interfaceBlock) {
        this.interfaceBlock = interfaceBlock;
    }

    public ComponentType getSimulinkBlock() {
        return simulinkBlock;
    }

    public void setSimulinkBlock(ComponentType simulinkBlock) {
        this.simulinkBlock = simulinkBlock;
    }

    public SystemType getSystemBlock() {
        return systemBlock;
    }

    public void setSystemBlock(SystemType systemBlock) {
        this.systemBlock = systemBlock;
    }
}

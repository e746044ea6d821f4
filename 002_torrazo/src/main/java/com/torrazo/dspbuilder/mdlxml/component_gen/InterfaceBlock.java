package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A library block standing for a bus interface of the system, with the testbench data file of
 * each of its ports.
 */
public class InterfaceBlock extends LibraryBlock {

    private boolean isStart;
    /**
     * One entry per port with a data file. It starts empty, not null.
     */
    private IoFile[] ioFile = new IoFile[0];

    /** Whether the interface is the start (master/source) side. */
    public boolean getIsStart() {
        return isStart;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public IoFile[] getIoFile() {
        return ioFile;
    }

    public void setIoFile(IoFile[] ioFile) {
        this.ioFile = ioFile;
    }
}

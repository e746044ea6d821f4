package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * The testbench data file of one port of an interface block.
 */
public class IoFile {

    /**
     * portname names a port of the interface block, and filename names its data file.
     */
    private String portname;
    private String filename;

    public String getPortname() {
        return portname;
    }

    public void setPortname(String portname) {
        this.portname = portname;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}

package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * The driving end of a signal: block and port names.
 */
public class Src {

    private String block;
    private String port;

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}

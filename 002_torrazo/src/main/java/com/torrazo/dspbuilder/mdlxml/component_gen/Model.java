package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * The top system of an .mdlxml file, with the location of its .mdl file and the checksum of the
 * .mdl file the XML was made from.
 */
public class Model extends SystemType {

    /**
     * Kept as the string written in the XML.
     */
    private String modelLocation;
    /**
     * 0 until set.
     */
    private long checksum;

    public String getModelLocation() {
        return modelLocation;
    }

    public void setModelLocation(String modelLocation) {
        this.modelLocation = modelLocation;
    }

    public long getChecksum() {
        return checksum;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }
}

package com.torrazo.dspbuilder.common;

/**
 * Version record for Quartus II. The description is empty, so the header carries a blank row
 * there.
 */
public class QuartusVersion extends QVersion {

    private static final String QUARTUS = "Quartus II";

    @Override
    public String getToolName() {
        return QUARTUS;
    }

    @Override
    public String getToolReleaseYear() {
        return "1991";
    }

    @Override
    public String getToolDescription() {
        return "";
    }
}

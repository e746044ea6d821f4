package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * Maps the data type of a port in the .mdlxml file to its DSP Builder port type.
 */
public final class PortTypeBridge {

    private PortTypeBridge() {
    }

    /**
     * The port type whose name or short name (e.g. "INT", "SBF", "CXFRAC") is dataType, ignoring
     * case; any other type (such as a Simulink "double") is SIMULINK.
     */
    public static DSPBuilderType.DSPBuilderPortType getSimulinkPortType(String dataType) {
        // A null dataType skips the lookup and falls through to SIMULINK.
        if (dataType != null) {
            // Trimmed so padded text such as " INT " still matches.
            String type = dataType.trim();
            for (DSPBuilderType.DSPBuilderPortType t : DSPBuilderType.DSPBuilderPortType.values()) {
                // The first match in values() order wins. A type with an empty short display name
                // can only match by its name, so blank text never selects it.
                if (t.name().equalsIgnoreCase(type)
                        || (t.getShortDisplayName().length() > 0 && t.getShortDisplayName().equalsIgnoreCase(type))) {
                    return t;
                }
            }
        }
        // Null, blank or unrecognised text, such as "double", all end up here.
        return DSPBuilderType.DSPBuilderPortType.SIMULINK;
    }
}

package com.torrazo.entityinterfaces.moduleext;

import java.util.Map;

/**
 * Module extension (DSP Builder): DSP Builder type of each port.
 */
public interface IDSPBuilderPortTypes {

    /** Port name to DSP Builder type string. */
    Map<String, String> getPortTypeMap();
}

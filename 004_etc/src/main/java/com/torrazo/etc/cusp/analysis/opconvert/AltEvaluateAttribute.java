package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.app.CuspProperties;

/**
 * AltEvaluateAttribute is a helper class for operation-conversion passes that
 * decides whether evaluation is on for a given EVALUATE attribute value.
 */
public class AltEvaluateAttribute {
    // Variables:
    private final boolean _altEvaluateDefault = CuspProperties.getBool(AltEvaluate.class, "altEvaluateDefault", true);

    // Methods:
    public boolean isAltEvaluateOn(String evaluateAttribute) {
        // First Priority -- an option on the operation itself.
        if ("1".equals(evaluateAttribute))
            return true;
        else if ("0".equals(evaluateAttribute))
            return false;
        // Last Priority -- the default.
        return _altEvaluateDefault;
    }
}

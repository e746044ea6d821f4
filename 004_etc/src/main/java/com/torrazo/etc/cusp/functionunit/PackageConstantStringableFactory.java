/*
 * Turns text into AllEntities.PackageConstant values and back, for the generic parameter
 * factories. The mapping is lossy for bad input: an unknown name becomes INVALID, and INVALID or
 * null is written out as "0" rather than as a constant name.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;

import java.text.ParseException;

class PackageConstantStringableFactory implements IStringableFactory<AllEntities.PackageConstant> {

    @Override
    public AllEntities.PackageConstant createFromString(String str) throws ParseException {
        try {
            return AllEntities.PackageConstant.valueOf(str);
        } catch (IllegalArgumentException e) {
            //Unknown names map to INVALID
            return AllEntities.PackageConstant.INVALID;
        }
    }

    @Override
    public Class<AllEntities.PackageConstant> getType() {
        return AllEntities.PackageConstant.class;
    }

    @Override
    public String toString(AllEntities.PackageConstant obj) {
        // "0" is not a constant name, so reading it back goes through the catch in
        // createFromString and yields INVALID again.
        if (obj == null || obj == AllEntities.PackageConstant.INVALID)
            return "0";
        return obj.name();
    }

}

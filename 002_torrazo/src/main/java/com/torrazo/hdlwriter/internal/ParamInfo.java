package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * One HDL generic of a module: a parameter of its element class whose IParameterHDLPresence says
 * it exists on the HDL entity.
 */
final class ParamInfo {
    private final IParameterStatics<?> statics;
    private final IParameterHDLPresence presence;

    /**
     * Built only by makeList.
     */
    private ParamInfo(IParameterStatics<?> statics, IParameterHDLPresence presence) {
        this.statics = statics;
        this.presence = presence;
    }

    /** The generics of module, in the order of its element class's parameters. */
    static List<ParamInfo> makeList(IModule module) {
        List<ParamInfo> list = new ArrayList<>();
        IElementClass<?> elementClass = module.getElementClass();
        for (IParameterStatics<?> statics : WriterUtils.nonNull(elementClass.getParameterStatics())) {
            IParameterHDLPresence presence = statics.getExtension(IParameterHDLPresence.class);
            // Parameters without the presence extension, or not present on the child HDL, get no
            // generic.
            if (presence != null && presence.isExistsOnChildHdl()) {
                list.add(new ParamInfo(statics, presence));
            }
        }
        return list;
    }

    String getName() {
        return statics.getName();
    }

    /** The VHDL type of the generic; STRING when the parameter does not say. */
    VHDLGenericType getType() {
        IParameterHDLType hdlType = statics.getExtension(IParameterHDLType.class);
        VHDLGenericType type = hdlType != null ? hdlType.getParameterHDLType() : null;
        // A missing extension and a null type both fall back to STRING.
        return type != null ? type : VHDLGenericType.STRING;
    }

    /** Width of a std_logic_vector generic: the bits its default value needs (at least one). */
    int getWidth() {
        String text = statics.getDefaultValueString();
        // "255" gives 8 bits, "256" gives 9, and "0" or "-1" gives 1. A null default gives 1, and
        // a non-numeric default throws NumberFormatException.
        return text == null ? 1 : Math.max(1, new BigInteger(text.trim()).bitLength());
    }

    /** Whether the HDL was generated for the current value, so another value must be refused. */
    boolean isAffectsGeneratedFiles() {
        return presence.isAffectsGeneratedFiles();
    }

    String getDefaultValueString() {
        return statics.getDefaultValueString();
    }
}

package com.torrazo.entityinterfaces.etcprivate;

import java.io.PrintWriter;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;

/**
 * Module extension: the module writes its body as inline HDL statements into the parent
 * architecture instead of being instantiated.
 */
public interface IModuleGenerateInline {

    /**
     * A parent-level signal as seen by an inliner.
     */
    interface ISignal {

        /** HDL name to write. */
        String getName();

        /** STD_LOGIC or STD_LOGIC_VECTOR. */
        IPort.VhdlType getVHDLType();

        /** Bit width. */
        int getWidth();
    }

    /**
     * Services the HDL writer offers to an inliner.
     */
    interface WriterHelper {

        /** Parent signal connected to the module's port (may be null when unconnected). */
        ISignal getSignalForPort(IPort port);

        /** Declare a new parent-level signal. */
        ISignal createLocalSignal(String name, IPort.VhdlType type, int width, String comment);
    }

    /** Write the statements in language; false = cannot inline, instantiate normally. */
    boolean writeInlineHDL(PrintWriter ps, FileType language, WriterHelper helper);
}

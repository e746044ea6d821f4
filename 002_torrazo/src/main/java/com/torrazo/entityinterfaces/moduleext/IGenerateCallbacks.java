package com.torrazo.entityinterfaces.moduleext;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;

/**
 * Services the host gives a file-set generator: output streams, file/name registration, and
 * generation of child modules.
 */
public interface IGenerateCallbacks {

    /** Where an output file goes. */
    enum FileCategory {
        /** Deliverable HDL/data (output directory). */
        FILESET,
        /** Logs and reports (report directory). */
        REPORT
    }

    /**
     * Answer of triggerChildInstantiation.
     */
    interface IInstantiationInfo {

        /** HDL entity name to instantiate for the child. */
        String getChildModuleName();

        /** Generic name to VHDL value for the generic map; empty by default. */
        default Map<String, String> getChildHdlParameters() {
            // Implementations with no generics to map need not override this. The returned map is
            // immutable, so callers must copy it before adding entries.
            return Collections.emptyMap();
        }
    }

    /** Stream for an output file named leafName in the directory chosen by category; type may be null. */
    OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException;

    /** Register files produced outside getOutputStream. */
    void registerFiles(Collection<File> files);

    /** Map an HDL name to a source location (for back-annotation). */
    void registerName(String hdlName, String instName, File file, int line);

    /** Generate (or reuse) HDL for a child module; answers the entity name to instantiate (may be null). */
    IInstantiationInfo triggerChildInstantiation(IModule module, FileType language);
}

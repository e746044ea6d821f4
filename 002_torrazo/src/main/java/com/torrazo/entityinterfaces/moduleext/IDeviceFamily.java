package com.torrazo.entityinterfaces.moduleext;

import java.util.Collection;

/**
 * An FPGA device family as seen by entity generators.
 */
public interface IDeviceFamily {

    /** Known device families (also parsed with valueOf from upper-case text). */
    enum EDeviceFamily {
        /** Stratix. */
        STRATIX,
        /** Stratix GX. */
        STRATIXGX,
        /** Stratix II. */
        STRATIXII,
        /** Stratix II GX. */
        STRATIXIIGX,
        /** Stratix II GX Lite. */
        STRATIXIIGXLITE,
        /** Arria II. */
        ARRIAII,
        /** Stratix III. */
        STRATIXIII,
        /** Stratix IV. */
        STRATIXIV,
        /** Cyclone. */
        CYCLONE,
        /** Cyclone II. */
        CYCLONEII,
        /** Cyclone III. */
        CYCLONEIII,
        /** Tarpon. */
        TARPON,
        /** Stingray (Cyclone IV GX). */
        STINGRAY,
        /** Cyclone IV E. */
        CYCLONEIVE,
        /** HardCopy. */
        HARDCOPY,
        /** HardCopy II. */
        HARDCOPYII,
        /** HardCopy III. */
        HARDCOPYIII,
        /** HardCopy IV. */
        HARDCOPYIV
    }

    /** Device features. */
    enum EDeviceFeature {
        /** Dedicated DSP (multiplier) blocks. */
        DSP_BLOCKS,
        /** Embedded memory blocks. */
        EMBEDDED_MEMORY,
        /** Phase-locked loops. */
        PLL,
        /** High-speed serial transceivers. */
        TRANSCEIVERS
    }

    /** Speed grades. */
    enum ESpeedGrade {
        /** Fastest speed grade. */
        FASTEST,
        /** Intermediate speed grade. */
        MEDIUM,
        /** Slowest speed grade. */
        SLOWEST
    }

    /** The family constant. */
    EDeviceFamily getDeviceFamily();

    /** EDeviceFamily name (eFamily.toString()). */
    String getName();

    /** Marketing name, e.g. "Stratix II". */
    String getDisplayName();

    /** Features of the family. */
    Collection<EDeviceFeature> getFeatures();

    /** Whether the family has aFeature. */
    boolean supportsFeature(EDeviceFeature aFeature);

    /** Speed grades of the family. */
    Collection<ESpeedGrade> getSpeedGrades();
}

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

    /** Device features; no feature is named by the code here. */
    enum EDeviceFeature {
    }

    /** Speed grades; no grade is named by the code here. */
    enum ESpeedGrade {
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

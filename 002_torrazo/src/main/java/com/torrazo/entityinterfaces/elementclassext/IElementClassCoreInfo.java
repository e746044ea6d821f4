package com.torrazo.entityinterfaces.elementclassext;

import java.util.Collection;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

/**
 * Element-class extension: IP-core licensing and device-support information.
 */
public interface IElementClassCoreInfo {

    /** Certifications an IP core may claim (parsed from upper-case text with valueOf). */
    enum ECertifications {
        /** Airborne electronic hardware assurance (DO-254). */
        DO254,
        /** Functional safety of electronic systems (IEC 61508). */
        IEC61508,
        /** Road vehicle functional safety (ISO 26262). */
        ISO26262
    }

    /**
     * Support of one device family.
     */
    interface DeviceSupportInfo {

        /** Level of support of a device family. */
        enum ESupportTypes {
            /** Final, fully supported. */
            FULLSUPPORT,
            /** Preliminary support. */
            PRELIMINARYSUPPORT,
            /** Advance support. */
            ADVANCESUPPORT
        }

        /** The family. */
        IDeviceFamily getDeviceFamily();

        /** The level of support. */
        ESupportTypes getSupportType();
    }

    /** Ordering codes of the core. */
    Collection<String> getOrderingCodes();

    /** Licensing vendor id. */
    String getVendorID();

    /** Licensing product ids. */
    Collection<String> getProductIDs();

    /** Certifications claimed. */
    Collection<ECertifications> getCertifications();

    /** Supported families, each with its level of support. */
    Collection<DeviceSupportInfo> getSupportedDeviceFamilies();

    /** Whether OpenCore Plus evaluation is supported. */
    boolean isOpenCorePlusSupported();
}

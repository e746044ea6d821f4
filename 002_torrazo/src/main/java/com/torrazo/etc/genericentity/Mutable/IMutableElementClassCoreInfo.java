/*
 * Lets an element class's core information be filled in after creation: list-like entries
 * (ordering codes, product IDs, certifications, device families) are added and removed one at a
 * time, while the vendor ID and a support flag are set outright.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

/**
 * Core (IP) information of an element class that is filled in after creation.
 */
public interface IMutableElementClassCoreInfo extends IElementClassCoreInfo {

    public boolean addOrderingCode(String orderingCode);

    public boolean removeOrderingCode(String orderingCode);

    public boolean addProductID(String productID);

    public boolean removeProductID(String productID);

    public void setVendorID(String vendorID);

    public boolean addCertification(ECertifications certification);

    public boolean removeCertification(ECertifications certification);

    /**
     * Takes the family and the support type as separate arguments, whereas removal takes only the
     * combined DeviceSupportInfo form.
     */
    public boolean addSupportedDeviceFamily(IDeviceFamily.EDeviceFamily family,
            DeviceSupportInfo.ESupportTypes supportType);

    public boolean addSupportedDeviceFamily(DeviceSupportInfo family);

    public boolean removeSupportedDeviceFamily(DeviceSupportInfo family);

    public void setOpenCorePlusSupported(boolean supported);
}

/*
 * Builds an ElementClassCoreInfoImpl from an element_class_core_info element and wraps it in an
 * EntityElementClassCoreInfoExtension. Vendor id and the open-core-plus flag come from attributes.
 * Four list sections are read: supported devices, certifications, product ids and ordering codes.
 * Each is read only when exactly one container element is found, taking the leading text of each
 * entry inside it. Device and certification names must match enum constants, or parse fails with a
 * SAXParseException. Empty product ids and ordering codes are skipped.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.etc.genericentity.ElementClassCoreInfoImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

public class EntityElementClassCoreInfoParser implements IEntityParser {
    // certifications
    public static final String CERTIFICATION = "cert";
    public static final String CERTIFICATIONS = "certifications";
    
    // device info
    public static final String DEVICE = "dev";
    public static final String SUPPORTED_DEVICES = "supported_devices";
    
    // product ids
    public static final String ID = "id";
    public static final String PRODUCT_IDS = "product_ids";

    // ordering codes
    public static final String CODE = "code";
    public static final String ORDERING_CODES = "ordering_codes";

    // ocp support
    public static final String OCP = "open_core_plus_supported";
    
    // vendor id
    public static final String VENDOR = "vendor_id";
    
    public static final String ELEMENT = "element_class_core_info";

    public EntityElementClassCoreInfoParser() {

    }
    
    public IEntityExtension parse(Element el) throws SAXParseException {
        ElementClassCoreInfoImpl info = new ElementClassCoreInfoImpl();
        
        // An absent vendor_id attribute is stored as an empty string.
        info.setVendorID(el.getAttribute(VENDOR));
        // Boolean.valueOf is true only for "true" in any letter case; absent, "1" or "yes" all
        // give false.
        info.setOpenCorePlusSupported(Boolean.valueOf(el.getAttribute(OCP)));
        
        /* get all Supported Devices */
        NodeList deviceEntry = el.getElementsByTagName(SUPPORTED_DEVICES);
        // A single supported_devices container anywhere below el is read; none or several leave
        // the device list empty.
        if ((deviceEntry != null) && (deviceEntry.getLength() == 1)) {
            Element deviceNode = (Element)deviceEntry.item(0);
            // dev entries are found at any depth beneath the container.
            NodeList supportedDevices = deviceNode.getElementsByTagName(DEVICE);
            if ((supportedDevices != null) && (supportedDevices.getLength() > 0)) {
                for (int i=0; i<supportedDevices.getLength(); i++) {
                    Element device = (Element) supportedDevices.item(i);
                    // Only the first child is examined: an empty dev element, or one starting with
                    // a comment or child element, is skipped silently.
                    if (device.getFirstChild() instanceof Text) {
                        Text text = (Text) device.getFirstChild();
                        // getData is the raw text, so surrounding whitespace, as in "<dev> X
                        // </dev>", makes the enum lookup fail.
                        String devName = text.getData();
                        try {
                            // Every listed device is recorded with FULLSUPPORT; there is no way
                            // here to state partial support.
                            info.addSupportedDeviceFamily(IDeviceFamily.EDeviceFamily.valueOf(devName), IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes.FULLSUPPORT);
                        } catch (IllegalArgumentException e) {
                            // Line and column -1 mark the position as unknown, since the DOM
                            // carries no source location.
                            throw new SAXParseException("Unrecognised device specified as supported type", "", "", -1, -1);
                        }
                    }
                }
            }
        }
        
        // Certifications follow the same container and first-text rules as supported devices.
        NodeList certificationsEntry = el.getElementsByTagName(CERTIFICATIONS);
        if ((certificationsEntry != null) && (certificationsEntry.getLength() == 1)) {
            Element certificationNode = (Element)certificationsEntry.item(0);
            NodeList certifications = certificationNode.getElementsByTagName(CERTIFICATION);
            if ((certifications != null) && (certifications.getLength() > 0)) {
                for (int i=0; i<certifications.getLength(); i++) {
                    Element certification = (Element) certifications.item(i);
                    if (certification.getFirstChild() instanceof Text) {
                        Text text = (Text) certification.getFirstChild();
                        String certificationStr = text.getData();
                        try {
                            // The text must equal an ECertifications constant name exactly,
                            // including case.
                            info.addCertification(IElementClassCoreInfo.ECertifications.valueOf(certificationStr));
                        } catch (IllegalArgumentException e) {
                            throw new SAXParseException("Unrecognised certification specified", "", "", -1, -1);
                        }
                    }
                }
            }
        }
        
        // Product ids follow the same container and first-text rules but are free text with no
        // lookup.
        NodeList productIdsEntry = el.getElementsByTagName(PRODUCT_IDS);
        if ((productIdsEntry != null) && (productIdsEntry.getLength() == 1)) {
            Element productIdsNode = (Element)productIdsEntry.item(0);
            NodeList ids = productIdsNode.getElementsByTagName(ID);
            if ((ids != null) && (ids.getLength() > 0)) {
                for (int i=0; i<ids.getLength(); i++) {
                    Element id = (Element) ids.item(i);
                    if (id.getFirstChild() instanceof Text) {
                        Text text = (Text) id.getFirstChild();
                        String idStr = text.getData();
                        // Only the exact empty string is rejected; whitespace-only text is kept.
                        if (!idStr.equals("")) {
                            info.addProductID(idStr);
                        }
                    }
                }
            }
        }
        
        // Ordering codes are handled exactly like product ids: free text, empty strings skipped.
        NodeList orderingCodesEntry = el.getElementsByTagName(ORDERING_CODES);
        if ((orderingCodesEntry != null) && (orderingCodesEntry.getLength() == 1)) {
            Element orderingCodesNode = (Element)orderingCodesEntry.item(0);
            NodeList codes = orderingCodesNode.getElementsByTagName(CODE);
            if ((codes != null) && (codes.getLength() > 0)) {
                for (int i=0; i<codes.getLength(); i++) {
                    Element code = (Element)codes.item(i);
                    if (code.getFirstChild() instanceof Text) {
                        Text text = (Text)code.getFirstChild();
                        String codeStr = text.getData();
                        if (!codeStr.equals("")) {
                            info.addOrderingCode(codeStr);
                        }
                    }
                }
            }
        }
        
        return new EntityElementClassCoreInfoExtension(info);
    }
    
}

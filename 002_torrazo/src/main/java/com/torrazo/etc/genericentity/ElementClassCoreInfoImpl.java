/*
 * Holds the catalog facts of an element class in insertion-ordered lists: ordering codes, product
 * IDs, certifications and supported device families, plus a vendor ID and a flag. Each add method
 * scans its list with equals and appends only when no match is found, returning whether the list
 * changed; each remove method deletes the first match. Device family entries made from an enum
 * value and a support type are wrapped in inner objects that also supply readable family names.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClassCoreInfo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

public class ElementClassCoreInfoImpl implements IMutableElementClassCoreInfo {

	/**
	 * Package-visible and handed out directly by the getters, so code outside the add methods can
	 * change these lists without the repeat check.
	 */
	LinkedList<String> orderingCodes = new LinkedList<String>();
	LinkedList<String> productIDs = new LinkedList<String>();
	LinkedList<IElementClassCoreInfo.ECertifications> certifications = new LinkedList<IElementClassCoreInfo.ECertifications>();
	LinkedList<IElementClassCoreInfo.DeviceSupportInfo> supportedDeviceFamilies = new LinkedList<IElementClassCoreInfo.DeviceSupportInfo>();
	String vendorID = "";
	/**
	 * Boxed but started at false, so isOpenCorePlusSupported can unbox it without meeting a null;
	 * setOpenCorePlusSupported only stores primitives.
	 */
	Boolean ocpSupported = false;
	
	public Collection<String> getOrderingCodes() {
		return orderingCodes;
	}
	
	public String getVendorID() {
		return vendorID;
	}

	public Collection<String> getProductIDs() {
		return productIDs;
	}

	public Collection<IElementClassCoreInfo.ECertifications> getCertifications() {
		return certifications;
	}

	public Collection<IElementClassCoreInfo.DeviceSupportInfo> getSupportedDeviceFamilies() {
		return supportedDeviceFamilies;
	}
	
	public boolean isOpenCorePlusSupported() {
		return ocpSupported;
	}
	
	public boolean addOrderingCode(String orderingCode) {
		for (String code : orderingCodes) {
			// Calls equals on each stored entry, so stored codes must be non-null for the scan to
			// run.
			if (code.equals(orderingCode))	return false;
		}
		orderingCodes.add(orderingCode);
		return true;
	}
	
	public boolean removeOrderingCode(String orderingCode) {
		for (String code : orderingCodes) {
			if (code.equals(orderingCode)) {
				// The method returns right after removing, which keeps the for-each loop from
				// advancing over a list changed under it; remove(Object) drops the first equal
				// element, the one just found.
				orderingCodes.remove(code);
				return true;
			}
		}
		return false;
	}
	
	public boolean addProductID(String productID) {
		for (String id : productIDs) {
			if (id.equals(productID))	return false;
		}
		productIDs.add(productID);
		return true;
	}
	
	public boolean removeProductID(String productID) {
		for (String id : productIDs) {
			if (id.equals(productID)) {
				productIDs.remove(id);
				return true;
			}
		}
		return false;
	}
	
	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}
	
	public boolean addCertification(IElementClassCoreInfo.ECertifications certification) {
		for (IElementClassCoreInfo.ECertifications cert : certifications) {
			if (cert.equals(certification))	return false;
		}
		certifications.add(certification);
		return true;
	}
	
	public boolean removeCertification(IElementClassCoreInfo.ECertifications certification) {
		for (IElementClassCoreInfo.ECertifications cert : certifications) {
			if (cert.equals(certification)) {
				certifications.remove(cert);
				return true;
			}
		}
		return false;
	}
	
	public boolean addSupportedDeviceFamily(IDeviceFamily.EDeviceFamily family, IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes supportType) {
		for (IElementClassCoreInfo.DeviceSupportInfo fam : supportedDeviceFamilies) {
			// Matches the family enum by identity and the support type by equals: adding (F, T)
			// twice returns false the second time, while (F, T2) is appended as a separate entry.
			if (fam.getDeviceFamily().getDeviceFamily() == family && fam.getSupportType().equals(supportType))	return false;
		}
		supportedDeviceFamilies.add(new DeviceSupportInfoImpl(family, supportType));
		return true;
	}

	public boolean addSupportedDeviceFamily(IElementClassCoreInfo.DeviceSupportInfo family) {
		for (IElementClassCoreInfo.DeviceSupportInfo fam : supportedDeviceFamilies) {
			// Relies on the entry's own equals; entries built by the two-argument overload keep
			// Object identity, so a different object with the same family and support type is not
			// seen as a repeat here.
			if (fam.equals(family))	return false;
		}
		supportedDeviceFamilies.add(family);
		return true;
	}

	public boolean removeSupportedDeviceFamily(IElementClassCoreInfo.DeviceSupportInfo family) {
		for (IElementClassCoreInfo.DeviceSupportInfo fam : supportedDeviceFamilies) {
			if (fam.equals(family)) {
				supportedDeviceFamilies.remove(fam);
				return true;
			}
		}
		return false;
	}
	
	public void setOpenCorePlusSupported(boolean supported) {
		ocpSupported = supported;
	}
	
	/**
	 * Inner class, so each instance is tied to the enclosing info object; the constructor wraps
	 * the enum value in a fresh family object.
	 */
	private class DeviceSupportInfoImpl implements IElementClassCoreInfo.DeviceSupportInfo {
	
		private IDeviceFamily family;
		private IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes supportType;

		public DeviceSupportInfoImpl(IDeviceFamily.EDeviceFamily family, IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes supportType) {
			this.family = new DeviceFamilyImpl(family);
			this.supportType = supportType;
		}
		
		public IDeviceFamily getDeviceFamily() {
			return family;
		}
	
		public IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes getSupportType() {
			return supportType;
		}
	
		private class DeviceFamilyImpl implements IDeviceFamily {
			private EDeviceFamily family;
			private LinkedList<EDeviceFeature> features;
			private LinkedList<ESpeedGrade> speedGrades;
			private Map<EDeviceFamily,String> displayNames;
	
			public DeviceFamilyImpl(EDeviceFamily family) {
				this.family = family;
				this.features = new LinkedList<EDeviceFeature>(); // Obtain a reference for future use with features
				this.speedGrades = new LinkedList<ESpeedGrade>(); // Obtain a reference for future use with speed grades
				
				// Built anew for each family object, mapping enum constants to readable names;
				// constants left out of the table fall back to toString in getDisplayName.
				this.displayNames = new EnumMap<EDeviceFamily,String>(EDeviceFamily.class); // Insert localized strings here
				this.displayNames.put(EDeviceFamily.STRATIX, "Stratix");
				this.displayNames.put(EDeviceFamily.STRATIXGX, "Stratix GX");
				this.displayNames.put(EDeviceFamily.STRATIXII, "Stratix II");
				this.displayNames.put(EDeviceFamily.STRATIXIIGX, "Stratix II GX");
				this.displayNames.put(EDeviceFamily.STRATIXIII, "Stratix III");
				this.displayNames.put(EDeviceFamily.STRATIXIV, "Stratix\u00ae IV");
				this.displayNames.put(EDeviceFamily.CYCLONE, "Cyclone");
				this.displayNames.put(EDeviceFamily.CYCLONEII, "Cyclone II");
				this.displayNames.put(EDeviceFamily.CYCLONEIII, "Cyclone III");
				this.displayNames.put(EDeviceFamily.TARPON, "Cyclone\u00ae III LS");
				this.displayNames.put(EDeviceFamily.HARDCOPY, "HardCopy");
				this.displayNames.put(EDeviceFamily.HARDCOPYII, "HardCopy\u00ae II");
				this.displayNames.put(EDeviceFamily.HARDCOPYIII, "HardCopy\u00ae III");
				this.displayNames.put(EDeviceFamily.HARDCOPYIV, "HardCopy\u00ae IV");
				this.displayNames.put(EDeviceFamily.STRATIXIIGXLITE, "Arria GX");
				this.displayNames.put(EDeviceFamily.ARRIAII, "Arria\u2122 II GX");
			}
			
			public EDeviceFamily getDeviceFamily() {
				return family;
			}
	
			public String getDisplayName() {
				// For a family absent from displayNames this returns the same text as getName.
				if (displayNames.containsKey(family))	return displayNames.get(family);
				return family.toString();
			}
	
			public String getName() {
				return family.toString();
			}
	
			public Collection<EDeviceFeature> getFeatures() {
				return features;
			}
			
			public boolean supportsFeature(EDeviceFeature aFeature) {
				// Plain membership test on the features list, which this class creates empty.
				return features.contains(aFeature);
			}

			public Collection<ESpeedGrade> getSpeedGrades() {
				return speedGrades;
			}
		}
	}

}

/*
 * Holds the core catalog facts about an element class: ordering codes, product IDs,
 * certifications, supported device families with their support type, a vendor ID and the flag read
 * by isOpenCorePlusSupported. Each collection is a LinkedList whose add methods scan for an equal
 * element and refuse duplicates, and whose remove methods delete the first match. The getters
 * return the lists themselves, so edits made through them skip these checks. Device families added
 * by enum value are wrapped in a private DeviceSupportInfoImpl that builds its own IDeviceFamily,
 * whose display name comes from a fixed per-constant table.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.DeviceSupportInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.ECertifications;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClassCoreInfo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

public class ElementClassCoreInfoImpl implements IMutableElementClassCoreInfo {
	LinkedList<String> orderingCodes;
	LinkedList<String> productIDs;
	LinkedList<ECertifications> certifications;
	LinkedList<DeviceSupportInfo> supportedDeviceFamilies;
	
	String vendorID;
	/**
	 * Boxed, but only ever assigned from primitives, so the unboxing in isOpenCorePlusSupported
	 * cannot hit null.
	 */
	Boolean ocpSupported;
	
	/**
	 * The vendor ID starts as an empty string and the flag as false, so neither getter returns
	 * null on a fresh object.
	 */
	public ElementClassCoreInfoImpl(){
		orderingCodes = new LinkedList<String>();
		this.productIDs = new LinkedList<String>();
		this.certifications = new LinkedList<ECertifications>();
		this.supportedDeviceFamilies = new LinkedList<DeviceSupportInfo>();
		this.vendorID = "";
		this.ocpSupported = false;
		
	}
	
	public Collection<String> getOrderingCodes() {
		return this.orderingCodes;
	}

	
	public String getVendorID() {
		return this.vendorID;
	}


	public Collection<String> getProductIDs() {
		return this.productIDs;
	}


	public Collection<ECertifications> getCertifications() {
		return this.certifications;
	}


	public Collection<DeviceSupportInfo> getSupportedDeviceFamilies() {
		return this.supportedDeviceFamilies;
	}


	public boolean isOpenCorePlusSupported() {
		return this.ocpSupported;
	}

	/**
	 * Linear scan using equals; returns false without adding when the code is already present.
	 */
	public boolean addOrderingCode(String orderingCode) {
		for(String code : orderingCodes)
			if(code.equals(orderingCode))
				return false;
		orderingCodes.add(orderingCode);
		return true;
	}

	public boolean removeOrderingCode(String orderingCode) {
		for(String code: orderingCodes)
			if(code.equals(orderingCode)) {
				// The removal inside the for-each is followed at once by return, so the iterator
				// never advances after the change and no ConcurrentModificationException arises.
				orderingCodes.remove(code);
				return true;
			}
		return false;
	}

	public boolean addProductID(String productID) {
		for(String id : productIDs)
			if(id.equals(productID))
				return false;
		productIDs.add(productID);
		return true;
	}

	public boolean removeProductID(String productID) {
		for(String id : productIDs) 
			if(id.equals(productID)) {
				productIDs.remove(id);
				return true;
			}
		return false;
	}

	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}

	public boolean addCertification(ECertifications certification) {
		for(ECertifications cert: certifications)
			if(cert.equals(certification))
				return false;
		certifications.add(certification);
		return true;
	}


	public boolean removeCertification(ECertifications certification) {
		for(ECertifications cert: certifications)
			if(cert.equals(certification)) {
				certifications.remove(cert);
				return true;
			}
		return false;
	}


	/**
	 * Treats an entry as a duplicate when both its wrapped enum value and its support type match.
	 * Adding the same family twice with the same support type returns false the second time, while
	 * a different support type adds a second entry.
	 */
	public boolean addSupportedDeviceFamily(EDeviceFamily family,
			ESupportTypes supportType) {
		for(DeviceSupportInfo fam : supportedDeviceFamilies)
			if(fam.getDeviceFamily().getDeviceFamily() == family && fam.getSupportType().equals(supportType))
				return false;
		
		supportedDeviceFamilies.add(new DeviceSupportInfoImpl(family, supportType));
		return true;
	}


	/**
	 * Compares with equals, and DeviceSupportInfoImpl defines no equals of its own. An entry
	 * created by the other overload therefore matches only that same instance, and a different
	 * object for the same family and support type is added again.
	 */
	public boolean addSupportedDeviceFamily(DeviceSupportInfo family) {
		for(DeviceSupportInfo fam : supportedDeviceFamilies) 
			if(fam.equals(family))
				return false;
		
		supportedDeviceFamilies.add(family);
		return true;
			
	}
	

	/**
	 * Uses the same equals test as the overload above, so removing a DeviceSupportInfoImpl entry
	 * needs the instance returned from getSupportedDeviceFamilies.
	 */
	public boolean removeSupportedDeviceFamily(DeviceSupportInfo family) {
		for(DeviceSupportInfo fam : supportedDeviceFamilies)
			if(fam.equals(family)) {
				supportedDeviceFamilies.remove(fam);
				return true;
			}
		return false;
	}


	public void setOpenCorePlusSupported(boolean supported) {
		this.ocpSupported = supported;
	}
	
	/**
	 * Pairs a freshly built family object with a support type; created only by the enum-based
	 * addSupportedDeviceFamily.
	 */
	private class DeviceSupportInfoImpl implements DeviceSupportInfo {
		
		private IDeviceFamily family;
		
		private ESupportTypes supportType;
		
		public DeviceSupportInfoImpl(EDeviceFamily family, ESupportTypes supportType) {
			this.family = new DeviceFamilyImpl(family);
			this.supportType = supportType;
		}

		public IDeviceFamily getDeviceFamily() {
			return this.family;
		}

		public DeviceSupportInfo.ESupportTypes getSupportType() {
			return this.supportType;
		}
		
		private class DeviceFamilyImpl implements IDeviceFamily {
			
			//store the enum value of the device family
			private EDeviceFamily family;
			
			//store the features of the device family
			private LinkedList<EDeviceFeature> features;
			
			//store the speed grades supported by the device family
			private LinkedList<ESpeedGrade> speedGrades;
			
			//display names of the known device families
			private Map<EDeviceFamily, String> displayNames;
			
			/**
			 * The feature and speed-grade lists start empty and nothing here fills them, so
			 * supportsFeature returns false unless a caller adds to the list returned by
			 * getFeatures. The name table is rebuilt for every instance.
			 */
			public DeviceFamilyImpl(EDeviceFamily family) {
				this.family = family;
				this.features = new LinkedList<EDeviceFeature>();
				this.speedGrades = new LinkedList<ESpeedGrade>();
				this.displayNames = new EnumMap<EDeviceFamily, String>(EDeviceFamily.class);
				this.displayNames.put(EDeviceFamily.STRATIX, "Stratix");
				this.displayNames.put(EDeviceFamily.STRATIXGX, "Stratix GX");
				this.displayNames.put(EDeviceFamily.STRATIXII, "Stratix II");
				this.displayNames.put(EDeviceFamily.STRATIXIIGX, "Stratix II GX");
				this.displayNames.put(EDeviceFamily.STRATIXIII, "Stratix III");
				this.displayNames.put(EDeviceFamily.STRATIXIV, "Stratix\u00AE IV");
				this.displayNames.put(EDeviceFamily.CYCLONE, "Cyclone");
				this.displayNames.put(EDeviceFamily.CYCLONEII, "Cyclone II");
				this.displayNames.put(EDeviceFamily.CYCLONEIII, "Cyclone III");
				this.displayNames.put(EDeviceFamily.TARPON, "Cyclone\u00AE III LS");
				this.displayNames.put(EDeviceFamily.HARDCOPY, "HardCopy");
				this.displayNames.put(EDeviceFamily.HARDCOPYII, "HardCopy\u00AE II");
				this.displayNames.put(EDeviceFamily.HARDCOPYIII, "HardCopy\u00AE III");
				this.displayNames.put(EDeviceFamily.HARDCOPYIV, "HardCopy\u00AE IV");
				this.displayNames.put(EDeviceFamily.STRATIXIIGXLITE, "Arria GX");
				this.displayNames.put(EDeviceFamily.ARRIAII, "Arria\u2122 II GX");
			}

			public EDeviceFamily getDeviceFamily() { return family; }

			/**
			 * Falls back to the enum constant's toString, the same text getName returns, for any
			 * family missing from the table.
			 */
			public String getDisplayName() {
				if(this.displayNames.containsKey(this.family))
					return this.displayNames.get(this.family);
				return this.family.toString();
				
			}

			public String getName() { return this.family.toString(); }

			public Collection<EDeviceFeature> getFeatures() { return this.features; }

			public boolean supportsFeature(EDeviceFeature aFeature) { 
				return this.features.contains(aFeature); 
			}
			
			public Collection<ESpeedGrade> getSpeedGrades() { return this.speedGrades; }

		}
	}
}

package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration to abstract the device families that CuspFlow handles.
 */
public enum DeviceFamily implements IDeviceFamily {
    /**
     * Arguments are the Quartus name, user name, VHDL constant name, EDeviceFamily value and LUT
     * input count. Several families share one VHDL name.
     */
    STRATIX("stratix","stratix","FAMILY_STRATIX",EDeviceFamily.STRATIX,4),
    STRATIXGX("stratix gx", "stratix gx","FAMILY_STRATIX",EDeviceFamily.STRATIXGX,4),
    STRATIXII("stratix ii", "stratixii","FAMILY_STRATIXII",EDeviceFamily.STRATIXII,6),
    STRATIXIIGX("stratix ii gx", "stratixii gx","FAMILY_STRATIXII",EDeviceFamily.STRATIXIIGX,6),
    STRATIXIIGXLITE("arria gx","arria gx","FAMILY_STRATIXII",EDeviceFamily.STRATIXIIGXLITE,6),
    ARRIAII("arria ii gx","arriaii gx","FAMILY_STRATIXII",EDeviceFamily.ARRIAII,6),
    STRATIXIII("stratix iii", "stratixiii", "FAMILY_STRATIXIII", EDeviceFamily.STRATIXIII, 6),
    STRATIXIV("stratix iv","stratixiv","FAMILY_STRATIXIV",EDeviceFamily.STRATIXIV,6),
    CYCLONE("cyclone","cyclone","FAMILY_CYCLONE",EDeviceFamily.CYCLONE,4),
    CYCLONEII("cyclone ii", "cycloneii", "FAMILY_CYCLONEII", EDeviceFamily.CYCLONEII,4),
    CYCLONEIII("cyclone iii","cycloneiii","FAMILY_CYCLONEIII",EDeviceFamily.CYCLONEIII,4),
    TARPON("cyclone iii ls","cycloneiiils","FAMILY_CYCLONEIIILS",EDeviceFamily.TARPON,4),
    STINGRAY("cyclone iv gx","cycloneivgx","FAMILY_CYCLONEIV",EDeviceFamily.STINGRAY,4),
    CYCLONEIVE("cyclone iv e","cycloneive","FAMILY_CYCLONEIV",EDeviceFamily.CYCLONEIVE,4),
    HARDCOPY("hardcopy stratix","hardcopy stratix","FAMILY_STRATIX",EDeviceFamily.HARDCOPY,4),
    HARDCOPYII("hardcopy ii","hardcopyii","FAMILY_HARDCOPYII",EDeviceFamily.HARDCOPYII,6),
    HARDCOPYIII("hardcopy iii","hardcopyiii","FAMILY_HARDCOPYIII",EDeviceFamily.HARDCOPYIII,6),
    HARDCOPYIV("hardcopy iv","hardcopyiv","FAMILY_HARDCOPYIV",EDeviceFamily.HARDCOPYIV,6);

    /**
     * The VHDL name of the device, e.g. 'FAMILY_STRATIXIII'
     */
    private String vhdlName;
    /**
     * The name of the device as it appears in Quartus.
     */
    private String quartusName;
    /**
     * The name as reported to the user.
     */
    private String userName;
    /**
     * The number of inputs to the LUTs.
     */
    private int maxLutInputs;
    /**
     * The actual enum value.
     */
    private EDeviceFamily eFamily;

    /**
     * A map to go from a lower-case name to a recognized family. Any invalid
     * family name maps to null.
     */
    private static final Map<String,DeviceFamily> familiesByName;
    static {
        // All three names of each family are keys, in lower case. When two families share a key,
        // the one declared later wins. For example, "family_stratix" maps to HARDCOPY, not
        // STRATIX.
        familiesByName = new HashMap<String,DeviceFamily>();
        for (DeviceFamily family : DeviceFamily.values()) {
            familiesByName.put(family.getQuartusName().toLowerCase(),family);
            familiesByName.put(family.getUserName().toLowerCase(),family);
            familiesByName.put(family.getVHDLName().toLowerCase(),family);
        }
    }

    /**
     * Looks up a device family by name.
     * @param familyName The name of the device family to search for. This can be the
     * Quartus name, the user name or the VHDL name of the family. Matching is
     * case-insensitive and exact.
     * @return The DeviceFamily which matches the given family name. Null if no match is
     * found.
     */
    public static DeviceFamily getFamilyByName(String familyName) {
        // A null name is looked up as "" and so returns null, since no family has an empty name.
        if (familyName == null) {
            familyName = "";
        }
        return familiesByName.get(familyName.toLowerCase());
    }

    private DeviceFamily(String quartusName, String userName, String vhdlName, EDeviceFamily eFamily, int maxLutInputs) {
        this.quartusName = quartusName;
        this.userName = userName;
        this.vhdlName = vhdlName;
        this.maxLutInputs = maxLutInputs;
        this.eFamily = eFamily;
    }

    /**
     * @return The name by which the family is known in Quartus.
     */
    public String getQuartusName() {
        return quartusName;
    }

    /**
     * @return A string which can be used when reporting to the user
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return The name of the selected family in VHDL as a constant.
     */
    public String getVHDLName() {
        return vhdlName;
    }

    /**
     * @return The maximum number of inputs to the LUT (a.k.a. "K").
     */
    public int getMaxLutInputs() {
        return maxLutInputs;
    }

    /**
     * @return The associated Device Family.
     */
    public EDeviceFamily getDeviceFamily() {
        return eFamily;
    }

    /**
     * @return The name that would be shown in Quartus.
     */
    public String getDisplayName() {
        // Same value as getQuartusName.
        return quartusName;
    }
    
    /**
     * @return The device family features; always empty.
     */

    public Collection<EDeviceFeature> getFeatures() {
        return Collections.emptySet();
    }

    /**
     * @return The name of the associated EDeviceFamily value.
     */
    public String getName() {
        // Uses the EDeviceFamily value's toString, not any of the three lookup names.
        return eFamily.toString();
    }

    /**
     * @return The speed grades; always empty.
     */

    public Collection<ESpeedGrade> getSpeedGrades() {
        return Collections.emptySet();
    }

    /**
     * Whether or not this device family supports the given feature. Always false.
     * @param aFeature The feature to query.
     * @return Whether the feature is supported or not.
     */
    public boolean supportsFeature(EDeviceFeature aFeature) {
        return false;
    }

   /**
     *  The key under which the target family name is stored.
     */
    static public final String DEVICE_FAMILY_KEY = "com.torrazo.etc.tta.family";

}

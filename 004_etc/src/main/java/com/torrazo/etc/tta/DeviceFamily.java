/*
 * Lists the supported device families, each with three names, a family enum value and a maximum
 * LUT input count, and resolves a family from a name or from the configured property. A static
 * table indexes every family under its lower-cased constant name and its three names. getFamily
 * reads the property and falls back to STRATIXII when the property is missing, empty or unknown.
 * The IDeviceFamily feature and speed-grade queries report nothing.
 */
package com.torrazo.etc.tta;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum DeviceFamily implements IDeviceFamily
{
    /**
     * Constructor arguments are, in order, the names returned by getQuartusName, getUserName and
     * getVHDLName, then the family enum and the LUT input count, which is 4 or 6.
     */
    STRATIX( "stratix", "stratix", "FAMILY_STRATIX", EDeviceFamily.STRATIX, 4 ),
    STRATIXGX( "stratix gx", "stratix gx", "FAMILY_STRATIX", EDeviceFamily.STRATIXGX, 4 ),
    STRATIXII( "stratix ii", "stratixii", "FAMILY_STRATIXII", EDeviceFamily.STRATIXII, 6 ),
    STRATIXIIGX( "stratix ii gx", "stratixii gx", "FAMILY_STRATIXII",
            EDeviceFamily.STRATIXIIGX, 6 ),
    STRATIXIIGXLITE( "arria gx", "arria gx", "FAMILY_STRATIXII",
            EDeviceFamily.STRATIXIIGXLITE, 6 ),
    ARRIAII( "arria ii", "arriaii", "FAMILY_STRATIXII",
            EDeviceFamily.STRATIXIIGXLITE, 6 ),
    STRATIXIII( "stratix iii", "stratixiii",
            "FAMILY_STRATIXIII", EDeviceFamily.STRATIXIII, 6 ),
            STRATIXIV( "stratix iv", "stratixiv",
                    "FAMILY_STRATIXIV", EDeviceFamily.STRATIXIV, 6 ),
    CYCLONE( "cyclone", "cyclone", "FAMILY_CYCLONE", EDeviceFamily.CYCLONE, 4 ),
    CYCLONEII( "cyclone ii", "cycloneii", "FAMILY_CYCLONEII", EDeviceFamily.CYCLONEII, 4 ),
    CYCLONEIII( "cyclone iii", "cycloneiii",
            "FAMILY_CYCLONEIII", EDeviceFamily.CYCLONEIII, 4 ),
    TARPON( "cyclone lps", "cyclonelps", "FAMILY_CYCLONELPS", EDeviceFamily.TARPON, 4 ),
    HARDCOPY( "hardcopy stratix", "hardcopy stratix", "FAMILY_STRATIX", 
            EDeviceFamily.HARDCOPY, 4 ),
    HARDCOPYII( "hardcopy ii", "hardcopyii", "FAMILY_HARDCOPYII",
            EDeviceFamily.HARDCOPYII, 6 ),
    HARDCOPYIII( "hardcopy iii", "hardcopyiii", "FAMILY_HARDCOPYIII",
            EDeviceFamily.HARDCOPYIII, 6 ),
    HARDCOPYIV( "hardcopy iv", "hardcopyiv", "FAMILY_HARDCOPYIV",
            EDeviceFamily.HARDCOPYIV, 6 );

    private String vhdlName;
    private String quartusName;
    private String userName;
    private int maxLutInputs;
    private IDeviceFamily.EDeviceFamily eFamily;

    /**
     * Map of devices indexed by name.
     */
    private static final Map<String, DeviceFamily> familiesByName;
    /**
     * Later puts overwrite earlier ones for shared keys, and values() runs in declaration order.
     * STRATIX, STRATIXGX and HARDCOPY all register "family_stratix", so that key ends up mapping
     * to HARDCOPY, and "family_stratixii" ends up mapping to ARRIAII.
     */
    static
    {
        familiesByName = new HashMap<String, DeviceFamily>();
        for ( DeviceFamily family: DeviceFamily.values() )
        {
            familiesByName.put( family.toString().toLowerCase(), family );
            familiesByName.put( family.getQuartusName().toLowerCase(), family );
            familiesByName.put( family.getUserName().toLowerCase(), family );
            familiesByName.put( family.getVHDLName().toLowerCase(), family );
        }
    }

    /**
     * Property key name for device family in the property file.
     */
    public static final String DEVICE_FAMILY_KEY = "com.torrazo.etc.tta.family";

    /**
     * Get the family that generation is being made for.
     *
     * @return the family named in the properties, or STRATIXII
     */
    public static DeviceFamily getFamily()
    {
        String deviceFamilyName = "";

        // A null returned by getProperty is treated like an empty name further down.
        try
        {
            deviceFamilyName = CuspProperties.getProperty( DEVICE_FAMILY_KEY, null );
        }
        catch ( NullPointerException ex )
        {
            // not found by getProperty
        }

        DeviceFamily family;

        // An unset or empty property defaults without a message; only a name that is set but
        // unmatched logs the warning below.
        if ( deviceFamilyName == null || deviceFamilyName.equals( "" ) )
        {
            family = DeviceFamily.STRATIXII;
        }
        else
        {
            family = getFamilyByName( deviceFamilyName );
        }

        
        if ( family == null )
        {
            family = DeviceFamily.STRATIXII;
            String errorMessage = "Unrecognised family name " + deviceFamilyName;
            CuspLogger.getLogger().warning( errorMessage );
        }

        return family;
    }

    /**
     * Look up a family by any of its names, ignoring case.
     *
     * @return the family, or null if the name is unknown
     */
    public static DeviceFamily getFamilyByName( String familyName )
    {
        // No family registers an empty name, so a null name finds nothing and the method returns
        // null.
        if ( familyName == null )
        {
            familyName = "";
        }

        return familiesByName.get( familyName.toLowerCase() );
    }

    private DeviceFamily( String quartusName, String userName, String vhdlName, 
            EDeviceFamily eFamily, int maxLutInputs )
    {
        this.quartusName = quartusName;
        this.userName = userName;
        this.vhdlName = vhdlName;
        this.maxLutInputs = maxLutInputs;
        this.eFamily = eFamily;
    }

    public String getQuartusName()
    {
        return quartusName;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getVHDLName()
    {
        return vhdlName;
    }

    public int getMaxLutInputs()
    {
        return maxLutInputs;
    }

    public IDeviceFamily.EDeviceFamily getDeviceFamily()
    {
        return eFamily;
    }

    /**
     * Returns the same name as getQuartusName.
     */
    public String getDisplayName()
    {
        return quartusName;
    }

    /**
     * Feature and speed-grade queries report none: these return empty collections, and
     * supportsFeature returns false.
     */
    public Collection<EDeviceFeature> getFeatures()
    {
        return Collections.emptySet();
    }

    /**
     * Returns the name of eFamily, not of this constant, so ARRIAII and STRATIXIIGXLITE return the
     * same text.
     */
    public String getName()
    {
        return eFamily.toString();
    }

    public Collection<ESpeedGrade> getSpeedGrades()
    {
        return Collections.emptySet();
    }

    public boolean supportsFeature( EDeviceFeature aFeature )
    {
        return false;
    }
}

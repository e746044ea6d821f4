/*
 * Reads TTA options from CuspProperties under a fixed prefix, and provides a strict yes/no reader
 * on top of it.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

public class TtaProperties
{
    /**
     * Looks up the key under the "com.torrazo.etc.tta." prefix. Blank values and "UNUSED" both
     * count as unset and return null.
     */
    public static String getProperty(String key)
    {
        String prop = CuspProperties.getProperty("com.torrazo.etc.tta." + key);

        if (prop != null)
        {
            // Blank checks use the trimmed value, but a value that passes is returned untrimmed.
            if (prop.trim().length() == 0)
            {
                prop = null;
            }
            else if ("UNUSED".equals(prop.trim()))
            {
                prop = null;
            }
        }

        return prop;
    }

    /**
     * Only an exact, case-sensitive "yes" or "no" is accepted. An unset value (null) or any other
     * text is logged as severe and thrown as an Error.
     */
    public static boolean getYesNo(String name)
    {
        String yesNo = TtaProperties.getProperty(name);
        if("yes".equals(yesNo))
        {
        	return true;
        }
        else if("no".equals(yesNo))
        {
        	return false;
        }
        else
        {
        	String errorMessage = "Parameter " + name + " unrecognised: currently set as " + yesNo + " but may be " + "yes" + " or " + "no";

            CuspLogger.getLogger().severe(errorMessage);           
            throw new Error(errorMessage);
        }
    }
}

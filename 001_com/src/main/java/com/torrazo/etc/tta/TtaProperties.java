package com.torrazo.etc.tta;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * <p>
 * This is the singleton loader and access method for the tta tool properties. A
 * TtaProperties provides access to properties, their defaults and names. It
 * also has methods for accessing and validating properties.
 * </p>
 * 
 */
public class TtaProperties {
    private Properties _properties;

    private Logger _log = Logger.getLogger("com.torrazo.etc.tta");

    private static TtaProperties _props;

    private static final int _QUARTUS = 0;

    private static final int _TTA = 1;

    public String getProperty(String key) {
        // Keys are looked up under the "com.torrazo.etc.tta." prefix. A value that trims to empty
        // or to "UNUSED" is returned as null, the same as an absent key.
        String prop = _properties.getProperty("com.torrazo.etc.tta." + key);
        if (prop != null) {
            if ("".equals(prop.trim()))
                prop = null;
            else if ("UNUSED".equals(prop.trim()))
                prop = null;
        }
        return prop;
    }

    /**
     * Created on first call and reused afterwards, so properties are read only once.
     */
    public static TtaProperties getTtaProperties() {
        if (_props == null)
            _props = new TtaProperties();
        return _props;
    }

    private TtaProperties() {
        _properties = new Properties();

        // Load up TTA defaults first, then Java system properties, which
        // override them
        for (int i = 0; i < CTTA.DEFAULTS.length; i++) {
            // Defaults must go in first so that putAll of the system properties replaces any
            // default with the same full key.
            _properties.put("com.torrazo.etc.tta." + CTTA.DEFAULTS[i][0],
                    CTTA.DEFAULTS[i][1]);
        }

        _properties.putAll(System.getProperties());

        // A little bit of code to walk the properties and print out sorted list
        SortedMap propsSortedList = new TreeMap();
        // The TreeMap sorts the keys so the fine log lists the tool's properties in order.
        propsSortedList.putAll(_properties);
        Iterator propsIterator = propsSortedList.entrySet().iterator();

        _log.fine("Properties: ");
        while (propsIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) propsIterator.next();
            String key = (String) entry.getKey();
            if (key.startsWith("com.torrazo.etc.tta")) {
                String value = (String) entry.getValue();
                _log.fine(key + " = " + value);
            }
        }
    }

    public String getFamilyNameQuartus() {
        return _getFamilyName(_QUARTUS);
    }

    public String getFamilyNameTTA() {
        return _getFamilyName(_TTA);
    }

    private String _getFamilyName(int nameType) {
        // The family property must be set to a non-blank value, since getProperty returns null
        // otherwise.
        String userFamily = getProperty("family").trim();
        String errorMessage;

        // verify value first
        for (int i = 0; i < CTTA.FAMILY_NAME_USER.length; i++) {
            String userAliases[] = CTTA.FAMILY_NAME_USER[i];
            for (int j = 0; j < userAliases.length; j++) {
                if (userAliases[j].equals(userFamily)) {
                    return (nameType == _QUARTUS ? CTTA.FAMILY_NAME_QUARTUS[i]
                            : CTTA.FAMILY_NAME_TTA[i]);
                }
            }
        }

        errorMessage = "Unrecognised family name " + userFamily;
        _log.severe(errorMessage);
        // An unknown family is fatal and raises an Error, not a checked exception.
        throw new Error(errorMessage);
    }

    public boolean getYesNo(String name) {
        String yesNo = getProperty(name);
        // Only exact lowercase "yes" or "no" is accepted, compared untrimmed. An unset value or
        // any other value throws an Error.
        if ("yes".equals(yesNo))
            return true;
        if ("no".equals(yesNo))
            return false;
        String errorMessage = "Parameter " + name
                + " unrecognised: currently set as " + yesNo
                + " but may be " + "yes" + " or " + "no";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
    }

}

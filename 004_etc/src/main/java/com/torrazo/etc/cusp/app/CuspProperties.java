package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Access to the Cusp properties. The currently loaded properties are stored
 * in the flow state, so this class should always be used by Cusp to read and
 * change them.
 */
public class CuspProperties {

  /**
   * The flow state holds the live store; an empty store means resetToDefault has not run yet, so
   * every read or write through this class fails fast instead of silently returning defaults.
   */
  private static Properties getProperties() {
    Properties p = CuspFlowState.getProperties();
    if (p.isEmpty()) {
      throw new CuspInternalError("CuspProperties not correctly initialised");
    }

    return p;
  }

  public static String getProperty(String key) {
    return getProperties().getProperty(key);
  }

  public static String getProperty(String key, String def) {
    return getProperties().getProperty(key, def);
  }

  /**
   * Keys are scoped by the fully qualified class name, e.g. getProperty(Main.class,
   * "dumpAllDotty", d) reads "com.torrazo.etc.cusp.app.Main.dumpAllDotty".
   */
  public static String getProperty(Class<?> c, String key, String def) {
    return getProperty(c.getName() + "." + key, def);
  }

  /**
   * Set a property in the internal properties store.
   */
  public static void setProperty(Class<?> c, String key, String def) {
    setProperty(c.getName() + "." + key, def);
  }

  /**
   * Obtain the boolean value of a property where a string value of yes is
   * treated as true. Note that the internal property store is not modified by
   * this call.
   */
  public static boolean getBool(Class<?> c, String key, boolean def) {
    // Only the exact text "yes" after trimming is true; "Yes", "true" or "1" all read as false.
    return "yes".equals(getProperty(c, key, def ? "yes" : "no").trim());
  }

  /**
   * Obtain the boolean value of a property where a string value of yes is
   * treated as true. Note that the internal property store is not modified by
   * this call.
   */
  public static boolean getBool(String key, boolean def) {
    return "yes".equals(getProperty(key, def ? "yes" : "no").trim());
  }

  /**
   * Obtain the integer value of a property. Note that the internal property
   * store is not modified by this call. This may raise a NumberFormatException
   * if the internal value is not a parseable integer.
   */
  public static int getInt(Class<?> c, String key, int def) {
    // The default is passed as text so a present but non-numeric value still throws, while an
    // absent key always parses.
    return Integer.parseInt(getProperty(c, key, Integer.toString(def)));
  }

  /**
   * Set a property in the internal properties store.
   */
  public static void setProperty(String key, String def) {
    getProperties().setProperty(key, def);
  }

  /**
   * Check how a property is named and return the fully qualified version if
   * possible. This will return null if the property is not found or if a
   * non-unique match to the specified key is found.
   */
  public static String getFullKeyName(String key) {
    Properties properties = getProperties();
    // A key containing a dot is taken as already qualified and must match exactly, case included.
    if (key.indexOf('.') >= 0) {
      return properties.containsKey(key) ? key : null;
    } else {
      // The leading dot keeps "count" from matching a key ending in "discount"; matching ignores
      // case, but the stored spelling is returned.
      String dotKey = "." + key.toLowerCase();
      int matches = 0;
      String fullKey = null;
      for (Object k : properties.keySet()) {
        String kk = k.toString();
        if (kk.toLowerCase().endsWith(dotKey)) {
          fullKey = kk;
          ++matches;
        }
      }

      // Zero or several suffix matches both give null, so an ambiguous short name never picks one
      // arbitrarily.
      return matches == 1 ? fullKey : null;
    }
  }

  /**
   * Load the default properties from the Main resource. This method does not
   * modify the internal property store.
   */
  private static Properties loadDefaultProperties() {
    Class<?> mainClass = Main.class;
    Properties mainProperties = new Properties();
    String resourceName = "Main.properties";
    // A missing or unreadable resource is only logged; the result is then empty or partial, and
    // getProperties will later throw if nothing else fills the store.
    InputStream istream = JarResource.getJarResource(mainClass, resourceName);
    if (istream == null) {
      CuspLogger log = CuspLogger.getLogger();
      log.upset("Could not open properties file " + resourceName);
    } else {
      try {
        mainProperties.load(istream);
      } catch (IOException e) {
        CuspLogger log = CuspLogger.getLogger();
        log.upset("IOException reading properties from " + resourceName);
      }
    }

    return mainProperties;
  }

  /**
   * Print out all current properties with finest priority
   */
  private static void printOutAllProperties() {
    CuspLogger log = CuspLogger.getLogger();

    // Use a Map to sort the full list.
    Map<String, String> propsSortedList = new TreeMap<>();

    Properties properties = getProperties();
    for (Object k : properties.keySet()) {
      Object v = properties.get(k);
      propsSortedList.put(k.toString(), v.toString());
    }

    // output full properties to the finest level
    log.finest("Properties: ");
    for (String key : propsSortedList.keySet()) {
      String value = propsSortedList.get(key);
      log.finest(key + " = " + value);
    }
  }

  /**
   * Reset the properties to the default values. The default values are loaded
   * from the Main resource and then overridden by the system properties.
   */
  public static void resetToDefault() {
    // Read directly from the flow state, since getProperties would throw while the store is still
    // empty.
    Properties properties = CuspFlowState.getProperties();
    // Order matters: system properties are applied last so command-line -D settings override the
    // packaged defaults. Existing keys not in either source are kept.
    properties.putAll(loadDefaultProperties());
    properties.putAll(System.getProperties());

    // Must run after both putAll calls, because getProperties rejects an empty store.
    printOutAllProperties();
  }

  /**
   * A null map is ignored; entries overwrite existing keys.
   */
  public static void applyProperties(Map<String, String> extraProperties) {
    if (extraProperties != null) {
      for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
        setProperty(entry.getKey(), entry.getValue());
      }
    }
  }
}

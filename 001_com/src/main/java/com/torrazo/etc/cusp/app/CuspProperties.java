package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This is a utility class for managing the loading and provision of access to
 * properties files.
 */
public class CuspProperties
{
  /**
   * Null until loadAllProperties runs; every accessor below dereferences it, so calling one
   * earlier throws a NullPointerException.
   */
  private static Properties _properties = null;
  
  public static Properties getProperties() { return _properties; }
  
  public static String getProperty(String key) { return _properties.getProperty(key); }
  
  public static String getProperty(String key, String def) { return _properties.getProperty(key, def); }
  
  /**
   * Utility to make it easy to get at a class specific property.
   * @param c The class
   * @param key The key to use
   * @param def default
   * @return corresponding property
   */
  public static String getProperty(Class c, String key, String def) { return getProperty(c.getName() + "." + key, def); }

  /**
   * Utility to make it easy to get at a class specific property.
   * @param c The class
   * @param key The key to use
   * @param def default
   */
  public static void setProperty(Class c, String key, String def) { setProperty(c.getName() + "." + key, def); }

  
  public static boolean getBool(Class c, String key, boolean def)
  {
    // Only the exact text "yes" (after trimming) counts as true; "true", "YES" or "1" all read as
    // false. The default is turned into "yes"/"no" so it goes through the same test.
    return "yes".equals(CuspProperties.getProperty(c, key, def?"yes":"no").trim());
  }
  
  public static boolean getBool(String key, boolean def)
  {
    return "yes".equals(CuspProperties.getProperty(key, def?"yes":"no").trim());
  }
  
  public static int getInt(Class c, String key, int def)
  {
    // A stored value that is not a whole number, or has surrounding spaces, makes parseInt throw
    // NumberFormatException instead of falling back to the default.
    return Integer.parseInt(CuspProperties.getProperty(c, key, Integer.toString(def)));
  }
  
  public static void setProperty(String key, String def) { _properties.setProperty(key, def); }
  
  private static void loadDefaultProperties()
  {
    // the Main.properties file is called Main.properties from the root of the Main class package
    Class mainClass = Main.class;
    Properties mainProperties = new Properties();
    String resourceName = "Main.properties";
    InputStream istream =  JarResource.getJarResource(mainClass, resourceName);
    // A missing Main.properties is logged but not fatal; the empty set is still merged so later
    // layers load as usual.
    if(istream == null)
    {
      CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.common");
      log.upset("Could not open properites file " + resourceName );
    }
    else
    {
      try
      {
        mainProperties.load(istream);
      }
      catch(IOException e)
      {
        CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.common");
        log.upset("IOException reading properties from " + resourceName );
      }
    }
    // Merged first, so each later putAll in loadAllProperties overrides these defaults key by key.
    _properties.putAll(mainProperties);
  }
  
  private static void printOutAllProperties()
  {
    CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.common");
    String key,value;
    Map.Entry entry;
    // We use the sorted map so that the output list is easy to read.
    SortedMap propsSortedList = new TreeMap();
    // Sorting by key gives a stable, readable listing; the String casts below assume every key and
    // value is a String, which system properties merged in can break.
    propsSortedList.putAll(_properties);
    Iterator propsIterator = propsSortedList.entrySet().iterator();
    log.fine("Properties: ");
    while ( propsIterator.hasNext() )
    {
       entry = (Map.Entry)propsIterator.next();
       key = (String)entry.getKey();
       value = (String)entry.getValue();
       log.fine( key + " = " + value );
    }
  }
  
  private static void loadCuspProperties(File propertiesDir)
  {
    if(propertiesDir == null || propertiesDir.getAbsolutePath() == null)
    {
      com.torrazo.etc.cusp.common.logging.CuspLogger.getLogger("com.torrazo.etc.cusp.app").fine                             
        ("Unable to load cusp.properties file because no parent directory path available");
    }
    else
    {
      String cuspProp = propertiesDir.getAbsolutePath() + "/" + "cusp.properties";
      
      // A directory without cusp.properties is skipped silently; only a file that exists but fails
      // to read is logged.
      if(new File(cuspProp).exists())
      {
        com.torrazo.etc.cusp.common.logging.CuspLogger.getLogger("com.torrazo.etc.cusp.app").fine
          ("Loading properties file from " + cuspProp);
        
        Properties p = new Properties();
        
        try
        {
          java.io.InputStream iStream = new java.io.FileInputStream(cuspProp);
          
          p.load(iStream);
          
          iStream.close();
        }
        catch(IOException e)
        {
          com.torrazo.etc.cusp.common.logging.CuspLogger.getLogger("com.torrazo.etc.cusp.app").fine
            ("Unable to load cusp.properties file " + "(" + e.getMessage() +")");
        }
        // Whatever was parsed before an IOException is still merged, so a partly read file
        // contributes its early entries.
        _properties.putAll(p);
      }
    }
  }
  
  /**
   * Priority, lowest to highest: Main.properties, primary file's directory, source file's
   * directory, working directory, then JVM system properties. Each layer is loaded with putAll so
   * the later one wins. Calling this again discards everything loaded before.
   */
  public static void loadAllProperties(File sourceFile, File primaryFile, File workingDir)
  {
    _properties = new Properties();
    loadDefaultProperties();
    
    // Load design properties next, its lower priority.
    if(primaryFile != null)
    {
      // Then load the source design properties from the primary file - the primary can change if the source does.
      loadCuspProperties(primaryFile.getParentFile());
    }
    
    if(sourceFile != null)
    {
      // load local directory properties from sources - note that overrides primary design properties 
      loadCuspProperties(sourceFile.getParentFile());
    }
    
    // load highest priority local working directory properties
    loadCuspProperties(workingDir);
    
    // add in the system properties.
    _properties.putAll(System.getProperties());
    
    // write out properties as system properties
    System.getProperties().putAll(_properties);
    
    printOutAllProperties();
  }
}

/*
 * Resolves a helper name to a cached IOpHelper. The name is a factory class name, optionally
 * followed by '?' and a request string. The factory class is loaded reflectively once and asked
 * for the helper, which is cached under the full name, all while holding the class lock.
 */
package com.torrazo.etc.cusp.language.helper;

import java.util.HashMap;
import java.util.Map;

public class OpHelperFactory
{
  static Map<String, IOpHelperFactory> factories = new HashMap<String, IOpHelperFactory>();
  static Map<String, IOpHelper> helpers = new HashMap<String, IOpHelper>();

  public static IOpHelper getHelper(String helperName)
  {
    if (helperName == null || helperName.length() == 0)
      return null;

    synchronized(OpHelperFactory.class) 
    {
      IOpHelper helper = helpers.get(helperName);
      if (helper == null)
      {
        // A failed lookup caches null, which the next call treats as a miss and retries.
        helper = findHelper(helperName);
        helpers.put(helperName, helper);
      }
      return helper;
    }
  }

  private static IOpHelper findHelper(String helperName)
  {

    // Example: "pkg.F?mode=x" asks factory pkg.F for "mode=x"; with no '?', or with '?' first, the
    // whole name is the class and the request is null.
    int queryPos = helperName.indexOf("?");
    if (queryPos > 0)
    {
      String className = helperName.substring(0,queryPos);
      IOpHelperFactory factory = findFactory(className);
      if (factory == null)
        return null;
      return factory.getHelper(helperName.substring(queryPos+1));
    }

    IOpHelperFactory factory = findFactory(helperName);
    if (factory == null)
      return null;
    return factory.getHelper(null);
  }

  private static IOpHelperFactory findFactory(String className)
  {
    // already have a loaded factory?
    IOpHelperFactory factory = factories.get(className);
    if (factory != null) {
      return factory;
    }

    // try to load the factory
    try {
      Class<?> obj = java.lang.Class.forName(className);
      factory = (IOpHelperFactory) obj.newInstance();
      factories.put(className, factory);
      return factory;
    }
    catch (java.lang.ClassNotFoundException cnfe) {
       return null;
    }
    catch (java.lang.InstantiationException ie) {
       return null;
    }
    catch (java.lang.IllegalAccessException iae) {
       return null;
    }
  }
}

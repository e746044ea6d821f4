package com.torrazo.etc.cusp.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The UsedVariableMap is a utility class which records the keys that are
 * looked up through it. Every key is reported as present, every get() call
 * with a String key adds that key to the set of used keys, and all other Map
 * operations are unsupported.
 *
 */
public class UsedVariableMap implements Map<String, String>
{
   /**
    * The constructor replaces this initial set, so recorded keys go into the caller's set and the
    * caller sees them directly.
    */
   Set<String> usedKeys = new HashSet<String>();

   /**
    * The constructor stores the set to which the keys of looked-up variables
    * are added.
    *
    * @param  keys  set receiving the names of the variables that are used.
    */
   public UsedVariableMap( Set<String> keys )
   {
      usedKeys = keys;
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public int size()
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public boolean isEmpty()
   {
      throw new InternalError();
   }

   /**
    * If a variable name is referenced then returning true indicates that the
    * variable is defined.
    *
    * @return Returns true so that the caller goes on to call the get() method
    */
   public boolean containsKey( Object key )
   {
      // Every key reports as present so that the caller goes on to call get(), which is where the
      // key gets recorded.
      return true;
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public boolean containsValue( Object value )
   {
      throw new InternalError();
   }

   /**
    * Keys which are strings are added to the set of variables used.
    *
    * @param key Object used as a key to access a value
    * @return Always return a string value of 1.
    */
   public String get( Object key )
   {
      // Non-String keys are not recorded but still return "1".
      if ( key instanceof String )
      {
         usedKeys.add( (String) key );
      }
      // Every lookup yields the same value, "1", whatever the key.
      return "1";
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public String put( String key, String value )
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public String remove( Object key )
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public void putAll( Map map )
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public void clear()
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public Set<String> keySet()
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public Collection<String> values()
   {
      throw new InternalError();
   }

   /**
    * Not supported.
    * @throws InternalError
    */
   public Set<java.util.Map.Entry<String, String>> entrySet()
   {
      throw new InternalError();
   }
}

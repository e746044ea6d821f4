package com.torrazo.etc.cusp.language.symboltable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class Allows the caller to substitute an object with an identical equal object
 * via the makeUnique method. The other object is gratuitously discarded. Recycling objects
 * will save steps and memory if the objects are used for searching, such as in hash maps.
 * <p>
 * The differences to just replacing it in the calling program are its a class to encapsulate
 * the logic, it uses weak reference to avoid memory leaks. It recalculate the hashCode
 * to decouple hashing functions from object implementation.
 *
 * @param <T> Type of the objects made unique
 */
public class SingletonMaker<T>
{
  /**
   * A hash and equality kept apart from T's own hashCode and equals, so objects can be
   * canonicalised by a different notion of sameness.
   */
  public interface Hasher<T>
  {
    int     hashCode(T object);
    boolean equals(T a, T b);
  }
  
  private Hasher<T>                 hasher;
  private ReferenceQueue<T>         queue   = new ReferenceQueue<T>();
  private Map<ReHash<T>, ReHash<T>> exists;
  
  /**
   * Create a SingletonMaker using the given hash function.
   * @param realHash Actual hash function.
   */
  public SingletonMaker(Hasher<T> realHash)
  {
    hasher = realHash;
    exists = new HashMap<ReHash<T>, ReHash<T>>();
  }

  /**
   * Retrieve the factored object for the "the same" object. An object that
   * is the same if it is equal.
   * 
   * @param object Object to factor
   * @return A previously registered equal object, or object itself if there is none.
   */
  public T makeUnique(T object)
  {
    if (object == null) throw new NullPointerException(); 
    
    // A queued reference means at least one referent was collected; otherwise the full scan is
    // skipped.
    if (queue.poll() != null) expungeStaleEntries();

    final ReHash<T> key = new ReHash<T>(object, queue, hasher);
    ReHash<T>       valueRef = exists.get(key);

    // An entry whose referent has been collected is treated as absent and overwritten by the new
    // object.
    T value = valueRef != null ? valueRef.get() : null;
    if (value == null)
    {
      exists.put(key, key);
      value = object;
    }
    return value;
  }

  private void  expungeStaleEntries()
  {
    // The queue is drained, then the whole map is swept, since the queued references do not say
    // which keys they are.
    while (queue.poll() != null)
      ;
    List<ReHash<T>>   remove = new LinkedList<ReHash<T>>();
    for (ReHash<T> key : exists.keySet())
    {
      if (key.get() == null)
        remove.add(key);
    }
    for (ReHash<T> key : remove)
    {
      exists.remove(key);
    }
  }

  private static class ReHash<T> extends WeakReference<T>
  {
    private Hasher<T> hasher;
    private int       hashCode;

    private ReHash(T object, ReferenceQueue<T> queue, Hasher<T> hasher)
    {
      super(object, queue);
      this.hasher = hasher;
      // The hash is cached at construction because the referent may be collected later, and a
      // stale key must keep its bucket so it can be found and removed.
      this.hashCode = hasher.hashCode(object);
    }

    @Override
    public boolean equals(Object obj)
    {
      // Keys in the map are ReHash instances; compare their referents
      if (!(obj instanceof ReHash)) return false;
      T               tobj    = ((ReHash<T>)obj).get();
      T               object  = get();
      // A cleared reference equals nothing, not even itself through equals, so lookups never match
      // stale entries; removal in expungeStaleEntries finds them by identity within the bucket.
      if (object == null || tobj == null) return false;
      return hasher.equals(object, tobj);
    }

    @Override
    public int hashCode()
    {
      return hashCode;
    }

  }
}

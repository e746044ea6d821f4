package com.torrazo.etc.cusp.common;

import java.util.Iterator;

/**
 * Go through a slice of an array.
 * e.g.
 * for(String s : new ArraySlice<String>(sArray, 2, 5) ) {
 *   System.out.print(s);
 * }
 * 
 */
public class ArraySlice<Type> implements Iterable<Type>, Iterator<Type> {

  private Type[] _array;
  private int _index;
  private int _to;
  
  /**
   * Construct a given slice an array
   * @param array The array that needs to be worked on.
   * @param from The first element to be included in the slice. Negative index says go from 0.
   * @param to The last element included in the slice. Big index says go to array.length-1.
   */
  public ArraySlice(Type[] array, int from, int to) {
    _array = array;
    _index = Math.max(from, 0);
    // An empty array gives _to of -1, so hasNext() is false at once; from greater than to also
    // gives an empty slice.
    _to = Math.min(to, array.length - 1);
      
  }
  
  /**
   * Implementation of the Iterable interface.
   * iterator() returns 'this' and iterator.next() gives you
   * the inter next elemnts of the array[].
   */
  public Iterator<Type> iterator() {
      return this;
  }
  
  /**
   * Implementation of the Iterator Interface
   * 
   * @return If another element in the array then true, otherwise false.
   */
  public boolean hasNext() {
    return _index <= _to;
  }

  /**
   * Implementation of the Iterator Interface
   * 
   * @return the next element from the array.
   */
  public Type next() {
    // No bounds check of its own: calling past the end throws ArrayIndexOutOfBoundsException
    // rather than NoSuchElementException.
    return _array[_index++];
  }

  /**
   * Partial implementation of the Iterator Interface:
   * 
   * This is not supported.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }
}

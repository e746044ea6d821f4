/*
 * Pairs a clock port and a reset port with a sorted set of interfaces; domains order by clock,
 * then reset, so TreeSet elements must be mutually comparable.
 */
package com.torrazo.etc.cusp.synth.output.c;

import java.util.Set;
import java.util.TreeSet;

class ScEntityDomain implements Comparable
{
  ScEntityPort clock;
  ScEntityPort reset;
  Set ifaces;
  
  public ScEntityDomain (ScEntityPort clock, ScEntityPort reset)
  {
    this.clock = clock;
    this.reset = reset;
    this.ifaces = new TreeSet();
  }
  
  public int compareTo(Object o)
  {
    ScEntityDomain other = (ScEntityDomain)o;
    int rc = clock.compareTo(other.clock);
    if(rc==0)
      rc = reset.compareTo(other.reset);
    return rc;
  }
}

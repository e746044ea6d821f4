/*
 * Anything in the graph that carries a type and source location.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

public interface ICdfgValue {
  
  CdfgType getType();
  Location getLocation();

}

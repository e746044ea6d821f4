package com.torrazo.dspbuilder.graph.system;

/** Marker interface for a system extension
 * 
 *
 */
public interface IDSPBuilderSystem
{
}

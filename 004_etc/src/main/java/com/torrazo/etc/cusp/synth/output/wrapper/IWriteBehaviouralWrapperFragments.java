package com.torrazo.etc.cusp.synth.output.wrapper;

import com.torrazo.entityinterfaces.IPort;

import java.io.PrintWriter;

/**
 * Interface implemented for function units that provide fragments for inserting
 * into wrappers in an application's top-level design.
 *
 */
public interface IWriteBehaviouralWrapperFragments
{
  /** The sections of the wrapper that fragments can be written for */
  enum Section
  {
    /** Member variable declarations in top-level */
    VARS,
    /** Constructor code */
    CTOR,
    /** Reset code */
    RESET,
    /** Posedge clock code */
    CLOCK,
    /** Negedge clock code */
    NEGCLOCK
  }

  /** The SystemC type of the wrapper. */
  String getSystemcType();
  /** True if the datatype of the port is required to generate the HDL */
  boolean doesPortUseDatatype(IPort port);
  /** true if the function unit has code for the section */
  boolean hasCode(Section section);
  /** Write code for the section. Returns true if code was written. */
  boolean writeCode(Section section, PrintWriter pw);
}

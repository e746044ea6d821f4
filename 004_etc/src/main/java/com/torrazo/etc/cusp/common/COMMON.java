package com.torrazo.etc.cusp.common;

public class COMMON {
  private COMMON() {
    // Never instantiated: this class only holds constants.
  }

  /** Standard string to refer to CusP */
  public static final String CUSP = "cusp";

  /**
   * Shares its value with CUSP, so a change to one does not carry over to the other.
   */
  public static final String DEFAULT_LOG_FILE = "cusp";

  // Well known package names
  public static final String CUSP_PKG = "com.torrazo.etc.cusp";
  /**
   * Built from CUSP_PKG at class load, so renaming the base package moves this one too.
   */
  public final static String COMMON_PKG = CUSP_PKG + ".common";

  /**
   * When compiled in debug mode this flag is set. This allows for debugging
   * output to be committed to the code, but not come out in the release
   * version.
   */
  public static final boolean DEBUG = false;

  /**
   * Integers are initalized to -1, this variable helps detect if an
   * uninitalized integer is being accessed.
   */
  public static final int NOT_INITIALIZED_INT = -1;

  /** Name of the environment variable that points to QUARTUS installation */
  public static final String ALT_QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";

  /**
   * Name of the environment variable that points to a specific version of
   * CuSP.
   */
  public static final String ALT_CUSP_ROOTDIR = "CUSP_ROOTDIR";

  /** Fullname of the SystemC part of CuSP and CuSP's common package */
  public static final String SYSTEMC_FULLNAME = "systemc";

  /** Name of the directory inside Quartus installation used for TTA system */
  public static final String TTA_DIR = "hdl";

  /** Name of the directory inside outdir used for debug dumps */
  public static final String DUMP_DIR = "dump";
}

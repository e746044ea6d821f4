package com.torrazo.etc.jptf;

/**
 * Utility methods go here. JPTF is an abstraction of any PTF file; JPTFUtil
 * adds helpers for building common PTF structures, such as ports in a
 * PORT_WIRING section.
 */
public class JPTFUtil {
  /**
   * A width of -1 is written as "1"; other values, including 0, are written as given. Data is
   * added in the order width, direction, type.
   */
  public static void addOutputPort(IJPTFNode portWiring, String name,
      int width, String type) {

    IJPTFNode port = JPTF.newSection(portWiring, IPTFNames.PORT, name);
    JPTF.newData(port, IPTFNames.WIDTH, (width == -1) ? "1"
        : String.valueOf(width));
    JPTF.newData(port, IPTFNames.DIRECTION, IPTFNames.OUTPUT);
    JPTF.newData(port, IPTFNames.TYPE, type);
  }

  /**
   * Short form that uses EXPORT as the port type.
   */
  public static void addOutputPort(IJPTFNode portWiring, String name, int width) {
    // common case...
    addOutputPort(portWiring, name, width, IPTFNames.EXPORT);
  }

  public static void addInputPort(IJPTFNode portWiring, String name, int width,
      String type) {

    IJPTFNode port = JPTF.newSection(portWiring, IPTFNames.PORT, name);
    JPTF.newData(port, IPTFNames.WIDTH, (width == -1) ? "1"
        : String.valueOf(width));
    JPTF.newData(port, IPTFNames.DIRECTION, IPTFNames.INPUT);
    JPTF.newData(port, IPTFNames.TYPE, type);
  }

  /**
   * Short form that uses EXPORT as the port type.
   */
  public static void addInputPort(IJPTFNode portWiring, String name, int width) {
    // common case...
    addInputPort(portWiring, name, width, IPTFNames.EXPORT);
  }
}

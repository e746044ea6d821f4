/*
 * Models an enum type as a simple type with a name and its constants, and maps an integer value
 * back to a constant's name for printing.
 */
package com.torrazo.etc.cusp.edg;

public class EnumType extends SimpleType {
  private String name;
  private EnumConstant[] constants;

  EnumType(int seq, int column, SimpleType.Kind kind, int width, String name, EnumConstant[] constants) {
    super(seq, column, kind, width);

    this.name = name;
    this.constants = constants;
  }

  public String getName() {
    return name;
  }

  public EnumConstant[] getConstants() {
    return constants;
  }

  /**
   * Returns the first constant whose value matches, qualified with the enum's namespace, or null
   * if no constant has that value.
   */
  public String findConstantName(long value) {
    for (EnumConstant constant : constants) {
      if (constant.getValue() == value)
        return makeGlobalName(constant);
    }

    return null;
  }

  /**
   * Takes everything up to and including the last "::" of the enum name as the prefix. For
   * example, enum "ns::Color" and constant RED give "ns::RED".
   */
  private String makeGlobalName(EnumConstant constant) {
    String namespace = "";
    int lastColon = name.lastIndexOf("::");
    if (lastColon != -1) {
      namespace = name.substring(0, name.lastIndexOf("::") + 2);
    }
    return namespace + constant.getName();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("enum ").append(name).append(" { ");
    for(EnumConstant constant : constants) {
      sb.append(constant.toString()).append(", ");
    }
    // Drops the ", " left after the last constant.
    sb.setLength(sb.length() - 2);
    sb.append(" }");

    return sb.toString();
  }
}

package com.torrazo.utilities.altNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a PTF tree (the SOPC Builder plain text file): a section such as "MODULE name" holding
 * assignments ("key = value") and nested sections. Assignments are addressed by '/'-separated
 * paths, e.g. "HDL_INFO/Simulation_HDL_Files". toString() writes the node in PTF syntax.
 */
public class AltNode {
    private String key;
    private String value;
    /** Sections and assignments in the order they were first set. */
    private final List<AltNode> children = new ArrayList<AltNode>();

    /** Section keyword or assignment name, e.g. "MODULE". */
    public void setKey(String key) {
        this.key = key;
    }

    /** Section value (e.g. the module name) or assignment value. */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets the assignment at path, creating the sections named by the path's leading parts and
     * replacing an earlier value of the same assignment.
     */
    public void setValue(String path, String value) {
        AltNode node = this;
        for (String part : path.split("/")) {
            AltNode child = null;
            for (AltNode c : node.children) {
                if (part.equals(c.key)) {
                    child = c;
                    break;
                }
            }
            if (child == null) {
                child = new AltNode();
                child.setKey(part);
                node.children.add(child);
            }
            node = child;
        }
        node.setValue(value);
    }

    /** Sets a boolean assignment; PTF files write booleans as 1 and 0. */
    public void setValue(String path, boolean value) {
        setValue(path, value ? "1" : "0");
    }

    /** This node in PTF syntax, as a section. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        writeSection(sb, "");
        return sb.toString();
    }

    private void writeSection(StringBuilder sb, String indent) {
        sb.append(indent).append(key);
        if (value != null) {
            sb.append(' ').append(value);
        }
        sb.append('\n').append(indent).append("{\n");
        for (AltNode child : children) {
            if (child.children.isEmpty()) {
                String v = (child.value == null) ? "" : child.value;
                sb.append(indent).append("   ").append(child.key).append(" = \"")
                  .append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append("\";\n");
            } else {
                child.writeSection(sb, indent + "   ");
            }
        }
        sb.append(indent).append("}\n");
    }
}

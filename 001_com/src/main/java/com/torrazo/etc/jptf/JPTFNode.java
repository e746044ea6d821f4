/*
 * Stores one node of the PTF tree: its kind flags, name, value and an ordered child list; a node
 * whose three flags are all false counts as a file.
 */
package com.torrazo.etc.jptf;

import java.util.LinkedList;

class JPTFNode implements IJPTFNode {
  private LinkedList _children = new LinkedList();

  private boolean _isSection;

  private boolean _isComment;

  private boolean _isData;

  private String _name;

  private String _value;

  protected JPTFNode(IJPTFNode parent, boolean isSection, boolean isComment,
      boolean isData, String name, String value) {
    _isSection = isSection;
    _isComment = isComment;
    _isData = isData;
    _name = name;
    _value = value;

    // Attaching here means each factory-built node is already in its parent's list on return.
    if (parent != null) {
      parent.addChild(this);
    }
  }

  public boolean isSection() {
    return _isSection;
  }

  public boolean isData() {
    return _isData;
  }

  public boolean isComment() {
    return _isComment;
  }

  public IJPTFNode[] getChildren() {
    // Returns a new array, so callers can add or remove children while iterating over it.
    return (IJPTFNode[]) _children.toArray(new IJPTFNode[0]);
  }

  public int getNumberOfChildren() {
    return _children.size();
  }

  public void addChild(IJPTFNode child) {
    _children.add(child);
  }

  public String getName() {
    return _name;
  }

  public String getValue() {
    return _value;
  }

  public boolean isFile() {
    return !isSection() && !isData() && !isComment();
  }

  public void setName(String name) {
    // The setters turn null into an empty string; the constructor stores null as given.
    if (name == null) {
      name = "";
    }
    _name = name;
  }

  public void setValue(String value) {
    if (value == null) {
      value = "";
    }

    _value = value;
  }

  public void removeChild(IJPTFNode child) {
    _children.remove(child);
  }
}

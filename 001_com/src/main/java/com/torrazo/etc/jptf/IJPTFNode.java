/*
 * Defines a PTF tree node that is a section, data entry, comment or file, with a name, a value and
 * an ordered list of child nodes.
 */
package com.torrazo.etc.jptf;

public interface IJPTFNode {
  public boolean isSection();

  public boolean isData();

  public boolean isComment();

  public boolean isFile();

  public IJPTFNode[] getChildren();

  public int getNumberOfChildren();

  public void addChild(IJPTFNode child);

  public void removeChild(IJPTFNode child);

  public String getName();

  public String getValue();

  public void setName(String name);

  public void setValue(String value);
}

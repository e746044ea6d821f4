package com.torrazo.etc.jptf.parse;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

import com.torrazo.etc.jptf.IJPTFNode;

/**
 * AST node for a parsed PTF file; node kind comes from the token type (DOCUMENT file, SECTION,
 * ASSIGN data, COMMENT), and the IJPTFNode view hides how each kind stores its name and value.
 */
public class PTF_AST extends CommonAST implements IJPTFNode, PTFParserTokenTypes
{

	private static final long serialVersionUID = 6447419847621014128L;
	
	public PTF_AST() {
	}
	
	public PTF_AST(Token tok) {
		super(tok);
	}

	public boolean isSection() {
		return getType() == SECTION;
	}
	
	public boolean isData()	{
		return getType() == ASSIGN;
	}
	
	public boolean isComment()	{
		return getType() == COMMENT;
	}
	
	public boolean isFile()	{
		return getType() == DOCUMENT;
	}
	
	/**
	 * Children of a section skip a leading SECTION_NAME node, which holds the section's value rather
	 * than a child; the array length comes from getNumberOfChildren so both must skip the same
	 * node.
	 */
	public IJPTFNode[] getChildren() {
		if(isData() || isComment()) {
			// data apparently has a first child, but we do not want to iterate the
			// value subtree here, like for the general case
			return new IJPTFNode[0];
		}
		PTF_AST child = null;
		if(isFile()) child = (PTF_AST) getFirstChild();
		if(isSection()) {
			PTF_AST sectionName = (PTF_AST) getFirstChild();
			if(sectionName != null && sectionName.getType() == SECTION_NAME) {
				child = (PTF_AST) sectionName.getNextSibling();
			}
			else {
				child = sectionName;
			}
		}		
		IJPTFNode[] children = new IJPTFNode[getNumberOfChildren()];
		for(int i = 0; i < children.length; i++) {
			children[i] = child;
			// Walks the sibling chain; if fewer siblings exist than counted, this dereferences
			// null.
			child = (PTF_AST) child.getNextSibling();
		}
		return children;
	}
	
	public void addChild(IJPTFNode child) {
		super.addChild((PTF_AST) child);
	}
	
	@Override
	public int getNumberOfChildren() {
		if(isData() || isComment()) {
			// data apparently has a first child, but we do not want to iterate the
			// value subtree here, like for the general case
			return 0;
		}
		
		// Must stay in step with getChildren, which drops the same leading SECTION_NAME value node.
		int totalChildren = super.getNumberOfChildren();
		if(isSection()) {
			PTF_AST sectionName = (PTF_AST) getFirstChild();
			if(sectionName != null && sectionName.getType() == SECTION_NAME) {
				totalChildren--;
			}
		}
		return totalChildren;
	}
	
	public void removeChild(IJPTFNode child) {
		AST childToGo = (AST) child;
		// Unlinks by identity; if the child is not in the list the loop reaches a null sibling and
		// throws.
		if(childToGo == getFirstChild()) {
			setFirstChild(childToGo.getNextSibling());
		}
		else {
			AST lastChild = getFirstChild();
			AST currentChild = lastChild.getNextSibling();
			while(true) {
				if(currentChild == childToGo) {
					lastChild.setNextSibling(childToGo.getNextSibling());
					break;
				}
				else {
					lastChild = currentChild;
					currentChild = currentChild.getNextSibling();
				}
			}
		}
	}
	
	public String getName() {
		if(isComment()) {
			return "";
		}
		if(isFile()) {
			return "";
		}
		if(isData()) {
			// A data node keeps its name as the first child and its value as the second sibling,
			// not in its own text.
			return getFirstChild().getText();
		}
		return getText();
	}
	
	public String getValue() {
		if(isComment()) {
			return getText();
		}
		if(isFile()) {
			return "";
		}
		if(isData()) {
			return getFirstChild().getNextSibling().getText();
		}
		// For sections the value, if any, is a leading SECTION_NAME child; none yields an empty string.
		PTF_AST v = (PTF_AST) getFirstChild();
		if(v != null && v.getType() == SECTION_NAME) {
			return v.getText();
		}
		return "";
	}
	
	public void setName(String name) {
		if(isComment()) {
			return;
		}
		if(isFile()) {
			return;
		}
		if(isData()) {
			getFirstChild().setText(name);
		}
		else {
			setText(name);
		}
	}
	
	public void setValue(String value) {
		if(isComment()) {
			setText(value);
			return;
		}
		if(isFile()) {
			return;
		}
		if(isData()) {
			getFirstChild().getNextSibling().setText(value);
		}
		else {
			PTF_AST v = (PTF_AST) getFirstChild();
			// Without a value node one is created and put first, ahead of the old first child, so
			// getValue and getChildren find it there.
			if(v == null || v.getType() != SECTION_NAME) {
				PTF_AST newValueNode = new PTF_AST();
				newValueNode.setType(SECTION_NAME);
				newValueNode.setNextSibling(v);
				setFirstChild(newValueNode);
				v = newValueNode;
			}
			v.setText(value);
		}				
	}
	
}

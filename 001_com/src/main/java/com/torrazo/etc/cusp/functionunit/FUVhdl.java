/*
 * Reads a VHDL element's module and architecture attributes, plus the filename of each sourcefile
 * child and the use value of each context child, in document order.
 */
package com.torrazo.etc.cusp.functionunit;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUVhdl implements Comparable {
	private String   _module, _architecture;
	private String[] _sourcefiles, _contexts;

	public FUVhdl(Element child) {
		fromXML(child);
	}

	public String[] getSourceFiles() {
		return _sourcefiles;
	}

	public String[] getContexts() {
		return _contexts;
	}

	public String getArchitecture() {
		return _architecture;
	}

	public String getModule() {
		return _module;
	}
	
	private void fromXML(Element child) {
		_module = child.getAttribute("module");
		_architecture = child.getAttribute("architecture");
		Vector sourcefiles = new Vector();
		Vector contexts = new Vector();
		NodeList fuvParams = child.getChildNodes();
		for(int i=0; i< fuvParams.getLength(); i++) {
			Node childNode = fuvParams.item(i);
			if(childNode.getNodeType() == childNode.ELEMENT_NODE) {
				Element el = (Element) childNode;
				// Children with any other tag are ignored without logging.
				if(el.getTagName().equals("sourcefile"))
					sourcefiles.add(el.getAttribute("filename"));
				else if(el.getTagName().equals("context"))
					contexts.add(el.getAttribute("use"));
			}
		}
		// With no matching children these arrays are empty rather than null.
		_sourcefiles = (String[])sourcefiles.toArray(new String[sourcefiles.size()]);
		_contexts = (String[])contexts.toArray(new String[contexts.size()]);          
	}
	/**
	 * Every pair compares equal, so a stable sort keeps instances in their existing order.
	 */
	public int compareTo(Object o) {
		return 0;
	}
}

/*
 * Holds one simulation code block: the section given by the caller, an optional condition
 * attribute and the element's text. Blocks are ordered by section, then condition, then code.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FUSimBlock implements Comparable {
	private String _section, _condition, _code;

	public FUSimBlock(FUInterface parent, Element child, String section) {
		_section = section;
		fromXML(child);
	}

	public void fromXML(Element ifaceElem) {
		_condition = ifaceElem.getAttribute("condition");
		// An empty condition is stored as null, which compareTo uses to tell unconditional blocks
		// apart.
		if (_condition.length() == 0)
			_condition = null;
		// Verify that we have some text
		NodeList contents = ifaceElem.getChildNodes();
		// Only an element with exactly one child node is taken as code. An empty element or one
		// holding tags logs severe and leaves _code null.
		if (contents.getLength() == 1) {
			_code = contents.item(0).getNodeValue();
		} else {
			CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.parse");
			log
					.severe("Simulation blocks must not contain tags (within <"
							+ _section + ">)");
		}
	}

	public String getSection() {
		return _section;
	}

	public String getCondition() {
		return _condition;
	}

	public String getCode() {
		return _code;
	}

	public int compareTo(Object o) {
		FUSimBlock other = (FUSimBlock) o;
		int rc = _section.compareTo(other._section);
		if (rc == 0) {
			// Within a section, a block without a condition sorts after one with a condition: null
			// gives 1 and non-null gives 0, so rc = 1.
			rc = (_condition == null ? 1 : 0) - (other._condition == null ? 1 : 0);
		}
		// Reaching here with rc 0 means both conditions are null or both are non-null, so only the
		// non-null case needs comparing.
		if (rc == 0 && _condition != null) {
			rc = _condition.compareTo(other._condition);
		}
		if (rc == 0)
			rc = _code.compareTo(other._code);
		return rc;
	}

}

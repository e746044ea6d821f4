/*
 * Reads one method definition element into its name, attributes, parameter list, resource
 * templates and set-parameter list, then answers queries about them. The constructor runs fromXML
 * once, and the parent template argument is not stored. Inputs and output are derived from the
 * parameters by name. A parameter named "result" is the output, and every other parameter is an
 * input, kept in document order.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUMethodTemplate {
	private String                     _methodName;
	private FUMethodParam           [] _methodParams;
	private FUSetParam           [] _setups;
	private FUMethodResourceTemplate[] _resources;
	private String                     _typeRule;
	private String                     _op;
	private boolean                    _isPure = true;
	private boolean                    _isEnabled = true;
	boolean                            _supportsConditional = false;
	private String                     _notation = null;

	public FUMethodTemplate(FUTemplate parent, Element child, CuspLogger log) {
		fromXML(child, log);
	}

	public String getMethodName() {
		return _methodName;
	}

	public int getMethodParams() {
		return _methodParams.length;
	}

	public FUMethodParam getMethodParam(int i) {
		return _methodParams[i];
	}

	public String getTypeRule() {
		return _typeRule;
	}

	/**
	 * Counts the parameters not named "result". For example, params a, result, b give 2.
	 */
	public int getMethodInputs() {
		int c = 0;
		for (int i = 0; i < _methodParams.length; i++)
			if (!_methodParams[i].getParamName().equals("result"))
				c++;
		return c;
	}

	/**
	 * Returns the c-th parameter that is not "result", decrementing c only on those. With a,
	 * result, b and c = 1, a is skipped as 0 and b is returned. A c at or beyond the input count,
	 * or a negative c, never reaches zero and yields null.
	 */
	public FUMethodParam getMethodInput(int c) {
		for (int i = 0; i < _methodParams.length; i++)
			if (!_methodParams[i].getParamName().equals("result"))
				if (c-- == 0)
					return getMethodParam(i);
		return null;
	}

	/**
	 * Yields 1 if any parameter is named "result", else 0. Several "result" parameters still count
	 * as one output.
	 */
	public int getMethodOutputs() {
		for (int i = 0; i < _methodParams.length; i++)
			if (_methodParams[i].getParamName().equals("result"))
				return 1;
		return 0;
	}

	public int getMethodResources() {
		return _resources.length;
	}

	public FUMethodResourceTemplate getMethodResource(int i) {
		return _resources[i];
	}

	/**
	 * Returns null when the element had no setparam children, whereas the resource list is an
	 * empty array in that case.
	 */
	public FUSetParam[] getMethodSetups() {
		return _setups;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public boolean isPure() {
		return _isPure;
	}
	public boolean supportsConditional() {
		return _supportsConditional;
	}

	private void fromXML(Element child, CuspLogger log) {
		// DOM getAttribute returns the empty string for an absent attribute, which attributeTrue
		// maps to the default just as it would null.
		_methodName = child.getAttribute("methodname");
		_typeRule = child.getAttribute("typeRule");
		_isPure = attributeTrue(child.getAttribute("isPure"), true);
		_isEnabled = attributeTrue(child.getAttribute("isEnabled"), true);
		_supportsConditional = attributeTrue(child.getAttribute("conditional"), false);
		_notation = child.getAttribute("notation");
		_op = child.getAttribute("op");
		LinkedList methodParams = new LinkedList();
		LinkedList resources = new LinkedList();
		LinkedList setparams = new LinkedList();
		NodeList fumParams = child.getChildNodes();
		for (int i = 0; i < fumParams.getLength(); i++) {
			Node childNode = fumParams.item(i);
			// Text, comment and other non-element children are skipped.
			if (childNode.getNodeType() == childNode.ELEMENT_NODE) {
				Element childElem = (Element) childNode;
				String childTag = childElem.getTagName();
				if (childTag.equals("param")) {
					methodParams.add(new FUMethodParam(childElem));
				} else if (childTag.equals("resource")) {
					resources.add(new FUMethodResourceTemplate(childElem));
				} else if (childTag.equals("setparam")) {
					setparams.add(new FUSetParam(childElem));
				} else {
					// An unknown tag is logged through severe and the loop goes on with the next
					// child.
					log.severe("Unexpected XML tag \"" + childTag + "\"");
				}
			}
		}
		// Both kinds are still stored after this message is logged.
		if (resources.size() > 0 && setparams.size() > 0) {
			log
					.severe("A method may not contain both <resource> and <setparam> tags");
		}
		_methodParams = (FUMethodParam[]) methodParams
				.toArray(new FUMethodParam[methodParams.size()]);
		_resources = (FUMethodResourceTemplate[]) resources
				.toArray(new FUMethodResourceTemplate[resources.size()]);
		_setups = setparams.size() > 0 ? (FUSetParam[]) setparams
				.toArray(new FUSetParam[setparams.size()]) : null;
	}

	/**
	 * Trims, then matches "true" or "false" case-insensitively, so " TRUE " gives true and "yes"
	 * or "" gives def.
	 */
	private boolean attributeTrue(String trueFalse, boolean def) {
		if (trueFalse == null)
			return def;
		trueFalse = trueFalse.trim();
		if (trueFalse.equalsIgnoreCase("true"))
			return true;
		if (trueFalse.equalsIgnoreCase("false"))
			return false;
		return def;
	}

    public String getOp()
    {
        return _op;
    }

    //
    // Returns the name of a notation for this method.
    public String getNotation()
    {
        return _notation;
    }

}

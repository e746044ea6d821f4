package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The definition of a FU class as read from the cusp spec. This defines the
 * types of things that we can instantiate. For instance, this could be "ALU" and
 * the ALU template will have a particular ALU operation, also an assembly alias
 * Since the called method is dependent on the data type, this object will only
 * have the name of the method, and then later instances will look up the method
 * name on this object
 *  
 */
public class FUTemplate {
	String   _typeName = "undefined";
	int      _priority;
	/**
	 * The fields below are filled in by loadXML.
	 */
	protected String   _class = "";
	protected String   _outputWidth = "";
	protected boolean  _isSCPort = false;
	protected Vector   _paramTempl = new Vector();
	protected Hashtable _paramTemplHash = new Hashtable();
	protected Vector   _methods = new Vector();
	protected Vector   _resources = new Vector();
	protected Vector   _aliass = new Vector();
	protected FUDecl[] _decls;
	protected FUCSim   _csim = new FUCSim();

	/**
	 * Shared by every load and check step, including the method and decl parsing below.
	 */
	private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.parse");

	public int getPriority() {
		return _priority;
	}

	public String getFUClass() {
		return _class;
	}
	/**
	 * The kind tests compare _class case-sensitively with the class attribute.
	 */
	public boolean isIO() {
		return _class.equals("io");
	}
	public boolean isDebug() {
		return _class.equals("dbg");
	}
	public boolean isMem() {
		return _class.equals("mem");
	}
	public boolean isPC() {
		return _class.equals("pc");
	}
	public boolean isImmed() {
		return _class.equals("imm");
	}
	public boolean isWire() {
		return _class.equals("wire");
	}

	public boolean isSCPort() {
		return _isSCPort;
	}

	public int getResources() {
		return _resources.size();
	}
	public FUResourceTemplate getResource(int x) {
		return (FUResourceTemplate) _resources.get(x);
	}
    public void addResource(FUResourceTemplate fur)
    {
        _resources.add(fur);
    }

	public int getAliass() {
		return _aliass.size();
	}
	public FUAlias getAlias(int x) {
		return (FUAlias) _aliass.get(x);
	}
    public int getDecls()
    {
        return _decls.length;
    }
    public FUDecl getDecl(int x)
    {
        return _decls[x];
    }
	/**
	 * Linear search returning the first match by name, or null; _decls is set only by loadXML.
	 */
	public FUDecl findDecl(String name) {
		for (int i = 0; i < _decls.length; i++) {
			if (_decls[i].getName().equals(name))
				return _decls[i];
		}
		return null;
	}
	public FUCSim getCSim() {
		return _csim;
	}
	public String getTypeName() {
		return _typeName;
	}

	public int getMethods() {
		return _methods.size();
	}
	public FUMethodTemplate getMethod(int x) {
		return (FUMethodTemplate) _methods.get(x);
	}
	/**
	 * Finds the method in string based search
	 */
	public FUMethodTemplate findMethod(String name) {
		for (int i = 0; i < getMethods(); i++) {
			if (getMethod(i).getMethodName().equals(name))
				return getMethod(i);
		}
		return null;
	}

	public int getParameters() {
		return _paramTempl.size();
	}
	/**
	 * A later param with the same name replaces the earlier one here, but both stay in
	 * _paramTempl.
	 */
	public FUParameterTemplate findParameter(String name) {
		return (FUParameterTemplate) _paramTemplHash.get(name);
	}
	public FUParameterTemplate getParameter(int x) {
		return (FUParameterTemplate) _paramTempl.get(x);
	}


	/**
	 * Builds a FUTemplate object from the XML description
	 * 
	 * @param dom
	 *            The parsed XML document
	 */
	public void loadXML(Document dom) {
		Element fu = dom.getDocumentElement(); // get the tag <fu>
		String topLevelTag = fu.getTagName();
    	// Gathered here and turned into the _decls array once the loop ends.
    	Vector decls = new Vector();

		// Only logged; loading goes on with whatever root element is present.
		if (!topLevelTag.equalsIgnoreCase("fu"))
			_log.severe("Top level of XML has tag \"" + topLevelTag + "\" should be \"fu\"");

		String tName = fu.getAttribute("typename");
		// getAttribute gives "" for a missing attribute, so the type name can end up empty.
		if (tName != null)
			_typeName = tName;
		String priority = fu.getAttribute("priority");
		// A missing priority gives 100; a non-numeric one makes parseInt throw.
		_priority = priority.length() > 0 ? Integer.parseInt(priority) : 100;
		_outputWidth = fu.getAttribute("outputWidth");
		_class = fu.getAttribute("class");
		// The sc_port flag is set only when the value is "yes", ignoring case.
		_isSCPort = fu.getAttribute("sc_port").equalsIgnoreCase("yes");

		NodeList fuChildren = fu.getChildNodes();
		for (int i = 0; i < fuChildren.getLength(); i++) {
			Node childNode = fuChildren.item(i);
			if (childNode.getNodeType() == childNode.ELEMENT_NODE) {
				Element child = (Element) childNode;
				String childTag = child.getTagName();
		        if (childTag.equals("param")) {
		          FUParameterTemplate pt = new FUParameterTemplate(child, this);
		          _paramTempl.add(pt);
		          _paramTemplHash.put(pt.getParamName(), pt);
		        } else if (childTag.equals("method")) {
					_methods.add(new FUMethodTemplate(this, child, _log));
				} else if (childTag.equals("resource")) {
		          _resources.add(new FUResourceTemplate(child));
				} else if (childTag.equals("alias")) {
		          _aliass.add(new FUAlias(this, child));
				} else if (childTag.equals("decl")) {
					decls.add(new FUDecl(_typeName, child, _log));
    			} else if (childTag.equals("entity")) {
    				// The result is not kept on this template.
    				FUEntity.create(_typeName, child, _log);
				} else if (childTag.equals("csim")) {
		          // A later <csim> replaces an earlier one.
		          _csim = new FUCSim(child);
				} else if (childTag.equals("simcode")) {
					// ignored
				} else if (childTag.equals("simdefn")) {
					// ignored
				} else {
					_log.severe("Unexpected XML tag \"" + childTag + "\"");
				}
			}
		}
    	_decls = (FUDecl[]) decls.toArray(new FUDecl[decls.size()]);

		_log.fine("Finished loading " + _typeName);
	}

	/**
	 * Used to get an instance of something that we can add to our CT
	 * 
	 * @return a new FunctionUnit for this template
	 */
	public FunctionUnit instantiate() {
		return new FunctionUnit(this);
	}

	public FUAlias findAlias(String name) {
		for (int i = 0; i < getAliass(); i++) {
			if (getAlias(i).getName().equals(name))
				return getAlias(i);
		}
	    return null;
	}
    /**
     * Every method whose op attribute equals op, in declaration order; an empty array when none
     * match.
     */
    public FUMethodTemplate[] getMethodsForOp(String op)
    {
        LinkedList methods = new LinkedList();
		for (Iterator itr = _methods.iterator(); itr.hasNext();) { 
			FUMethodTemplate mth = (FUMethodTemplate)itr.next();
                    if (mth.getOp().equals(op)) {
                        methods.add(mth);
                    }
            }
        return (FUMethodTemplate[]) methods.toArray(new FUMethodTemplate[methods.size()]);
    }
    /**
     * Must run after loadXML, because it walks _decls built there.
     */
    public void finishLoading() {
		for (int i = 0; i < _decls.length; i++)
			_decls[i].finishLoading(_log);
    }
}

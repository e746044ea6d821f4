package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.FileLocator;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A unit user generated from an XML specification.
 * 
 * XML specification format is as follows, replacing xxx with unique names for sockets, ports, clocks ...
 * Replace xxx_XX and arch_xxx with the module name and architecture from the hand crafted VHDL.
 * 
 * <pre>
 * <fu>
 * <socket socketname="s1" direction="input" trigger="true" width="10" triggername="s1_en"/>
 * <socket socketname="s2" direction="output" trigger="false" width="10" />
 * <stall stallname="wait"/>
 * <vhdl module="TTA_XX_xxx" architecture="arch_xxx" has_ena="true" has_clock="true" has_reset="true">
 * <sourcefile filename="xxx.vhd" />
 * <context library="IEEE" use="IEEE.STD_LOGIC_1164.all" />
 * <context library="IEEE" use="IEEE.STD_LOGIC_UNSIGNED.all" />
 * <context library="IEEE" use="IEEE.STD_LOGIC_ARITH.all" />
 * <context library="altera_base" use="altera_base.TTA_LIB.all" />
 * </vhdl>
 * </fu>
 * </pre>
 *
 * Re-reads parameters from file at every setParameters, so editing the xml file and then re-running
 * the simulator is enough to add new ports to an existing simulation.
 * 
 * Loads VHDL from a file which specifies the module and architecture name.
 * 
 * VHDL should implement reset/clock/stalling/inputs/outputs as described by the specification.
 */
public class XmlInstance extends ParameterisedFUInstance {

    /**
     * Constants for attributes and tags in the XML file.
     */
    public static String FUTYPE = "xml";
    /**
     * Parameter name recognised by setParameters; an argument "source=def.xml" or
     * "source=>def.xml" loads the unit from that XML file instead of being passed on to the
     * superclass.
     */
    public static String SOURCE = "source";
    public static String FUNCTIONAL_DESCRIPTION = "XML defined functional unit (use \"magic\" "+
    		SOURCE+"=\"def.xml\" parameter to configure)";
    /**
     * Shown to users inside the functional description as an example file, so it should stay a
     * valid specification that configureFU accepts.
     */
    public static String SAMPLE_XML = 
    	"<fu typename=\"user\">\n" + 
		"<socket socketname=\"s1\" direction=\"input\" trigger=\"true\" width=\"10\" triggername=\"s1_en\"/> \n" + 
		"<socket socketname=\"s2\" direction=\"output\" trigger=\"false\" width=\"6\" /> \n" + 
		"<socket socketname=\"s3\" direction=\"output\" trigger=\"false\" width=\"5\" /> \n" + 
		"<stall stallname=\"wait\"/>\n"+
		"<vhdl module=\"TTA_XX_xxx\" architecture=\"TTA_XX_arch\" has_ena=\"true\" has_clock=\"true\" has_reset=\"true\">\n" + 
		" <sourcefile filename=\"TTA_XX_xxx.vhd\" />\n" + 
		" <context library=\"mylib\"  use=\"mylib.components.all\" /></vhdl>\n</fu>";

    private Logger _log;
    public XmlInstance() {
        setTypeName(FUTYPE);
        setFunctionalDescription(FUNCTIONAL_DESCRIPTION + 
        							"\ne.g." + SAMPLE_XML);
        // Shares the logger name used by the rest of the tta package, so its level and handlers
        // also govern this unit's messages.
        _log=Logger.getLogger("com.torrazo.etc.tta");
    }

    /**
     * Configure the unit from the configuration of the given file.
     * @param fileName the configuration file
     */
    public void configureFromFile(String fileName) {
        _log.fine("Configuring unit "+getName()+" from file "+fileName);
        Document specification = loadXmlFromFile(fileName);
        configureFU(specification);
    }

    /**
     * Mutable object to allow a count to be passed around using
     * pass by reference semantics.
     * 
     */
    public static class ErrorCount {
    		public int errors;
    		public ErrorCount() {
    			errors=0;
    		}
    }
    
    /**
     * @param dom an already loaded XML document
     */
    public void configureFU(Document dom) {


        String fuName=getName();
        ErrorCount errorCount = new ErrorCount();
       
        /* The top level of the document must be our fu tag */
        Element fu = dom.getDocumentElement();
        String topLevelTag = fu.getTagName();
        // Tag names are compared ignoring case here and below, so "FU" and "Socket" are accepted
        // as well.
        if (!topLevelTag.equalsIgnoreCase(XML_TAG_FU)) {
        		_log.severe("Top level of XML has tag " +
        						topLevelTag + " should be "+
        						XML_TAG_FU);
        		errorCount.errors++;
        }
        String typeName=fu.getAttribute(XML_ATTR_TYPENAME);
        if(typeName!=null && typeName.length()!=0) {
            _log.fine("FU "+fuName+" typename = "+typeName);
            setTypeName(typeName);
        }

        NodeList fuChildren = fu.getChildNodes();
        // Children are handled in document order. Sockets are added in that order, and a later
        // vhdl element overrides the settings of an earlier one.
        for (int i = 0; i < fuChildren.getLength(); i++) {
            Node childNode = fuChildren.item(i);
            // Text, whitespace and comment nodes between elements are skipped silently; only
            // elements can raise an error.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();
                if (childTag.equalsIgnoreCase(XML_TAG_SOCKET)) {
                    configureSocket(child, errorCount);
                } else if (childTag.equalsIgnoreCase(XML_TAG_VHDL)) {
                    configureVhdl(child, errorCount);
                } else if (childTag.equalsIgnoreCase(XML_TAG_STALL)) {
                    configureStall(child, errorCount);
                } else {
                    _log.severe("Unexpected XML tag "+childTag+
                                    " expecting "+XML_TAG_SOCKET+", "+XML_TAG_VHDL+", or "+XML_TAG_PARAMETER);
                    errorCount.errors++;
                }
            }
        }
        
        _log.fine("Finished configuring "+fuName+
        			"width "+errorCount.errors+" errors");
       
        if (errorCount.errors>0) {
        		String errorMessage = "Errors encountered configuring "+fuName;
        		_log.severe(errorMessage);
        		// An Error is unchecked, so callers such as setParameters need no throws clause,
        		// and the failure stops the whole configuration.
        		throw new Error(errorMessage);
        }
        
    }

    public static final String XML_TAG_FU = "fu";
        public static final String XML_ATTR_TYPENAME="typename";
    public static final String XML_TAG_SOCKET = "socket";
		public static final String XML_ATTR_WIDTH = "width";
		public static final String XML_ATTR_TRIGGER = "trigger";
		public static final String XML_ATTR_DIRECTION = "direction";
		public static final String XML_ATTR_VAL_TRUE = "true";
		public static final String XML_ATTR_VAL_FALSE = "false";
		public static final String XML_ATTR_VAL_IN = "input";
		public static final String XML_ATTR_VAL_OUT = "output";
		public static final String XML_ATTR_SOCKETNAME = "socketname";
		public static final String XML_ATTR_TRIGGERNAME = "triggername";

	
	public static final String XML_TAG_STALL = "stall";
		public static final String XML_ATTR_STALLNAME = "stallname";
		
    public static final String XML_TAG_VHDL = "vhdl";
		public static final String XML_ATTR_HAS_ENA = "has_ena";
		public static final String XML_ATTR_ENA_NAME = "ena_name";
		public static final String XML_ATTR_HAS_CLOCK = "has_clock";
		public static final String XML_ATTR_HAS_RESET = "has_reset";
		public static final String XML_ATTR_MODULE="module";
		public static final String XML_ATTR_ARCHITECTURE="architecture";
		public static final String XML_TAG_SOURCEFILE="sourcefile";
			public static final String XML_ATTR_FILENAME="filename";
		public static final String XML_TAG_CONTEXT="context";
			public static final String XML_ATTR_LIBRARY="library";
			public static final String XML_ATTR_USE="use";
	public static final String XML_TAG_PARAMETER= "parameter";

    /**
     * Register a stall (wait request) port from a stall element.
     * @param socket the stall element
     * @param errorCount count of errors accumulated
     */
    public void configureStall(Element socket, 
            ErrorCount errorCount) {
        String name = socket.getAttribute(XML_ATTR_STALLNAME);
        if (name==null) {
            _log.severe("Stall block does not specify required attributed "+
                            XML_ATTR_STALLNAME);
            errorCount.errors++;
        } else {
            // Stall names are appended to the list and nothing here clears it. Every stall element
            // that is read becomes one entry in the array returned by getSignalNamesForStall.
            if (_stallSources==null) {
                _stallSources = new LinkedList();
            }
            _stallSources.add(name);
            _log.fine("Adding stall (wait request) port "+name);
        }

    }

    private Hashtable<ISocketInstance, String> _socketToTrigger;
    private LinkedList<String> _stallSources;
    /**
     * Create and add a socket from a socket element.
     * @param socket the socket element
     * @param errorCount count of errors accumulated
     */
    public void configureSocket(Element socket, 
                ErrorCount errorCount) {
        int width;
        boolean isTriggered;
        boolean isInput;
        String name = socket.getAttribute(XML_ATTR_SOCKETNAME);
        String widthSpec = socket.hasAttribute(XML_ATTR_WIDTH) ? socket.getAttribute(XML_ATTR_WIDTH) : null;
        String triggerSpec = socket.getAttribute(XML_ATTR_TRIGGER);
        String triggerName = socket.getAttribute(XML_ATTR_TRIGGERNAME);
        // A missing or blank triggername falls back to the socket name plus "_en". For example,
        // socket "s1" gets control port "s1_en".
        if (triggerName==null || triggerName.trim().length()==0) {
            //Using the trigger name = socketname + _en convention
            triggerName=name+"_en";
        }
        
        String directionSpec = socket.getAttribute(XML_ATTR_DIRECTION);
        _log.fine("Adding socket "+name+
                " width="+widthSpec+
                " trigger="+triggerSpec+
                " direction="+directionSpec+
                " triggername="+triggerName);

       
        // The defaults are an untriggered input when trigger or direction is absent. Width has no
        // default value and is applied only when widthSpec is not null.
        isTriggered=getBoolean(XML_ATTR_TRIGGER, triggerSpec, false, errorCount);
        width=getInt(XML_ATTR_WIDTH, widthSpec, errorCount);
        isInput=getIsInput(XML_ATTR_DIRECTION, directionSpec, true, errorCount);

        ISocketInstance s;
        if (isInput) {
            if (isTriggered) {
                s = new TriggeredInputSocketInstance();
            } else {
                s = new DefaultInputSocketInstance();
            }
        } else {
            if (isTriggered) {
                s = new TriggeredOutputSocketInstance();
            } else {
                s = new DefaultOutputSocketInstance();
            }
        }
        s.setName(name);
        // The socket is added before its width is set, so the width is set on the same object that
        // addSocket received.
        addSocket(s);
        if (widthSpec!=null) {
            s.setWidth(width);
        }
        if (_socketToTrigger==null)
            _socketToTrigger=new Hashtable();
        // Keyed by socket instance, so getControlPortNameForSocket finds only sockets created
        // here. Sockets from elsewhere map to null.
        _socketToTrigger.put(s, triggerName);
    }

    /**
     * Convert an attribute to an integer.
     * @param attrName name of attribute (for error messages)
     * @param attrVal string value of attribute
     * @param errorCount count of errors accumulated
     * @return the integer value of the string, or 0 if attrVal is null.
     */
    int getInt(String attrName, String attrVal, ErrorCount errorCount) {
        int val=0;
        if (attrVal==null) {
            return 0;
        }

        try {
            // A value that fails to parse is counted as an error and gives 0, so configureFU will
            // throw once the pass ends.
            val=Integer.parseInt(attrVal);
        } catch (NumberFormatException e) {
            _log.severe("Failed to parse value "+attrVal+
                    " for attribute "+attrName+
                    " expected number.");
            errorCount.errors++;
        }
        return val;
    }

    /**
     * Convert an attribute to a boolean.
     * @param attrName name of attribute (for error messages)
     * @param attrVal string value of attribute
     * @param defaultValue value to set if attrVal is not specified in the string (e.g. null)
     * @param errorCount count of errors accumulated
     * @return the boolean value of the string, or defaultValue if attrVal is absent.
     */
    boolean getBoolean(String attrName, String attrVal, boolean defaultValue,
            ErrorCount errorCount) {
        if (attrVal==null || attrVal.length()==0) {
            return defaultValue;
        }

        // Accepts "true" or "false" in any case. Any other non-empty text counts as an error and
        // yields defaultValue.
        if (attrVal.equalsIgnoreCase("true")) {
            return true;
        }
        if (attrVal.equalsIgnoreCase("false")) {
            return false;
        }
        _log.severe("Cannot recognise value "+attrVal+
                " for attribute "+attrName+
                " expecting "+XML_ATTR_VAL_TRUE+
                " or "+XML_ATTR_VAL_FALSE);
        errorCount.errors++;
        return defaultValue;
    }

    /**
     * Convert an attribute to a boolean, mapped to whether the socket is an input or output
     * @param attrName name of attribute (for error messages)
     * @param attrVal string value of attribute
     * @param defaultValue value to set if attrVal is not specified in the string (e.g. null)
     * @param errorCount count of errors accumulated
     * @return the boolean value of the string, or defaultValue if attrVal is absent.
     */
    boolean getIsInput(String attrName, String attrVal, boolean defaultValue,
            ErrorCount errorCount) {
        if (attrVal==null || attrVal.length()==0) {
            return defaultValue;
        }

        // Accepts "input" or "output" in any case. True means an input socket.
        if (attrVal.equalsIgnoreCase(XML_ATTR_VAL_IN)) {
            return true;
        }
        if (attrVal.equalsIgnoreCase(XML_ATTR_VAL_OUT)) {
            return false;
        }
        _log.severe("Cannot recognise value "+attrVal+
                " for attribute "+attrName+
                " expecting "+XML_ATTR_VAL_IN+
                " or "+XML_ATTR_VAL_OUT);
        errorCount.errors++;
        return defaultValue;
    }
    
    private boolean _hasEna=true;
    private boolean _hasClock=true;
    private boolean _hasReset=true;
    /**
     * Read the VHDL module, architecture, control signals, source files and context clauses.
     * @param vhdl the vhdl element
     * @param errorCount count of errors accumulated
     */
    public void configureVhdl(Element vhdl, 
                ErrorCount errorCount) {
        _vhdlModuleName=vhdl.hasAttribute(XML_ATTR_MODULE) ? vhdl.getAttribute(XML_ATTR_MODULE) : null;
        if (_vhdlModuleName!=null)
            _log.fine("vhdl module type is "+_vhdlModuleName);
        _vhdlArchitectureName=vhdl.hasAttribute(XML_ATTR_ARCHITECTURE) ? vhdl.getAttribute(XML_ATTR_ARCHITECTURE) : null;
        if (_vhdlArchitectureName!=null)
            _log.fine("vhdl architecture is "+_vhdlArchitectureName);
        
        String hasClock = vhdl.getAttribute(XML_ATTR_HAS_CLOCK);
        String hasEna = vhdl.getAttribute(XML_ATTR_HAS_ENA);
        String hasReset = vhdl.getAttribute(XML_ATTR_HAS_RESET);
        
        // The current field is passed as the default, so an absent attribute keeps the value from
        // an earlier configuration, which starts as true.
        _hasClock = getBoolean(XML_ATTR_HAS_CLOCK, hasClock, _hasClock, errorCount);
        _hasEna = getBoolean(XML_ATTR_HAS_ENA, hasEna, _hasEna, errorCount);
        _hasReset = getBoolean(XML_ATTR_HAS_RESET, hasReset, _hasReset, errorCount);
        if (hasClock!=null)
            _log.fine("vhdl "+ (_hasClock?"has":"does not have")+" clock");
        if (hasEna!=null)
            _log.fine("vhdl "+ (_hasEna?"has":"does not have")+" ena");
        if (hasReset!=null)
            _log.fine("vhdl "+ (_hasReset?"has":"does not have")+" reset");

        NodeList vhdlChildren = vhdl.getChildNodes();
        LinkedList<String> libraryList=new LinkedList();
        LinkedList<String> useList=new LinkedList();
        LinkedList<String> sourceList=new LinkedList();
        for (int i=0; i<vhdlChildren.getLength(); i++) {
            Node childNode = vhdlChildren.item(i);
            if (childNode.getNodeType()==Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();
                if (childTag.equalsIgnoreCase(XML_TAG_SOURCEFILE)) {
                    String fileName = child.getAttribute(XML_ATTR_FILENAME);
                    sourceList.add(fileName);
                    _log.fine("VHDL source for module is "+fileName);
                } else if (childTag.equalsIgnoreCase(XML_TAG_CONTEXT)) {
                    String library = child.getAttribute(XML_ATTR_LIBRARY);
                    // Library and use values are always added together, one of each per context
                    // element. This keeps _libraries and _uses the same length and aligned by
                    // index, which instantiateComponent relies on.
                    libraryList.add(library);
                    String use = child.getAttribute(XML_ATTR_USE);
                    useList.add(use);
                    _log.fine("Component context clause: library "+library+
                                " use "+use);
                } else {
                    _log.severe("Unexpected XML tag "+childTag+
                            " expecting "+XML_TAG_SOURCEFILE+
                            " or "+XML_TAG_CONTEXT);
                    errorCount.errors++;
                }
            }
        }
        // Arrays are replaced only when the element lists something. A vhdl element with no
        // sourcefile or context children keeps the earlier arrays.
        if (sourceList.size()!=0)
            _sourceFiles = (String[])sourceList.toArray(new String[0]);
        if (useList.size()!=0)
            _uses = (String[])useList.toArray(new String[0]);
        if (libraryList.size()!=0)
            _libraries = (String[])libraryList.toArray(new String[0]);
    }


    /**
     * Locate and parse an XML specification file.
     * @param fileName the file to load
     * @return the parsed document
     */
    public Document loadXmlFromFile(String fileName) {
        try {
            // The name is resolved through FileLocator, not against the working directory. A file
            // that cannot be found ends in an Error rather than a checked exception.
            File source=FileLocator.getLocator().findFile(fileName);
            FileReader r = new FileReader(source);
            _log.fine("configuring from file "+fileName+" ("+source.getAbsolutePath()+")");
            return loadXml(r);
        } catch (FileNotFoundException e) {
            String errorMessage = "Failed to configure from XML file due to exception: "+e;
            _log.severe(errorMessage);
            throw new Error(errorMessage);
        } 
    }

    /**
     * Parse an XML specification from a reader.
     * @param r the reader supplying the XML
     * @return the parsed document
     */
    public Document loadXml(Reader r) {
        Document dom;
        try {
            // External general entities, parameter entities and external DTDs are turned off, so
            // parsing reads only the given reader and fetches no other files or URLs.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder d = dbf.newDocumentBuilder();
            dom = d.parse(new InputSource(r));
        } catch (Exception e) {
            String errorMessage = "Failed to configure from XML file due to exception: "+e;
            _log.severe(errorMessage);
            throw new Error(errorMessage);
        }
        return dom;
    }

    /* (non-Javadoc)
     * @see com.torrazo.etc.tta.model.IFUInstance#setParameters(java.lang.String[])
     */
    public void setParameters(String[] parms) {
        List parmsOut=new LinkedList();
        // A null array returns at once, so the superclass setParameters is not called in that
        // case.
        if (parms==null) {
            return;
        }
        for (int position=0; position<parms.length; position++) {
            String arg = parms[position];
            // Arguments without '=' are passed unchanged to the superclass.
            int argIndexOfEqual=arg.indexOf('=');
            if (argIndexOfEqual==-1) {
                parmsOut.add(arg);
            } else {
                String name = arg.substring(0,argIndexOfEqual);
                String value;
                // Supports both "name=value" and "name=>value". For "source=>def.xml" the value
                // becomes "def.xml".
                if (arg.charAt(argIndexOfEqual+1)=='>')
                    value = arg.substring(argIndexOfEqual+2);
                else
                    value = arg.substring(argIndexOfEqual+1);
                    
                // The source file is loaded at the point it appears, so every call re-reads the
                // XML. This is what lets an edited file take effect when the simulator is run
                // again.
                if (name.equalsIgnoreCase(SOURCE)) {
                    configureFromFile(value);
                } else {
                    // Every argument except source keeps its position and text when passed to the
                    // superclass.
                    parmsOut.add(arg);
                }
            }
        }
        super.setParameters((String[])parmsOut.toArray(new String[0]));
    }

    private String[] _uses;
    private String[] _libraries;
    private String _vhdlArchitectureName;
    private String _vhdlModuleName;
    private String[] _sourceFiles;
    
    /**
     * Provide some VHDL based on the XML input.
     * 
     *
     */
    public class XML_FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        
        public String getSignalNameForClock() {
            // When the XML says there is no clock, a null name is returned so that no clock signal
            // is used for this unit. Enable and reset below follow the same rule.
            return _hasClock ? super.getSignalNameForClock() : null;
        }

        public String getSignalNameForEnable(ISocketInstance socket) {
            return _hasEna ? super.getSignalNameForEnable(socket) : null;
        }

        public String getSignalNameForReset() {
            return _hasReset ? super.getSignalNameForReset() : null;
        }
        
        /**
         * Every socket gets the same stall names; the socket argument is not used.
         */
        public String[] getSignalNamesForStall(ISocketInstance socket) {
            if (_stallSources==null)
                return null;
            String[] sources = (String[])_stallSources.toArray(new String[0]);
            return sources;
        }
        
        public String getControlPortNameForSocket(ISocketInstance socket) {
            // A socket not created by configureSocket has no entry here, so the result is null.
            return (String)_socketToTrigger.get(socket);
        }
        
        protected String getVHDLDebugNameGeneric() {
            return null;
        }

        protected String getVHDLArchitectureName() {
            return _vhdlArchitectureName;
        }

        public XML_FU_VHDL(IFUInstance fu) {
            super(fu);
        }

        /**
         * The module attribute, when given, names the component. Otherwise the superclass name is
         * used.
         */
        protected String getVHDLComponentName() {
            if (null!=_vhdlModuleName)
                return _vhdlModuleName;
            return super.getVHDLComponentName();
        }

		public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body, AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
	        VHDLGrammar g = VHDLGrammar.getGrammar();
			// The superclass builds the instantiation first; library and use clauses are then
			// added to the entity's design unit.
			AST _componentInstantiation = super.instantiateComponent(machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);

	        /** Add the library clauses and use clauses to this component */
	        if (_libraries!=null) {
	            // _uses is read at the same index as _libraries, which holds because configureVhdl
	            // fills both from the same context elements. Empty strings, which an absent
	            // attribute gives, are skipped, so a context element may supply only a library or
	            // only a use.
	            for (int i=0; i<_libraries.length; i++) {
	                String library = _libraries[i];
	                if (library != null && !library.equals("")) {
	                    AST library_ast = g.newLibrary(new String[]{library});
	                    g.addContextClauseToDU(entity, library_ast);
	                }
	                String use = _uses[i];
	                if (use!=null && !use.equals("")) {
	                    AST use_ast = g.newUse(new String[]{use});
	                    g.addContextClauseToDU(entity, use_ast);
	                }
	            }
	        }

	        return _componentInstantiation;
		}
		
        /**
         * Source files named in the XML, or the superclass resources if none were given.
         */
        public String[] getResources() {
            // Source files named in the XML replace the superclass resources entirely; they are
            // not merged.
            if (_sourceFiles==null)
                return super.getResources();
            return _sourceFiles;
        }

        public IFUInstance_VHDL.GenericNames getGenericNames() {
            // No generics are reported, so the instantiation passes none to the hand-written VHDL.
            IFUInstance_VHDL.GenericNames emptyGenerics = new IFUInstance_VHDL.GenericNames();
            return emptyGenerics;
        }

    }

    public Object newAdapter(Class<?> c, Object inst) {
        // Supplies the XML based VHDL adapter; other adapters come
        // from the superclass.
        if (c.isAssignableFrom(XML_FU_VHDL.class)) {
            return new XML_FU_VHDL(this);
        }
        return super.newAdapter(c,inst);
    }
    

}

/*
 * Describes a function-unit entity: its generics, sockets, non-socket interfaces, unused ports,
 * actions, HDL resources and contexts, and simulation data. An entity is built in one of two ways.
 * Parsing an XML element fills these arrays through fromXML and its read helpers, and also asks
 * the shared generic block factory for an element class. Building from an element class fills only
 * the generics and leaves the other arrays empty. The static initializer registers the action,
 * csim, unused and hdl parsers and a mini-eval library with that factory when the class is first
 * loaded. Searches by socket name, output direction and idle capability run over the parsed
 * arrays, and compareTo orders entities by their structure.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.generators.EntityHDLParser;
import com.torrazo.etc.genericentity.generators.EntityJavaGeneratorParser;
import com.torrazo.etc.genericentity.generators.EntityNativeParser;
import com.torrazo.etc.genericentity.generators.IGeneratorParser;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a function unit entity.
 */
public class FUEntity implements Comparable {
    /**
     * Shared by every entity and set up once in the static initializer;
     * getGenericBlockFactorySingleton returns this instance.
     */
    private static GenericBlockFactory factory;
    
    private IElementClass<IModule> genericBlockElementClass;
    private IElementClass<IModule> elementClass;
    private String _parent;
    private String _entityName;
    private String ttaClassName;
    private boolean isJavaGenerator;
    
    private FUGeneric[] _generics;
    protected FUSocket[] _sockets;
    private FUAction  [] _actions;
    private FUInterface[] _ifaces;
    private FUExtPort  [] _unused;
    private boolean _isPc;
    private boolean _hasClock;
    private boolean _trace;
    private String  _resetReq;
    private boolean _hasSinglePort;
    private String	debugString;
    
    private String hdlName;
    private String _vhdlArch;
    private String[] _vhdlFiles;
    private String[] _vhdlContexts;
    private String[] _idles;
    private FUCSim   csim;
    
    public static GenericBlockFactory getGenericBlockFactorySingleton() {
    	return factory;
    }
	
    static {
    	factory = new GenericBlockFactory();
        factory.registerExtension("action", new EntityGenericActionParser());
        factory.registerExtension("csim"  , new EntityGenericCsimParser());
        factory.registerExtension("unused"  , new EntityGenericUnusedParser());
        List<IGeneratorParser> parsers = new ArrayList<IGeneratorParser>();
        parsers.add(new EntityNativeParser());
        parsers.add(new EntityCuspGeneratorParser());
        parsers.add(new EntityJavaGeneratorParser());
        // The hdl parser receives the native, cusp-generator and Java generator parsers in this
        // order.
        factory.registerExtension("hdl",new EntityHDLParser(parsers));
    	factory.registerMiniEvalLibrary(new CuspMiniEvalLibrary());
        ParameterStaticsFactorySingleton.registerFactory(new PackageConstantStringableFactory());
    }
    
    public static FUEntity find(String name) {
        FunctionUnitList fuList = CuspFlowState.getFuList();
        return fuList.findEntity(name);
    }
    
    public static FUEntity create(String parent, Element child) {
        return new FUEntity(parent, child);
    }
    
    /**
     * Parses the XML first, so the entity name is already known when the element class is built
     * from the same element. Without a current module, no librarian is passed. If the factory
     * throws, the exception is only logged at fine level and genericBlockElementClass stays null;
     * the fields parsed by fromXML remain set.
     */
    private FUEntity(String parent, Element child) {
        _parent = parent;
        fromXML(child);
        CuspModule module = CuspFlowState.getModule();
        
        // The module might be null, in which case no librarian is used.
        ILibrarian librarian = (module != null) ? module.getLibrarian() : (null);
        try {
            GenericBlockFactory factory = getGenericBlockFactorySingleton();
            IMutableElementClass<IModule> ec = factory.createElementClass(child,librarian);
            ec.setVersion(Version.getCurrentVersion());
            this.genericBlockElementClass = ec;
        }
        catch (Exception e) {
            e.getStackTrace();
            CuspLogger log = CuspLogger.getLogger();
            log.fine("Exception loading XML for " + this._entityName);
        }
    }
    
    /**
     * Derives only the generics, one per parameter in the element class's order. Sockets, actions,
     * interfaces, unused ports and HDL files become empty arrays; the parent, HDL name,
     * architecture, reset requirement and contexts stay null.
     */
    public FUEntity(IElementClass<IModule> elementClass) {
        this._parent = null;
        this.elementClass = elementClass;
        this._entityName = elementClass.getName();
        this.ttaClassName = "";
        this.isJavaGenerator = false;
        
        Collection<IParameterStatics> params = elementClass.getParameterStatics();
        Collection<FUGeneric> generics = new ArrayList<FUGeneric>();
        
        for(IParameterStatics p : params) {
            FUGeneric generic = new FUGeneric(p);
            generics.add(generic);
        }
        
        this._generics = new FUGeneric[generics.size()];
        this._generics = generics.toArray(this._generics);
        
        this._sockets = new FUSocket[0];
        this._actions = new FUAction[0];
        this._ifaces = new FUInterface[0];
        this._unused = new FUExtPort[0];
        this._vhdlFiles = new String[0];
    }
    
    @Deprecated
    public IElementClass<IModule> getGenericBlockElementClass() {
    	return genericBlockElementClass;
    }

    public IElementClass<IModule> getElementClass() {
        return elementClass;
    }
    
    public String getName() {
        return _entityName;
    }
    
    public String getParent() {
        return _parent;
    }

    public boolean isLegacy() {
        return _parent.equals("_legacy");
    }
    
    public FUGeneric[] getGenerics() {
        return _generics;
    }
     
    /**
     * The search name is upper-cased before an exact comparison, so only generics whose stored
     * name is upper case can be found; an unknown name returns null.
     */
    public FUGeneric findGeneric(String genericName) {
        genericName = genericName.toUpperCase();
        for (FUGeneric generic : _generics) {
            if (generic.getName().equals(genericName)) {
                return generic;
            }
        }
        return null;
    }
     
    public FUSocket[] getSockets() {
        return _sockets;

    }
    
    /**
     * An exact match, ignoring case, is returned at once. Failing that, a socket whose name is a
     * prefix of the requested name is accepted only if the rest of the name is all digits,
     * treating it as one lane of a wide socket. With a socket "in", the name "in3" returns it
     * while "inx" returns null. When several sockets are prefixes, the last one in array order is
     * the candidate.
     */
    public FUSocket findSocket(String name) {
        FUSocket multiSock = null;
        for(FUSocket sock : _sockets) {
            String sockName = sock.getSocketName();
            if (name.equalsIgnoreCase(sockName)) {
                return sock;
            }
            if (name.startsWith(sockName)) { // could be wide socket
                multiSock = sock; // hold onto it in case there is no exact match
            }
        }
        
        if (multiSock != null) {
            String sockName = multiSock.getSocketName();
            int matchLen = sockName.length();
            for(int i = matchLen; i < name.length(); i++) {
                if (! Character.isDigit(name.charAt(i))) {
                    return null; // the suffix after the socket name is not numeric
                }
            }
            
            return multiSock; // socket name followed by a numeric suffix
        }
        
        return null;
    }
    
    public FUAction[] getActions() {
        return _actions;
    }
    
    public FUInterface[] getIfaces() {
        return _ifaces;
    }
    
    public FUExtPort[] getUnused() {
        return _unused;
    }
    
    public String getTtaClassName() {
        return ttaClassName;
    }
    
    public boolean isProgramCounter() {
        return _isPc;
    }
    
    public boolean hasClock() {
        return _hasClock;
    }
    
    public boolean isTraceable() {
        return _trace;
    }
    
    public String getResetReq() {
        return _resetReq;
    }
    
    public boolean hasSinglePort() {
        return _hasSinglePort;
    }
    
    /**
     * Collects, in socket order, the names of sockets that can idle and caches the array. fromXML
     * clears the cache, so a reparse recomputes it. An entity with no idling sockets yields an
     * empty array.
     */
    public String[] getIdle() {
        if(_idles == null) {
            List<String> idles = new LinkedList<String>();
            for(int i = 0 ; i < _sockets.length ; i++) {
                FUSocket sock = _sockets[i];
                if(sock.canIdle()) {
                    idles.add(sock.getSocketName());
                }
            }
            _idles = new String[idles.size()];
            _idles = idles.toArray(_idles);
        }
        return _idles;
    }
    
    /**
     * Returns a socket only when exactly one socket is an output; no output or several outputs
     * give null.
     */
    public FUSocket findSingleOutputSocket() {
        int c = 0;
        FUSocket sock = null;
        for (int i = 0; i < _sockets.length; i++) {
            if (_sockets[i].isOutput()) {
                c++;
                sock = _sockets[i];
            }
        }
        return c == 1 ? sock : null;
    }
    
    /**
     * The HDL name for this entity. This defaults to _entityName
     * when a native generator gives no hdl-name.
     * @return HDL name used to generate or instantiate this entity
     */
    public String getHdlName() {
        return hdlName;
    }
    
    public String getVhdlArch() {
        return _vhdlArch;
    }

    public boolean isJavaGenerator() {
        return isJavaGenerator;
    }
    
    public boolean isVhdlBuiltin() {
        return _entityName.startsWith("@");
    }
    
    public String[] getVhdlFiles() {
        return _vhdlFiles;
    }
    
    public String[] getVhdlContexts() {
        return _vhdlContexts;
    }

    public FUCSim getCsim() {
        return csim;
    }
    
    public String getDebugString() {
        return debugString;
    }
    
    /**
     * Re-reads every field from the element, so a second call replaces the earlier parse. The name
     * is lower-cased, ispc is on only for "true", trace is on unless "false", and the clock flag
     * starts false until a clock socket is read. Children are dispatched by tag, and unknown tags
     * are ignored. Generics pass through an insertion-ordered set, so duplicates that FUGeneric
     * treats as equal are dropped while order is kept. The csim data is replaced only when a csim
     * child is present.
     */
    public void fromXML(Element elem) {
        CuspLogger log = CuspLogger.getLogger();
        
        _entityName = elem.getAttribute("name").toLowerCase();
        ttaClassName = "";
        _isPc = elem.getAttribute("ispc").equals("true");
        _hasClock = false;
        _trace = !elem.getAttribute("trace").equals("false");
        _resetReq = elem.getAttribute("resetreq");
        debugString = elem.getAttribute("debug-string");
        hdlName = null;
        _vhdlArch = "";
        Set<FUGeneric> generics = new LinkedHashSet<FUGeneric>();
        LinkedList<FUSocket> sockets = new LinkedList<FUSocket>();
        Vector<FUAction> actions = new Vector<FUAction>();
        LinkedList<FUInterface> ifaces = new LinkedList<FUInterface>();
        LinkedList<FUExtPort> unused = new LinkedList<FUExtPort>();
        Vector<String> vhdlFiles = new Vector<String>();
        Vector<String> vhdlContexts = new Vector<String>();

        // Read the child elements.
        NodeList fumParams = elem.getChildNodes();
        for(int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("generic")) {
                    generics.add(new FUGeneric(child));
                }
                else if (childTag.equals("action")) {
                    actions.add(new FUAction(child));
                }
                else if (childTag.equals("interface")) {
                    readInterface(child, ifaces, sockets);
                }
                else if (childTag.equals("unused")) {
                    readUnused(child, unused, log);
                }
                else if (childTag.equals("hdl")) {
                    readHdl(child, vhdlFiles, vhdlContexts, log);
                }
                else if (childTag.equals("csim")) {
                    csim = new FUCSim(child);
                }
            }
        }
        
        _generics = new FUGeneric[generics.size()];
        _generics = generics.toArray(_generics);
        
        _sockets = new FUSocket[sockets.size()];
        _sockets = sockets.toArray(_sockets);
        
        _actions = new FUAction[actions.size()];
        _actions = actions.toArray(_actions);
        
        _unused = new FUExtPort[unused.size()];
        _unused = unused.toArray(_unused);
        
        // Reset the idle cache
        _idles = null;
        
        _ifaces = new FUInterface[ifaces.size()];
        _ifaces = ifaces.toArray(_ifaces);
        
        _vhdlFiles = new String[vhdlFiles.size()];
        _vhdlFiles = vhdlFiles.toArray(_vhdlFiles);
        
        _vhdlContexts = new String[vhdlContexts.size()];
        _vhdlContexts = vhdlContexts.toArray(_vhdlContexts);
        
        // Counts ports across the non-socket interfaces only. The entity has a single port when
        // the total is exactly one, for example one interface with one port plus another with
        // none.
        int portCount = 0;
        for(int i = 0; i < _ifaces.length; i++) {
            portCount += _ifaces[i].getPorts().length;
        }
        _hasSinglePort = (portCount == 1);
    }
    
    /**
     * An interface with bus type "socket" becomes a socket, and sets the clock flag when its clock
     * is "clock"; every other interface is kept as a plain interface.
     */
    private void readInterface(Element child, LinkedList<FUInterface> ifaces, LinkedList<FUSocket> sockets) {
        FUInterface iface = new FUInterface(child);
        
        if (iface.getBusType().equals("socket")) {
            sockets.add(new FUSocket(iface));
            if (iface.getClock().equals("clock")) {
                _hasClock = true;
            }
        }
        else {
            ifaces.add(iface);
        }
    }
    
    /**
     * Only port children are accepted inside unused; any other element is logged as severe and
     * skipped.
     */
    private void readUnused(Element elem, LinkedList<FUExtPort> unused, CuspLogger log) {
        NodeList fumParams = elem.getChildNodes();
        for(int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("port")) {
                    unused.add(new FUExtPort(child));
                }
                else {
                    log.severe("Unexpected XML tag \"" + childTag + "\" within <unused>");
                }
            }   
        }
    }
    
    /**
     * Native and cusp-generator children go to readGenerator, and other tags are ignored without a
     * log entry. With several generators, the last one read sets the TTA class name and the
     * Java-generator flag.
     */
    private void readHdl(Element elem, Vector<String> files, Vector<String> contexts, CuspLogger log) {
        NodeList fumParams = elem.getChildNodes();
        for(int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("native")) {
                    readGenerator(child, files, contexts, false);
                }
                else if (childTag.equals("cusp-generator")) {
                    readGenerator(child, files, contexts, true);
                }
            }   
        }
    }
    
    /**
     * A cusp-generator only records its TTA class and the Java flag, then returns without adding
     * resources and without touching the HDL name. That name stays null unless a native generator
     * came first. A native generator sets the HDL name, using the entity name when hdl-name is
     * empty, and then the architecture, resource paths and context uses. A resource with package
     * "lib" and name "add.vhd" is stored as "lib/add.vhd"; with no package it is just "add.vhd".
     */
    private void readGenerator(Element elem, Vector<String> resources, Vector<String> contexts, boolean isJava) {
        ttaClassName = elem.getAttribute("tta-class");
        isJavaGenerator = isJava;
        if(isJava) return;
        
        hdlName = elem.getAttribute("hdl-name");
        if(hdlName.length() == 0) {
            hdlName = _entityName;
        }
        _vhdlArch = elem.getAttribute("architecture");
        
        NodeList fumParams = elem.getChildNodes();
        for(int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("resource")) {
                    String packagePath = child.getAttribute("package");
                    if (packagePath.length() > 0) {
                        packagePath += '/';
                    }
                    resources.add(packagePath + child.getAttribute("name"));
                }
                else if (childTag.equals("context")) {
                    contexts.add(child.getAttribute("use"));
                }
            }
        }
    }
    
    /**
     * Compares in a fixed chain and stops at the first difference. The order is name; generic
     * count, then each generic; socket count, then each socket; interface count, then each
     * interface; clock flag; reset requirement; HDL name, with null before non-null; architecture;
     * then HDL files and contexts, each by count and then element by element. Counts are compared
     * first, so the element loops run only when both arrays have the same size. Actions, unused
     * ports, csim data, the TTA class, and the trace and program-counter flags do not affect the
     * result.
     */
    public int compareTo(Object o) {
        FUEntity other = (FUEntity)o;
        int rc = _entityName.compareTo(other._entityName);
        if (rc == 0) {
            rc = _generics.length - other._generics.length;
        }
        for(int i = 0; i < _generics.length && rc == 0; i++) {
            rc = _generics[i].compareTo(other._generics[i]);
        }
        if (rc == 0) {
            rc = _sockets.length - other._sockets.length;
        }
        for(int i = 0; i < _sockets.length && rc == 0; i++) {
            rc = _sockets[i].compareTo(other._sockets[i]);
        }
        if (rc == 0) {
            rc = _ifaces.length - other._ifaces.length;
        }
        for(int i = 0; i < _ifaces.length && rc == 0; i++) {
            rc = _ifaces[i].compareTo(other._ifaces[i]);
        }
        if (rc == 0) {
            rc = (_hasClock ? 1 : 0) - (other._hasClock ? 1 : 0);
        }
        if (rc == 0) {
            rc = _resetReq.compareTo(other._resetReq);
        }
        if (rc == 0) {
            rc = (hdlName != null ? 1 : 0) - (other.hdlName != null ? 1 : 0);
        }
        if (rc == 0 && hdlName != null) {
            rc = hdlName.compareTo(other.hdlName);
        }
        if (rc == 0) {
            rc = _vhdlArch.compareTo(other._vhdlArch);
        }
        if (rc == 0) {
            rc = _vhdlFiles.length - other._vhdlFiles.length;
        }
        for(int i = 0; i < _vhdlFiles.length && rc == 0; i++) {
            rc =  _vhdlFiles[i].compareTo(other._vhdlFiles[i]);
        }
        if (rc == 0) {
            rc = _vhdlContexts.length - other._vhdlContexts.length;
        }
        for(int i = 0; i < _vhdlContexts.length && rc == 0; i++) {
            rc =  _vhdlContexts[i].compareTo(other._vhdlContexts[i]);
        }
        return rc;
    }
        
    @Override
    public String toString() {
        return _entityName;
    }
}

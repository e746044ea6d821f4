package com.torrazo.etc.cusp.synth.output.wrapper;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUSimBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Allows an AoB developer to define XML "templates" which produce wrapper
 * netlist fragments. This handles variable substitutions.
 */
public class WrapperFragmentWriter implements IWriteBehaviouralWrapperFragments
{
    /**
     * Shared by all writers and never cleared, so each resource is parsed at most once per JVM; a
     * key mapped to null marks a resource already found missing. Access is not synchronized.
     */
    private static Map<String, Template> templates = new HashMap<String, Template>();
    private Template template;
    
    /** Evaluator for replace $[...] expressions */
    private WrapperMiniEval eval;
    
    /** Symbol substitutions. */
    Map<String, String> symbols = new HashMap<String, String>();

    /**
     * Create a writer for the given connection point. The CP doesn't need a
     * data type.
     * 
     * @param cp
     *            Connection point. Caller must ensure appropriate extensions
     *            have been installed.
     * @param cppName
     *            name of the channel port in the top level
     * @return a wrapper fragment writer if we can create one, or null
     */
    public static WrapperFragmentWriter create (IConnectionPoint cp, String cppName)
    {
        return create(cp, cppName, null);
    }

    /**
     * Create a writer for the given connection point.
     * 
     * @param cp
     *            Connection point. Caller must ensure appropriate extensions
     *            have been installed.
     * @param cppName
     *            name of the channel port in the top level
     * @param dataType
     *            string name of data type
     * @return a wrapper fragment writer if we can create one, or null
     */
    public static WrapperFragmentWriter create (IConnectionPoint cp, String cppName, String dataType)
    {
        // The key names a class-relative resource, so a connection point of type "x" that is a
        // start looks for "x.start.xml" beside this class.
        String key = cp.getType() + (cp.isStart() ? ".start" : ".end") + ".xml";
        Template template = getTemplate(key);
        if (template == null) return null;
        // A template that needs the data type cannot be used without one, so the caller gets null
        // rather than a writer with a placeholder type.
        if (template.portUsesDatatype && dataType == null) return null;
        return new WrapperFragmentWriter(template, cp, cppName, dataType);
    }

    private static Template getTemplate (String key)
    {
        // containsKey is needed rather than a null check on get, because a cached null means "no
        // resource" and must not trigger another lookup.
        if (templates.containsKey(key))
            return templates.get(key);

        // The wrapper for a connection point type is described by a
        // <type>.start.xml or <type>.end.xml resource
        InputStream inStream = WrapperFragmentWriter.class.getResourceAsStream(key);
        
        // The stream is closed only once Template has read it; a close failure is ignored, since
        // the parsed template is already complete.
        if (inStream != null) {
            Template template = new Template(inStream);
            try {
                inStream.close();
            }
            catch (IOException e) {
                // ignored
            }
            templates.put(key, template);
            return template;
        }
        
        // store the null so we don't check for the resource stream after
        templates.put(key, null);
        return null;
    }
    
    private WrapperFragmentWriter(Template template, IConnectionPoint cp, String cppName, String dataType)
    {
        this.template = template;
        // The evaluator shares this writer's symbols map, so entries added below become visible to
        // later expressions.
        this.eval = new WrapperMiniEval(cp, symbols);
        
        // the NAME for the connection point
        symbols.put("NAME", cp.getName());
        // the name of the channel port in the top level
        symbols.put("#NAME", cppName);
        // datatype name, or unknown if not supplied
        symbols.put("DATATYPE", dataType != null ? dataType : "@unknown_datatype@");
        
        // now add the symbols
        for (SymbolExpr se : template.symbols)
            symbols.put(se.name, eval.eval(se.expr));
    }
    
    /** {@inheritDoc} */
    @Override
    public String getSystemcType()
    {
        // Evaluated on each call against the current symbols; a template with no decl element
        // passes null here.
        return eval.eval(template.systemcType);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean doesPortUseDatatype(IPort port)
    {
        return template.portUsesDatatype;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean hasCode(Section section)
    {
        // A null writer makes writeCode stop at the first block that would produce output, so this
        // costs no substitution.
        return writeCode(section, null);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean writeCode(Section section, PrintWriter pw)
    {
        String secName = section.toString().toLowerCase();
        boolean printed = false;
        
        for (FUSimBlock sim : template.sims) {
            // Blocks are kept in template order, so several blocks for one section are written in
            // file order.
            if (!sim.getSection().equals(secName)) continue;
            
            // check it satisfies the condition
            String condition = sim.getCondition();
            // Only a result of exactly "0" skips the block; any other value, including an empty
            // one, counts as true.
            if (condition != null && eval.eval(condition).equals("0")) continue;
            
            // This returns before substitution, so a block whose code is only blank lines still
            // counts as having code here.
            if (pw == null)
                return true;
            
            String code = eval.replace(sim.getCode());
            
            // write the code
            String[] lines = code.split("\n");
            for (int j = 0; j < lines.length; j++) {
                String line = lines[j].trim();
                if (line.length() == 0) continue;
                
                // One blank line goes before the first written line of the section, and only when
                // something is written.
                if (!printed) pw.println("");
                pw.println(line);
                printed = true;
            }
        }
            
        return printed;
    }

    /**
     * Wrapper description for a connection point.
     */
    private static class Template
    {
        private final String systemcType;
        private final boolean portUsesDatatype;
        private final List<SymbolExpr> symbols = new ArrayList<SymbolExpr>();
        private final List<FUSimBlock> sims = new ArrayList<FUSimBlock>();
        
        /**
         * Parser and parse failures are logged but not thrown, so d or doc can stay null and the
         * next dereference throws a NullPointerException.
         */
        private Template(InputStream xmlStream)
        {
            Reader reader = new InputStreamReader(xmlStream);

            CuspLogger log = CuspLogger.getLogger();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // External entity expansion is turned off when the parser supports it, so a
                // template cannot pull in external files.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e) {
                // parser doesn't support these features; continue with its defaults
            }
            DocumentBuilder d = null;
            try {
                d = dbf.newDocumentBuilder();
            }
            catch (ParserConfigurationException e) {
                log.upset("Failed to load function unit due to error: ", e);
            }

            Document doc = null;
            try {
                doc = d.parse(new InputSource(reader));
            }
            catch (SAXException e) {
                log.upset("Failed to load function unit due to error: ", e);
            }
            catch (IOException e) {
                log.upset("Failed to load function unit due to error: ", e);
            }

            Element wrapper = doc.getDocumentElement();
            String topLevelTag = wrapper.getTagName();
            // A wrong root tag is logged but parsing goes on, so its children are still read.
            if (!topLevelTag.equalsIgnoreCase("wrapper"))
                log.severe("Top level of XML has tag \"" + topLevelTag + "\" should be \"wrapper\"");

            String syscType = null;
            
            // Only the exact string "true" enables this; a missing attribute yields false.
            portUsesDatatype = wrapper.getAttribute("port-uses-datatype").equals("true");
            
            NodeList fuChildren = wrapper.getChildNodes();
            for (int i = 0; i < fuChildren.getLength(); i++) {
                Node childNode = fuChildren.item(i);
                // skip non-element nodes:
                if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;
                
                Element child = (Element) childNode;
                String childTag = child.getTagName();
                if (childTag.equals("symbol")) {
                    String name = child.getAttribute("name");
                    String expr = child.getAttribute("expr");
                    symbols.add(new SymbolExpr(name, expr));
                }
                else if (childTag.equals("decl")) {
                    // If there are several decl elements, the last one wins.
                    syscType = child.getAttribute("type");
                }
                else if (childTag.equals("behavioural")) {
                    loadFragments(child, sims);
                }
            }

            systemcType = syscType;
        }
                
        /** Load replacements from child nodes of parent */
        private static void loadFragments(Element parent, List<FUSimBlock> sims)
        {
            // Unknown child tags are skipped silently; the section string given to FUSimBlock
            // matches the lowercased Section enum name that writeCode compares against.
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node childNode = children.item(i);
                // skip non-element nodes:
                if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;
               
                Element child = (Element) childNode;
                String childTag = child.getTagName();
                if (childTag.equals("ctor"))
                    sims.add(new FUSimBlock(child, "ctor"));
                else if (childTag.equals("vars"))
                    sims.add(new FUSimBlock(child, "vars"));
                else if (childTag.equals("reset"))
                    sims.add(new FUSimBlock(child, "reset"));
                else if (childTag.equals("clock"))
                    sims.add(new FUSimBlock(child, "clock"));
                else if (childTag.equals("negclock"))
                    sims.add(new FUSimBlock(child, "negclock"));
            }
        }
    }
    
    /**
     * A expr/name pair of a symbol and the expression that describes how it
     * should be evaluated.
     */
    private static class SymbolExpr
    {
        final String name;
        final String expr;
        
        public SymbolExpr(String name, String expr)
        {
            this.name = name;
            this.expr = expr;
        }
    }
}

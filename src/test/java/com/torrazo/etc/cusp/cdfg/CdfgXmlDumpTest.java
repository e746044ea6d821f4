/*
 * Builds the statement acc = acc + 1 by hand as a small CDFG, dumps it with
 * CdfgDumpFlow.dumpCdfgTxt, and checks the XML and the style sheet that come out. The assign op is
 * the statement's root and writes acc. It is fed by an add op that is bound to an instantiated
 * function unit and takes acc and the constant 1. An anonymous output stream factory keeps every
 * file the dump asks for in a map of in-memory streams. The XML is then parsed with DOM and
 * queried by XPath.
 */
package com.torrazo.etc.cusp.cdfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The CDFG dump of the build job (dumpCdfgTxt): the CDFG as XML, with the module's function
 * units, their parameters, its variables and the source locations, next to its style sheet.
 */
public class CdfgXmlDumpTest
{
    @Test
    public void cdfgIsWrittenAsXmlWithItsStyleSheet() throws Exception
    {
        CuspFlowState.prepareForRegtest();
        Location loc = new Location("acc.cpp", 7, 3);
        Cdfg cdfg = new Cdfg();
        cdfg.setName("CUSP_CDFG");
        cdfg.setSymbolTable(new SymbolTable(null));
        ICdfgModule module = cdfg.newModule(loc, loc);
        FunctionUnitList fuList = new FunctionUnitList();
        // The unit is described inline: a WIDTH parameter with default 16, which the dump shows as
        // WIDTH=16, and a "+" method that the add op's method entry looks up below.
        fuList.loadUnit(new StringReader("<fu typename='test_au'>"
            + "<param paramname='WIDTH' default='16' required='false'/><method methodname='+' op='+'/></fu>"), "test_au.xml");
        // The instance name "adder" is what the dump reports as the unit's id and as the add op's
        // bound-fu.
        FunctionUnit adder = fuList.findUnit("test_au").instantiate(module, "adder");
        BasicType int16 = BasicType.create(BasicType.Kind.SINT, 16);
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        // Only the statement is kept from the module, function, CFG node and statement chain,
        // since the ops are made on it.
        ICdfgStmt stmt = module.newFunc(main, main, loc).newCfgNode(loc).newStmt(loc);

        // acc = acc + 1
        CdfgVariable acc = new CdfgVariable("acc", int16);
        ICdfgOp assign = stmt.newOp();
        assign.setClangOp(ClangOpKind.ASSIGN);
        assign.setTarget(acc);
        stmt.setRootOp(assign);
        ICdfgOp add = stmt.newOp();
        add.setClangOp(ClangOpKind.ADD);
        add.setLocation(loc);
        add.setBoundFU(adder);
        // The method entry has type int16(int16, int16) and refers to the adder instance and the
        // "+" method found on it.
        add.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(int16, int16, int16), true, "+", adder, adder.findMethod("+")));
        // Data flows acc and 1 into add, and add into assign.
        new CdfgEdge(acc, add, loc);
        new CdfgEdge(VariantNumber.fromLong(1), add, loc);
        new CdfgEdge(add, assign, loc);

        // Keys use '/' whatever the platform separator is, so the lookups below such as
        // "dump/acc.anal.cdfg.xml" match on every platform.
        final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
        OutputStreamFactory osf = new OutputStreamFactory(new IGenerateCallbacks() {
            public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                files.put(leafName.replace(File.separatorChar, '/'), os);
                return os;
            }
            // The remaining callbacks do nothing, because the test needs only the output streams.
            public void registerFiles(Collection<File> f) {
            }
            public void registerName(String hdlName, String instName, File file, int line) {
            }
            public IInstantiationInfo triggerChildInstantiation(IModule m, FileType language) {
                return null;
            }
        });
        // Dumping for acc.cpp with the ".anal" suffix is expected to write dump/acc.anal.cdfg.xml
        // and dump/cdfg.xsl; if either name differs, files.get returns null and the test fails
        // with a NullPointerException.
        new CdfgDumpFlow().dumpCdfgTxt(cdfg, osf, new File("acc.cpp"), ".anal");

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new ByteArrayInputStream(files.get("dump/acc.anal.cdfg.xml").toByteArray()));
        XPath xp = XPathFactory.newInstance().newXPath();
        assertEquals("adder", xp.evaluate("//AFunctionUnit/id", xml));
        assertEquals("test_au", xp.evaluate("//AFunctionUnit/type", xml));
        // concat joins the parameter's name and value into one string, so the default 16 yields
        // "WIDTH=16".
        assertEquals("WIDTH=16", xp.evaluate("concat(//AFunctionUnitParameter/name, '=', //AFunctionUnitParameter/value)", xml));
        assertEquals("acc", xp.evaluate("//AVariable/id", xml));
        assertEquals(int16.toString(), xp.evaluate("//AVariable/type", xml));
        // The [bound-fu] predicate keeps only ops that have a bound-fu child, and evaluating to a
        // string takes the first match in document order.
        assertEquals("adder", xp.evaluate("//ACdfgOp[bound-fu]/bound-fu", xml));
        // The file name is a child element, while line and column are attributes of ALocation.
        assertEquals("acc.cpp:7:3", xp.evaluate("concat(//ACdfgOp/ALocation/file-name, ':', //ACdfgOp/ALocation/@line, ':', //ACdfgOp/ALocation/@column)", xml));
        // The style sheet is checked only for its root element text.
        assertTrue(files.get("dump/cdfg.xsl").toString("UTF-8").contains("<xsl:stylesheet"));
    }
}

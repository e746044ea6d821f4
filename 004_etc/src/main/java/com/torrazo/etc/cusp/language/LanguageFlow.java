package com.torrazo.etc.cusp.language;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.CdfgDumpFlow;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.fromedg.ParseTreeToCdfg;

import java.io.File;
import java.util.Map;

/**
 * Runs the first flow in the synth-flow, which transforms the parser-produced AST into the CDFG intermediate
 * representation. Dumps out and does some sanity checks as well.
 */
public class LanguageFlow {
    /**
     * Runs the first flow in the synth-flow, which transforms the parser-produced AST into the CDFG
     * intermediate representation
     *
     * @param sourceFile Source file that was parsed, used for naming the dump files
     * @param parsedFile The parsed AST for the input file
     * @param cuspModule The module to convert
     * @return the CDFG for this cuspModule
     */
    public ICdfg runFlow(File sourceFile, ParsedFile parsedFile, CuspModule cuspModule, Map<String, Object> generics, FunctionUnitList fuList, OutputStreamFactory osf) {
        // Returns the CDFG after dumping it and checking it. Conversion errors end the run through
        // log.die.
        CuspLogger log = CuspLogger.getLogger();

        // input variables for later
        String moduleName = cuspModule.getElementClass().getName();

        // first convert the parsedFile into a CDFG
        ICdfg cdfg = null;
        log.fine("Starting conversion from parse tree into CDFG intermediate representation");
        try {
            cdfg = ParseTreeToCdfg.convert(parsedFile, cuspModule, generics, fuList, osf);
        } catch (CuspError e) {
            log.severe(e.getMessage());
            // If die returned, cdfg would still be null and the dump below would fail.
            log.die("Errors found while parsing the input file - unable to continue with synthesis.");
        }
        // This dump runs regardless of dumpPhaseData and osf.
        CdfgDump.dumpDotty(cdfg, "Language");

        // now choose an output and top level entity name
        if (moduleName == null && cdfg.getModules().length == 1) {
            // The module name is taken from the CDFG only when it has exactly one module.
            moduleName = cdfg.getModules()[0].getName();
        }
        if (moduleName == null) {
        	moduleName = "foo"; // fall back to a default name
        }

        // now to the dumping of the CDFG if desired
        boolean dumpPhaseData = CuspProperties.getBool(Main.class, "dumpPhaseData", true);
        // File dumps need a stream factory, so they are skipped when osf is null. Phase data is
        // dumped by default.
        if (dumpPhaseData && osf != null) {
            // dump the CDFG in a few ways
            String moduleLangPrefix = String.format("_%s_lang", moduleName);
            CdfgDumpFlow cdfgDumpFlow = new CdfgDumpFlow();
            cdfgDumpFlow.dumpCdfgDotty(cdfg, osf, sourceFile, moduleLangPrefix);
            cdfgDumpFlow.dumpCdfgCpp(cdfg, osf, ".lang", false, moduleName);
            // if appropriate, dump the CDFG in a text output file
            cdfgDumpFlow.dumpCdfgTxt(cdfg, osf, sourceFile, moduleLangPrefix);
        }

        log.fine("Finished conversion from parse tree into CDFG intermediate representation");

        // run a check over the CDFG to catch any errors
        CdfgChecker cdfgChecker = new CdfgChecker();
        // The check runs after the dumps, so the dumps still exist even if the check reports
        // errors.
        cdfgChecker.check(cdfg);

        return cdfg;
    }
}

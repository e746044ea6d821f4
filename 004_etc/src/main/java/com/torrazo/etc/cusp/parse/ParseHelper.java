package com.torrazo.etc.cusp.parse;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.ClassStructType;
import com.torrazo.etc.cusp.edg.ClassTemplate;
import com.torrazo.etc.cusp.edg.EdgParser;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.edg.TemplateParam;
import com.torrazo.etc.cusp.edg.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper functions for adapting results and requests from the parser to other parts of the flow.
 * 
 * Also discovers and encapsulates extra properties related to the modules of interest.
 */
public class ParseHelper {
    /**
     * Configure given parser with the Cpp configurations given in the command line properties. 
     */
    public static void addIncludesFromProperties(EdgParser edgParser) {
        for (int i = 0; i < CuspProperties.getInt(ParseFlow.class, "cppIncludeCnt", 0); i++) {
            String include = CuspProperties.getProperty(ParseFlow.class, "cppInclude" + i, "");
            edgParser.addInclude(include);
        }
        for (int i = 0; i < CuspProperties.getInt(ParseFlow.class, "cppDefineCnt", 0); i++) {
            String define = CuspProperties.getProperty(ParseFlow.class, "cppDefine" + i, "");
            edgParser.addDefine(define);
        }
    }

    /**
     * Read pragma properties for this module and set as properties.
     * 
     * @param parsedFile - AST / parser results
     */
    public static void setPragmaProperties(ParsedFile parsedFile) {
        setPragmaProperties(parsedFile.getPragmas());
    }

    /**
     * Read pragma properties for this module and set as properties.
     *
     * @param pragmas pragmas from parsedFile
     */
    public static void setPragmaProperties(Map<String, String> pragmas) {
        final CuspLogger log = CuspLogger.getLogger();
        for (String key : pragmas.keySet()) {
            final String fullKey = CuspProperties.getFullKeyName(key);
            if (fullKey == null) {
                log.warning("Ignored CusP property " + key + " because it is not recognised");
                continue;
            }
            final String value = pragmas.get(key);
            CuspProperties.setProperty(fullKey, value);
            log.fine("#pragma cusp_config " + fullKey + " = " + value);
        }
    }

    public static class ParsedModule {
        public final ClassStructType module;
        private TemplateParam[] params;
        private final boolean synthesise;

        /**
         * Encapsulate a found module with it's generic defaults and synthesise
         * flag.
         * 
         * @param module The ClassStructType found, may be a ClassTemplate #Type
         *        field.
         * @param params template params, if module is generic
         * @param synthesise module was found because #pragma synthesise
         */
        public ParsedModule(ClassStructType module, TemplateParam[] params, boolean synthesise) {
            this.module = module;
            this.params = params;
            this.synthesise = synthesise;
        }

        public ClassStructType getModule() {
            return module;
        }

        public TemplateParam[] getParams() {
            return params;
        }

        public boolean isMarkedSynthesise() {
            return this.synthesise;
        }
    }

    /**
     * Search the AST for modules of interest for synthesis.
     * 
     * If analyseTemplatedModules property is set true, then also search modules
     * of interest and their generic parameters and default values.
     * 
     * For specific modules, modules marked with #pragma cusp_config synthesise
     * will be marked as such and returned.
     *
     * @param parsedFile - AST / parser results
     * @return list of available SC_MODULE with possible generic parameters.
     */
    public static List<ParsedModule> getAvailableModules(ParsedFile parsedFile) {
        Map<String, ParsedModule> modules = new HashMap<String, ParsedModule>();
        for (ClassStructType module : parsedFile.getModules()) {
            if (module.isNeverSynthesise()) // don't add NEVER_SYNTHESISE modules
                continue;
            boolean marked = module.hasPragmaSynthesise();
            if (module.isScModule()) {
                // Note: marked with empty params
                modules.put(module.getName(), new ParsedModule(module, new TemplateParam[0], marked));
            }
        }

        // Templates are added after plain modules under the same name key, so a template replaces
        // a same-named module entry and is never marked synthesise.
        if (CuspProperties.getBool(ParseFlow.class, "analyseTemplatedModules", false)) {
            for (ClassTemplate template : parsedFile.getTemplates()) {
                Type type = template.getType();
                if (type instanceof ClassStructType) {
                    ClassStructType cst = (ClassStructType)type;
                    modules.put(cst.getName(), new ParsedModule(cst, template.getDefaultParams(), false));
                }
            }
        }

        ArrayList<ParsedModule> availableModules = new ArrayList<ParsedModule>(modules.values());
        // The map loses declaration order; sorting by source location restores a deterministic,
        // file-ordered result.
        Collections.sort(availableModules, new Comparator<ParsedModule>() {

            @Override
            public int compare(ParsedModule o1, ParsedModule o2) {
                return o1.getModule().getLocation().compare(o2.getModule().getLocation());
            }

        });
        return availableModules;
    }

    public static enum Tag {
        FU, BUS, MODE
    }

    /**
     * Examine the fu_tag properties of the module, and if a part is prefixed with the
     * given tag, retrieve the rest of that part.
     *
     * @param module module to extract attribute from
     * @param tag tag to look for in the fu_tags
     * @return the text after the tag prefix if found, otherwise null.
     */
    public static String getTag(ClassStructType module, Tag tag) {
        String tags = module.getFuTags();
        if (tags == null || tags.length() == 0) {
            return null;
        }

        // Each ';'-separated part is expected as "TAG:value", matched case-insensitively on the
        // tag; e.g. "fu:adder" with Tag.FU gives "adder".
        for (String part : tags.split(";")) {
            int colonIndex = part.indexOf(':');
            // A part with no colon has no tag and is skipped.
            if (colonIndex < 0) {
                continue;
            }
            if ((part.substring(0, colonIndex).toUpperCase()).equals(tag.toString())) {
                return part.substring(colonIndex + 1);
            }
        }
        return null;
    }
}

/*
 * Builds the list of function unit types from the built-in XML definitions and then applies
 * parameter default overrides from the application properties. runFlow calls runBuiltinFlow, which
 * creates an empty list, loads every built-in unit into it and only then applies overrides,
 * because overrides look up already loaded templates by type name. Override errors are counted
 * rather than stopped on, so every bad property is logged before a single fatal report.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.language.symboltable.FuPackage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class FunctionUnitFlow {
    private CuspLogger _log;

    public FunctionUnitFlow() {
        _log = CuspLogger.getLogger("com.torrazo.etc.cusp.functionunit");
    }

    public FunctionUnitList makeEmptyFunctionUnitList() {
        _log.fine("Made empty function unit list");
        return
            new FunctionUnitList();
    }

    public void loadBuiltinFunctionUnits(FunctionUnitList fuList) {
        // Add XML Function Unit files
        _log.fine("Starting loading built-in function units");
        // Each entry names a resource found relative to the FuPackage class and is parsed into the
        // list.
        String fus[] = CFU.FUSs;
        for (int i = 0; i < fus.length; i++) {
            InputStream in_stream = JarResource.getJarResource(FuPackage.class,
                    fus[i]);
            fuList.loadUnit(new InputStreamReader(in_stream));
        }
        // Runs once after all units are read, so a method can bind to resources declared by a unit
        // that was loaded later.
        fuList.finishLoading();
        _log.fine("Finished loading built-in function units");
    }

    public FunctionUnitList runBuiltinFlow() {
        FunctionUnitList fuList = makeEmptyFunctionUnitList();

        // Manually load from the built-in CFU.java
        loadBuiltinFunctionUnits(fuList);

        // Set function unit defaults
        overrideFunctionUnitDefaults(fuList);

        return fuList;
    }

    public FunctionUnitList runFlow() {
        FunctionUnitList fuList = runBuiltinFlow();

        return fuList;
    }

   /**
     * Apply function unit parameter overrides from
     * CuspProperties.
     */
    public void overrideFunctionUnitDefaults(FunctionUnitList fuList) {
        // For a key ending in ".override.add.width", the remainder "add.width" splits into the
        // unit name "add" and the parameter name "width".
        String overridePrefix =
            FunctionUnitFlow.class.getName() + ".override.";
        int overridePrefixLength = overridePrefix.length();

        Properties props = CuspProperties.getProperties();
        Iterator propsIter = props.entrySet().iterator();
        int failed = 0;
        while (propsIter.hasNext()) {
            Map.Entry entry = (Map.Entry)propsIter.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (!key.startsWith(overridePrefix)) {
                continue;
            }

            String [] override =
                key.substring(overridePrefixLength).split("\\.");
            // A parameter or unit name that contains a dot splits into more than two parts and is
            // rejected here.
            if (override.length != 2) {
                _log.severe("Function unit parameter overloads must be " +
                        "of the form ...override.FUNAME.PARAMNAME not " +
                        key);
                failed++;
                continue;
            }

            String functionUnitName = override[0];
            FUTemplate fut = fuList.findUnit(functionUnitName);
            if (fut == null) {
                _log.severe("Failed to find a function unit type named " +
                        functionUnitName + " (" + key + ")");
                failed++;
                continue;
            }

            String parameterName = override[1];
            FUParameterTemplate
                parameter = fut.findParameter(parameterName);
            if (parameter == null) {
                _log.severe("Failed to find a parameter named " +
                    parameterName + " on unit named " + functionUnitName +
                    " (" + key + ")");
                failed++;
                continue;
            }

            _log.fine("Overriding default value for " + parameterName +
                " on function units of type " + functionUnitName +
                " from " + parameter.getDefault() + " with " + value );
            // The new default is set on the shared template, not on any one unit built from it.
            parameter.setDefault(value);
        }

        // Failures are reported together once every property has been checked, so one run shows
        // all bad overrides.
        if (failed > 0) {
            _log.die(failed + " errors encountered while overriding " +
                    "function unit default parameters");
        }
    }
}

/*
 * Writes numbered DOT dumps of a graph into the directory named by the dumpDottyDir property, but
 * only while the dumpAllDotty property is true. A shared static counter prefixes each dump, so
 * every call gets a distinct prefix. resetCounter restarts that count and empties the directory.
 */
package com.torrazo.etc.cusp.cdfg;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;

public class CdfgDump {
    /**
     * Starting at 100 keeps the prefix three digits wide for the first 900 dumps; the first dump
     * is prefixed "100_name_".
     */
    private static int _cnt=100;

    public static void resetCounter() {
        _cnt = 100;
        if (CuspProperties.getBool(Main.class, "dumpAllDotty", false)) {
            File dir = new File(CuspProperties.getProperty(Main.class, "dumpDottyDir", "")); 
            if (dir.exists() && dir.isDirectory()) {
            	String[] names = dir.list();
            	for(int i = 0; i < names.length; i++) {
            		File file = new File(dir, names[i]);
            		file.delete();
            	}
            }
        }
    }

    public static void dumpDotty(ICdfg cdfg, String name) {
        if (CuspProperties.getBool(Main.class, "dumpAllDotty", false)) {
            File dir = new File(CuspProperties.getProperty(Main.class, "dumpDottyDir", "")); 
            if (!dir.exists())
                dir.mkdir();
            if (!dir.isDirectory())
                CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg").die("Dump directory "+dir.getAbsolutePath()+" is not a directory");

            CdfgDumpFlow cdfgDottyFlow = new CdfgDumpFlow();
            cdfgDottyFlow.dumpCdfgDottyFiles(cdfg, dir, _cnt+"_"+name+"_");

            // The counter advances only when a dump was actually written.
            _cnt++;
        }
    }
}

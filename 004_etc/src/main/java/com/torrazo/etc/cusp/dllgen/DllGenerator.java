package com.torrazo.etc.cusp.dllgen;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs generation through a native library and collects the files it writes back through
 * writeFile.
 */
public class DllGenerator {

    /**
     * One generated file as reported by the native code, holding its type code, leaf name and full
     * text.
     */
    public static class FileContents {
        char   type;
        String leafName;
        String contents;
        
        FileContents(char type, String leafName, String contents) {
            this.type = type;
            this.leafName = leafName;
            this.contents = contents;
        }
        public char getType() { return type; }
        public String getLeafName() { return leafName; }
        public String getContents() { return contents; }
    }
    private CuspLogger log = CuspLogger.getLogger();
    /**
     * result belongs to the instance and is replaced at the start of each call, so a call returns
     * only the files from its own run.
     */
    private int tracker;
    private List<FileContents> result = new ArrayList<FileContents>();
    
    public List<FileContents> generateUsingDll(
        File dllFile,
        String outputName,
        Map<String,String> generics)
    {
        // Sized at two entries per generic, so key i sits at index 2i and its value at 2i+1.
        String[] genericStrings = new String[generics.size() * 2];
        
        // flatten the generics into alternating key/value strings for the native call
        int i = 0;
        for (Map.Entry<String, String> entry : generics.entrySet()) {
            genericStrings[i++] = entry.getKey();
            genericStrings[i++] = entry.getValue();
        }

        // serialise native generation across all instances using the
        // DllGenerator class as a lock.
        int rc;
        synchronized(DllGenerator.class) {
            result = new ArrayList<FileContents>();
            rc = generate(dllFile.getPath(), outputName, genericStrings);
        }
        // A nonzero return code discards any files already collected and returns an immutable
        // empty list.
        return rc == 0 ? result : Collections.<FileContents>emptyList();
    }
    
    private native int generate(
        String dllFile,
        String outputName,
        String[] generics);
    
    /**
     * Called back from the native side with a numeric severity; values other than 68, 69 and 70
     * are logged at info.
     */
    void logMessage(int severity, final String message) {
        switch(severity) {
            case 68:
            case 70:
                log.fine(message);
                break;
            case 69:
                log.severe(message);
                break;
            default:
                log.info(message);
                break;
        }
    }
    
    void writeFile(char type, String leafName, String content) {
        result.add(new FileContents(type, leafName, content));
    }
}

package com.torrazo.etc.tta;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * A Utility class used to write a file into which #defines can be put that
 * contain all the encoded labels.
 * </p>
 * 
 */
public class WriteLabelValues {
    public static void writeLabels(Program p, Writer w) {
        PrintWriter pw = new PrintWriter(w);

        Set labelSet = p.getParseLabelSet();
        Iterator i = labelSet.iterator();
        while (i.hasNext()) {
            String label = (String) i.next();
            Long address = p.getAddressOfLabel(label);
            // Each label becomes "#define L_<label> <address>". A label with no basic block is
            // written with the text null.
            pw.println("#define L_" + label + " " + address);
        }
        // Flushed but not closed; the caller owns the Writer.
        pw.flush();
    }
}

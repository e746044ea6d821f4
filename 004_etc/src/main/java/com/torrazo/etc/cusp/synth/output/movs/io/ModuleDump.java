/*
 * Writes a module's wiring graph to a numbered .dot file when a dotty output directory is set.
 */
package com.torrazo.etc.cusp.synth.output.movs.io;

import com.torrazo.etc.cusp.app.DebugDottyDump;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ModuleDump extends DebugDottyDump {

	public static void dumpDotty (TtaModule module, String name) {
		File dottyDir = getDottyDir();
		// No directory means dumping is off; an IOException from writing is ignored.
		if (dottyDir == null) return;
		
		String dumpName = getCounter() + "_" + name;
		
		try {
			DumpModuleDotty.dump(module, new FileWriter(new File(dottyDir, dumpName + "_wiring.dot")), dumpName, null);
		} catch (IOException e) {
			/* Ignore */
		}
	}
}

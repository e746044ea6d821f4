/*
 * Copies a classpath resource that sits in the same package as the given class to the PrintWriter
 * line by line, passing each line through CuspMiniEval.replace with nameMap before printing it.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;

public class FileCopier {

	static public void copyWithReplace(PrintWriter pw, Class<?> clazz, String name, Map<String,String> nameMap) {
		String className = clazz.getName();
		int lastDot = className.lastIndexOf('.')+1;
		// The prefix keeps the final dot, so class com.a.B with name "x.c" gives "com/a/x.c"; a
		// class in the default package gives just "x.c".
		String resourceName = className.substring(0, lastDot).replace('.', '/')+name;

		InputStream stream = clazz.getClassLoader().getResourceAsStream(resourceName);
		// A missing resource writes nothing and returns quietly.
		if (stream==null) return;

		// Open and read simply
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try {
			String line;
			do {
				line = reader.readLine();
				if (line==null) break;
				line = CuspMiniEval.replace(line, null, nameMap, null);

				pw.println(line);
			} while (true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}

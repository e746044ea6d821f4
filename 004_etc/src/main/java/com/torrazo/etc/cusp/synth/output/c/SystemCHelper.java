/*
 * Writes the SystemC constructor declaration for a generated module: a plain SC_CTOR when there
 * are no constructor-kind parameter values, otherwise SC_HAS_PROCESS plus a constructor whose
 * extra arguments default to the module's current parameter values. makeGenericMap supplies those
 * values, keyed by name in the element class's parameter order, and cStringEscape turns
 * non-numeric values into C string literals.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SystemCHelper {

	public static void writeConstructor(PrintWriter pw, IModule module, String logicName) {
		Map<String,Object> generics = null;
		if (module!=null) {
			generics = makeGenericMap(module, CuspParameterStatic.Kind.CTOR);
		}

		if (generics==null || generics.isEmpty()) {
			pw.println("    SC_CTOR("+logicName+")");
		} else {
			pw.println("    // This model has been generated for the parameters specified below");
			pw.println("    SC_HAS_PROCESS("+logicName+");");

			StringBuffer ctor = new StringBuffer();
			ctor.append(logicName).append("(sc_module_name ");
			for (String genericName : generics.keySet()) {
				Object value = generics.get(genericName);
				// Null values are skipped, so a map holding only nulls still yields the
				// SC_HAS_PROCESS form with only the sc_module_name argument.
				if (value==null) continue;
				String valueString = value.toString();
				String type;
				// A Number becomes an int default, for example WIDTH=8 gives ", int width = 8";
				// any other value becomes a quoted, escaped const char * default.
				if (value instanceof Number) {
					type = "int";
				} else {
					type = "const char *";
					valueString = "\"" + cStringEscape(valueString) + "\"";
				}
				ctor.append(", ").append(type).append(" ").append(genericName.toLowerCase())
					.append(" = ").append(valueString);
			}
			ctor.append(")");
			pw.println("    "+ctor.toString());
		}
	}

	private static String cStringEscape(String valueString) {
		StringBuffer sb = new StringBuffer(valueString.length()+2);
		for (int i=0; i<valueString.length(); i++) {
			char c = valueString.charAt(i);
			switch (c) {
			case '\n':
				sb.append("\\n");
				break;
			// Quote and backslash fall through to default after the added backslash, so a"b
			// becomes a\"b.
			case '"':
			case '\\':
				sb.append('\\');
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	public static Map<String,Object> makeGenericMap(IModule module, CuspParameterStatic.Kind kind) {
		Map<String,Object> generics = new LinkedHashMap<String,Object>();
		IElementClass elementClass = module.getElementClass();
		Collection<IParameterStatics> parameterStatics = elementClass.getParameterStatics();
		Set<String> namesToOmit = Collections.emptySet();
		// A null kind keeps every parameter; otherwise the cast below requires each entry to be a
		// CuspParameterStatic.
		if (kind!=null) {
			namesToOmit = new HashSet<String>(parameterStatics.size());
			// Omit parameters of a different kind than this
			for (IParameterStatics p : parameterStatics) {
				CuspParameterStatic param = (CuspParameterStatic)p;
				if (kind != null && param.getKind()!=kind) {
					namesToOmit.add(param.getName());
				}
			}
		}

		for (IParameterStatics param : parameterStatics) {
			if (namesToOmit.contains(param.getName())) continue;
			Class<?> type = param.getType();
			generics.put(param.getName(), module.getValue(param.getName(), type));
		}
		return generics;
	}

}

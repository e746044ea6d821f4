/*
 * Writes an XML Schema for an element class's static parameters. It first emits a wrapper element
 * for all parameters, then one element per non-basic parameter, and then complex types for every
 * struct reached along the way. Struct types are queued by makeStructName while elements are
 * written, so the final loop also picks up structs nested inside other structs.
 */
package com.torrazo.etc.cusp.language;

import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * This utility class generates a schema file for the static parameters of a CUSP
 * element class. The parameters are exposed as xml elements; struct types become
 * complex types.
 */
public class DumpXmlSchemas {

	/**
	 * A new instance per call, so the struct name map and queue never carry over from an earlier
	 * schema.
	 */
	public static void write(Writer writer, CuspElementClass ec) {
		DumpXmlSchemas dumper = new DumpXmlSchemas();
		dumper.doWrite(writer, ec);
	}

	/**
	 * Names assigned to struct types; a struct already in this map is not queued again.
	 */
	private Map<CdfgType, String> typeNames = new HashMap<CdfgType, String>();
	/**
	 * Structs that still need a complex type, filled by makeStructName and drained at the end of
	 * doWrite.
	 */
	private List<CdfgStructType> structsToWrite = new LinkedList<CdfgStructType>();

	private void doWrite(Writer writer, CuspElementClass ec) {
		PrintWriter pw = new PrintWriter(writer);
		List<CuspParameterStatic> statics = ec.getCuspParameterStatics();

		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		pw.println("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" >");
		pw.println();
		pw.println("<xs:element name='" + ec.getName().toLowerCase() + "-params'>");
		pw.println("  <xs:annotation>");
		pw.println("    <xs:documentation>");
		pw.println("      This element represents all parameters, for legacy use only");
		pw.println("    </xs:documentation>");
		pw.println("  </xs:annotation>");
		pw.println("  <xs:complexType>");
		pw.println("    <xs:sequence>");
		// Stays false when the list is empty or every parameter is automatic, which leads to the
		// placeholder comment below.
		boolean hasParam = false;
		for (CuspParameterStatic param : statics) {
			if (param.isAutomatic()) {
				continue; // skip automatic parameters
			}
			String name = param.getName().toLowerCase();
			CdfgType type = param.getCdfgType();
			if (type instanceof BasicType) {
				writeElement(pw,6,name,type,false);
			} else {
				// Only the reference is written here; the referenced element, named after the
				// lowercased parameter name plus "-param", is emitted in the second loop.
				pw.println(makeIndent(6) + "<xs:element ref='" + name + "-param' minOccurs='1' maxOccurs='1'/>");
			}
			hasParam = true;
		}
		if (!hasParam) {
			pw.println("      <!-- This module is not parameterisable -->");
		}
		pw.println("    </xs:sequence>");
		pw.println("  </xs:complexType>");
		pw.println("</xs:element>");
		pw.println();

		// Same filter as the first loop, so every reference written above has a matching element
		// here.
		for (CuspParameterStatic param : statics) {
			if (param.isAutomatic()) {
				continue; // skip automatic parameters
			}

			String name = param.getName().toLowerCase();
			CdfgType type = param.getCdfgType();
			if (type instanceof BasicType) {
				continue;
			}
			
			pw.println("<xs:element name='" + name.toLowerCase() + "-param'>");
			pw.println("  <xs:annotation>");
			pw.println("    <xs:documentation>");
			pw.println("      This element represents parameter '" + name + "'");
			pw.println("    </xs:documentation>");
			pw.println("  </xs:annotation>");
			pw.println("  <xs:complexType>");
			pw.println("    <xs:sequence>");

			// For a struct this queues the struct type; for example, a parameter "Cfg" of struct
			// Foo produces element 'cfg' with type 'Foo' and puts Foo on the queue.
			writeElement(pw,6,name,type,false); // param is a non-basic type, e.g. a struct or an array

			pw.println("    </xs:sequence>");
			pw.println("  </xs:complexType>");
			pw.println("</xs:element>");
			pw.println();
		}
		// A while loop rather than an iterator, because writing members can add nested structs to
		// the queue; with Foo holding a field of struct Bar, Foo is written first, which queues
		// Bar, and Bar follows.
		while (!structsToWrite.isEmpty()) {
			CdfgStructType type = structsToWrite.remove(0);
			pw.println("<xs:complexType name='" + typeNames.get(type) + "'>");
			pw.println("  <xs:annotation>");
			pw.println("    <xs:documentation>");
			pw.println("      This type represents the C++ structure '" + type.getName() + "'");
			pw.println("    </xs:documentation>");
			pw.println("  </xs:annotation>");
			pw.println("  <xs:sequence>");
			for (Map.Entry<String, CdfgType> m : type.getMembers().entrySet()) {
				writeElement(pw,4,m.getKey(),m.getValue(),false);
			}
			pw.println("  </xs:sequence>");
			pw.println("</xs:complexType>");
			pw.println();
		}
		pw.println("</xs:schema>");
		// Closing the PrintWriter also closes the writer passed in by the caller.
		pw.close();
	}
	/**
	 * Arrays recurse with array set to true, which makes the component element optional and
	 * unbounded; an array of arrays still gives a single element, since the flag only stays true.
	 */
	private void writeElement(PrintWriter pw, int indent, String name, CdfgType type, boolean array) {
		String min = array ? "0" : "1";
		String max = array ? "unbounded" : "1";
		if (type instanceof CdfgStructType) {
			CdfgStructType structType = (CdfgStructType) type;
			String xmlType = makeStructName(structType);
			pw.println(makeIndent(indent)+"<xs:element name='"+name+"' type='"+xmlType+"' minOccurs='"+min+"' maxOccurs='"+max+"'/>");
		} else if (type instanceof CdfgArrayType) {
			CdfgArrayType arrayType = (CdfgArrayType) type;
			writeElement(pw,indent,name,arrayType.getComponent(),true);
		} else if (type instanceof BasicType) {
			BasicType basicType = (BasicType) type;
			// Both branches give xs:integer, so every basic type is written as xs:integer.
			String xmlType = "xs:integer";
			if (basicType.getKind().isInteger()) {
				xmlType = "xs:integer";
			}
			pw.println(makeIndent(indent)+"<xs:element name='"+name+"' type='"+xmlType+"' minOccurs='"+min+"' maxOccurs='"+max+"'/>");
		} else {
			// Types that are neither struct, array nor basic leave only an XML comment, so the
			// schema stays well-formed.
			pw.println(makeIndent(indent)+"<!-- name='"+name+"' unknown type '" + type.toString() + "' -->");
		}
	}


	/**
	 * The struct's own name becomes its XML type name, and the first request also queues the
	 * struct for output.
	 */
	private String makeStructName(CdfgStructType type) {
		if (typeNames.containsKey(type)) {
			return typeNames.get(type);
		}
		String name = type.getName();
		typeNames.put(type, name);
		structsToWrite.add(type);
		return name;
	}
		/**
		 * Returns n spaces, for example six for the parameter lines; 0 gives an empty string.
		 */
		private String makeIndent(int n) {
		StringBuffer sb = new StringBuffer(n);
		for (int i=0; i<n; ++i) {
			sb.append(' ');
		}
		return sb.toString();
	}
}

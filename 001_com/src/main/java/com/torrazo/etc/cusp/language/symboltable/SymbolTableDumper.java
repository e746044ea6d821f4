package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes a symbol table as text in two passes from the root scope: an indented list of scope
 * names, then every scope again with its entries.
 */
public class SymbolTableDumper {
	/**
	 * Dump a brief (but recursive) display of the scoping structure
	 * @param sc The top of this scope
	 * @param pw Where to dump
	 * @param pad Padding for the scope
	 */
	private void dumpScope ( SymbolTableScope sc , PrintWriter pw , String pad ) {

		int n = sc.getChildScopes();
		pw.println(pad + sc.getName());

		for ( int i=0; i<n; i++) {
			dumpScope(sc.getChildScope(i), pw, pad + " ");
		}
	}
	
	/**
	 * Dump a full scope display, including children and name base entries
	 * @param sc The top of this scope
	 * @param pw Where to dump
	 * @param pad Padding for the scope
	 */
	private void dumpScopeFull( SymbolTableScope sc , PrintWriter pw , String pad ) {

		int n = sc.getChildScopes();
		pw.println(pad + sc.getName());

		SymbolTableEntry[] entries = sc.getEntries();
		// Entries are sorted by name so the output order does not depend on how the scope stores
		// them; basic type entries sort by their type text instead, and a missing type sorts as
		// "null".
		Arrays.sort(entries, new Comparator<Object>() {
			public int compare( Object arg0, Object arg1 ) {
				String s0 = ((SymbolTableEntry)arg0).getEntryName();	
				String s1 = ((SymbolTableEntry)arg1).getEntryName();	
				if( arg0 instanceof SymbolTableBasicTypeEntry ) {
					if( ((SymbolTableBasicTypeEntry)arg0).getBasicType() == null ) {
						s0 = "null";
					} else {
						s0 = ((SymbolTableBasicTypeEntry)arg0).getBasicType().toString();
					}
				}
				if( arg1 instanceof SymbolTableBasicTypeEntry ) {
					if( ((SymbolTableBasicTypeEntry)arg1).getBasicType() == null ) {
						s1 = "null";
					} else {
						s1 = ((SymbolTableBasicTypeEntry)arg1).getBasicType().toString();
					}
				}
				return s0.compareTo(s1);
			}
		});
		for ( int i=0; i<entries.length; i++) {
			SymbolTableEntry entry = entries[i];
			// The last-child flag is set only for the final entry of a scope that has no child
			// scopes, because otherwise child scopes are still printed below it.
			dumpEntry( sc, pw, entry, pad, (i == entries.length-1 && n == 0) );
		}

		for ( int i=0; i<n; i++) {
			dumpScopeFull( sc.getChildScope(i), pw, pad + " ");
		}
	}

	/**
	 * Dump a symbol table entry and anything it points to (recursively)
	 * @param sc Where the symbol is defined
	 * @param pw Where to dump
	 * @param e The entry to dump
	 * @param pad Padding for the scope
	 * @param lastChild Is this the last symbol in the list
	 */
	private void dumpEntry ( SymbolTableScope sc , PrintWriter pw , SymbolTableEntry e , String pad , boolean lastChild ) {

		// A last entry gets blank padding for its nested lines and any other entry keeps the " |
		// " bar, so the tree lines stop after the final branch.
		String padMyChild = pad + (lastChild? "    " : " |  " );

		if ( e instanceof SymbolTableVarEntry ) {
			SymbolTableVarEntry varEntry = (SymbolTableVarEntry)e;
			String value = "";
			if( varEntry.isConstant() ) {
				value = " = " + (varEntry.getValue() == null ? "null" : varEntry.getValue().asNativeString() );
			}
			// Some variables are variables of functional units
			String typeString = ( varEntry instanceof SymbolTableCoDefVarEntry ) ? " (fu-variable) " : " (variable) ";
			pw.println( pad + " |-  " + varEntry.getEntryName() + typeString + value );
			SymbolTableTypeEntry type = varEntry.getVarType();
			if ( type != null ) {
				// The variable's type is printed one level deeper, under the variable line.
				dumpEntry( sc, pw, type, padMyChild, lastChild );
			} else {
				pw.println( padMyChild + " |-  Null Variable type");
			}
		} else if (e instanceof SymbolTableArrayTypeEntry ) {
			SymbolTableArrayTypeEntry arrayEntry = (SymbolTableArrayTypeEntry)e;
			pw.println(pad + " |-  [" + arrayEntry.getCount() + "] (dimension)");
			SymbolTableTypeEntry type = arrayEntry.getSubType();
			// The sub type is passed to dumpEntry without a null check; a null reaches the final
			// branch and is logged rather than printed.
			dumpEntry(sc, pw, type, padMyChild, lastChild);
		} else if (e instanceof SymbolTableTypedefEntry ) {
			SymbolTableTypedefEntry aliasEntry = (SymbolTableTypedefEntry)e;
			pw.println(pad + " |-  " + aliasEntry.getEntryName() + " (typedef/alias)");
			SymbolTableTypeEntry type = aliasEntry.getSubType();
			dumpEntry(sc, pw, type, padMyChild, lastChild);			
		} else if ( e instanceof SymbolTableSSAEntry ) {
			SymbolTableSSAEntry ssaEntry = (SymbolTableSSAEntry)e;
			SymbolTableVarEntry variable = ssaEntry.getVar();
			// This reads the variable's name directly, so an SSA entry with no variable fails
			// here.
			pw.println( pad + " |-  " + ssaEntry.getEntryName() + " (SSA for " + variable.getEntryName() + ")");
		} else if ( e instanceof SymbolTableBasicTypeEntry ) {
			SymbolTableBasicTypeEntry basicTypeEntry = (SymbolTableBasicTypeEntry)e;
			BasicType	basicType = basicTypeEntry.getBasicType();
			pw.println( pad + " |-  " + ( basicType == null ? "<null>" : basicType.toString() ) + " (basic type)");			
		} else if ( e instanceof SymbolTableFUEntry ) {
			SymbolTableFUEntry fuEntry = (SymbolTableFUEntry)e;
			pw.println( pad + " |-  " + fuEntry.getEntryName()+ " (function unit)");
			dumpEntry( sc, pw, fuEntry.getFuType(), padMyChild, lastChild);			
		} else if ( e instanceof SymbolTableFUTypeEntry ) {
			SymbolTableFUTypeEntry fuEntry = (SymbolTableFUTypeEntry)e;
			pw.println( pad + " |-  " + fuEntry.getEntryName() + " (function unit type)");
			// We need to dump out methods
			SymbolTableFunctionEntry[] meths = fuEntry.getMethodArray();
			for (int i=0; i<meths.length; i++) {
				dumpEntry(sc, pw, meths[i], padMyChild, lastChild );
			}			
		} else if ( e instanceof SymbolTableClassTypeEntry ) {
			SymbolTableClassTypeEntry classTypeEntry = (SymbolTableClassTypeEntry)e;
			pw.println( pad + " |-  " + "class " + classTypeEntry.getEntryName() + " (class type)" );
		} else if ( e instanceof SymbolTableLabelEntry ) {
			SymbolTableLabelEntry fuEntry = (SymbolTableLabelEntry)e;
			pw.println( pad + " |-  " + fuEntry.getEntryName()+ " (label)");			
		} else if ( e instanceof SymbolTableFunctionEntry ) {
			SymbolTableFunctionEntry functionEntry = (SymbolTableFunctionEntry)e;
			int numArgs = functionEntry.getArgs();
			pw.print( pad + " |-  " + functionEntry.getEntryName() + "(");
			for ( int i=0; i<numArgs; i++ ) {
				pw.print( functionEntry.getArg(i) );
				if ( i+1 < numArgs ) {
					pw.print( ", " );
				}
			}
			pw.println(") (function)");
			dumpEntry( sc, pw, functionEntry.getType(), padMyChild, lastChild );	
		} else if ( e instanceof SymbolTableFunctionTypeEntry ) {
			SymbolTableFunctionTypeEntry functionTypeEntry = (SymbolTableFunctionTypeEntry)e;
			SymbolTableTypeEntry returnType = functionTypeEntry.getSubType();
			// First dump the function
			int numArgs = functionTypeEntry.getArgs();
			pw.println(pad + " |-  " + functionTypeEntry.getEntryName() + " (function type, " + numArgs + " arguments ," + (functionTypeEntry.isPure() ? " pure" : " impure") + ")" );
			// then the return
			dumpEntry(sc, pw, returnType, padMyChild, lastChild);
			// then the arguments
			for (int i=0; i<numArgs; i++) {
				dumpEntry(sc,pw,functionTypeEntry.getArg(i), padMyChild, lastChild);
			}
		} else {
			if ( e == null ) {
				// Null and unknown entries are only logged and print no line, so the dump carries
				// on.
				CuspLogger.getLogger( "com.torrazo.etc.cusp.cdfg" ).upset(  "Null symbol table entry" );	
			} else {
				CuspLogger.getLogger( "com.torrazo.etc.cusp.cdfg" ).upset(  "Don't know how to display " + e.getClass().getName() );	
			}
		}
	}

	/**
	 * Dump a symbol table
	 * @param st The table to dump
	 * @param w Where to dump
	 */
	public void dump ( SymbolTable st , Writer w ) {

		// The caller's writer is wrapped and flushed but not closed, so the caller still owns it.
		PrintWriter pw = new PrintWriter(w);
		pw.println("---=== Symbol Table Dump ===---");
		// Find the current scope
		pw.println("CURRENT: "+st.getScope().getFullScopeName());
		// Find the root scope
		SymbolTableScope sc = st.getScope();
		pw.println( "--- Hierarchy");
		// The current scope is printed first; then the walk follows parent links up to the root so
		// the whole table is dumped.
		while ( sc.getParentScope() != null ) {
			sc = sc.getParentScope();
		}
		dumpScope(sc, pw, "");
		pw.println( "--- Information");
		dumpScopeFull(sc, pw, "");
		pw.flush();
	}
}

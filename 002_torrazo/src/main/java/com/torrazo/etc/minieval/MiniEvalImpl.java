/*
 * Evaluates expressions by recursive descent over MiniLex tokens, and every value, number or text,
 * is carried as a String. Integers are parsed again with Integer.parseInt at each arithmetic step,
 * and truth values are "1" and "0". evaluate stores the expression, symbol table, lexer and
 * current token in fields and reads the first token. Each private _ method then consumes the
 * tokens of its precedence level and leaves tk on the next unread token. Precedence rises from the
 * conditional, through bitwise and shift operators, comparisons, and additive and concatenation
 * operators, to multiplicative operators and factors.
 */
package com.torrazo.etc.minieval;

import com.torrazo.etc.minieval.functions.MiniEvalBuiltinFunctionTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Default implementation of the parsing engine.
 * 
 */
public class MiniEvalImpl implements IMiniEval {

  /**
   * Client supplied libraries of functions, searched before the built-in functions
   */
  private List<IMiniEvalLibrary> libraries = null; 
  
	/**
	 * The lexer supplying tokens to the recursive descent parser below.
	 * Each _<production> method evaluates one level of the grammar.
	 */
	private MiniLex L;
	
	/**
	 * Store the current terminal symbol.  Short hand (and usual convention) for <code>current</code>.
	 */
	private String tk;
	
	/** 
	 * The symbol table referenced to look up variable identifiers if requested.
	 */
	private IMiniEvalSymbolTable symbolTable;
	
	/** 
	 * The expression to parse 
	 */
	private String exp;
	
	
	//
	// Implementation methods
	//
	
	/**
	 * Get a particular function 
	 * 
	 * @param name
	 * @return the function, or null if none is known by that name
	 */
	protected IMiniEvalFunction getFunction( String name ) {

	  //
	  // Search through libraries
	  //	  
	  if( libraries != null ) {
	    // Libraries are searched in the order they were added, and the first non-null result wins.
	    // A library function therefore hides a function of the same name in a later library or in
	    // the built-in table.
	    for( IMiniEvalLibrary library : libraries ) {
	      IMiniEvalFunction func = library.getFunction( name );
	      if( func != null )	  
	        return func;
	    }	    
	  }
	  
		//
		// Search inbuilt functions always as a fall back 
		//
		try {
			// The name is upper-cased before the built-in lookup, so any casing of a built-in name
			// finds the same entry, while libraries receive the name exactly as written. An
			// unknown name raises IllegalArgumentException, which is turned into null here.
			return MiniEvalBuiltinFunctionTable.valueOf( name.toUpperCase() ).getFunction();
		} catch( IllegalArgumentException e ) {
			return null;
		}
	}
	
	
	//
	// Implementation of external functions
	//
	
	public String evaluate( String expression, IMiniEvalSymbolTable symbolTable ) throws MiniEvalException {
    try {    
      this.symbolTable = symbolTable;
      exp = expression;
      L = new MiniLex( expression );
      // Primes the one-token lookahead, because every production assumes tk already holds the next
      // unread token.
      tk = L.next();      
             
      return _top();
    } catch( NumberFormatException e ) {
      throw new MiniEvalException( "Number format exception " + e.getMessage() + " in expression " + expression ); 
    }
	}
	
	public String getExpression() {
		// Returns the expression from the most recent evaluate call, or null before the first
		// call.
		return exp;
	}

	private String _top() throws MiniEvalException {
		String A;
		A = _root();

		// An empty token is treated as end of input, so trailing tokens are rejected. In "1 2",
		// _root returns "1" and leaves tk at "2".
		if (!tk.equals("")) {
			throw new MiniEvalException("Couldn't evaluate '" + exp + "'");
		}

		return A;
	}

	private String _root() throws MiniEvalException {
		return _cond();
	}

	private String _cond() throws MiniEvalException {
		// - <expr> ? <root> : <root>
		String C = _expr();
		if (tk.equals("?")) {
			tk = L.next();
			String A = _root();
			if (tk.equals(":")) {
				tk = L.next();
				String B = _root();
				// Only the exact string "1" selects the first branch; "2" or "true" selects the
				// second. Both branches have already been evaluated, so an error in the unselected
				// one still propagates. Nested conditionals group to the right.
				return (C.equals("1") ? A : B);
			} else {
				throw new MiniEvalException("Expecting ':' got '" + tk + "' in '" + exp + "'");
			}
		} else {
			return C;
		}
	}

	private String _expr() throws MiniEvalException {
		// Bitwise and shift operators
		String A = _expr2();
		// The loop makes these operators left-associative and gives all five one shared
		// precedence, below the comparisons. "1 << 2 & 3" is (1<<2)&3 = 0, and "1 | 2 < 3" is 1 |
		// 1 = 1.
		while (true) {
			if (tk.equals("&")) {
				tk = L.next();
				String B = _expr2();
				A = Integer.toString(Integer.parseInt(A) & Integer.parseInt(B));
			} else if (tk.equals("|")) {
				tk = L.next();
				String B = _expr2();
				A = Integer.toString(Integer.parseInt(A) | Integer.parseInt(B));
			} else if (tk.equals("^")) {
				tk = L.next();
				String B = _expr2();
				A = Integer.toString(Integer.parseInt(A) ^ Integer.parseInt(B));
			} else if (tk.equals("<<")) {
				tk = L.next();
				String B = _expr2();
				// Java int shift rules apply, so only the low five bits of the count are used: "1
				// << 33" gives 2.
				A = Integer.toString(Integer.parseInt(A) << Integer.parseInt(B));
			} else if (tk.equals(">>")) {
				tk = L.next();
				String B = _expr2();
				A = Integer.toString(Integer.parseInt(A) >> Integer.parseInt(B));
			} else
				return A;
		}
	}

	private String _expr2() throws MiniEvalException {
		// Comparison operators
		{
			String A = _expr3();
			while (true) {
				if (tk.equals("<")) {
					tk = L.next();
					String B = _expr3();
					A = (Integer.parseInt(A) < Integer.parseInt(B)) ? "1" : "0";
				} else if (tk.equals(">")) {
					tk = L.next();
					String B = _expr3();
					A = (Integer.parseInt(A) > Integer.parseInt(B)) ? "1" : "0";
				} else if (tk.equals("<=")) {
					tk = L.next();
					String B = _expr3();
					A = (Integer.parseInt(A) <= Integer.parseInt(B)) ? "1" : "0";
				} else if (tk.equals(">=")) {
					tk = L.next();
					String B = _expr3();
					A = (Integer.parseInt(A) >= Integer.parseInt(B)) ? "1" : "0";
				} else if (tk.equals("==")) {
					tk = L.next();
					String B = _expr3();
					// Unlike the other comparisons, == and != compare the raw strings. "'02' == 2"
					// gives "0", while "'02' >= 2" gives "1" because parseInt reads both as 2.
					A = A.equals(B) ? "1" : "0";
				} else if (tk.equals("!=")) {
					tk = L.next();
					String B = _expr3();
					A = !A.equals(B) ? "1" : "0";
				} else
					return A;
			}
		}
	}

	private String _expr3() throws MiniEvalException {
		// +, - and the concatenating . share one level and are evaluated left to right. "1 + 2 .
		// 3" joins "3" and "3" into "33", while "1 . 2 + 3" gives 12 + 3 = 15.
		String A = _term();
		while (true) {
			if (tk.equals("+")) {
				tk = L.next();
				String B = _term();
				A = Integer.toString(Integer.parseInt(A) + Integer.parseInt(B));
			} else if (tk.equals(".")) {
				tk = L.next();
				String B = _term();
				A = A + B;
			} else if (tk.equals("-")) {
				tk = L.next();
				String B = _term();
				A = Integer.toString(Integer.parseInt(A) - Integer.parseInt(B));
			} else {
				return A;
			}
		}
	}

	private String _term() throws MiniEvalException {
		String A = _factor();
		while (true) {
			// Java int arithmetic applies: products wrap on overflow, / truncates toward zero and
			// % takes the sign of the dividend. So "7 / -2" is -3 and "-7 % 2" is -1.
			if (tk.equals("*")) {
				tk = L.next();
				String B = _factor();
				A = Integer.toString(Integer.parseInt(A) * Integer.parseInt(B));
			} else if (tk.equals("/")) {
				tk = L.next();
				String B = _factor();
				A = Integer.toString(Integer.parseInt(A) / Integer.parseInt(B));
			} else if (tk.equals("%")) {
				tk = L.next();
				String B = _factor();
				A = Integer.toString(Integer.parseInt(A) % Integer.parseInt(B));
			} else {
				return A;
			}
		}
	}

	private String _factor() throws MiniEvalException {

		// Unary minus takes a single factor, so "-2 + 3" is (-2) + 3 = 1.
		if (tk.equals("-")) { // negation operators
			tk = L.next();
			// The operand is itself a factor, so minus binds tighter than any binary operator.
			// "--3" is 3, and "-2 * 3" is (-2) * 3.
			return Integer.toString(-Integer.parseInt(_factor()));
		} else if (tk.equals("(")) {
			// - ( <expr> )
			tk = L.next();
			String A = _root();
			if (tk.equals(")")) {
				tk = L.next();
				return A;
			} else {
				throw new MiniEvalException("Expecting ')' got '" + tk + "' in '" + exp + "'");
			}
		} else if (tk.startsWith("\"") || tk.startsWith("'")) { // string literal
			String A = "?";

			// The token must be longer than one character and end with its opening quote. Inside
			// it, a backslash makes the following character literal, so the token 'it\'s' yields
			// it's.
			if (tk.length() > 1 && tk.charAt(tk.length() - 1) == tk.charAt(0)) {
				StringBuffer buffer = new StringBuffer(tk.length());
				for (int i = 1; i < tk.length() - 1; i++) {
					char ch = tk.charAt(i);
					if (ch == '\\') {
						ch = tk.charAt(++i);
					}
					buffer.append(ch);
				}
				A = buffer.toString();
				tk = L.next();
				return A;
			} else {
				throw new MiniEvalException("Expecting a String constant, got '" + tk + "' in '" + exp + "'");
			}
		} else {
      // - builtin-function
      // | identifier
			String A = tk;
			// The token type is read before next() moves the lexer on, because L.type describes
			// the most recent token.
			int A_type = L.type;
			tk = L.next();
			// Any name followed by "(" is treated as a call, whether or not a function of that
			// name exists.
			if (tk.equals("(")) { // Call
				tk = L.next();
				return call(A);
			} else { // Identifier
				try {
          // A number is returned as its original text, so "007" stays "007" until an arithmetic
          // step turns it into 7.
          Integer.parseInt(A);
          return A;
				} catch (NumberFormatException e) {
					// Expect a variable
					if (A_type == MiniLex.ID) {
						// Look up a value from the symbol table              
						if (symbolTable != null) {
							// A name that is in the table but mapped to null is reported
							// separately from a name that is absent from the table.
							if (symbolTable.contains(A)) {
								String value = symbolTable.get(A);
								if (value == null) {
									throw new MiniEvalException("Parameter '" + A
											+ "' is null in symbol table for expression '" + exp + "'");
								} else {
									return value;
								}
							} else {
								throw new MiniEvalException("Parameter called '" + A + "' not found in expression '" + exp
										+ "'");
							}
						} else {
							throw new MiniEvalException("Can't evaluate parameter '" + A + "' since symbol table is missing");
						}
					} else {
						throw new MiniEvalException("Expected parameter, got '" + A + "' for expression '" + exp + "'");
					}
				}
			}
		}
	}

	// Helper routines
	private String call(String A) throws MiniEvalException {
		// Function call
		IMiniEvalFunction f = getFunction(A);
		if (f == null) {
			throw new MiniEvalException("Function named '" + A + "' not known");
		}
		// Each argument is a full expression evaluated before the call. Commas are consumed when
		// present but are not required, so "f(1 2)" passes two arguments and "f()" passes an empty
		// list.
		List<String> parameters = new LinkedList<String>();
		while (!tk.equals(")")) {
			parameters.add(_root());
			if (tk.equals(",")) {
			  tk = L.next();
			}
		}
		// Consumes the closing ")" before the function runs, so tk is positioned correctly for the
		// caller. The function receives this evaluator along with the argument strings.
		tk = L.next();
		return f.eval(this, parameters);
	}

   
  public void addLibrary(IMiniEvalLibrary library) {
	  if( libraries == null ) {
	    // The list is created on first use, and adding the same library twice makes it appear
	    // twice in the search.
	    libraries = new ArrayList<IMiniEvalLibrary>();
	  }
	  
	  libraries.add(library);
	}

	public void removeLibrary(IMiniEvalLibrary library) {
	  if( libraries != null ) {
	    libraries.remove(library);
	    
	    // Recycle the data structure
	    if( libraries.isEmpty() ) {
	      // Only the first matching entry is removed. An emptied list is set back to null, so
	      // getFunction skips the library loop.
	      libraries = null;
	    }
	  }
	}
	

  @Override
  public boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
    String answer = evaluate(expression, symbolTable);
    
    // Only the exact results "1" and "0" are accepted. "2 > 1" gives true, but a result of "3" or
    // "01" raises MiniEvalException.
    if( answer.equals( "1" ) ) {
      return true;
    }
    else if( answer.equals( "0" ) ) {
      return false;
    }
    else {
      throw new MiniEvalException( String.format( "Expected '%s' or '%s' when evaluating '%s' got '%s'", "1", "0", expression, answer ) );
    }
  }
}

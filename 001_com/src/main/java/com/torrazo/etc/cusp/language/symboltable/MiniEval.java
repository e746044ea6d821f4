/*
 * Evaluates small expressions in which every value is a string, and does integer arithmetic by
 * parsing its operands as it goes, so a non-integer operand makes parseInt throw
 * NumberFormatException. replace expands "$[...]" spans through eval, which builds a MiniEval over
 * a MiniLex and parses by recursive descent: _cond (ternary) calls _expr (bitwise and shifts),
 * then _expr2 (comparisons), _expr3 (+, -, .), _term (*, /, %) and _factor. Every level shares the
 * one-token lookahead in token and advances it before descending. Names resolve against the
 * FunctionUnit's parameters, then the name map, and built-ins such as PROP, CALL or METHODUSED
 * reach properties, the FU and reflectively loaded expanders.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.minieval.MiniLex;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MiniEval {
	private String source;
	private MiniLex lexer;
	private String token;
	private FunctionUnit _fu;
	private String _fuInfo;
	private Map<String,String> _nameMap;
	
	/**
	 * Expands each "$[expr]" in s with the value of expr; the expression ends at the first ']'
	 * after its "$[", so it cannot itself contain ']'. The search restarts at the start of the
	 * buffer after every substitution, so a result that contains "$[" is expanded again. With no
	 * "$[" at all, s is returned unchanged.
	 */
	public static String replace( String s, FunctionUnit fu, Map<String,String> nameMap )
	{
		int start = s.indexOf( "$[" );
		if(start < 0) return s;
		
		StringBuffer out = new StringBuffer(s);
		
		do
		{
			int end = out.indexOf("]", start);
			if(end<0) throw new CuspInternalError("MiniEval failed replacing '" + s + "'");
			String expr = out.substring( start+2, end );
			out.replace( start, end+1, eval(expr,fu,nameMap) );
			start = out.indexOf( "$[" );
		}
		while(start>=0);
		
		return out.toString();
	}
	
	public static String eval( String expression )
	{
		return eval( expression, null );
	}
	
	public static String eval( String expression, FunctionUnit fu )
	{
		return eval( expression, fu, (Map<String,String>)null );
	}
	
	public static String eval( String expression, FunctionUnit fu, String name )
	{
		// A fresh map each call, so the "fu_" stripping in the next overload never touches a
		// caller's map.
		Map<String,String> nameMap = new HashMap<String,String>();
		nameMap.put("#NAME", name );
		return eval(expression, fu, nameMap );
	}
	
	public static String eval( String expression, FunctionUnit fu, Map<String,String> nameMap )
	{
		// Drop a leading 'fu_' from the name
		if (nameMap != null && nameMap.containsKey("#NAME")) {
			String name = nameMap.get("#NAME");
			if (name.startsWith("fu_")) {
				name = name.substring(3);
				nameMap.put("#NAME", name );
			}
		}

		MiniEval me = new MiniEval( expression, fu, nameMap );
		return me._top();
	}
	
	public MiniEval( String s, FunctionUnit fu, Map<String,String> nameMap )
	{
		_fu = fu;
		_nameMap = nameMap;
		source = s;
		lexer = new MiniLex(s);
		// Primes the one-token lookahead that every parsing method reads from token and advances
		// with lexer.next().
		token = lexer.next();
		_fuInfo = (fu == null) ? "" : " (" + _fu.getTypeName() + ")";
	}
	
	private String _top()
	{
		String A = _root();
		// MiniLex returns "" only at end of input, so any leftover token, as in "1 2", is an
		// error.
		if (!token.equals( "" ))
			throw new CuspInternalError( "Couldn't evaluate '" + source + "'" + _fuInfo );
		return A;
	}
	
	private String _root()
	{
		return _cond();
	}

	/**
	 * Both branches are parsed and evaluated, so a DEBUG or CALL in the branch not taken still
	 * runs and errors there still throw. Only the exact string "1" picks A, so "2 ? x : y" gives
	 * y. Branches are parsed with _root, so "a ? b : c ? d : e" nests to the right.
	 */
	private String _cond()
	{
		String C = _expr();
		if (token.equals( "?" )){
			token = lexer.next();
			String A = _root();
			if (!token.equals( ":" ))
				throw new CuspInternalError( "Expecting ':' got '" + token + "' in '" + source + "'" + _fuInfo );
			token = lexer.next();
			String B = _root();
			return C.equals("1") ? A : B;
		}
		return C;
	}

	/**
	 * Lowest binary level: &, |, ^, << and >> share one precedence, bind left to right and bind
	 * looser than comparisons, so "1<2&3" is (1<2)&3 = 1&3 = 1 and "1<<2+1" is 1<<3 = 8.
	 */
	private String _expr()
	{
		String A = _expr2();
		for( boolean done=false; !done; ) {
			if (token.equals( "&" )) {
				token = lexer.next();
				String B = _expr2();
				A = Integer.toString( Integer.parseInt(A) & Integer.parseInt(B) );
			} else if (token.equals( "|" )) {
				token = lexer.next();
				String B = _expr2();
				A = Integer.toString( Integer.parseInt(A) | Integer.parseInt(B) );
			} else if (token.equals( "^" )) {
				token = lexer.next();
				String B = _expr2();
				A = Integer.toString( Integer.parseInt(A) ^ Integer.parseInt(B) );
			} else if (token.equals( "<<" )) {
				token = lexer.next();
				String B = _expr2();
				A = Integer.toString( Integer.parseInt(A) << Integer.parseInt(B) );
			} else if (token.equals( ">>" )) {
				token = lexer.next();
				String B = _expr2();
				A = Integer.toString( Integer.parseInt(A) >> Integer.parseInt(B) );
			} else
				done = true;
		}
		return A;
	}
	
	/**
	 * Comparisons give "1" or "0". The ordering operators parse both sides as integers, but == and
	 * != compare the strings, so "01"=="1" gives "0" while "01"<="1" gives "1".
	 */
	private String _expr2()
	{
		String A = _expr3();
		for( boolean done=false; !done; ) {
			if (token.equals( "<" )) {
				token = lexer.next();
				String B = _expr3();
				A = (Integer.parseInt(A)<Integer.parseInt(B)) ? "1" : "0";
			} else if (token.equals( ">" )) {
				token = lexer.next();
				String B = _expr3();
				A = (Integer.parseInt(A)>Integer.parseInt(B)) ? "1" : "0";
			} else if (token.equals( "<=" )) {
				token = lexer.next();
				String B = _expr3();
				A = (Integer.parseInt(A)<=Integer.parseInt(B)) ? "1" : "0";
			} else if (token.equals( ">=" )) {
				token = lexer.next();
				String B = _expr3();
				A = (Integer.parseInt(A)>=Integer.parseInt(B)) ? "1" : "0";
			} else if (token.equals( "==" )) {
				token = lexer.next();
				String B = _expr3();
				A = A.equals(B) ? "1" : "0";
			} else if (token.equals( "!=" )) {
				token = lexer.next();
				String B = _expr3();
				A = A.equals(B) ? "0" : "1";
			} else
				done = true;
		}
		return A;
	}
	
	/**
	 * + and - are integer, while '.' joins the strings, all at one level from left to right:
	 * "1+2.3" is "3" joined with "3", giving "33".
	 */
	private String _expr3()
	{
		String A = _term();
		for( boolean done=false; !done; ) {
			if (token.equals( "+" )) {
				token = lexer.next();
				String B = _term();
				A = Integer.toString( Integer.parseInt(A) + Integer.parseInt(B) );
			} else if (token.equals( "." )) {
				token = lexer.next();
				String B = _term();
				A = A + B;
			} else if (token.equals( "-" )) {
				token = lexer.next();
				String B = _term();
				A = Integer.toString( Integer.parseInt(A) - Integer.parseInt(B) );
			} else
				done = true;
		}
		return A;
	}

	/**
	 * Division truncates toward zero, so "-7/2" is "-3", and a zero divisor throws
	 * ArithmeticException.
	 */
	private String _term()
	{
		String A = _factor();
		for( boolean done=false; !done; ) {
			if (token.equals( "*" )) {
				token = lexer.next();
				String B = _factor();
				A = Integer.toString( Integer.parseInt(A) * Integer.parseInt(B) );
			} else if (token.equals( "/" )) {
				token = lexer.next();
				String B = _factor();
				A = Integer.toString( Integer.parseInt(A) / Integer.parseInt(B) );
			} else if (token.equals( "%" )) {
				token = lexer.next();
				String B = _factor();
				A = Integer.toString( Integer.parseInt(A) % Integer.parseInt(B) );
			} else
				done = true;
		}
		return A;
	}
	
	private String _factor()	// returns a number, string constant, function result or parameter value
	{
		String A;
		// Unary minus takes a single _factor(), so "-2+3" gives "1".
		if (token.equals( "-" )) {
			token = lexer.next();
			return Integer.toString( -Integer.parseInt(_factor()) );
		}
		if (token.equals( "(" )) {
			token = lexer.next();
			A = _root();
			if (!token.equals(")"))
				throw new CuspInternalError( "Expecting ')' got '" + token + "' in '" + source + "'" + _fuInfo );
			token = lexer.next();
			return A;
		}
		// Only the outer quotes are stripped; backslashes that MiniLex kept stay in the value.
		if (token.startsWith("\"") || token.startsWith("'")) {
			A = "?";	// string constant - strip off the quotes
			if (token.length()>1 && (token.charAt( token.length()-1 ) == token.charAt(0)))
				A = token.substring(1, token.length()-1);
			else
				throw new CuspInternalError( "Expecting a String constant, got '" + token + "' in '" + source + "'" + _fuInfo );
			token = lexer.next();
			return A;
		}
		// Any other token is taken as a name: followed by "(" it is a built-in function, otherwise
		// a number or a parameter name.
		A = token;
		token = lexer.next();
		String result;
		if (token.equals( "(" )) {
			result = "?";
			token = lexer.next();

			if (A.equals("DEBUG")) {
				result = _root();
				CuspLogger.getLogger().fine( "MiniEval DEBUG : '" + result +"'" );
			} else if (A.equals("LOG2CEIL")) {
				// Finds the smallest i with 2^i >= v: v=5 gives 3, v=8 gives 3, and any v <= 1
				// gives 0.
				int i = 0, v = Integer.parseInt( _root() );
				while ((1<<i)<v) ++i;
				result = Integer.toString( i );
			} else if (A.equals("MAX")) {
				int i=Integer.parseInt( _root() );
				// Takes one or more comma-separated integer arguments, e.g. MAX(3,9,4) gives "9".
				while (token.equals( "," )) {
					token = lexer.next();
					int j=Integer.parseInt( _root() );
					if (i < j) i = j;
				}
				result = Integer.toString( i );
			} else if (A.equals("PROP")) {
				// An unset property evaluates to the empty string.
				result = CuspProperties.getProperty( _root(), "" );
			} else if (A.equals("CALL")) {
				result = _EvaluateFunctionCall( _root() );
			} else if (A.equals("METHODUSED")) {
				result = _EvaluateMethodUsed( _root() );
			} else if (A.equals("NAME")) {
				// NAME() takes no argument; without a #NAME entry it yields "?".
				if (_nameMap != null && _nameMap.containsKey("#NAME")) {
					result = _nameMap.get("#NAME");
				}
			} else if (A.equals("TYPEOF")) {
				result = _EvaluateTypeOf( _root() );
			} else
				throw new CuspInternalError( "Function named '" + A + "' not known" );
			if (!token.equals( ")" ))
				throw new CuspInternalError( "Expecting ')' for function, got '" + token + "' in '" + source + "'" + _fuInfo );
			token = lexer.next();
			return result;
		}
		// Numeric literals are returned as they are, not looked up as parameters.
		boolean isInt = true;
		try{ Integer.parseInt(A); }
		catch( NumberFormatException e) { isInt = false; }
		if (isInt)
			return A;
		// an FU parameter first, then the name map
		FUParameter prm = null;
		// Because '#' lexes as a name character, "#NAME" can be read here straight from the map
		// when the FU has no parameter of that name.
		if (_fu != null) prm = _fu.findParameter( A );
		if (prm != null)
			return prm.getString();
		if (_nameMap == null || !_nameMap.containsKey(A))
			throw new CuspInternalError("Parameter called '" + A + "' not found in expression '" + source + "'" + _fuInfo);
		return _nameMap.get(A);
	}

	/**
	 * TYPEOF needs an FU; with none, or with no such parameter, it throws.
	 */
	private String _EvaluateTypeOf( String paramName )
	{
		String result;
		FUParameter prm = null;
		if (_fu != null) prm = _fu.findParameter( paramName );
		if (prm != null) {
			result = prm.getTypeValue().toString();
		} else {
			throw new CuspInternalError("Parameter called '" + paramName + "' not found in '" + source + "'" + _fuInfo );
		}		
		return result;
	}
	
	/**
	 * Called after "CALL(" and its first argument, the class name; further comma-separated
	 * arguments are evaluated in order and passed to expand together with the FU, which may be
	 * null. E.g. CALL("pkg.Expander", 2*3) passes args {"6"}. The class needs an accessible
	 * no-argument constructor, and a new instance is made on every call.
	 */
	private String _EvaluateFunctionCall( String expanderClassName )
	{
		String res = "?";
		String[] args;

		LinkedList<String> argList = new LinkedList<String>();

		while (token.equals( "," )) {
			token = lexer.next();
			argList.add( _root() );
		}
		args = argList.toArray(new String[argList.size()]);

		try {
			Class expanderClass = Class.forName( expanderClassName );
			if (!IParamExpander.class.isAssignableFrom(expanderClass))
			{
				throw new CuspInternalError( "Class specified did not implement " + IParamExpander.class.getName() +": " + expanderClassName + _fuInfo );
			}
			
			IParamExpander paramExpander = (IParamExpander) expanderClass.newInstance();
			res = paramExpander.expand( _fu, args );
		}
		catch ( ClassNotFoundException e ) {
			throw new CuspInternalError( "Class specified was not found: " + expanderClassName + _fuInfo, e );
		}
		catch ( IllegalAccessException e ) {
			throw new CuspInternalError( "Class could not be constructed: " + expanderClassName + _fuInfo, e );
		}
		catch ( InstantiationException e ) {
			throw new CuspInternalError( "Class could not be constructed: " + expanderClassName + _fuInfo, e );
		}
		
		return res;
	}
		
	/**
	 * _fu is dereferenced without a check, so METHODUSED needs an FU; it gives "1" or "0".
	 */
	private String _EvaluateMethodUsed( String methodName )
	{
		FUMethod method = _fu.findMethod( methodName );
		if (method == null) {
			throw new CuspInternalError("Method not found: " + methodName + _fuInfo );
		}

		return (method.isUsed()) ? "1" : "0";
	}
}

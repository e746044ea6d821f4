/*
 * Reads one simplify rule from an XML element: a condition, a cost and a replacement, each kept as
 * a SimplifyToken that can list the variables it uses. A rule is valid only when both condition
 * and replacement are present. On demand, a recursive-descent parser over MiniLex tokens turns the
 * replacement into a SimplifyTree, whose nodes are linked through a parent-to-children map; the
 * tree can be copied from any node or printed back as infix text.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.UsedVariableMap;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.minieval.MiniLex;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class FUMethodSimplify
{
	private SimplifyToken _condition; 
	private SimplifyToken _cost;
	private SimplifyToken _replace;
	private SimplifyTree _expression;
	CuspLogger _log;
	/**
	 * A missing condition ends parsing at once, leaving cost and replacement null. A missing cost
	 * defaults to the text "100". A missing replacement also clears the condition, so isValid
	 * returns false.
	 */
	FUMethodSimplify(Element node, CuspLogger log){
		_log=log;
		String token = node.getAttribute("condition");
		if ((token==null) || (token.equals(""))){
			_condition = null;
			return;
		}
		_condition = new SimplifyToken(token);
		
		token = node.getAttribute("cost");
	    if ((token==null) || (token.equals("")))
	    	_cost = new SimplifyToken("100");
		else
			_cost = new SimplifyToken(token);
	    
	    token = node.getAttribute("replace");
	    if ((token==null) || (token.equals(""))){
	    	_replace = null;
	    	_condition = null;// if one is null make both null
	    } else { 
	      _replace = new SimplifyToken(token);
	      _expression = null;
	    }
	}
	
	public boolean isValid(){
		return _condition != null && _replace != null;
	}
	
	public class SimplifyToken{
		private String token;
		private Set<String> variables;
		
		public SimplifyToken (String t){
			token = t;
			variables = null;
		}
		
		public String getToken(){ return token; }
		
		public Set<String> getVariables(){
			if (variables == null)
				variables = _extractVariables();
			return variables;
		}
		
		private Set<String> _extractVariables(){
			Set<String> vars = new HashSet<String>();
			UsedVariableMap variablesMap = new UsedVariableMap(vars);
			// The token is wrapped in $[...] for CuspMiniEval.replace; the call's result is not
			// kept, so vars is filled only through the UsedVariableMap built around it.
			CuspMiniEval.replace("$["+token+"]",variablesMap,null);
			return vars ;
		}	
	}
	
	public enum NodeKind {CONSTANT, PARAM, OPERATOR, FUNCTION};
	
	public static class SimplifyNode{
		private String _name;
	    private NodeKind kind;
	    SimplifyNode (String name, NodeKind kind){
	    	_name = name;
	    	this.kind = kind;
	    }
	    
	    public String getName(){ return _name; }
	    public NodeKind getType () { return kind; }
	}
	
	public static class SimplifyTree {
	    /**
	     * Maps each parent to its children in left-to-right order. SimplifyNode keeps Object's
	     * equals and hashCode, so keys match by identity and same-named nodes stay distinct.
	     * Leaves have no entry.
	     */
	    private Map<SimplifyNode,List<SimplifyNode>> _Edges;
	    SimplifyNode _root;
	    /**
	     * Delegating first creates the empty edge map. After the whole expression is parsed, any
	     * token other than the empty end-of-input token raises CuspInternalError; for example, "a
	     * b" fails after a.
	     */
	    SimplifyTree (SimplifyToken token){
	    	this((SimplifyNode) null);
	    	this.L = new MiniLex(token.getToken());
	    	tk = L.next();
	    	SimplifyNode root = _expr();
	    	setRoot(root);
	    	if (!tk.equals(""))
	    		throw new CuspInternalError("Error: expression not formulated correctly");
	    }
	    
	    private SimplifyTree (SimplifyNode node){
	    	_root=node;
	    	_Edges=new LinkedHashMap<SimplifyNode,List<SimplifyNode>>();
	    }
	    
	    public void setRoot(SimplifyNode node){
	    	_root=node;
	    }
	    
	    public SimplifyNode getRoot(){
	    	return _root;
	    }
	    
	    public List<SimplifyNode> getChildren(SimplifyNode node){
	    	return _Edges.get(node);
	    }
	    
	    /**
	     * Builds a deep copy with fresh nodes in a new map, so the copy shares no nodes or edges
	     * with this tree.
	     */
	    public SimplifyTree subTree(SimplifyNode node){
	    	SimplifyNode sRoot = new SimplifyNode(node.getName(),node.getType());
	    	SimplifyTree sTree = new SimplifyTree(sRoot);
	    	_createSubTree(sTree, sRoot, node);
	    	return sTree;
	    }
	    
	    public String toString(){
	    	return _toString(_root);
	    }
	    
	    /**
	     * A child's own subtree is copied before its edge is added, and edges are appended in the
	     * original order, so operand order survives. A node with no map entry is a leaf and is
	     * returned unchanged.
	     */
	    private SimplifyNode _createSubTree(SimplifyTree sTree, SimplifyNode sNode, SimplifyNode node){
	    	List<SimplifyNode> childList = getChildren(node); 
	    	if (childList == null) 
	    		return sNode; 
	    	 
	    	for (SimplifyNode child : childList){
	    		SimplifyNode sChild = new SimplifyNode(child.getName(),child.getType());
	    		_createSubTree(sTree, sChild, child);
	    		sTree.createEdge(sNode, sChild);
	    	}
	    	return sNode;
	    }
	    	
	 /**
	  * Operators print infix with single spaces and no parentheses, so the tree of (a+b)*2 prints
	  * as a + b * 2. A function prints its arguments joined by ", " with a trailing space, for
	  * example "LOG2CEIL(x) ". Any other kind raises CuspInternalError.
	  */
	 private String _toString(SimplifyNode node){
		 if (node == null) 
			 return null;
		 if ((node.getType() == NodeKind.PARAM) || (node.getType() == NodeKind.CONSTANT))
			 return node.getName();
		 
         if (node.getType() == NodeKind.OPERATOR){
        	 List<SimplifyNode> childList = this.getChildren(node);
        	 assert childList.size() == 2;
        	 return _toString(childList.get(0)) + " " + node.getName() + " " +_toString(childList.get(1));
		 }
         if (node.getType() == NodeKind.FUNCTION){
         	 String retStr=node.getName()+"(";
         	 List<SimplifyNode> argList = this.getChildren(node);
         	 for (int i=0;i<argList.size()-1;i++)
         		 retStr += _toString(argList.get(i)) +", ";
         	 retStr += _toString(argList.get(argList.size()-1))+ ") ";
			 return retStr; 
		 }
         throw new CuspInternalError("Error: Wrongly created Simplify Expression Tree, cannot be converted to string");
	 }
	    
	    
	    /**
	     * Appends consNode as the last child, creating the list on first use, so the order of
	     * calls fixes operand order.
	     */
	    private void createEdge(SimplifyNode prodNode, SimplifyNode consNode){
	    	List<SimplifyNode> nodes;
	        if (!_Edges.containsKey(prodNode)) 
	               nodes = new LinkedList<SimplifyNode>();
	        else 
	               nodes = _Edges.get(prodNode); 
	        nodes.add(nodes.size(),consNode);
	        _Edges.put(prodNode, nodes);
	    }
	    
	    /**
	     * Shared parser state: tk is the current token and L.type its kind. Each parse method
	     * consumes what it matches and leaves tk on the first token it did not use.
	     */
	    private MiniLex L;
	    private String tk;

	 //assuming minieval Grammer
	// expr: factor ( ( '+' | '-' ) factor )*
	// factor: term ( ( '*' | '/' | '<<' | '>>' ) term )*
	// term: param | constant | func | '(' expr ')'	
	 
		private SimplifyNode _expr() {
		    // Looping instead of recursing groups + and - to the left: a - b - c becomes (a - b) -
		    // c, with the earlier result as the left child.
		    SimplifyNode op1 = _factor();
		    while (tk.equals("+") || tk.equals("-")) {
		    	SimplifyNode root = new SimplifyNode(tk,NodeKind.OPERATOR);
		        tk=L.next();
		        SimplifyNode op2 = _factor();
		        createEdge(root, op1);
		        createEdge(root, op2);
		        op1=root;
		    }
		    return op1;
		}

		private SimplifyNode _factor() {
		    SimplifyNode op1 = _term();
		    // Same left grouping for these operators. They are parsed below _expr, so they bind
		    // tighter: in a + b * c, the * node sits under +.
		    while ( tk.equals("*") || tk.equals("/") || tk.equals("<<") || tk.equals(">>") )
		    {
		    	SimplifyNode root = new SimplifyNode(tk,NodeKind.OPERATOR);
		        tk=L.next();
		    	SimplifyNode op2 = _term();
		        createEdge(root, op1);
		        createEdge(root, op2);
		        op1=root;
		    }
		    return op1;
		}

		private SimplifyNode _term() {
		   // This check comes before the ID case, so any token starting with LOG2CEIL becomes a
		   // FUNCTION node with exactly one argument.
		   if(tk.startsWith("LOG2CEIL")) {
			    SimplifyNode root = new SimplifyNode(tk,NodeKind.FUNCTION);
		        tk=L.next();
		        if (!tk.equals("(")) throw new CuspInternalError("Syntax Error: expecting \"(\"");
		        tk=L.next();
		        SimplifyNode arg = _expr();
		        if (!tk.equals(")")) throw new CuspInternalError("Syntax Error: expecting \")\"");
		        tk=L.next();
		        createEdge(root, arg);
		        return root;
		    }
		    if (tk.equals("(")) {
		        tk=L.next();
		        SimplifyNode root = _expr();
		        if (!tk.equals(")")) throw new CuspInternalError("Syntax Error: expecting \")\"");
		        tk=L.next();
		        return root;
		    }
		    if( L.type == MiniLex.NUMBER )
		    {
		    	SimplifyNode root = new SimplifyNode(tk,NodeKind.CONSTANT);
		        tk=L.next();
		        return root;
		    }
		    if( L.type == MiniLex.ID )
		    {
		    	SimplifyNode root = new SimplifyNode(tk,NodeKind.PARAM);
		        tk=L.next();
		        return root;
		    }
            throw new CuspInternalError("Error in the expression: expecting a terminal symbol instead found" + tk);
		}

	}
	
	public SimplifyToken getCondition() {
		return _condition;
	}


	public SimplifyToken getCost() {
		return _cost;
	}


	public SimplifyToken getReplace() {
		return _replace;
	}
	
	/**
	 * Parses once and caches the tree, and returns null without a replacement. A parse error
	 * throws and leaves the cache empty, so the next call parses again.
	 */
	public SimplifyTree getReplaceExpression(){
		if ((_expression == null) && (_replace != null))
			_expression = new SimplifyTree(_replace);
		return _expression;
	}

	
}

package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

public class VHDLGrammar extends TreeParser       implements VHDLGrammarTokenTypes
 {

	// static class-wide grammar instance
	private static VHDLGrammar _instance = null;

	// useful static final's
	public final static String LIB_IEEE             = "IEEE";
	/**
	 * Context clause names meant for the uses array of newEntity.
	 */
	public final static String STD_LOGIC_1164_ALL   = "IEEE.std_logic_1164.all";
    	public final static String NUMERIC_STD_ALL   = "IEEE.NUMERIC_STD.all";
	public final static String STD_LOGIC            = "std_logic";
	public final static String STD_LOGIC_VECTOR     = "std_logic_vector";
	public final static String INTEGER              = "INTEGER";
	public final static String STRING               = "STRING";

	public final static String LIB_ALTERA_MF        = "altera_mf";
	public final static String ALTERA_MF_COMPONENTS_ALL = 
		LIB_ALTERA_MF + "." + "altera_mf_components.all";

	public final static String LIB_LPM        = "lpm";
	public final static String LPM_COMPONENTS_ALL = 
		LIB_LPM + "." + "lpm_components.all";

	// flags for properly adding DU's to a File
	private static final int DU_AT_TAIL = 0;
	/**
	 * Selects where newDU links a new DU: appended as the file's last child, or made its first
	 * child.
	 */
	private static final int DU_AT_HEAD = 1;
	
	/**
	 * Get the static grammar instance.
	 *
	 * @return the singleton grammar instance
	 */
	static public VHDLGrammar getGrammar() {
		// The instance is created lazily on the first call and then shared by every caller.
		if (_instance == null) {
			_instance = new VHDLGrammar();
		}
		return _instance;
	}

	/**
	 * Create a new X node with id as first and only child.
	 *
	 * @param op operator node type
	 * @param id An id string
	 * @return the new X node
	 */
	public AST newX(int op, String id) {
		return newX(op, new AST[] {astFactory.create(ID,id)});
	}

	/**
	 * Create a new X node with child as its only child.
	 *
	 * @param op operator node type
	 * @param child operator node type
	 * @return the new X node
	 */
	public AST newX(int op, AST child) {
		return newX(op,new AST[] {child});
	}

	/**
	 * Create a new X node and use left and right as its two children.
	 *
	 * @param op operator node type
	 * @param left operator node type
	 * @param right operator node type
	 * @return the new X node
	 */
	public AST newX(int op, String left, String right) {
		return newX(op,
			    new AST[] {astFactory.create(ID,left),
					astFactory.create(ID,right)});
	}

	/**
	 * Create a new X node and use left and right as its two children.
	 *
	 * @param op operator node type
	 * @param left operator node type
	 * @param right operator node type
	 * @return the new X node
	 */
	public AST newX(int op, AST left, String right) {
		return newX(op,new AST[] {left, astFactory.create(ID,right)});
	}

	/**
	 * Create a new X node and use left and right as its two children.
	 *
	 * @param op operator node type
	 * @param left operator node type
	 * @param right operator node type
	 * @return the new X node
	 */
	public AST newX(int op, String left, AST right) {
		return newX(op,new AST[] {astFactory.create(ID,left),right});
	}

	/**
	 * Create a new X node and use left and right as its two children.
	 *
	 * @param op operator node type
	 * @param left operator node type
	 * @param right operator node type
	 * @return the new X node
	 */
	public AST newX(int op, AST left, AST right) {
		return newX(op,new AST[] {left,right});
	}
			
	/**
	 * The operator node becomes the root and the children are added in array order, so for binary
	 * operators index 0 is the left operand.
	 */
	public AST newX(int op, AST[] children) {
		AST x = astFactory.make((new ASTArray(1))
					.add(newOp(op)));
		for (int i = 0; i < children.length; i++) {
			x.addChild(children[i]);
		}
		return x;
	}

	/**
	 * Create a new SLICE node and use id, from and to as its three
	 * children. If to is null then the resulting slice is a scalar.
	 *
	 * @param id The id of the thing to slice
	 * @param from expression String representing from index
	 * @param to expression String representing to index; may be null
	 * @return the new SLICE node
	 */
	public AST newSlice(String id, String from, String to) {
		// With to null the SLICE has only id and from as children, for example x(3). primary
		// accepts the third ID only when it is present.
		AST to_ast = (to == null) ? null : astFactory.create(ID,to);
		return astFactory.make((new ASTArray(4))
							.add(astFactory.create(SLICE,"SLICE"))
							.add(astFactory.create(ID,id))
							.add(astFactory.create(ID,from))
							.add(to_ast));
	}

	/**
	 * Create a new SLICE node and use id and index as its two children.
	 *
	 * @param id The id of the thing to slice
	 * @param index
	 * @return the new SLICE node
	 */
	public AST newSlice(String id, String index) {
		return newSlice(id, index, (String)null);
	}

	/**
	 * Simple interface to create an ID node.
	 *
	 */
	public AST newSlice(String id) {
		return astFactory.create(ID, id);
	}

	/**
	 * Create a new AGGREGATE node with elements as its children,
	 * followed by an optional others choice.
	 *
	 * @param elements An AST array of elements; in order with low index 0
	 * @param others the AST for the others clause of the aggregate; may be null
	 * @return the new AGGREGATE node
	 */
	public AST newAggregate(AST[] elements, AST others) {
		AST aggregate = astFactory.make((new ASTArray(1))
						.add(astFactory.create(AGGREGATE, "AGGREGATE")));
		// A null elements array gives an aggregate holding only the others pair, or no children at
		// all. The primary rule requires at least one element.
		if (elements != null) {
			for (int i = 0; i < elements.length; ++i) {
				aggregate.addChild(elements[i]);
			}
		}

		// The others value is stored as a CHOICE(OTHERS) node followed by the value expression as
		// the next child. element_association reads an optional CHOICE and then an expression, so
		// the pair is walked as one element.
		if (others != null) {
			// tag others expr so we recognize it from a true element
			AST othersChoice = astFactory.make((new ASTArray(2))
						.add(astFactory.create(CHOICE, "CHOICE"))
						.add(astFactory.create(OTHERS, "OTHERS")));

			aggregate.addChild(othersChoice);
			aggregate.addChild(others);
		}
		return aggregate;
	}

	/**
	 * Create a new CHOICE node with selector as its child.
	 *
	 * @param selector expr for selcting choice code
	 * @return the new CHOICE node
	 */
	public AST newChoice(AST selector) {
		return astFactory.make((new ASTArray(2))
						.add(astFactory.create(CHOICE, "CHOICE"))
						.add(selector));
	}

	/**
	 * A factory method for the creation of AST op nodes.
	 *
	 * @param type Int token type corresponding to node type
	 * @return Op node corresponding to type
	 */
	public AST newOp(int type) {
		// Each case maps a token type to its VHDL spelling. NEGATE and MINUS both print as "-" and
		// differ only in type. Types not listed, such as ID, return null.
		switch(type) {
		case AND:
			return astFactory.create(AND, "and");
		case OR:
			return astFactory.create(OR, "or");
		case XOR:
			return astFactory.create(XOR, "xor");
		case XNOR:
			return astFactory.create(XNOR, "xnor");
		case SRL:
			return astFactory.create(SRL, "srl");
		case SRA:
			return astFactory.create(SRA, "sra");
		case SLL:
			return astFactory.create(SLL, "sll");
		case SLA:
			return astFactory.create(SLA, "sla");
		case ROR:
			return astFactory.create(ROR, "ror");
		case ROL:
			return astFactory.create(ROL, "rol");
		case JOIN:
			return astFactory.create(JOIN, "&");
		case NAND:
			return astFactory.create(NAND, "nand");
		case NOR:
			return astFactory.create(NOR, "nor");
		case PLUS:
			return astFactory.create(PLUS, "+");
		case MINUS:
			return astFactory.create(MINUS, "-");
		case MULT:
			return astFactory.create(MULT, "*");
		case DIV:
			return astFactory.create(DIV, "/");
		case MOD:
			return astFactory.create(MOD, "mod");
		case REM:
			return astFactory.create(REM, "rem");
		case NEGATE:
			return astFactory.create(NEGATE, "-");
		case POW:
			return astFactory.create(POW, "**");
		case EQ:
			return astFactory.create(EQ, "=");
		case NEQ:
			return astFactory.create(NEQ, "/=");
		case LT:
			return astFactory.create(LT, "<");
		case LTE:
			return astFactory.create(LTE, "<=");
		case GT:
			return astFactory.create(GT, ">");
		case GTE:
			return astFactory.create(GTE, ">=");
		case ABS:
			return astFactory.create(ABS, "abs");
		case NOT:
			return astFactory.create(NOT, "not");
		default:
			return null;
		}
	}

	/**
	 * Given a token type, return its VHDL operator precedence coded
	 * as an int.
	 *
	 * All non-operator AST nodes, like ID's, INTEGER's, STRING's, etc.,
	 * have no precedence.
	 *
	 * This methods returns big (low precedence) numbers for non-operator
	 * AST node types (higher specific numbers means lower priority).
	 *
	 * @param type Antlr token type
	 * @return The operator precedence represented as an int.           
	 */		
	public static int getPrecedence(int type) {
		// A larger number means the operator binds tighter. For example, MULT (5) ranks above PLUS
		// (4), which ranks above EQ (2) and AND (1). SLICE (98) and ID (99) sit above every
		// operator, and any other type returns 100.
		switch(type) {
		case ID:
			return 99; 
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case NAND:
		case NOR:
			return 1; 
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
			return 2; 
		case SLL:
		case SRL:
		case SLA:
		case SRA:
		case ROL:
		case ROR:
			return 3;
		case JOIN:
		case PLUS:
		case MINUS:
		case NEGATE:
			return 4;
		case MULT:
		case DIV:
		case MOD:
		case REM:
			return 5;
		case POW:
		case NOT:
		case ABS:
			return 6; 
		case SLICE:
			return 98;
		default:
			return 100; 
		}
	}

	/**
	 * Create a new FILE node.
	 *
	 * @return New FILE node
	 */
	public AST newFile() {
		return astFactory.make((new ASTArray(1))
				      .add(astFactory.create(FILE, "FILE")));
	}

	/**
	 * Create a new COMPONENT_DECL node.
	 *
	 * @param componentName String name of component
	 * @return New COMPONENT_DECL node 
	 */
	public AST newComponent(String componentName) {
		return astFactory.make((new ASTArray(2))
				       .add(astFactory.create(COMPONENT_DECL, "COMPONENT_DECL"))
				       .add(astFactory.create(ID, componentName)));
	}

	/**
	 * Create a new SIGNAL_ASSIGN node.
	 *
	 * @param target the target of the signal assignment
	 * @param waveForm waveform expr
	 * @return the new SIGNAL_ASSIGN node
	 */
	public AST newSignalAssign(String target, AST waveForm) {
		return astFactory.make((new ASTArray(3))
					.add(astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN"))
					.add(astFactory.create(ID,target))
					.add(waveForm));
	}

	/**
	 * Create a new SIGNAL_ASSIGN node.
	 *
	 * @param target the target of the signal assignment
	 * @param waveForm waveform expr
	 * @return the new SIGNAL_ASSIGN node
	 */
	public AST newSignalAssign(AST target, AST waveForm) {
		return astFactory.make((new ASTArray(3))
					.add(astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN"))
					.add(target)
					.add(waveForm));
	}

	/**
	 * Create a new PROCESS_BLOCK node with clock and
	 * reset entities. 
	 *
	 * @param clock
	 * @param reset
	 * @return the new PROCESS BLOCK node
	 */
	public AST newProcess(AST clock, AST reset) {
		// The two lists share the SEQUENTIAL_LIST token type and differ only in their text. They
		// are told apart by position alone, and process_block expects reset statements before
		// clock statements.
		return astFactory.make((new ASTArray(5))
			       .add(astFactory.create(PROCESS_BLOCK, "PROCESS_BLOCK"))
			       .add(clock)
			       .add(reset)
			       .add(astFactory.make((new ASTArray(1))
						  .add(astFactory.create(SEQUENTIAL_LIST, "RESET_LIST"))))
			       .add(astFactory.make((new ASTArray(1))
						  .add(astFactory.create(SEQUENTIAL_LIST, "CLOCK_LIST"))))
				);
	}

	/**
	 * Utility for adding a stmt to a processes RESET_LIST.
	 *
	 * @param stmt statement to be added
	 */
	public AST addProcessResetStmt(AST proc, AST stmt) {
		return _addProcessChild(proc, stmt, 2);
	}

	/**
	 * Utility for adding a stmt to a processes CLOCK_LIST.
	 *
	 * @param stmt statement to be added
	 */
	public AST addProcessClockStmt(AST proc, AST stmt) {
		return _addProcessChild(proc, stmt, 3);
	}

	/**
	 * n counts siblings after the first child of the PROCESS_BLOCK. The children are clock, reset,
	 * RESET_LIST and CLOCK_LIST, so n = 2 reaches RESET_LIST and n = 3 reaches CLOCK_LIST. Both
	 * counts depend on clock and reset both being present as children.
	 */
	private AST _addProcessChild(AST proc, AST stmt, int n) {
		AST list = proc.getFirstChild();
		// Post-decrement: the loop body runs exactly n times, for example twice for n = 2.
		while (n --> 0) {
			list = list.getNextSibling();
		}
		list.addChild(stmt);
		return proc;
	}

	/**
	 * Create a new IF_STMT node.
	 *
	 * @param expression Selection expression
	 * @param ifSeqStmts AST node for sequential statements 
	 * @param elseSeqStmts Else propositions sequential statements
	 * @return new IF_STMT node.
	 */
	public AST newIf(AST expression, AST ifSeqStmts, AST elseSeqStmts) {
		AST ifAst = astFactory.make((new ASTArray(2))
					    .add(astFactory.create(IF_STMT, "IF_STMT"))
					    .add(expression));
		ifAst.addChild(ifSeqStmts);
		// The else statements are optional. if_statement accepts one sequential statement for the
		// then part and an optional second one.
		if (elseSeqStmts != null) ifAst.addChild(elseSeqStmts);
		return ifAst;
	}

	/**
	 * Create a new CASE_STMT node.
	 *
	 * @param selector expression
	 * @return new CASE_STMT node.
	 */
	public AST newCase(AST selector) {
		AST caseAst = astFactory.make((new ASTArray(2))
					    .add(astFactory.create(CASE_STMT, "CASE_STMT"))
					    .add(selector));
		return caseAst;
	}

	/**
	 * Add one more immediate child to a previously created case statement node.
	 * each added child will consist of a choice ast node and a sequential ast
	 * node.
	 *
	 * @param caseAst: AST returned by newCase 
	 * @param choice: string representation of the choice. 
	 * @param seqStmts: sequential statments for the specified choice.
	 * @return case ast with newly added choice as an oibject in the list. 
	 */
	public AST addCaseAlternative(AST caseAst, String choice, AST seqStmts) {
		// Each alternative adds two children: a CHOICE wrapping the choice name, then its
		// statements. case_statement reads them in that same pairwise order.
		caseAst.addChild(astFactory.make((new ASTArray(2))
					    .add(astFactory.create(CHOICE, "CHOICE"))
					    .add(astFactory.create(ID, choice))));
		caseAst.addChild(seqStmts);
		return caseAst;
	}

	/**
	 * Utility for adding statements to an architecture body.
	 * We do not expect the sub tree to be very large, so we do not
	 * attempt to minimize the time of this method. Given architecture
	 * might be passed either as DU or ARCITECTURE_BODY.
	 *
	 * The statement (stmt) must be one of the following:
	 *          component_inst is a COMPONET_INST node (see newComponentInst)
	 *          signal_assignment is a SIGNAL_ASSIGN node (see newSignalAssign)
	 *          process_block is a PROCESS_BLOCK node (see newProcess)
	 *
	 * @param stmt statement to be added
	 * @return the modified arch
	 */
	public AST addArchitectureStmt(AST arch, AST stmt) {
		AST body;
		if (arch.getType() == DU) {
			body = arch.getFirstChild();   // skip over DU
		} else {
			body = arch;
		}

		// skip over non-arch statement parts
		while (body != null && body.getType() != ARCHITECTURE_BODY) {
			body = body.getNextSibling();
		}
		if (body == null) 
			return null;
	
		// skip over non-arch decl parts
		AST decl;
		// An empty-body loop that stops on ARCHITECTURE_STMTS inside the body. The result is null
		// when the body has no statement list.
		for (decl = body.getFirstChild();
		     decl != null && decl.getType() != ARCHITECTURE_STMTS;
			decl = decl.getNextSibling());
		if (decl == null) return null;

		decl.addChild(stmt);
		return arch;
	}

	/**
	 * Create a new ASSOCIATION node as a generic parent for port and generic map
	 * entries.
	 *
	 * @param formal
	 * @param actual
	 * @return new PORT ASSOCIATION node
	 */
	public AST newAssociation(String formal, AST actual) {
		// A null formal makes a positional association with only the actual as its child.
		// association_element uses the child count to tell named associations, which have more
		// than one child, from positional ones.
		if (formal == null) {
			return astFactory.make((new ASTArray(2))
					    .add(astFactory.create(ASSOCIATION, "ASSOCIATION"))
					    .add(actual));
		} else {
			return astFactory.make((new ASTArray(3))
					    .add(astFactory.create(ASSOCIATION, "ASSOCIATION"))
					    .add(astFactory.create(ID, formal))
					    .add(actual));
		}
	}

	/**
	 * Create a new PORT ASSOCIATION node.
	 *
	 * @param formal
	 * @param actual
	 * @return new PORT ASSOCIATION node
	 */
	public AST newPortAssociation(String formal, AST actual) {
		return newAssociation(formal, actual);
	}

	/**
	 * Create a new GENERIC ASSOCIATION node.
	 *
	 * @param formal
	 * @param actual AST root of actual parameter; for constant return a STRING or INT
	 * @return new GENERIC ASSOCIATION node
	 */
	public AST newGenericAssociation(String formal, AST actual) {
		return newAssociation(formal, actual);
	}

	/**
	 * Utility for adding a positional port association to a component instantiation.
	 *
	 * @param instance
	 * @param actual name of actual port target for association
	 * @return instance
	 */
	public AST addPortAssociation(AST instance, String actual) {
		AST pa = newPortAssociation(null, astFactory.create(ID, actual));
		return addPortAssociation(instance, pa);
	}

	/**
	 * Utility for adding a port association to a component instantiation.
	 *
	 * @param instance
	 * @param formal name of formal port for association
	 * @param actual name of actual port target for association
	 * @return instance
	 */
	public AST addPortAssociation(AST instance, String formal, String actual) {
		AST pa = newPortAssociation(formal, astFactory.create(ID, actual));
		return addPortAssociation(instance, pa);
	}
	/**
	 * Utility for adding a port association to a component instantiation.
	 *
	 * @param instance
	 * @param formal name of formal port for association
	 * @param actual
	 * @return instance
	 */
	public AST addPortAssociation(AST instance, String formal, AST actual) {
		AST pa = newPortAssociation(formal, actual);
		return addPortAssociation(instance, pa);
	}

	/**
	 * Utility for adding a port association to a component instantiation.
	 *
	 * @param instance
	 * @param pa
	 * @return instance
	 */
	public AST addPortAssociation(AST instance, AST pa) {
		// The walk starts at the instance's first child. A COMPONENT_INST with no children gets
		// null back, and nothing is added.
		AST instance_part = instance.getFirstChild();  // skip instance
		if (instance_part == null) return null;

		// skip over (optional) id and (optional) generic_map to location where
		// we want to add a new port map
		while (instance_part != null && instance_part.getType() != PORT_MAP) {
			instance_part = instance_part.getNextSibling();
		}

		AST port_map;
		// With no PORT_MAP yet, one is appended as the last child. That position is legal because
		// the port map is the final optional part of an instance.
		if (instance_part == null) {
			// need to create a port map ast and add to end of chain 
			port_map = astFactory.make((new ASTArray(1))
							       .add(astFactory.create(PORT_MAP, "PORT_MAP")));
			instance.addChild(port_map);
		} else {
			port_map = instance_part;
		}

		port_map.addChild(pa);
		return instance;
	}

	/**
	 * Utility for adding a positional generic association to a component instantiation.
	 *
	 * @param instance
	 * @param actual name of actual parameter for association
	 * @return instance
	 */
	public AST addGenericAssociation(AST instance, String actual) {
		AST ga = newGenericAssociation(null, astFactory.create(ID, actual));
		return addGenericAssociation(instance, ga);
	}

	/**
	 * Utility for adding a generic association to a component instantiation.
	 *
	 * @param instance
	 * @param formal name of generic for association
	 * @param actual name of actual parameter for association
	 * @return instance
	 */
	public AST addGenericAssociation(AST instance, String formal, String actual) {
		AST ga = newGenericAssociation(formal, astFactory.create(ID, actual));
		return addGenericAssociation(instance, ga);
	}

	/**
	 * Utility for adding a generic association to a component instantiation.
	 *
	 * @param instance
	 * @param ga
	 * @return instance
	 */
	public AST addGenericAssociation(AST instance, AST ga) {
		// skip over (optional) id to location where we want to add a new generic map
		AST instance_part;
		// The loop stops on the node just before the first GENERIC_MAP or PORT_MAP, or on the last
		// child. The first child is the instance label and is never replaced. The loop assumes the
		// instance has at least that one child.
		for (instance_part = instance.getFirstChild();     // skip instance
		     (instance_part.getNextSibling() != null) &&
		     (instance_part.getNextSibling().getType() != PORT_MAP) &&
		     (instance_part.getNextSibling().getType() != GENERIC_MAP);
		     instance_part = instance_part.getNextSibling())
			;  // deliberately empty loop
                                                                
		AST generic_map;
		// Reuse an existing generic map so that repeated calls collect all generics under one
		// GENERIC_MAP node.
		if ((instance_part.getNextSibling() != null) &&
			 (instance_part.getNextSibling().getType() == GENERIC_MAP)) {
			generic_map = instance_part.getNextSibling();
		} else {
			// need to create a generic map ast and insert next to instance_part 
			generic_map = astFactory.make((new ASTArray(1))
							       .add(astFactory.create(GENERIC_MAP, "GENERIC_MAP")));
			// The new map is spliced in before any PORT_MAP instead of being appended.
			// component_instantiation_statement reads GENERIC_MAP before PORT_MAP and would reject
			// a generic map placed after the port map.
			generic_map.setNextSibling(instance_part.getNextSibling());
			instance_part.setNextSibling(generic_map);
		}

		generic_map.addChild(ga);
		return instance;
	}

	/**
	 * Add a component instance statement to an architecture.
	 *
	 * @param arch: architecture AST (result of newArchitecture)
	 * @param instance: component instance AST
	 * @return the modified arch
	 */
	public AST addComponentInst(AST arch, AST instance) {
		return addArchitectureStmt(arch, instance);
	}

	/**
	 * Add a signal assignment statement to an architecture.
	 *
	 * @param arch: architecture AST (result of newArchitecture)
	 * @param target: the target of the signal assignment
	 * @param waveForm: waveform expr
	 * @return the modified arch
	 */
	public AST addSignalAssign(AST arch, String target, AST waveForm) {
		AST sa = newSignalAssign(target, waveForm);
		return addArchitectureStmt(arch, sa);
	}

	/**
	 * Add a signal assignment statement to an architecture.
	 *
	 * @param arch: architecture AST (result of newArchitecture)
	 * @param target: the target of the signal assignment
	 * @param waveForm: waveform expr
	 * @return the modified arch
	 */
	public AST addSignalAssign(AST arch, AST target, AST waveForm) {
		AST sa = newSignalAssign(target, waveForm);
		return addArchitectureStmt(arch, sa);
	}

	/**
	 * Add a component or signal decl to an architecture.
	 *
	 * @param arch: architecture AST (result of newArchitecture)
	 * @param component_or_signal the component or signal to be added
	 * @return the modified arch
	 */
	public AST addComponentSignal(AST arch, AST component_or_signal) {
		AST body;
		if (arch.getType() == DU) {
			body = arch.getFirstChild();   // skip over DU
		} else {
			body = arch;
		}

		// skip over non-arch statement parts
		while (body != null && body.getType() != ARCHITECTURE_BODY) {
			body = body.getNextSibling();
		}
		if (body == null) 
			return null;
	
		// skip over non-arch decl parts
		AST decl;
		// The same search as in addArchitectureStmt, but it stops on ARCHITECTURE_DECL, so
		// declarations and statements go into separate lists.
		for (decl = body.getFirstChild();
		     decl != null && decl.getType() != ARCHITECTURE_DECL;
			decl = decl.getNextSibling());
		if (decl == null) return null;

		decl.addChild(component_or_signal);
		return arch;
	}

	/**
	 * Create a new architecture node and add it to file. The file parameter
	 * can be null so we can embed this AST into larger objects.
	 *
	 * Note: identifiers for both entity_name and arch_identifier should be
	 * passed without '.'s even if 'entity_name' refers to a remote entity in
	 * a library; by convention, it refers to a name in work.
	 *
	 * @param entity_name Name of entity that architecture refers to.
	 * @param arch_identifier Architecture's identifier
	 * @param file file the new entity should be added to
	 * @return the new architecture node
	 */
	public AST newArchitecture(String entity_name,
					String arch_identifier,
					AST file) {
		return _newArchitecture(entity_name, arch_identifier, file, DU_AT_TAIL);
	}

	/**
	 * Create a new architecture node and add it to the beginning of file.
	 * The file parameter can be null so we can embed this AST into larger objects.
	 *
	 * Note: identifiers for both entity_name and arch_identifier should be passed
	 * without '.'s even if 'entity_name' refers to a remote entity in a library;
	 * by convention, it refers to a name in work.
	 *
	 * @param entity Name of entity that architecture refers to.
	 * @param arch_identifier Architecture's identifier
	 * @param file file the new entity should be added to
	 * @return the new architecture node
	 */
	public AST newArchitectureAtFileHead(String entity_name,
					String arch_identifier,
					AST file) {
		return _newArchitecture(entity_name, arch_identifier, file, DU_AT_HEAD);
	}

	public AST _newArchitecture(String entity_name,
				    String arch_identifier,
				    AST file,
				    int headOrTail) {
		// The declarative and statement lists are created empty up front. addComponentSignal and
		// addArchitectureStmt return null when they cannot find these lists.
		AST architecture_body = astFactory.make((new ASTArray(5))
							.add(astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY"))
							.add(astFactory.create(ID, entity_name))
							.add(astFactory.create(ID, arch_identifier))
							.add(astFactory.make((new ASTArray(1))
									      .add(astFactory.create(ARCHITECTURE_DECL, "ARCHITECTURE_DECL"))))
							.add(astFactory.make((new ASTArray(1))
									      .add(astFactory.create(ARCHITECTURE_STMTS, "ARCHITECTURE_STMTS")))));
		// Architectures get no library or use clauses here. Both arrays are null, so newDU adds no
		// context clause.
		return newDU(architecture_body, null, null, file, headOrTail);
	}

	/**
	 * Create a library_clause tree node.
	 *
	 * @param names array of library names
	 * @return the new library_clause AST node.
	 */
	public AST newLibrary(String[] names) {
		AST library_clause = null;
		if ((names != null) && (names.length != 0)) {
			// build library_clause branch for DU
			library_clause = astFactory.make((new ASTArray(1))
									 .add(astFactory.create(LIBRARY, "LIBRARY")));
			for (int i = 0; i < names.length; ++i) {
				library_clause.addChild(astFactory.create(ID, names[i]));
			}
		}
		return library_clause;
	}

	/**
	 * Create a use_clause tree node.
	 *
	 * @param uses array of use names
	 * @return the new use node
	 */
	public AST newUse(String[] uses) {
		AST use_clause = null;
		if ((uses != null) && (uses.length != 0)) {
			// build use_clause branch for DU
			use_clause = astFactory.make((new ASTArray(1))
								     .add(astFactory.create(USE, "USE")));
			for (int i = 0; i < uses.length; ++i) {
				use_clause.addChild(astFactory.create(ID, uses[i]));
			}
		}
		return use_clause;
	}

	/**
	 * Helper method for all DU subclasses.
	 * This method also ensures that all library_clauses appear first
	 * and are followed by all use_clauses while preserving the original
	 * order
	 *
	 * @param library_unit AST for ENTITY_DECL | ARCHITECTURE_BODY ...
	 * @param libraries array of Strings for the libraries to be written out to the file
	 * @param uses array of Strings for the use_clauses to be written out to the file
	 */
	protected AST newDU(AST library_unit, String[] libraries, String[] uses, AST file, int headOrTail) {
		AST du = astFactory.make((new ASTArray(2))
						 .add(astFactory.create(DU, "DU"))
						 .add(library_unit));

		// build library_clause branch for DU
		AST library_clause = newLibrary(libraries);
		addContextClauseToDU(du, library_clause);

		// build use_clause branch for DU
		AST use_clause = newUse(uses);
		addContextClauseToDU(du, use_clause);

		// A null file leaves the DU unattached, so the caller can embed it elsewhere.
		if (file != null) {
			if (headOrTail == DU_AT_TAIL) {
				file.addChild(du);
			} else {  // DU_AT_HEAD
				// Head insertion: the DU takes over the file's old first child as its sibling, so
				// earlier DUs follow it in their existing order.
				du.setNextSibling(file.getFirstChild());
				file.setFirstChild(du);
			}
		}
		return du;
	}

	/**
	 * Create a new entity node as a right-hand value and add it to file.
	 * The file parameter can be null so we can embed this AST into larger objects.
	 *
	 * @param identifier Name of entity
	 * @param libraries array of Strings for the libraries to be written out to the file
	 * @param uses array of Strings for the use_clauses to be written out to the file
	 * @param file file the new entity should be added to; this value may be null
	 * @return the new entity node
	 */
	public AST newEntity(String identifier, String[] libraries, String[] uses, AST file) {
		return _newEntity(identifier, libraries, uses, file, DU_AT_TAIL);
	}

	/**
	 * Create a new entity node as a right-hand value and add it the beginning of file.
	 * The file parameter can be null so we can embed this AST into larger objects.
	 *
	 * @param identifier Name of entity
	 * @param libraries array of Strings for the libraries to be written out to the file
	 * @param uses array of Strings for the use_clauses to be written out to the file
	 * @param file file the new entity should be added to; this value may be null
	 * @return the new entity node
	 */
	public AST newEntityAtFileHead(String identifier, String[] libraries, String[] uses, AST file) {
		return _newEntity(identifier, libraries, uses, file, DU_AT_HEAD);
	}

	/**
	 * Create a new entity node and add it to the head or tail of file.
	 * The file parameter can be null so we can embed this AST into larger objects.
	 *
	 * @param identifier Name of entity
	 * @param libraries array of Strings for the libraries to be written out to the file
	 * @param uses array of Strings for the use_clauses to be written out to the file
	 * @param file file the new entity should be added to; this value may be null
	 * @return the new entity node
	 */
	private AST _newEntity(String identifier, String[] libraries, String[] uses, AST file, int headOrTail) {
		AST entity = astFactory.make((new ASTArray(2))
						 .add(astFactory.create(ENTITY_DECL, "ENTITY_DECL"))
						 .add(astFactory.create(ID, identifier)));
		return newDU(entity, libraries, uses, file, headOrTail);
	}

	/**
	 * Create a new signal node given an identifier and a subtype.
	 * Create a SIGNAL_DECL node and return it.  This method handles creating a
	 * SUBTYPE node which is either scalar or vector.
	 *
	 * @param identifier Name of signal
	 * @return the new signal node.
	 */
	public AST newSignal(String identifier, String integer, String from, String to) {
		return newSignal(identifier, integer, from, to, null);
	}

	/**
	 * Create a new signal node given an identifier and a subtype.
	 * Create a SIGNAL_DECL node and return it.  This method handles creating a
	 * SUBTYPE node which is either scalar or vector.
	 *
	 * @param identifier Name of signal
	 * @param expression optional initial value expression; may be null
	 * @return the new signal node.
	 */
	public AST newSignal(String identifier, String integer, String from, String to, AST expression) {
		AST signal = astFactory.make((new ASTArray(3))
					     .add(astFactory.create(SIGNAL_DECL,"SIGNAL_DECL"))
					     .add(astFactory.create(ID,identifier))
					     .add(newSubtype(integer, from, to)));
		if (expression != null) {
			signal.addChild(expression);
		}
		return signal;
	}

	/**
	 * Create a new component instance statement given an instance name and
	 * a type.
	 *
	 * @param instance_name Name for component instance
	 * @param component_type Type of the component
	 * @return the new root COMPONENT_INST AST node
	 */
	public AST newComponentInst(String instance_name, String component_type) {
		return astFactory.make((new ASTArray(3))
					.add(astFactory.create(COMPONENT_INST,"COMPONENT_INST"))
					.add(astFactory.create(ID,instance_name))
					.add(astFactory.create(ID,component_type)));
	}

	/**
	 * Create a new component instance statement given an instance name, a
	 * type, and an architecture.
	 *
	 * @param instance_name Name for component instance
	 * @param component_type Type of the component
	 * @param architecture_name Name of the architecture associated with the component
	 * @return the new root COMPONENT_INST AST node
	 */
	public AST newComponentInst(String instance_name,
					String component_type,
					String architecture_name) {
		return astFactory.make((new ASTArray(4))
					.add(astFactory.create(COMPONENT_INST,"COMPONENT_INST"))
					.add(astFactory.create(ID,instance_name))
					.add(astFactory.create(ID,component_type))
					.add(astFactory.create(ID,architecture_name)));
	}

 	/**
	 * Create a new subtype ast node given a subtype and (optional)
	 * from/to boundaries.
	 *
	 * @param type Name of base type
	 * @param from string representing left index or expression
	 * @param to string representing right index or expression
	 * @return the new subtype node
	 */
	private AST newSubtype(String type, String from, String to) {
		// Without bounds the SUBTYPE holds only the type name, for example std_logic. With bounds
		// it holds the type plus two IDs, for example std_logic_vector, 7, 0. subtype_indication
		// reads bounds only as a pair of IDs, so both should be given or neither.
		if ((from == null) && (to == null)) {
			return astFactory.make((new ASTArray(2))
					.add(astFactory.create(SUBTYPE,"SUBTYPE"))
					.add(astFactory.create(ID,type)));
		} else {
			AST from_val = (from == null) ? null : astFactory.create(ID,from);
			AST to_val = (to == null) ? null : astFactory.create(ID,to);
			return astFactory.make((new ASTArray(4))
						.add(astFactory.create(SUBTYPE,"SUBTYPE"))
						.add(astFactory.create(ID,type))
						.add(from_val)
						.add(to_val));
		}
	}

 	/**
	 * Create a new INTERFACE_SIGNAL ast node for inclusion in
	 * a port clause.
	 *
	 * @param name Name of port
	 * @param isInput True if port is an input
	 * @param isOutput True if port is and output
	 * @param type Name of base type
	 * @param from string representing left index or expression
	 * @param to string representing right index or expression
	 * @return the new INTERFACE_SIGNAL node
	 */
	public AST newPortEntry(String name, boolean isInput, boolean isOutput, String type, String from, String to) {
		return newPortEntry(name, isInput, isOutput, type, from, to, null);
	}

 	/**
	 * Create a new INTERFACE_SIGNAL ast node for inclusion in
	 * a port clause.
	 *
	 * @param name Name of port
	 * @param isInput True if port is an input
	 * @param isOutput True if port is and output
	 * @param type Name of base type
	 * @param from string representing left index or expression
	 * @param to string representing right index or expression
	 * @param expression the Ast node representing an expression (val) for the port clause
	 * @return the new INTERFACE_SIGNAL node
	 */
	public AST newPortEntry(String name, boolean isInput, boolean isOutput, String type, String from, String to, AST expression) {
		int mode;
		String modeString;
		// Both flags give INOUT and input alone gives IN. Anything else, including neither flag
		// set, gives OUT.
		if (isInput && isOutput) {
			mode = INOUT;
			modeString = "INOUT";
		} else if (isInput) {
			mode = IN;
			modeString = "IN";
		} else {
			mode = OUT;
			modeString = "OUT";
		}
		AST portEntry = astFactory.make((new ASTArray(4))
						     .add(astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL"))
						     .add(astFactory.create(ID,name))
						     .add(astFactory.create(mode,modeString))
						     .add(newSubtype(type, from, to)));
		// The default value is optional. interface_signal_declaration accepts an expression or the
		// end of the children after the subtype.
		if (expression != null) {
			portEntry.addChild(expression);
		}
		return portEntry;						
	}
	
 	/**
	 * Create a new INTERFACE_CONSTANT ast node for inclusion in
	 * a generic clause.
	 *
	 * @param name Name of generic
	 * @param type Name of base type
	 * @param from string representing left index or expression
	 * @param to string representing right index or expression
	 * @param expr the Ast node representing an expression for the default value 
	 * @return the new INTERFACE_CONSTANT node
	 */
	public AST newGenericConstant(String name, String type, String from, String to, AST expr) {
		AST genericConstant = astFactory.make((new ASTArray(4))
						     .add(astFactory.create(INTERFACE_CONSTANT,"INTERFACE_CONSTANT"))
						     .add(astFactory.create(ID,name))
						     .add(newSubtype(type, from, to))
						     .add(expr));
		return genericConstant;						
	}
	
 	/**
	 * Add a INTERFACE_SIGNAL ast node (e.g., as returned by newPortEntry)
	 * to an entity or component's port clause.  The node will be wrapped
	 * in a PORT_CLAUSE sub-tree and properly placed inside relative to
	 * other ports.
	 *
	 * @param entity_or_component AST for ENTITY_DECL, DU/ENTITY_DECL, or DU/COMPONENT_DECL
	 * @param portEntry AST for new INTERFACE_SIGNAL ast node (result of newPortEntry)
	 * @return the entity
	 */
	public AST addPortEntry(AST entity_or_component, AST portEntry) {
		return addPortOrGenericEntry(entity_or_component, portEntry, PORT_CLAUSE, "PORT_CLAUSE");
	}

 	/**
	 * Add a INTERFACE_CONSTANT ast node (as returned by newGenericConstant)
	 * to an entity or component's generic clause.  The node will be wrapped
	 * in a GENERIC_CLAUSE sub-tree and properly placed inside relative to
	 * other generics.
	 *
	 * @param entity_or_component AST for ENTITY_DECL, DU/ENTITY_DECL, or DU/COMPONENT_DECL
	 * @param genericEntry AST for new INTERFACE_CONSTANT ast node (result of newGenericConstant)
	 * @return the entity
	 */
	public AST addGenericEntry(AST entity_or_component, AST genericEntry) {
		return addPortOrGenericEntry(entity_or_component, genericEntry, GENERIC_CLAUSE, "GENERIC_CLAUSE");
	}
	
 	/**
	 * Implementation for addPortEntry and addGenericEntry.
	 */
	private AST addPortOrGenericEntry(AST entity_or_component, AST portEntry, int type, String typeName) {
		AST decl;
		// When given a DU, the declaration to search from is its first child. Any other node is
		// searched from itself.
		if (entity_or_component.getType() == DU) {
			decl = entity_or_component.getFirstChild();   // skip over DU
		} else {
			decl = entity_or_component;
		}

		// skip over non-entity statement parts
		while (decl != null &&
		       (decl.getType() != ENTITY_DECL) &&
		       (decl.getType() != COMPONENT_DECL)) {
			decl = decl.getNextSibling();
		}
		if (decl == null) return null;
	
		// skip over non-port parts
		AST port;
		// Look for an existing clause of the requested kind, so all ports, or all generics, share
		// one clause node.
		for (port = decl.getFirstChild();
		     port != null && port.getType() != type;
			port = port.getNextSibling())
			;  // deliberately empty loop
		// A missing clause is appended after the other children. entity_header and
		// component_declaration read GENERIC_CLAUSE before PORT_CLAUSE, so the generic clause has
		// to be created before the first port entry is added.
		if (port == null) {
			port = astFactory.create(type,typeName);
			decl.addChild(port);
		}

		port.addChild(portEntry);
		return entity_or_component;
	}
	
	/**
	 * Add a chain of CONTEXT clauses to a DU, after any LIBRARY and
	 * USE clauses it already has.
	 */
	public void addContextClauseToDU(AST du, AST contextClauseChain) {
		// A null chain is legal and leaves the DU unchanged. newLibrary and newUse both return
		// null for a null or empty name array.
		if (contextClauseChain == null) return;

		// skip LIBRARY and USE nodes under DU
		AST previous = null;
		// This assumes the DU already has a first child. newDU always creates the DU with its
		// library unit as a child before calling here, so the scan always ends at that unit.
		AST child = du.getFirstChild();  // child of DU
		// Existing LIBRARY and USE nodes are skipped so the new chain goes after them. newDU adds
		// the library chain before the use chain, so all library clauses come before all use
		// clauses, and each keeps its array order.
		while (child.getType() == LIBRARY || child.getType() == USE) {
			previous = child;
			child = child.getNextSibling();
		}

		// previous should now be pointing at the LIBRARY or USE
		if (previous == null) {
			// hook in before first_child
			du.setFirstChild(contextClauseChain);
		} else {
			previous.setNextSibling(contextClauseChain);
		}

		// make sure this guy points to the older sibling
		AST node = contextClauseChain;
		// The argument may be a chain of siblings, so walk to its last node. Relinking only the
		// head would drop the rest of the chain.
		while (node.getNextSibling() != null) {
			node = node.getNextSibling();
		}

		// Reattach the rest of the DU's children, which start with the library unit, after the new
		// chain so nothing is lost.
		node.setNextSibling(child);
	}

/**
 * The token names are set so parse errors can print names instead of numbers. Each array index
 * equals the token type.
 */
public VHDLGrammar() {
	tokenNames = _tokenNames;
}

	/**
	 * Top level file rule.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		
		// Tree-walker pattern used by every rule: keep the root, match its type, descend into its
		// children, then restore the root and step to its sibling. _retTree hands that sibling
		// back to the caller.
		AST file_AST_in = _t;
		AST __t4 = _t;
		AST tmp1_AST_in = _t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		int _cnt6=0;
		_loop6:
		do {
			// ASTNULL stands in for the end of a child list so a type can always be read. Type 3
			// in the switches below is this lookahead.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==DU)) {
				design_unit(_t);
				_t = _retTree;
			}
			else {
				// At least one DU is required, so an empty FILE raises NoViableAltException.
				if ( _cnt6>=1 ) { break _loop6; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt6++;
		} while (true);
		}
		_t = __t4;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void design_unit(AST _t) throws RecognitionException {
		
		
		AST design_unit_AST_in = _t;
		AST __t8 = _t;
		AST tmp2_AST_in = _t;
		match(_t,DU);
		_t = _t.getFirstChild();
		{
		_loop10:
		do {
			if (_t==null) _t=ASTNULL;
			// Any number of LIBRARY and USE clauses, then exactly one library unit.
			if (((_t.getType()==LIBRARY) || (_t.getType()==USE))) {
				context_clause(_t);
				_t = _retTree;
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		library_unit(_t);
		_t = _retTree;
		_t = __t8;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void context_clause(AST _t) throws RecognitionException {
		
		
		AST context_clause_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LIBRARY:
		{
			library_clause(_t);
			_t = _retTree;
			break;
		}
		case USE:
		{
			use_clause(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void library_unit(AST _t) throws RecognitionException {
		
		
		AST library_unit_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ENTITY_DECL:
		{
			entity_declaration(_t);
			_t = _retTree;
			break;
		}
		case ARCHITECTURE_BODY:
		{
			architecture_body(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_DECL:
		{
			package_declaration(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_BODY:
		{
			package_body(_t);
			_t = _retTree;
			break;
		}
		case CONFIG_DECL:
		{
			configuration_declaration(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void library_clause(AST _t) throws RecognitionException {
		
		
		AST library_clause_AST_in = _t;
		AST __t14 = _t;
		AST tmp3_AST_in = _t;
		match(_t,LIBRARY);
		_t = _t.getFirstChild();
		{
		int _cnt16=0;
		_loop16:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				identifier(_t);
				_t = _retTree;
			}
			else {
				// A LIBRARY node must name at least one identifier.
				if ( _cnt16>=1 ) { break _loop16; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt16++;
		} while (true);
		}
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void use_clause(AST _t) throws RecognitionException {
		
		
		AST use_clause_AST_in = _t;
		AST __t18 = _t;
		AST tmp4_AST_in = _t;
		match(_t,USE);
		_t = _t.getFirstChild();
		{
		int _cnt20=0;
		_loop20:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				identifier(_t);
				_t = _retTree;
			}
			else {
				// A USE node must name at least one identifier.
				if ( _cnt20>=1 ) { break _loop20; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt20++;
		} while (true);
		}
		_t = __t18;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void entity_declaration(AST _t) throws RecognitionException {
		
		
		AST entity_declaration_AST_in = _t;
		AST __t23 = _t;
		AST tmp5_AST_in = _t;
		match(_t,ENTITY_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		entity_header(_t);
		_t = _retTree;
		_t = __t23;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void identifier(AST _t) throws RecognitionException {
		
		
		AST identifier_AST_in = _t;
		AST tmp6_AST_in = _t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void entity_header(AST _t) throws RecognitionException {
		
		
		AST entity_header_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		// The optional generic clause must come before the optional port clause. Type 3 means the
		// entity has nothing after its name.
		switch ( _t.getType()) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		case PORT_CLAUSE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void generic_clause(AST _t) throws RecognitionException {
		
		
		AST generic_clause_AST_in = _t;
		AST __t28 = _t;
		AST tmp7_AST_in = _t;
		match(_t,GENERIC_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt30=0;
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
			// A generic clause may hold signal or constant interface entries, but never zero.
			if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
				interface_declaration(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt30>=1 ) { break _loop30; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt30++;
		} while (true);
		}
		_t = __t28;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void port_clause(AST _t) throws RecognitionException {
		
		
		AST port_clause_AST_in = _t;
		AST __t32 = _t;
		AST tmp8_AST_in = _t;
		match(_t,PORT_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt34=0;
		_loop34:
		do {
			if (_t==null) _t=ASTNULL;
			// A port clause needs at least one entry.
			if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
				interface_declaration(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt34>=1 ) { break _loop34; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt34++;
		} while (true);
		}
		_t = __t32;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void interface_declaration(AST _t) throws RecognitionException {
		
		
		AST interface_declaration_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case INTERFACE_SIGNAL:
		{
			interface_signal_declaration(_t);
			_t = _retTree;
			break;
		}
		case INTERFACE_CONSTANT:
		{
			interface_constant_declaration(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void interface_signal_declaration(AST _t) throws RecognitionException {
		
		
		AST interface_signal_declaration_AST_in = _t;
		AST __t37 = _t;
		AST tmp9_AST_in = _t;
		match(_t,INTERFACE_SIGNAL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		mode(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		// After the subtype only an expression type or the end of the children is accepted. Any
		// other extra child fails.
		switch ( _t.getType()) {
		case ID:
		case GT:
		case GTE:
		case LT:
		case LTE:
		case EQ:
		case NEQ:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case POW:
		case ABS:
		case NOT:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case AGGREGATE:
		case MOD:
		case REM:
		case SLICE:
		case NEGATE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t37;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void interface_constant_declaration(AST _t) throws RecognitionException {
		
		
		AST interface_constant_declaration_AST_in = _t;
		AST __t40 = _t;
		AST tmp10_AST_in = _t;
		match(_t,INTERFACE_CONSTANT);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		// The default value of a generic is optional, as in the signal form.
		switch ( _t.getType()) {
		case ID:
		case GT:
		case GTE:
		case LT:
		case LTE:
		case EQ:
		case NEQ:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case POW:
		case ABS:
		case NOT:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case AGGREGATE:
		case MOD:
		case REM:
		case SLICE:
		case NEGATE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * BUFFER and LINKAGE are accepted here although newPortEntry only ever produces IN, OUT or
	 * INOUT.
	 */
	public final void mode(AST _t) throws RecognitionException {
		
		
		AST mode_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IN:
		{
			AST tmp11_AST_in = _t;
			match(_t,IN);
			_t = _t.getNextSibling();
			break;
		}
		case OUT:
		{
			AST tmp12_AST_in = _t;
			match(_t,OUT);
			_t = _t.getNextSibling();
			break;
		}
		case INOUT:
		{
			AST tmp13_AST_in = _t;
			match(_t,INOUT);
			_t = _t.getNextSibling();
			break;
		}
		case BUFFER:
		{
			AST tmp14_AST_in = _t;
			match(_t,BUFFER);
			_t = _t.getNextSibling();
			break;
		}
		case LINKAGE:
		{
			AST tmp15_AST_in = _t;
			match(_t,LINKAGE);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void subtype_indication(AST _t) throws RecognitionException {
		
		
		AST subtype_indication_AST_in = _t;
		AST __t43 = _t;
		AST tmp16_AST_in = _t;
		match(_t,SUBTYPE);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		// An ID after the type starts the bounds, and exactly two IDs are then read.
		switch ( _t.getType()) {
		case ID:
		{
			identifier(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void expression(AST _t) throws RecognitionException {
		
		
		AST expression_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case AGGREGATE:
		case SLICE:
		{
			primary(_t);
			_t = _retTree;
			break;
		}
		case AND:
		{
			{
			AST __t100 = _t;
			AST tmp17_AST_in = _t;
			match(_t,AND);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt102=0;
			_loop102:
			do {
				if (_t==null) _t=ASTNULL;
				// The n-ary logical operators take two or more operands. The first is read
				// unconditionally, and the loop requires at least one more.
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt102>=1 ) { break _loop102; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt102++;
			} while (true);
			}
			_t = __t100;
			_t = _t.getNextSibling();
			}
			break;
		}
		case OR:
		{
			{
			AST __t103 = _t;
			AST tmp18_AST_in = _t;
			match(_t,OR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt105=0;
			_loop105:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt105>=1 ) { break _loop105; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt105++;
			} while (true);
			}
			_t = __t103;
			_t = _t.getNextSibling();
			}
			break;
		}
		case XOR:
		{
			{
			AST __t106 = _t;
			AST tmp19_AST_in = _t;
			match(_t,XOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt108=0;
			_loop108:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt108>=1 ) { break _loop108; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt108++;
			} while (true);
			}
			_t = __t106;
			_t = _t.getNextSibling();
			}
			break;
		}
		case XNOR:
		{
			{
			AST __t109 = _t;
			AST tmp20_AST_in = _t;
			match(_t,XNOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt111=0;
			_loop111:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt111>=1 ) { break _loop111; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt111++;
			} while (true);
			}
			_t = __t109;
			_t = _t.getNextSibling();
			}
			break;
		}
		// NAND and NOR take exactly two operands, unlike AND, OR, XOR and XNOR.
		case NAND:
		{
			{
			AST __t112 = _t;
			AST tmp21_AST_in = _t;
			match(_t,NAND);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t112;
			_t = _t.getNextSibling();
			}
			break;
		}
		case NOR:
		{
			{
			AST __t113 = _t;
			AST tmp22_AST_in = _t;
			match(_t,NOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t113;
			_t = _t.getNextSibling();
			}
			break;
		}
		case EQ:
		{
			{
			AST __t128 = _t;
			AST tmp37_AST_in = _t;
			match(_t,EQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t128;
			_t = _t.getNextSibling();
			}
			break;
		}
		case NEQ:
		{
			{
			AST __t129 = _t;
			AST tmp38_AST_in = _t;
			match(_t,NEQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t129;
			_t = _t.getNextSibling();
			}
			break;
		}
		case LT:
		{
			{
			AST __t130 = _t;
			AST tmp39_AST_in = _t;
			match(_t,LT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t130;
			_t = _t.getNextSibling();
			}
			break;
		}
		case LTE:
		{
			{
			AST __t131 = _t;
			AST tmp40_AST_in = _t;
			match(_t,LTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t131;
			_t = _t.getNextSibling();
			}
			break;
		}
		case GT:
		{
			{
			AST __t132 = _t;
			AST tmp41_AST_in = _t;
			match(_t,GT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t132;
			_t = _t.getNextSibling();
			}
			break;
		}
		case GTE:
		{
			{
			AST __t133 = _t;
			AST tmp42_AST_in = _t;
			match(_t,GTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t133;
			_t = _t.getNextSibling();
			}
			break;
		}
		// NOT, ABS and NEGATE are unary and read a single operand.
		case NOT:
		{
			{
			AST __t134 = _t;
			AST tmp43_AST_in = _t;
			match(_t,NOT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t134;
			_t = _t.getNextSibling();
			}
			break;
		}
		case ABS:
		{
			{
			AST __t135 = _t;
			AST tmp44_AST_in = _t;
			match(_t,ABS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t135;
			_t = _t.getNextSibling();
			}
			break;
		}
		case SRL:
		{
			{
			AST __t115 = _t;
			AST tmp47_AST_in = _t;
			match(_t,SRL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t115;
			_t = _t.getNextSibling();
			}
			break;
		}
		case SRA:
		{
			{
			AST __t117 = _t;
			AST tmp49_AST_in = _t;
			match(_t,SRA);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t117;
			_t = _t.getNextSibling();
			}
			break;
		}
		case SLL:
		{
			{
			AST __t114 = _t;
			AST tmp46_AST_in = _t;
			match(_t,SLL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t114;
			_t = _t.getNextSibling();
			}
			break;
		}
		case SLA:
		{
			{
			AST __t116 = _t;
			AST tmp48_AST_in = _t;
			match(_t,SLA);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t116;
			_t = _t.getNextSibling();
			}
			break;
		}
		case ROR:
		{
			{
			AST __t119 = _t;
			AST tmp51_AST_in = _t;
			match(_t,ROR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t119;
			_t = _t.getNextSibling();
			}
			break;
		}
		case ROL:
		{
			{
			AST __t118 = _t;
			AST tmp50_AST_in = _t;
			match(_t,ROL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t118;
			_t = _t.getNextSibling();
			}
			break;
		}
		case JOIN:
		{
			{
			AST __t122 = _t;
			AST tmp54_AST_in = _t;
			match(_t,JOIN);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t122;
			_t = _t.getNextSibling();
			}
			break;
		}
		case PLUS:
		{
			{
			AST __t120 = _t;
			AST tmp52_AST_in = _t;
			match(_t,PLUS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t120;
			_t = _t.getNextSibling();
			}
			break;
		}
		case MINUS:
		{
			{
			AST __t121 = _t;
			AST tmp53_AST_in = _t;
			match(_t,MINUS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t121;
			_t = _t.getNextSibling();
			}
			break;
		}
		case MULT:
		{
			{
			AST __t123 = _t;
			AST tmp55_AST_in = _t;
			match(_t,MULT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t123;
			_t = _t.getNextSibling();
			}
			break;
		}
		case DIV:
		{
			{
			AST __t124 = _t;
			AST tmp56_AST_in = _t;
			match(_t,DIV);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t124;
			_t = _t.getNextSibling();
			}
			break;
		}
		case MOD:
		{
			{
			AST __t125 = _t;
			AST tmp57_AST_in = _t;
			match(_t,MOD);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t125;
			_t = _t.getNextSibling();
			}
			break;
		}
		case REM:
		{
			{
			AST __t126 = _t;
			AST tmp58_AST_in = _t;
			match(_t,REM);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t126;
			_t = _t.getNextSibling();
			}
			break;
		}
		case NEGATE:
		{
			{
			AST __t136 = _t;
			AST tmp59_AST_in = _t;
			match(_t,NEGATE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t136;
			_t = _t.getNextSibling();
			}
			break;
		}
		case POW:
		{
			{
			AST __t127 = _t;
			AST tmp60_AST_in = _t;
			match(_t,POW);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t127;
			_t = _t.getNextSibling();
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void architecture_declarative_part(AST _t) throws RecognitionException {
		
		
		AST architecture_declarative_part_AST_in = _t;
		AST __t52 = _t;
		AST tmp62_AST_in = _t;
		match(_t,ARCHITECTURE_DECL);
		_t = _t.getFirstChild();
		{
		// The declarative part may be empty. Only component and signal declarations are accepted.
		_loop54:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==COMPONENT_DECL||_t.getType()==SIGNAL_DECL)) {
				block_declarative_item(_t);
				_t = _retTree;
			}
			else {
				break _loop54;
			}
			
		} while (true);
		}
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void architecture_statement_part(AST _t) throws RecognitionException {
		
		
		AST architecture_statement_part_AST_in = _t;
		AST __t64 = _t;
		AST tmp63_AST_in = _t;
		match(_t,ARCHITECTURE_STMTS);
		_t = _t.getFirstChild();
		{
		_loop66:
		do {
			if (_t==null) _t=ASTNULL;
			// This range test relies on COMPONENT_INST, SIGNAL_ASSIGN and PROCESS_BLOCK having
			// consecutive token numbers, as their order in _tokenNames shows. A new token inserted
			// between them would be taken for a concurrent statement.
			if (((_t.getType() >= COMPONENT_INST && _t.getType() <= PROCESS_BLOCK))) {
				concurrent_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop66;
			}
			
		} while (true);
		}
		_t = __t64;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void configuration_declaration(AST _t) throws RecognitionException {
		
		
		AST configuration_declaration_AST_in = _t;
		AST __t46 = _t;
		AST tmp64_AST_in = _t;
		match(_t,CONFIG_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void package_declaration(AST _t) throws RecognitionException {
		
		
		AST package_declaration_AST_in = _t;
		AST __t47 = _t;
		AST tmp65_AST_in = _t;
		match(_t,PACKAGE_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void architecture_body(AST _t) throws RecognitionException {
		
		
		AST architecture_body_AST_in = _t;
		AST __t48 = _t;
		AST tmp66_AST_in = _t;
		match(_t,ARCHITECTURE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		identifier(_t);
		_t = _retTree;
		architecture_declarative_part(_t);
		_t = _retTree;
		architecture_statement_part(_t);
		_t = _retTree;
		_t = __t48;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void package_body(AST _t) throws RecognitionException {
		
		
		AST package_body_AST_in = _t;
		AST __t49 = _t;
		AST tmp67_AST_in = _t;
		match(_t,PACKAGE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void block_declarative_item(AST _t) throws RecognitionException {
		
		
		AST block_declarative_item_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case COMPONENT_DECL:
		{
			component_declaration(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_DECL:
		{
			signal_declaration(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void component_declaration(AST _t) throws RecognitionException {
		
		
		AST component_declaration_AST_in = _t;
		AST __t58 = _t;
		AST tmp65_AST_in = _t;
		match(_t,COMPONENT_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		case PORT_CLAUSE:
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void signal_declaration(AST _t) throws RecognitionException {
		
		
		AST signal_declaration_AST_in = _t;
		AST __t62 = _t;
		AST tmp66_AST_in = _t;
		match(_t,SIGNAL_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		_t = __t62;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void concurrent_statement(AST _t) throws RecognitionException {
		
		
		AST concurrent_statement_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case COMPONENT_INST:
		{
			component_instantiation_statement(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case PROCESS_BLOCK:
		{
			process_block(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void component_instantiation_statement(AST _t) throws RecognitionException {
		
		
		AST component_instantiation_statement_AST_in = _t;
		AST label = null;
		AST unit = null;
		AST arch = null;
		
		AST __t70 = _t;
		AST tmp67_AST_in = _t;
		match(_t,COMPONENT_INST);
		_t = _t.getFirstChild();
		label = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		unit = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		// The architecture name is an optional third ID. Generic map and port map follow, each
		// optional and in that order.
		switch ( _t.getType()) {
		case ID:
		{
			arch = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			break;
		}
		case 3:
		case GENERIC_MAP:
		case PORT_MAP:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case GENERIC_MAP:
		{
			generic_map_aspect(_t);
			_t = _retTree;
			break;
		}
		case PORT_MAP:
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PORT_MAP:
		{
			port_map_aspect(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void component_signal_assignment_statement(AST _t) throws RecognitionException {
		
		
		AST component_signal_assignment_statement_AST_in = _t;
		AST waveform = null;
		
		AST __t85 = _t;
		AST tmp68_AST_in = _t;
		match(_t,SIGNAL_ASSIGN);
		_t = _t.getFirstChild();
		// The target is read as a primary, so it may be an ID, a SLICE or an AGGREGATE.
		primary(_t);
		_t = _retTree;
		waveform = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		_t = __t85;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void process_block(AST _t) throws RecognitionException {
		
		
		AST process_block_AST_in = _t;
		AST clock = null;
		AST reset = null;
		
		AST __t87 = _t;
		AST tmp69_AST_in = _t;
		match(_t,PROCESS_BLOCK);
		_t = _t.getFirstChild();
		// A process expects clock and reset identifiers, then the reset list, then the clock list.
		clock = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		reset = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		sequential_list(_t);
		_t = _retTree;
		sequential_list(_t);
		_t = _retTree;
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void sequential_list(AST _t) throws RecognitionException {
		
		
		AST sequential_list_AST_in = _t;
		AST __t89 = _t;
		AST tmp70_AST_in = _t;
		match(_t,SEQUENTIAL_LIST);
		_t = _t.getFirstChild();
		{
		_loop91:
		do {
			if (_t==null) _t=ASTNULL;
			// A sequential list may be empty. It stops at the first child that is not an
			// assignment, if or case node.
			if ((_t.getType()==SIGNAL_ASSIGN||_t.getType()==IF_STMT||_t.getType()==CASE_STMT)) {
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop91;
			}
			
		} while (true);
		}
		_t = __t89;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void sequential_statement(AST _t) throws RecognitionException {
		
		
		AST sequential_statement_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case IF_STMT:
		{
			if_statement(_t);
			_t = _retTree;
			break;
		}
		case CASE_STMT:
		{
			case_statement(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void if_statement(AST _t) throws RecognitionException {
		
		
		AST if_statement_AST_in = _t;
		AST sel = null;
		
		AST __t93 = _t;
		AST tmp71_AST_in = _t;
		match(_t,IF_STMT);
		_t = _t.getFirstChild();
		sel = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		sequential_statement(_t);
		_t = _retTree;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SIGNAL_ASSIGN:
		case IF_STMT:
		case CASE_STMT:
		{
			sequential_statement(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void case_statement(AST _t) throws RecognitionException {
		
		
		AST case_statement_AST_in = _t;
		AST sel = null;
		AST dest = null;
		
		AST __t96 = _t;
		AST tmp72_AST_in = _t;
		match(_t,CASE_STMT);
		_t = _t.getFirstChild();
		sel = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		// After the selector this rule accepts an optional identifier before the first CHOICE, and
		// then at least one choice and statement pair.
		if (_t==null) _t=ASTNULL;
		if (_t.getType()==ID) {
		dest = _t;
		identifier(_t);
		_t = _retTree;
		}
		{
		int _cnt98=0;
		_loop98:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==CHOICE)) {
				choice(_t);
				_t = _retTree;
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt98>=1 ) { break _loop98; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt98++;
		} while (true);
		}
		_t = __t96;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void generic_map_aspect(AST _t) throws RecognitionException {
		
		
		AST generic_map_aspect_AST_in = _t;
		AST __t75 = _t;
		AST tmp73_AST_in = _t;
		match(_t,GENERIC_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t75;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void port_map_aspect(AST _t) throws RecognitionException {
		
		
		AST port_map_aspect_AST_in = _t;
		AST __t77 = _t;
		AST tmp74_AST_in = _t;
		match(_t,PORT_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void association_list(AST _t) throws RecognitionException {
		
		
		AST association_list_AST_in = _t;
		// At least one association is required. Later siblings are consumed only while they are
		// ASSOCIATION nodes.
		association_element(_t);
		_t = _retTree;
		{
		_loop81:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ASSOCIATION)) {
				association_element(_t);
				_t = _retTree;
			}
			else {
				break _loop81;
			}
			
		} while (true);
		}
		_retTree = _t;
	}
	
	public final void association_element(AST _t) throws RecognitionException {
		
		
		AST association_element_AST_in = _t;
		
		if (_t == null) _t = ASTNULL;
		// a named association has both a formal and an actual child
		if ((_t.getType()==ASSOCIATION) && (_t.getType()==3 || _t.getType()==ASSOCIATION) && (association_element_AST_in.getNumberOfChildren() > 1)) {
			AST __t82 = _t;
			AST tmp75_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t82;
			_t = _t.getNextSibling();
		}
		else if ((_t.getType()==ASSOCIATION) && (_t.getType()==3 || _t.getType()==ASSOCIATION)) {
			AST __t83 = _t;
			AST tmp76_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t83;
			_t = _t.getNextSibling();
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		_retTree = _t;
	}
	
	public final void primary(AST _t) throws RecognitionException {
		
		
		AST primary_AST_in = _t;
		AST from = null;
		AST to = null;
		
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			identifier(_t);
			_t = _retTree;
			break;
		}
		case AGGREGATE:
		{
			{
			AST __t140 = _t;
			AST tmp78_AST_in = _t;
			match(_t,AGGREGATE);
			_t = _t.getFirstChild();
			{
			int _cnt142=0;
			_loop142:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					element_association(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt142>=1 ) { break _loop142; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt142++;
			} while (true);
			}
			_t = __t140;
			_t = _t.getNextSibling();
			}
			break;
		}
		case SLICE:
		{
			{
			AST __t138 = _t;
			AST tmp79_AST_in = _t;
			match(_t,SLICE);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			from = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				to = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t138;
			_t = _t.getNextSibling();
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void element_association(AST _t) throws RecognitionException {
		
		
		AST element_association_AST_in = _t;
		
		if (_t == null) _t = ASTNULL;
		// A leading CHOICE is optional. Either way an expression must follow, which is why the
		// others pair is two sibling nodes.
		if ((_t.getType()==CHOICE) && (true)) {
			choice(_t);
			_t = _retTree;
		}
		else if ((_tokenSet_1.member(_t.getType()))&&(true)) {
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		expression(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	public final void choice(AST _t) throws RecognitionException {
		
		
		AST choice_AST_in = _t;
		AST __t146 = _t;
		AST tmp80_AST_in = _t;
		match(_t,CHOICE);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case GT:
		case GTE:
		case LT:
		case LTE:
		case EQ:
		case NEQ:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case POW:
		case ABS:
		case NOT:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case AGGREGATE:
		case MOD:
		case REM:
		case SLICE:
		case NEGATE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		// OTHERS is accepted only inside a CHOICE, where it marks the default alternative.
		case OTHERS:
		{
			AST tmp81_AST_in = _t;
			match(_t,OTHERS);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t146;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void numeric_literal(AST _t) throws RecognitionException {
		
		
		AST numeric_literal_AST_in = _t;
		AST tmp82_AST_in = _t;
		match(_t,INT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Each position must equal its token type number. For example, entry 3, NULL_TREE_LOOKAHEAD,
	 * is the type the walker sees as ASTNULL when a child list ends.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FILE",
		"DU",
		"LIBRARY",
		"USE",
		"ENTITY_DECL",
		"GENERIC_CLAUSE",
		"PORT_CLAUSE",
		"INTERFACE_SIGNAL",
		"INTERFACE_CONSTANT",
		"SUBTYPE",
		"ARCHITECTURE_DECL",
		"COMPONENT_DECL",
		"SIGNAL_DECL",
		"ARCHITECTURE_STMTS",
		"COMPONENT_INST",
		"SIGNAL_ASSIGN",
		"PROCESS_BLOCK",
		"SEQUENTIAL_LIST",
		"IF_STMT",
		"CASE_STMT",
		"GENERIC_MAP",
		"PORT_MAP",
		"CONFIG_DECL",
		"PACKAGE_DECL",
		"ARCHITECTURE_BODY",
		"PACKAGE_BODY",
		"IN",
		"OUT",
		"INOUT",
		"BUFFER",
		"LINKAGE",
		"ID",
		"INT",
		"AND",
		"OR",
		"XOR",
		"XNOR",
		"SRL",
		"SRA",
		"SLL",
		"SLA",
		"ROR",
		"ROL",
		"JOIN",
		"NAND",
		"NOR",
		"PLUS",
		"MINUS",
		"MULT",
		"DIV",
		"MOD",
		"REM",
		"NEGATE",
		"POW",
		"EQ",
		"NEQ",
		"LT",
		"LTE",
		"GT",
		"GTE",
		"ABS",
		"NOT",
		"AGGREGATE",
		"OTHERS",
		"ASSOCIATION",
		"SLICE",
		"CHOICE"
	};
	
	/**
	 * The two bit sets are built from fixed word arrays, one bit per token type. _tokenSet_0 gates
	 * each further operand of the n-ary logical operators, and _tokenSet_1 gates aggregate
	 * elements. They must be regenerated together with the token numbering, never edited
	 * separately.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -103079215104L, 39L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { -103079215104L, 103L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}

/*
 * Builds and checks ASTs that describe VHDL design files. The builder methods use the inherited
 * astFactory to assemble FILE trees of design units, entities, architectures, signals, processes
 * and expressions. They find insertion points by walking child and sibling links, so later calls
 * can add ports, generics, declarations and statements to trees made earlier. The rule methods
 * walk such a tree top-down from file: those that own a subtree match its root, consume its
 * children in the order the grammar comment gives, and leave the next position in _retTree for the
 * caller. Call order matters where the walk expects a fixed child order, such as generics before
 * ports in a component.
 */
package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/*
  <file> ::= FILE [ <design_unit> | <raw_text> ]+

  // All <design_unit> can have <context_clause> attached:
  <design_unit> ::= DU [ <context_clause> ]* <library_unit>

  <context_clause> ::= <library_clause> |
                       <use_clause>

  <library_unit> ::= <config_decl>    |
                     <entity_decl>    |
                     <architecture_body> |
                     <package_decl>   |
                     <package_body>

  <library_clause> ::= LIBRARY <identifier>+

  <use_clause> ::= USE <identifier>+

  <identifier> ::= <id> (value is text)

  <process_block> ::= PROCESS_BLOCK <identifier> <identifier> <sequential_list> <sequential_list>

  <sequential_statement> ::= <component_signal_assignment_statement> |
                             <if_stmt> |
                             <case_stmt>

  <if_stmt> ::= IF_STMT <expression> <sequential_statement> <sequential_statement>?

  <case_stmt> ::= CASE_STMT <expression> <identifier> [ <choice> <sequential_statement> ]+

  <entity_decl> ::= ENTITY_DECL <identifier> <entity_header>

  <configuration_declaration> ::= CONFIG_DECL <identifier>

  <package_decl> ::= PACKAGE_DECL <identifier>

  <architecture_body> ::= ARCHITECTURE_BODY <identifier> <identifier>
      <architecture_declarative_part> <architecture_statement_part>

  <package_body> ::= PACKAGE_BODY <identifier>


  <entity_header> ::= [ <generic_clause> | <port_clause> | <comment_clause> ]*

  <generic_clause> ::= GENERIC_CLAUSE <interface_declaration>+

  <port_clause> ::= PORT_CLAUSE <interface_declaration>+

  <comment_clause> ::= COMMENT_CLAUSE <expression>+

  <interface_declaration> ::= INTERFACE_SIGNAL <identifier> <mode> <subtype_indication> <expression>?
                            | INTERFACE_CONSTANT <identifier> <subtype_indication> <expression>?

  <mode> ::= IN | OUT | INOUT | BUFFER | LINKAGE

  <subtype_indication> ::= SUBTYPE <identifier> [ <identifier> <identifier> ]

  <architecture_declarative_part> ::= ARCHITECTURE_DECL <block_declarative_item>*

  <block_declarative_item> ::= <component_declaration> | <signal_declaration>

  <component_declaration> ::= COMPONENT_DECL <identifier> <generic_clause>? <port_clause>?

  <signal_declaration> ::= SIGNAL_DECL <identifier> <subtype_indication>

  <architecture_statement_part> ::= ARCHITECTURE_STMTS <concurrent_statement>*

  <concurrent_statement> ::= <component_instantiation_statement> |
                             <component_signal_assignment_statement> |
                             <process_block> |
                             <generate_check_stmt> |
                             <raw_text>

  <generate_check_stmt> ::= GENERATE_CHECK_STMT <expression> <expression>

  <component_instantiation_statement> ::= COMPONENT_INST <identifier> <identifier> <identifier>? <generic_map_aspect>?
                                          <port_map_aspect>?

  <generic_map_aspect> ::= GENERIC_MAP <association_list>

  <port_map_aspect> ::= PORT_MAP <association_list>

  <association list> ::= <association_element>+

  <association_element> ::=  ASSOCIATION [ <identifier> ] <expression>

  <component_signal_assignment_statement> ::= SIGNAL_ASSIGN <primary> <expression>

  <raw_text> ::= RAW_TEXT <expression>



*/
public class VHDLGrammar extends TreeParser
	implements VHDLGrammarTokenTypes
{
    //
    // Instance goo:
    private static VHDLGrammar _instance;

    /**
     * Library, use-clause and type names kept as plain strings; newLibrary, newUse and newSubtype
     * store the strings they receive as the text of ID nodes, so dotted names such as these go
     * into the tree exactly as written.
     */
    public static final String LIB_IEEE = "IEEE";
    public static final String STD_LOGIC_1164_ALL = "IEEE.std_logic_1164.all";
    public static final String NUMERIC_STD_ALL = "IEEE.NUMERIC_STD.all";
    public static final String STD_LOGIC = "std_logic";
    public static final String STD_LOGIC_VECTOR = "std_logic_vector";
    public static final String INTEGER = "INTEGER";
    public static final String STRING = "STRING";
    public static final String LIB_ALTERA = "altera";
    public static final String LIB_ALTERA_MF = "altera_mf";
    public static final String ALTERA_MF_COMPONENTS_ALL = "altera_mf.altera_mf_components.all";
    public static final String LIB_LPM = "lpm";
    public static final String LPM_COMPONENTS_ALL = "lpm.lpm_components.all";

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one astFactory.
     */
    public static VHDLGrammar getGrammar() {
	if (_instance == null)
	    _instance = new VHDLGrammar();

	return _instance;
    }

    /**
     * The newX overloads all lead to the AST[] form: each String becomes an ID leaf and each AST
     * is used as given, so newX(PLUS, "a", "b") yields a PLUS node with ID children a and b.
     */
    public AST newX(int nodeType, String s) {
        return newX(nodeType, new AST[] {astFactory.create(ID, s)});
    }
    public AST newX(int nodeType, AST ast) {
        return newX(nodeType, new AST[] {ast});
    }
    public AST newX(int nodeType, String s1, String s2) {
        return newX(nodeType, new AST[] {astFactory.create(ID, s1),
	                                astFactory.create(ID, s2)});
    }
    public AST newX(int nodeType, AST ast1, String s2) {
        return newX(nodeType, new AST[] {ast1,
	                                astFactory.create(ID, s2)});
    }
    public AST newX(int nodeType, String s1, AST ast2) {
        return newX(nodeType, new AST[] {astFactory.create(ID, s1),
	                                ast2});
    }
    public AST newX(int nodeType, AST ast1, AST ast2) {
        return newX(nodeType, new AST[] {ast1, ast2});
    }

    /**
     * The root comes from newOp, so nodeType should be one of the operator types newOp maps.
     * Operands are appended in array order, which lets AND, OR, XOR and XNOR take more than two
     * operands, as the expression rule allows; the other binary operators are walked with exactly
     * two.
     */
    public AST newX(int nodeType, AST[] value) {
	// A one-element ASTArray given to make yields just the operator node with its child list
	// cleared, ready for the addChild calls below.
	AST result = astFactory.make((new ASTArray(1)).add(newOp(nodeType)));
	for (int i = 0; i < value.length; i++) {
	    result.addChild(value[i]);
	}
	return result; 
    }

    /**
     * Builds SLICE(id, from[, to]). astFactory.make skips null entries, so a null to gives a
     * two-child slice, which primary accepts because its third identifier is optional. Example:
     * newSlice("d", "7", "0") makes a SLICE with ID children d, 7 and 0.
     */
    public AST newSlice(String id, String from, String to) {
	AST to_ast = (to == null) ? null : astFactory.create(ID, to);
	return astFactory.make((new ASTArray(4)).add(astFactory.create(SLICE, "SLICE"))
	                                        .add(astFactory.create(ID, id))
	                                        .add(astFactory.create(ID, from))
	                                        .add(to_ast));
    }

    public AST newSlice(String id, String from) {
	return newSlice(id, from, null);
    }

    /**
     * With only a name, no slice node is made at all: the result is a bare ID, which primary walks
     * as its plain identifier case.
     */
    public AST newSlice(String id) {
	return astFactory.create(ID, id);
    }

    /**
     * Element nodes are added in order. An optional others arm is then stored as two siblings,
     * CHOICE(OTHERS) followed by the value AST. element_association walks a CHOICE and then the
     * expression after it, so the pair is read as one element. primary needs at least one child
     * under AGGREGATE, so null elements together with null others gives a tree the walk rejects.
     */
    public AST newAggregate(AST[] elements, AST others) {
	AST aggregate = astFactory.make((new ASTArray(1)).add(astFactory.create(AGGREGATE, "AGGREGATE")));
	if (elements != null) {
	    for (int i = 0; i < elements.length; i++) {
		aggregate.addChild(elements[i]);
	    }
	}
	if (others != null) {
	    AST othersChoice = astFactory.make((new ASTArray(2)).add(astFactory.create(CHOICE, "CHOICE"))
	                                                            .add(astFactory.create(OTHERS, "OTHERS")));
	    aggregate.addChild(othersChoice);
	    aggregate.addChild(others);
	}
	return aggregate;
    }

    /**
     * Wraps one selector expression under a CHOICE node, the shape that choice walks in its
     * expression branch.
     */
    public AST newChoice(AST selector) {
	return astFactory.make((new ASTArray(2)).add(astFactory.create(CHOICE, "CHOICE"))
	                                                .add(selector));
    }

    // Operators:
    public AST newOp(int type) {
	// Maps each operator token type to a node whose text is the VHDL spelling. NEGATE and MINUS
	// both print "-" and differ only by type.
	switch (type) {
	    case AND:	return astFactory.create(AND,	"and");
	    case OR:	return astFactory.create(OR,	"or");
	    case XOR:	return astFactory.create(XOR,	"xor");
	    case XNOR:	return astFactory.create(XNOR,	"xnor");
	    case SRL:	return astFactory.create(SRL,	"srl");
	    case SRA:	return astFactory.create(SRA,	"sra");
	    case SLL:	return astFactory.create(SLL,	"sll");
	    case SLA:	return astFactory.create(SLA,	"sla");
	    case ROR:	return astFactory.create(ROR,	"ror");
	    case ROL:	return astFactory.create(ROL,	"rol");
	    case JOIN:	return astFactory.create(JOIN,	"&");
	    case NAND:	return astFactory.create(NAND,	"nand");
	    case NOR:	return astFactory.create(NOR,	"nor");
	    case PLUS:	return astFactory.create(PLUS,	"+");
	    case MINUS:	return astFactory.create(MINUS,	"-");
	    case MULT:	return astFactory.create(MULT,	"*");
	    case DIV:	return astFactory.create(DIV,	"/");
	    case MOD:	return astFactory.create(MOD,	"mod");
	    case REM:	return astFactory.create(REM,	"rem");
	    case NEGATE:return astFactory.create(NEGATE,"-");
	    case POW:	return astFactory.create(POW,	"**");
	    case EQ:	return astFactory.create(EQ,	"=");
	    case NEQ:	return astFactory.create(NEQ,	"/=");
	    case LT:	return astFactory.create(LT,	"<");
	    case LTE:	return astFactory.create(LTE,	"<=");
	    case GT:	return astFactory.create(GT,	">");
	    case GTE:	return astFactory.create(GTE,	">=");
	    case ABS:	return astFactory.create(ABS,	"abs");
	    case NOT:	return astFactory.create(NOT,	"not");
	}

	// Reached for every type not listed above, including ID, SLICE and AGGREGATE.
	return null;
    }

    // Operator precedence; higher binds tighter:
    public static int getPrecedence(int type) {
	// Operand node types rank above every operator level: ID gives 99 and SLICE gives 98. Any type
	// in neither switch, AGGREGATE included, falls through to 100 at the end.
	switch (type) {
	    case SLICE: return 98;
	    case ID:	return 99;
	}

	final int absolutePrecedence = 100;

	// Levels run from 6 for POW, ABS and NOT down to 1 for the logical operators. For a + b * c,
	// MULT gives 5 and PLUS gives 4, so the product is the tighter-bound subterm. NEGATE shares
	// level 4 with binary PLUS and MINUS.
	switch (type) {
	    case POW:
	    case ABS:
	    case NOT:
		return 6;

	    case MULT:
	    case DIV:
	    case MOD:
	    case REM:
		return 5;

	    case PLUS:
	    case MINUS:
	    case NEGATE:
	    case JOIN:
		return 4;

	    case SRL:
	    case SRA:
	    case SLL:
	    case SLA:
	    case ROR:
	    case ROL:
		return 3;

	    case EQ:
	    case NEQ:
	    case LT:
	    case LTE:
	    case GT:
	    case GTE:
		return 2;

	    case AND:
	    case OR:
	    case XOR:
	    case XNOR:
	    case NAND:
	    case NOR:
		return 1;
	}

	// absolutePrecedence only serves as this fallback, so a type missing from both switches counts
	// as tighter than any operator, like an operand.
	return absolutePrecedence;
    }


    /**
     * An empty FILE root. The file rule needs at least one DU or RAW_TEXT child, so something must
     * be added, for example through newEntity, newArchitecture or addRawText, before the tree is
     * walked.
     */
    public AST newFile() {
	return astFactory.make((new ASTArray(1)).add(astFactory.create(FILE, "FILE")));
    }

    /**
     * Creates only COMPONENT_DECL with its name. Generic and port clauses are attached later by
     * addGenericEntry and addPortEntry, which find this node by its type.
     */
    public AST newComponent(String componentName) {
	return astFactory.make((new ASTArray(2)).add(astFactory.create(COMPONENT_DECL,"COMPONENT_DECL"))
						.add(astFactory.create(ID,componentName)));
    }

    /**
     * The String form wraps the target in an ID leaf. The AST form takes any target, but
     * component_signal_assignment_statement walks the target as a primary, so it has to be an ID,
     * SLICE or AGGREGATE node to pass the walk.
     */
    public AST newSignalAssign(String target, AST waveform) {
	return astFactory.make((new ASTArray(3)).add(astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN"))
						.add(astFactory.create(ID,target))
						.add(waveform));
    }
    public AST newSignalAssign(AST target, AST waveform) {
	return astFactory.make((new ASTArray(3)).add(astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN"))
						.add(target)
						.add(waveform));
    }

    /**
     * Children are clock, reset, an empty RESET_LIST and an empty CLOCK_LIST; both lists are
     * SEQUENTIAL_LIST nodes told apart only by position and text. clock and reset must be
     * non-null: make drops nulls, which would move the lists away from the positions
     * _addProcessChild counts to, and process_block expects two identifiers there.
     */
    public AST newProcess(AST clock, AST reset) {
	return astFactory.make((new ASTArray(5)).add(astFactory.create(PROCESS_BLOCK,"PROCESS_BLOCK"))
						.add(clock)
						.add(reset)
						.add(astFactory.make((new ASTArray(1)).add(astFactory.create(SEQUENTIAL_LIST,"RESET_LIST"))))
						.add(astFactory.make((new ASTArray(1)).add(astFactory.create(SEQUENTIAL_LIST,"CLOCK_LIST"))))
						);
    }

    /**
     * Index 2 counts on from the first child, clock: skipping clock and reset lands on RESET_LIST.
     */
    public AST addProcessResetStmt(AST proc,AST stmt) {
	return _addProcessChild(proc, stmt, 2);
    }

    /**
     * Index 3 skips clock, reset and RESET_LIST to land on CLOCK_LIST.
     */
    public AST addProcessClockStmt(AST proc,AST stmt) {
	return _addProcessChild(proc, stmt, 3);
    }

    /**
     * Steps n siblings from the first child and appends stmt to the list found there; with n=2 the
     * loop moves clock to reset to RESET_LIST. Returns the process node itself, so calls can be
     * chained.
     */
    private AST _addProcessChild(AST proc,AST stmt, int n) {
	AST list=proc.getFirstChild();
	while(n-->0) list=list.getNextSibling();
	list.addChild(stmt);
	return proc;
    }


    /**
     * generate_check_stmt walks both the label and the check as expressions, so a plain ID label
     * passes.
     */
    public AST newGenerateCheck(AST label,AST expression) {
        AST checkAst=astFactory.make((new ASTArray(3)).add(astFactory.create(GENERATE_CHECK_STMT,"GENERATE_CHECK_STMT"))
						.add(label)
						.add(expression));
	return checkAst;
    }


    /**
     * thenBlock and elseBlock are each a single sequential statement, because if_statement walks
     * exactly one statement per branch. A null elseBlock is simply not added, which leaves the
     * optional else arm absent.
     */
    public AST newIf(AST expression,AST thenBlock,AST elseBlock) {
	AST ifAst=astFactory.make((new ASTArray(2)).add(astFactory.create(IF_STMT,"IF_STMT"))
						.add(expression));
	ifAst.addChild(thenBlock);
	if (elseBlock!=null)
	    ifAst.addChild(elseBlock);
	return ifAst;
    }

    /**
     * Only the selector is attached here. case_statement then expects an identifier child before
     * the first CHOICE. addCaseAlternative appends its choice and statement pairs after whatever
     * children are already present.
     */
    public AST newCase(AST expression) {
	AST caseAst=astFactory.make((new ASTArray(2)).add(astFactory.create(CASE_STMT,"CASE_STMT"))
						.add(expression));
	return caseAst;
    }

    /**
     * Each call appends two siblings, CHOICE(ID choice) and then stmt, with no wrapper node. This
     * matches case_statement's repeated choice-then-statement pairs, and alternatives stay in call
     * order.
     */
    public AST addCaseAlternative(AST caseAst,String choice,AST stmt) {
	caseAst.addChild(astFactory.make((new ASTArray(2)).add(astFactory.create(CHOICE,"CHOICE"))
						.add(astFactory.create(ID,choice))));
	caseAst.addChild(stmt);

	return caseAst;
    }

    /**
     * Accepts either a DU or the ARCHITECTURE_BODY itself. For a DU the search starts at its first
     * child and moves along siblings, so leading LIBRARY and USE clauses are passed over.
     */
    public AST addArchitectureStmt(AST arch,AST stmt) {
	AST body;
	if (arch.getType()==DU)
	    body = arch.getFirstChild();
	else
	    body = arch;
	// Because the scan follows siblings, any node whose sibling chain contains an
	// ARCHITECTURE_BODY works here; null comes back when none is found.
	while (body != null && body.getType() != ARCHITECTURE_BODY)
	    body = body.getNextSibling();

	if (body == null)
	    return null;
	
	AST decl;
	// The loop body is empty: the for header alone advances decl to the ARCHITECTURE_STMTS child,
	// which _newArchitecture places after ARCHITECTURE_DECL.
	for (decl = body.getFirstChild();
	     decl != null && decl.getType() != ARCHITECTURE_STMTS;
	     decl = decl.getNextSibling())
	    ;

	if (decl == null)
	    return null;
	
	// addChild appends, so statements appear in call order. The original argument is returned, not
	// the body.
	decl.addChild(stmt);
	return arch;
    }

    /**
     * A null formal gives the positional form ASSOCIATION(actual) with one child; otherwise
     * ASSOCIATION(ID formal, actual) has two. association_element chooses the named branch from
     * that child count. Example: newAssociation("clk", x) has two children and is walked as named.
     */
    public AST newAssociation(String formal,AST actual) {
	if (formal==null) {
	    return astFactory.make((new ASTArray(2)).add(astFactory.create(ASSOCIATION,"ASSOCIATION"))
						.add(actual));
	}
	return astFactory.make((new ASTArray(3)).add(astFactory.create(ASSOCIATION,"ASSOCIATION"))
						.add(astFactory.create(ID,formal))
						.add(actual));
    }


    /**
     * The port and generic variants build identical nodes; the only difference is the map they are
     * later added to.
     */
    public AST newPortAssociation(String formal,AST actual) {
	return newAssociation(formal,actual);
    }

    public AST newGenericAssociation(String formal,AST actual) {
	return newAssociation(formal,actual);
    }


    /**
     * String-only form: a positional association whose actual is an ID leaf.
     */
    public AST addPortAssociation(AST instance,String actual) {
	AST pa=newPortAssociation(null,astFactory.create(ID,actual));
	return addPortAssociation(instance,pa);
    }

    public AST addPortAssociation(AST instance,String formal,String actual) {
	AST pa=newPortAssociation(formal,astFactory.create(ID,actual));
	return addPortAssociation(instance,pa);
    }

    public AST addPortAssociation(AST instance,String formal,AST actual) {
	AST pa=newPortAssociation(formal,actual);
	return addPortAssociation(instance,pa);
    }


    /**
     * Finds an existing PORT_MAP among the instance's children, or appends a new one at the end.
     * This keeps the port map after the label, unit, optional architecture and any GENERIC_MAP,
     * the order component_instantiation_statement walks. Returns null when the instance has no
     * children.
     */
    public AST addPortAssociation(AST instance,AST pa) {
	AST instance_part;
	instance_part=instance.getFirstChild();
	if (instance_part==null) return null;
	while (instance_part!=null && instance_part.getType()!=PORT_MAP) {
	    instance_part=instance_part.getNextSibling();
	}

	AST port_map;
	if (instance_part==null) {
	    port_map=astFactory.make((new ASTArray(1)).add( (astFactory.create(PORT_MAP,"PORT_MAP"))));
	    instance.addChild(port_map);
	} else port_map=instance_part;
	// Associations accumulate in call order inside the one PORT_MAP.
	port_map.addChild(pa);
	return instance;
    }

    public AST addGenericAssociation(AST instance,String actual) {
	AST ga=newGenericAssociation(null,astFactory.create(ID,actual));
	return addGenericAssociation(instance,ga);
    }

    public AST addGenericAssociation(AST instance,String formal,String actual) {
	AST ga=newGenericAssociation(formal,astFactory.create(ID,actual));
	return addGenericAssociation(instance,ga);
    }

    /**
     * Stops on the child just before the first PORT_MAP or GENERIC_MAP, or on the last child, so a
     * new GENERIC_MAP can be spliced in ahead of any PORT_MAP. Example: for children inst, unit,
     * PORT_MAP, the loop stops at unit, its next sibling is PORT_MAP, and GENERIC_MAP goes between
     * unit and PORT_MAP.
     */
    public AST addGenericAssociation(AST instance,AST ga) {
	AST instance_part, generic_map;
	instance_part=instance.getFirstChild();
        while (instance_part.getNextSibling()!=null && 
		instance_part.getNextSibling().getType()!= PORT_MAP &&
		instance_part.getNextSibling().getType()!= GENERIC_MAP) {
	    instance_part=instance_part.getNextSibling();
	}
	// A next sibling that is not GENERIC_MAP means either that no map follows or that the first
	// map is PORT_MAP. In both cases a fresh GENERIC_MAP takes over that sibling link.
	if (instance_part.getNextSibling()==null || instance_part.getNextSibling().getType()!= GENERIC_MAP) {
	    generic_map=astFactory.make((new ASTArray(1)).add( (astFactory.create(GENERIC_MAP,"GENERIC_MAP"))));
	    // The new node first takes the old next sibling and only then becomes the next sibling
	    // itself, so nothing after the insertion point is lost. Doing these two steps in the other
	    // order would cut off the rest of the chain.
	    generic_map.setNextSibling(instance_part.getNextSibling());
	    instance_part.setNextSibling(generic_map);
	} else generic_map=instance_part.getNextSibling();
	
	// Later calls find this same GENERIC_MAP through the loop above and append to it, so all
	// generic associations share one map.
	generic_map.addChild(ga);
	
	return instance;
    }

    /**
     * Component instances are ordinary concurrent statements, so this delegates to
     * addArchitectureStmt and returns its null when no statement list is found.
     */
    public AST addComponentInst(AST arch,AST instance) {
	return addArchitectureStmt(arch,instance);
    }


    /**
     * Builds the node with newSignalAssign and appends it to the architecture's statement list;
     * returns null under the same conditions as addArchitectureStmt.
     */
    public AST addSignalAssign(AST arch,String target,AST waveform) {
	AST sa=newSignalAssign(target,waveform);
	return	addArchitectureStmt(arch,sa);
    }

    public AST addSignalAssign(AST arch,AST target,AST waveform) {
	AST sa=newSignalAssign(target,waveform);
	return	addArchitectureStmt(arch,sa);
    }


    /**
     * Same search as addArchitectureStmt, but it targets ARCHITECTURE_DECL, the declarative list
     * walked by architecture_declarative_part. That rule accepts COMPONENT_DECL and SIGNAL_DECL
     * items, such as those from newComponent and newSignal.
     */
    public AST addComponentSignal(AST arch,AST component_or_signal) {
	AST body;
	if (arch.getType()==DU)
	    body = arch.getFirstChild();
	else
	    body = arch;
	while (body != null && body.getType() != ARCHITECTURE_BODY)
	    body = body.getNextSibling();

	if (body == null)
	    return null;
	
	AST decl;
	// The loop body is empty: the header advances decl to the first ARCHITECTURE_DECL child.
	for (decl = body.getFirstChild();
	     decl != null && decl.getType() != ARCHITECTURE_DECL;
	     decl = decl.getNextSibling())
	    ;

	if (decl == null)
	    return null;
	
	decl.addChild(component_or_signal);
	return arch;
    }

    /**
     * Appends the new design unit at the end of file; _newArchitecture also offers prepending.
     */
    public AST newArchitecture(String entityName,String architectureName,AST file) {
	return _newArchitecture(entityName,architectureName,file,false);
    }

    /**
     * Builds ARCHITECTURE_BODY(entity ID, architecture ID, empty ARCHITECTURE_DECL, empty
     * ARCHITECTURE_STMTS), the fixed four-child layout that architecture_body walks, and wraps it
     * in a DU with no library or use clauses. addComponentSignal and addArchitectureStmt later
     * append to the two empty list nodes.
     */
    public AST _newArchitecture(String entityName,String architectureName, AST file, boolean atHead) {
        AST architecture_body=astFactory.make((new ASTArray(5)).add( (astFactory.create(ARCHITECTURE_BODY, "ARCHITECTURE_BODY")))
									.add(astFactory.create(ID,entityName))
									.add(astFactory.create(ID,architectureName))
									.add(astFactory.make((new ASTArray(1)).add( (astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")))))
									.add(astFactory.make((new ASTArray(1)).add( (astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS"))))));

	return newDU(architecture_body,null,null,file,atHead);
    }

    /**
     * Returns null for a null or empty array, which addContextClauseToDU treats as no clause.
     * Otherwise it builds one LIBRARY node with one ID per name, in array order. Example: {"IEEE"}
     * gives LIBRARY(ID IEEE).
     */
    public AST newLibrary(String[] libs) {
        AST library_clause = null;	
        if (libs != null && libs.length != 0) {
	    library_clause = astFactory.make((new ASTArray(1)).add( (astFactory.create(LIBRARY, "LIBRARY"))));
	    for (int i = 0; i < libs.length; i++) {
		library_clause.addChild(astFactory.create(ID, libs[i]));
	    }
        }
        return library_clause;
    }

    /**
     * Same as newLibrary but for USE clauses: null when there is nothing to add, otherwise USE
     * with one ID child per entry.
     */
    public AST newUse(String[] uses) {
	AST use_clause = null;
	if (uses != null && uses.length != 0) {
	    use_clause = astFactory.make((new ASTArray(1)).add( (astFactory.create(USE, "USE"))));
	    for (int i = 0; i < uses.length; i++) {
		use_clause.addChild(astFactory.create(ID, uses[i]));
	    }
	}
	return use_clause;
    }

    /**
     * The library clause goes in before the use clause. Each insertion lands after the clauses
     * already present, so the DU ends up as LIBRARY, USE, then the library unit, the order
     * design_unit accepts. Either clause may be absent.
     */
    protected AST newDU(AST library_unit, String[] libs, String[] uses, AST file, boolean atHead) {
        AST du = astFactory.make((new ASTArray(2)).add( (astFactory.create(DU, "DU")))
						.add( library_unit ));

	AST library_clause = newLibrary(libs);
	addContextClauseToDU(du, library_clause);
	AST use_clause=newUse(uses);
	addContextClauseToDU(du, use_clause);

	// A null file leaves the DU detached for the caller to place.
	if (file != null) {
	    // With atHead false the DU is appended with addChild. With atHead true it is prepended: it
	    // is linked to the old first child before it becomes the first child, so existing units
	    // stay behind it.
	    if (!atHead) {
		file.addChild(du);
	    } else {
		// Insert at head:
		du.setNextSibling(file.getFirstChild());
		file.setFirstChild(du);
	    }
	}

	return du;
    }

    /**
     * Makes a RAW_TEXT node whose single child is the ID returned by newSlice(text), which
     * raw_text walks as a primary expression. The whole text is stored as that ID's text. The node
     * is placed in file like a DU, appended or prepended according to atHead, but is not wrapped
     * in one.
     */
    public AST addRawText(AST file, String text, boolean atHead) {
        AST du=astFactory.make((new ASTArray(2)).add( (astFactory.create(RAW_TEXT, "RAW_TEXT")))
						.add(newSlice(text)));

 	if (file != null) {
	    if (!atHead) {
		file.addChild(du);
	    } else {
		// Insert at head:
		du.setNextSibling(file.getFirstChild());
		file.setFirstChild(du);
	    }
	}

	return du;
    }
    /**
     * Same node as addRawText, but left unplaced. It can serve as a concurrent statement, which
     * concurrent_statement also accepts, or be placed by the caller.
     */
    public AST newRawText(String text) {
        AST du=astFactory.make((new ASTArray(2)).add( (astFactory.create(RAW_TEXT, "RAW_TEXT")))
						.add(newSlice(text)));

	return du;
    }


    /**
     * Appends the entity's DU to the end of file.
     */
    public AST newEntity(String identifier, String[] libs, String[] uses, AST file) {
	return newEntity(identifier, libs, uses, file, false);
    }

    /**
     * ENTITY_DECL starts with only its name. entity_header accepts zero or more clauses, so the
     * entity can be walked at once. addPortEntry, addGenericEntry and addCommentEntry add clauses
     * later and accept the DU returned here.
     */
    public AST newEntity(String identifier, String[] libs, String[] uses, AST file, boolean atHead) {
	AST entity = astFactory.make((new ASTArray(2))
                                             .add( (astFactory.create(ENTITY_DECL, "ENTITY_DECL")))
                                             .add( (astFactory.create(ID, identifier))));

	return newDU(entity, libs, uses, file, atHead);
    }


  // <subtype_indication> ::= SUBTYPE <identifier> [ <identifier> <identifier> ]
    public AST newSignal(String name, String type, String from, String to) {
	// Declares a signal with no initial expression.
	return newSignal(name, type, from, to, null);
    }

    /**
     * Children are the name ID and SUBTYPE, plus expr when given. signal_declaration walks only
     * the name and subtype and then moves to the node's sibling, so the walk does not examine an
     * added expression.
     */
    public AST newSignal(String name, String type, String from, String to, AST expr) {
	AST signal = astFactory.make((new ASTArray(3)).add((astFactory.create(SIGNAL_DECL, "SIGNAL_DECL")))
                                                      .add((astFactory.create(ID, name)))
						      .add(newSubtype(type, from, to)));

	if (expr != null)
	    signal.addChild(expr);

	return signal;
    }

    /**
     * Two-ID instance: label, then unit name. The walk treats a third ID, as in the three-argument
     * form, as an optional architecture name that comes before any maps.
     */
    public AST newComponentInst(String instance, String type) {
	return astFactory.make((new ASTArray(3)).add((astFactory.create(COMPONENT_INST, "COMPONENT_INST")))
                                                    .add((astFactory.create(ID, instance)))
                                                    .add((astFactory.create(ID, type))));
    }


    public AST newComponentInst(String instance, String type,String architecture) {
	return astFactory.make((new ASTArray(4)).add((astFactory.create(COMPONENT_INST, "COMPONENT_INST")))
                                                    .add((astFactory.create(ID, instance)))
                                                    .add((astFactory.create(ID, type)))
                                                    .add((astFactory.create(ID, architecture))));
    }

    /**
     * With neither bound the result is SUBTYPE(ID type); otherwise it is SUBTYPE(type, from, to),
     * with any null bound dropped by make. subtype_indication accepts the type alone or the type
     * with exactly two bound IDs. Example: ("std_logic_vector", "7", "0") gives SUBTYPE with ID
     * children std_logic_vector, 7 and 0.
     */
    private AST newSubtype(String type, String from, String to) {
	if (from == null && to == null) {
	    return astFactory.make((new ASTArray(2)).add( (astFactory.create(SUBTYPE, "SUBTYPE")))
						    .add( (astFactory.create(ID, type))));
	} else {
	    AST from_val = (from == null) ? null : astFactory.create(ID, from);
	    AST to_val = (to == null) ? null : astFactory.create(ID, to);

	    return astFactory.make((new ASTArray(4)).add( (astFactory.create(SUBTYPE, "SUBTYPE")))
						    .add( (astFactory.create(ID, type)))
						    .add( from_val)
						    .add( to_val));
	}
    }

    /**
     * Port entry without a default expression.
     */
    public AST newPortEntry(String name, boolean isInput, boolean isOutput, String type, String from, String to) {
	return newPortEntry(name, isInput, isOutput, type, from, to, null);
    }

    /**
     * The two flags choose the mode: both true gives INOUT, input alone gives IN, and anything
     * else, including both false, gives OUT. BUFFER and LINKAGE, which mode also accepts, are
     * never produced here. Example: isInput=true with isOutput=false yields an IN node with text
     * "IN".
     */
    public AST newPortEntry(String name, boolean isInput, boolean isOutput, String type, String from, String to, AST expr) {
	int mode = (isInput && isOutput) ?
           	    INOUT :
       	         	    (isInput) ? IN : OUT;

	// The node text follows the same branches as the token type chosen just above, so the two
	// conditionals must change together.
	String modeString = (isInput && isOutput) ?
           	    	    "INOUT" :
       	         	       (isInput) ? "IN" : "OUT";

	AST portEntry = 
          astFactory.make((new ASTArray(4))
                                   .add((astFactory.create(INTERFACE_SIGNAL, "INTERFACE_SIGNAL")))
                                   .add((astFactory.create(ID, name)))
                                   .add((astFactory.create(mode, modeString)))
                                   .add(newSubtype(type, from, to)));
	// The optional expression goes after the subtype, where interface_signal_declaration looks for
	// it.
	if (expr != null)
	    portEntry.addChild(expr);

	return portEntry;
    }

    /**
     * Builds INTERFACE_CONSTANT(name, SUBTYPE, expr). make drops a null expr, which fits the
     * optional trailing expression in interface_constant_declaration.
     */
    public AST newGenericConstant(String name, String type, String from, String to, AST expr) {
	AST genericConstant = 
          astFactory.make((new ASTArray(4))
                                   .add( (astFactory.create(INTERFACE_CONSTANT, "INTERFACE_CONSTANT")))
                                   .add( (astFactory.create(ID, name)))
                                   .add(newSubtype(type, from, to))
				   .add(expr));

	return genericConstant;
    }

    /**
     * The three add*Entry methods differ only in which clause type they find or create.
     */
    public AST addPortEntry(AST entity_or_component, AST portEntry) {
	return addPortOrGenericEntry(entity_or_component, portEntry, PORT_CLAUSE, "PORT_CLAUSE");
    }

    public AST addGenericEntry(AST entity_or_component, AST genericEntry) {
	return addPortOrGenericEntry(entity_or_component, genericEntry, GENERIC_CLAUSE, "GENERIC_CLAUSE");
    }

    public AST addCommentEntry(AST entity_or_component, AST commentEntry) {
	return addPortOrGenericEntry(entity_or_component, commentEntry, COMMENT_CLAUSE, "COMMENT_CLAUSE");
    }

    /**
     * Locates the ENTITY_DECL or COMPONENT_DECL: either the node passed, or for a DU the first
     * such node among its children and their siblings. It then appends the entry to the first
     * child clause of the requested type, creating that clause at the end of the declaration's
     * children if absent. Returns the argument, or null when no declaration is found.
     */
    private AST addPortOrGenericEntry(AST entity_or_component, AST portEntry, int type, String typeName) {
	AST decl;

	if (entity_or_component.getType() == DU)
	    decl = entity_or_component.getFirstChild();
	else
	    decl = entity_or_component;

	while (decl != null && decl.getType() != ENTITY_DECL && decl.getType() != COMPONENT_DECL)
	    decl = decl.getNextSibling();

	if (decl == null)
	    return null;

	AST port;
	// The loop body is empty: the header scans the declaration's children for a clause of the
	// requested type. Only the first match is used, so one clause per type collects all entries of
	// that type.
	for (port = decl.getFirstChild(); port != null && port.getType() != type;
	     port = port.getNextSibling())
	    ;

	// A new clause goes after the existing children, so clause order follows the first call for
	// each type. entity_header accepts any order, but component_declaration walks GENERIC_CLAUSE
	// before PORT_CLAUSE, so for a component the first generic must be added before the first
	// port.
	if (port == null) {
	    // create gives a bare node, and it receives the entry on the next step, which keeps the
	    // walker's one-or-more rule for clauses.
	    port = astFactory.create(type, typeName);
	    decl.addChild(port);
	}
	
	port.addChild(portEntry);
	
	return entity_or_component;
    }


  /**
   * Inserts a chain of LIBRARY and USE nodes after any clauses the DU already has and before its
   * library unit. A null chain, as newLibrary and newUse return for empty input, changes nothing.
   */
  public void addContextClauseToDU(AST du, AST contextClauseChain)
  {
    if (contextClauseChain == null) {
      return;
    }
    
    AST previous = null;
    AST child;
    // Skip the (use|library)-clause:
    for (child = du.getFirstChild(); child.getType() == LIBRARY || child.getType() == USE;) {
      previous = child;
      child = child.getNextSibling();
    }
    
    // With no clauses yet, the chain becomes the first child; otherwise it hangs off the last
    // existing clause.
    if (previous == null) {
      du.setFirstChild(contextClauseChain);
    } else {
      previous.setNextSibling(contextClauseChain);
    }

    // Chain to the entity:
    for (;
         contextClauseChain.getNextSibling() != null;
         contextClauseChain = contextClauseChain.getNextSibling())
      ;
    // Walking to the chain's tail lets a multi-node chain be inserted in one call, and linking
    // that tail to child re-attaches the library unit and everything after it. Example: on a DU
    // holding only ENTITY_DECL, adding LIBRARY and then USE gives LIBRARY, USE, ENTITY_DECL.
    contextClauseChain.setNextSibling(child);
  }


	/**
	 * Installs _tokenNames so the inherited TreeParser can name token types.
	 */
	public VHDLGrammar() {
		super();
		tokenNames = _tokenNames;
	}

	/**
	 * Walks a FILE: matches the root, descends to its first child, and consumes one or more DU or
	 * RAW_TEXT children. Any other child type ends the loop once at least one unit has been seen;
	 * with none, it throws NoViableAltException. Afterwards _t goes back to the saved root and on
	 * to its next sibling, which is stored in _retTree for the caller.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		AST file_AST_in = _t;
		AST __t4 = _t;
		AST tmp1_AST_in = _t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		int _cnt6=0;
		_loop6:
		do {
			// Substituting ASTNULL for a missing node makes the switch see NULL_TREE_LOOKAHEAD
			// instead of dereferencing null, so running off the end of the child list reaches the
			// default arm.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case DU:
			{
				design_unit(_t);
				_t = _retTree;
				break;
			}
			case RAW_TEXT:
			{
				raw_text(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				// The counter enforces the one-or-more rule: at the first unmatched child the loop
				// exits if a unit was seen, and fails otherwise.
				if ( _cnt6>=1 ) { break _loop6; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt6++;
		} while (true);
		}
		_t = __t4;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DU, walks any leading LIBRARY or USE clauses, then exactly one library unit; nothing
	 * after that unit inside the DU is examined.
	 */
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
			if ((_t.getType()==LIBRARY||_t.getType()==USE)) {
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
	
	/**
	 * RAW_TEXT holds one expression, such as the ID that addRawText and newRawText store.
	 */
	public final void raw_text(AST _t) throws RecognitionException {
		
		AST raw_text_AST_in = _t;
		AST __t13 = _t;
		AST tmp3_AST_in = _t;
		match(_t,RAW_TEXT);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		_t = __t13;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one LIBRARY or USE clause. design_unit only calls it for those two types, so the
	 * default arm matters only for other callers.
	 */
	public final void context_clause(AST _t) throws RecognitionException {
		
		AST context_clause_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
	
	/**
	 * Picks the declaration rule from the node type. The builders in this class create only
	 * ENTITY_DECL and ARCHITECTURE_BODY units; for configuration, package and package body nodes,
	 * only a name identifier is checked.
	 */
	public final void library_unit(AST _t) throws RecognitionException {
		
		AST library_unit_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case ENTITY_DECL:
		{
			entity_declaration(_t);
			_t = _retTree;
			break;
		}
		case CONFIG_DECL:
		{
			configuration_declaration(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_DECL:
		{
			package_declaration(_t);
			_t = _retTree;
			break;
		}
		case ARCHITECTURE_BODY:
		{
			architecture_body(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_BODY:
		{
			package_body(_t);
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
	
	/**
	 * ID, AGGREGATE and SLICE are operands handled by primary; every other case is an operator
	 * root whose children are walked recursively. AND, OR, XOR and XNOR take two or more operands;
	 * NAND, NOR, the shifts, rotates, arithmetic, JOIN, POW and comparisons take exactly two;
	 * NEGATE, NOT and ABS take one. Builders store numbers as ID text, and an INT node here is
	 * rejected.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		case AGGREGATE:
		case SLICE:
		{
			primary(_t);
			_t = _retTree;
			break;
		}
		// After the first operand, the loop walks further operands while their type is in
		// _tokenSet_0 and requires at least one more, so AND(a) alone fails while AND(a, b, c)
		// passes.
		case AND:
		{
			AST __t108 = _t;
			AST tmp4_AST_in = _t;
			match(_t,AND);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt110=0;
			_loop110:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt110>=1 ) { break _loop110; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt110++;
			} while (true);
			}
			_t = __t108;
			_t = _t.getNextSibling();
			break;
		}
		case OR:
		{
			AST __t111 = _t;
			AST tmp5_AST_in = _t;
			match(_t,OR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt113=0;
			_loop113:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt113>=1 ) { break _loop113; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt113++;
			} while (true);
			}
			_t = __t111;
			_t = _t.getNextSibling();
			break;
		}
		case XOR:
		{
			AST __t114 = _t;
			AST tmp6_AST_in = _t;
			match(_t,XOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt116=0;
			_loop116:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt116>=1 ) { break _loop116; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt116++;
			} while (true);
			}
			_t = __t114;
			_t = _t.getNextSibling();
			break;
		}
		case XNOR:
		{
			AST __t117 = _t;
			AST tmp7_AST_in = _t;
			match(_t,XNOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt119=0;
			_loop119:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt119>=1 ) { break _loop119; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt119++;
			} while (true);
			}
			_t = __t117;
			_t = _t.getNextSibling();
			break;
		}
		// NAND and NOR take exactly two operand walks with no loop, so a third child would be
		// skipped rather than checked.
		case NAND:
		{
			AST __t120 = _t;
			AST tmp8_AST_in = _t;
			match(_t,NAND);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t120;
			_t = _t.getNextSibling();
			break;
		}
		case NOR:
		{
			AST __t121 = _t;
			AST tmp9_AST_in = _t;
			match(_t,NOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t121;
			_t = _t.getNextSibling();
			break;
		}
		// The shift and rotate cases share one shape: two operands under the operator root.
		case SRL:
		{
			AST __t123 = _t;
			AST tmp11_AST_in = _t;
			match(_t,SRL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t123;
			_t = _t.getNextSibling();
			break;
		}
		case SLL:
		{
			AST __t122 = _t;
			AST tmp10_AST_in = _t;
			match(_t,SLL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t122;
			_t = _t.getNextSibling();
			break;
		}
		case SRA:
		{
			AST __t125 = _t;
			AST tmp13_AST_in = _t;
			match(_t,SRA);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t125;
			_t = _t.getNextSibling();
			break;
		}
		case SLA:
		{
			AST __t124 = _t;
			AST tmp12_AST_in = _t;
			match(_t,SLA);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t124;
			_t = _t.getNextSibling();
			break;
		}
		case ROL:
		{
			AST __t126 = _t;
			AST tmp14_AST_in = _t;
			match(_t,ROL);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t126;
			_t = _t.getNextSibling();
			break;
		}
		case ROR:
		{
			AST __t127 = _t;
			AST tmp15_AST_in = _t;
			match(_t,ROR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t127;
			_t = _t.getNextSibling();
			break;
		}
		// Arithmetic operators and JOIN follow the same two-operand shape; newX(PLUS, a, b)
		// produces exactly this tree.
		case PLUS:
		{
			AST __t128 = _t;
			AST tmp16_AST_in = _t;
			match(_t,PLUS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t128;
			_t = _t.getNextSibling();
			break;
		}
		case MINUS:
		{
			AST __t129 = _t;
			AST tmp17_AST_in = _t;
			match(_t,MINUS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t129;
			_t = _t.getNextSibling();
			break;
		}
		case MULT:
		{
			AST __t131 = _t;
			AST tmp19_AST_in = _t;
			match(_t,MULT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t131;
			_t = _t.getNextSibling();
			break;
		}
		case DIV:
		{
			AST __t132 = _t;
			AST tmp20_AST_in = _t;
			match(_t,DIV);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t132;
			_t = _t.getNextSibling();
			break;
		}
		case MOD:
		{
			AST __t133 = _t;
			AST tmp21_AST_in = _t;
			match(_t,MOD);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t133;
			_t = _t.getNextSibling();
			break;
		}
		case REM:
		{
			AST __t134 = _t;
			AST tmp22_AST_in = _t;
			match(_t,REM);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t134;
			_t = _t.getNextSibling();
			break;
		}
		case JOIN:
		{
			AST __t130 = _t;
			AST tmp18_AST_in = _t;
			match(_t,JOIN);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t130;
			_t = _t.getNextSibling();
			break;
		}
		// NEGATE has a single operand, which is what distinguishes it from binary MINUS, although
		// newOp spells both "-".
		case NEGATE:
		{
			AST __t144 = _t;
			AST tmp32_AST_in = _t;
			match(_t,NEGATE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t144;
			_t = _t.getNextSibling();
			break;
		}
		case POW:
		{
			AST __t135 = _t;
			AST tmp23_AST_in = _t;
			match(_t,POW);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t135;
			_t = _t.getNextSibling();
			break;
		}
		// Comparisons are two-operand nodes as well; any operand after the second is not walked.
		case EQ:
		{
			AST __t136 = _t;
			AST tmp24_AST_in = _t;
			match(_t,EQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t136;
			_t = _t.getNextSibling();
			break;
		}
		case NEQ:
		{
			AST __t137 = _t;
			AST tmp25_AST_in = _t;
			match(_t,NEQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t137;
			_t = _t.getNextSibling();
			break;
		}
		case LT:
		{
			AST __t138 = _t;
			AST tmp26_AST_in = _t;
			match(_t,LT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t138;
			_t = _t.getNextSibling();
			break;
		}
		case LTE:
		{
			AST __t139 = _t;
			AST tmp27_AST_in = _t;
			match(_t,LTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t139;
			_t = _t.getNextSibling();
			break;
		}
		case GT:
		{
			AST __t140 = _t;
			AST tmp28_AST_in = _t;
			match(_t,GT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t140;
			_t = _t.getNextSibling();
			break;
		}
		case GTE:
		{
			AST __t141 = _t;
			AST tmp29_AST_in = _t;
			match(_t,GTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t141;
			_t = _t.getNextSibling();
			break;
		}
		// NOT and ABS are unary, like NEGATE.
		case NOT:
		{
			AST __t142 = _t;
			AST tmp30_AST_in = _t;
			match(_t,NOT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t142;
			_t = _t.getNextSibling();
			break;
		}
		case ABS:
		{
			AST __t143 = _t;
			AST tmp31_AST_in = _t;
			match(_t,ABS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t143;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Rule methods return void, so _retTree carries the position after this expression back to
		// the caller.
		_retTree = _t;
	}
	
	/**
	 * LIBRARY must carry at least one ID child. newLibrary never builds an empty one, because it
	 * returns null for empty input.
	 */
	public final void library_clause(AST _t) throws RecognitionException {
		
		AST library_clause_AST_in = _t;
		AST __t16 = _t;
		AST tmp33_AST_in = _t;
		match(_t,LIBRARY);
		_t = _t.getFirstChild();
		{
		int _cnt18=0;
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				identifier(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt18>=1 ) { break _loop18; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt18++;
		} while (true);
		}
		_t = __t16;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same one-or-more ID check, applied to USE clauses.
	 */
	public final void use_clause(AST _t) throws RecognitionException {
		
		AST use_clause_AST_in = _t;
		AST __t20 = _t;
		AST tmp34_AST_in = _t;
		match(_t,USE);
		_t = _t.getFirstChild();
		{
		int _cnt22=0;
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				identifier(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt22>=1 ) { break _loop22; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt22++;
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Leaf rule: matches ID and steps to the next sibling without descending.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = _t;
		AST tmp35_AST_in = _t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Name first, then the header clauses; a bare ENTITY_DECL from newEntity already satisfies
	 * this.
	 */
	public final void entity_declaration(AST _t) throws RecognitionException {
		
		AST entity_declaration_AST_in = _t;
		AST __t25 = _t;
		AST tmp36_AST_in = _t;
		match(_t,ENTITY_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		entity_header(_t);
		_t = _retTree;
		_t = __t25;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * For a configuration declaration only the name is checked.
	 */
	public final void configuration_declaration(AST _t) throws RecognitionException {
		
		AST configuration_declaration_AST_in = _t;
		AST __t52 = _t;
		AST tmp37_AST_in = _t;
		match(_t,CONFIG_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST package_declaration_AST_in = _t;
		AST __t54 = _t;
		AST tmp38_AST_in = _t;
		match(_t,PACKAGE_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Fixed order: entity name, architecture name, ARCHITECTURE_DECL, ARCHITECTURE_STMTS, which is
	 * the layout _newArchitecture builds.
	 */
	public final void architecture_body(AST _t) throws RecognitionException {
		
		AST architecture_body_AST_in = _t;
		AST entity = null;
		AST architecture = null;
		
		AST __t56 = _t;
		AST tmp39_AST_in = _t;
		match(_t,ARCHITECTURE_BODY);
		_t = _t.getFirstChild();
		// Reading _t before identifier records the node about to be matched, with ASTNULL mapped
		// back to null; later rules capture labels and operands the same way.
		entity = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		architecture = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		architecture_declarative_part(_t);
		_t = _retTree;
		architecture_statement_part(_t);
		_t = _retTree;
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * For a package body only the name is checked.
	 */
	public final void package_body(AST _t) throws RecognitionException {
		
		AST package_body_AST_in = _t;
		AST __t157 = _t;
		AST tmp40_AST_in = _t;
		match(_t,PACKAGE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t157;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks GENERIC_CLAUSE, PORT_CLAUSE or COMMENT_CLAUSE nodes in any order and any number, zero
	 * included. The first other node, or the end of the children, stops the loop without error.
	 */
	public final void entity_header(AST _t) throws RecognitionException {
		
		AST entity_header_AST_in = _t;
		{
		_loop29:
		do {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case GENERIC_CLAUSE:
			{
				generic_clause(_t);
				_t = _retTree;
				break;
			}
			case PORT_CLAUSE:
			{
				port_clause(_t);
				_t = _retTree;
				break;
			}
			case COMMENT_CLAUSE:
			{
				comment_clause(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				break _loop29;
			}
			}
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * One or more interface entries. Both signal and constant entries pass here, so a generic
	 * clause may hold INTERFACE_SIGNAL nodes from newPortEntry as well as constants.
	 */
	public final void generic_clause(AST _t) throws RecognitionException {
		
		AST generic_clause_AST_in = _t;
		AST __t30 = _t;
		AST tmp41_AST_in = _t;
		match(_t,GENERIC_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt32=0;
		_loop32:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
				interface_declaration(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt32>=1 ) { break _loop32; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt32++;
		} while (true);
		}
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same check as generic_clause: one or more signal or constant entries.
	 */
	public final void port_clause(AST _t) throws RecognitionException {
		
		AST port_clause_AST_in = _t;
		AST __t34 = _t;
		AST tmp42_AST_in = _t;
		match(_t,PORT_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt36=0;
		_loop36:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
				interface_declaration(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt36>=1 ) { break _loop36; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt36++;
		} while (true);
		}
		_t = __t34;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A comment clause is one or more expressions, tested against _tokenSet_0 just like the extra
	 * operands of the n-ary operators.
	 */
	public final void comment_clause(AST _t) throws RecognitionException {
		
		AST comment_clause_AST_in = _t;
		AST __t38 = _t;
		AST tmp43_AST_in = _t;
		match(_t,COMMENT_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt40=0;
		_loop40:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				expression(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt40>=1 ) { break _loop40; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt40++;
		} while (true);
		}
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the entry's node type to the signal form or the constant form.
	 */
	public final void interface_declaration(AST _t) throws RecognitionException {
		
		AST interface_declaration_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
	
	/**
	 * Walks name, mode, subtype, then an optional default expression. NULL_TREE_LOOKAHEAD there
	 * means the entry ended after the subtype; any non-expression node in that slot is an error.
	 */
	public final void interface_signal_declaration(AST _t) throws RecognitionException {
		
		AST interface_signal_declaration_AST_in = _t;
		AST __t43 = _t;
		AST tmp44_AST_in = _t;
		match(_t,INTERFACE_SIGNAL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		mode(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Like the signal form but without a mode: name, subtype, optional expression.
	 */
	public final void interface_constant_declaration(AST _t) throws RecognitionException {
		
		AST interface_constant_declaration_AST_in = _t;
		AST __t46 = _t;
		AST tmp45_AST_in = _t;
		match(_t,INTERFACE_CONSTANT);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts the five mode tokens as leaves; newPortEntry emits only IN, OUT and INOUT.
	 */
	public final void mode(AST _t) throws RecognitionException {
		
		AST mode_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case IN:
		{
			AST tmp46_AST_in = _t;
			match(_t,IN);
			_t = _t.getNextSibling();
			break;
		}
		case OUT:
		{
			AST tmp47_AST_in = _t;
			match(_t,OUT);
			_t = _t.getNextSibling();
			break;
		}
		case INOUT:
		{
			AST tmp48_AST_in = _t;
			match(_t,INOUT);
			_t = _t.getNextSibling();
			break;
		}
		case BUFFER:
		{
			AST tmp49_AST_in = _t;
			match(_t,BUFFER);
			_t = _t.getNextSibling();
			break;
		}
		case LINKAGE:
		{
			AST tmp50_AST_in = _t;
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
	
	/**
	 * Type name, then either nothing or two bound identifiers; a single bound ID makes the second
	 * identifier match fail.
	 */
	public final void subtype_indication(AST _t) throws RecognitionException {
		
		AST subtype_indication_AST_in = _t;
		AST __t49 = _t;
		AST tmp51_AST_in = _t;
		match(_t,SUBTYPE);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case ID:
		{
			identifier(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more COMPONENT_DECL or SIGNAL_DECL items. The first node of any other type
	 * stops the loop, and the rest of the list is not checked.
	 */
	public final void architecture_declarative_part(AST _t) throws RecognitionException {
		
		AST architecture_declarative_part_AST_in = _t;
		AST __t58 = _t;
		AST tmp52_AST_in = _t;
		match(_t,ARCHITECTURE_DECL);
		_t = _t.getFirstChild();
		{
		_loop60:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==COMPONENT_DECL||_t.getType()==SIGNAL_DECL)) {
				block_declarative_item(_t);
				_t = _retTree;
			}
			else {
				break _loop60;
			}
			
		} while (true);
		}
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks concurrent statements while their type is in _tokenSet_1. As with declarations, the
	 * first other node ends the list without error.
	 */
	public final void architecture_statement_part(AST _t) throws RecognitionException {
		
		AST architecture_statement_part_AST_in = _t;
		AST __t70 = _t;
		AST tmp53_AST_in = _t;
		match(_t,ARCHITECTURE_STMTS);
		_t = _t.getFirstChild();
		{
		_loop72:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				concurrent_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop72;
			}
			
		} while (true);
		}
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one declaration item by its node type.
	 */
	public final void block_declarative_item(AST _t) throws RecognitionException {
		
		AST block_declarative_item_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
	
	/**
	 * Walks the name, then an optional GENERIC_CLAUSE, then an optional PORT_CLAUSE, in that order
	 * only. A PORT_CLAUSE right after the name skips the generic slot, a COMMENT_CLAUSE there
	 * raises an error, and clauses after the port clause are not examined.
	 */
	public final void component_declaration(AST _t) throws RecognitionException {
		
		AST component_declaration_AST_in = _t;
		AST __t64 = _t;
		AST tmp54_AST_in = _t;
		match(_t,COMPONENT_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		case NULL_TREE_LOOKAHEAD:
		case PORT_CLAUSE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t64;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks only the name and subtype; see newSignal.
	 */
	public final void signal_declaration(AST _t) throws RecognitionException {
		
		AST signal_declaration_AST_in = _t;
		AST __t68 = _t;
		AST tmp55_AST_in = _t;
		match(_t,SIGNAL_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The five statement kinds allowed inside ARCHITECTURE_STMTS, including RAW_TEXT as built by
	 * newRawText.
	 */
	public final void concurrent_statement(AST _t) throws RecognitionException {
		
		AST concurrent_statement_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
		case GENERATE_CHECK_STMT:
		{
			generate_check_stmt(_t);
			_t = _retTree;
			break;
		}
		case RAW_TEXT:
		{
			raw_text(_t);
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
	
	/**
	 * Walks the label and unit IDs, an optional third ID for the architecture, then an optional
	 * GENERIC_MAP and an optional PORT_MAP, in that order. addGenericAssociation's splice before
	 * PORT_MAP keeps built trees in this shape.
	 */
	public final void component_instantiation_statement(AST _t) throws RecognitionException {
		
		AST component_instantiation_statement_AST_in = _t;
		AST label = null;
		AST unit = null;
		AST arch = null;
		
		AST __t76 = _t;
		AST tmp56_AST_in = _t;
		match(_t,COMPONENT_INST);
		_t = _t.getFirstChild();
		label = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		unit = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		{
		// Lookahead for the optional architecture name: a map or the end of the children means
		// there is none, and another ID means there is one.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case PORT_MAP:
		case GENERIC_MAP:
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case ID:
		{
			arch = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case PORT_MAP:
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case GENERIC_MAP:
		{
			generic_map_aspect(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case PORT_MAP:
		{
			port_map_aspect(_t);
			_t = _retTree;
			break;
		}
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t76;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The target is walked as a primary, so it may be an ID, SLICE or AGGREGATE; the value is
	 * walked as a full expression.
	 */
	public final void component_signal_assignment_statement(AST _t) throws RecognitionException {
		
		AST component_signal_assignment_statement_AST_in = _t;
		AST waveform = null;
		
		AST __t91 = _t;
		AST tmp57_AST_in = _t;
		match(_t,SIGNAL_ASSIGN);
		_t = _t.getFirstChild();
		primary(_t);
		_t = _retTree;
		waveform = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks the clock and reset IDs, then the reset list and the clock list in the layout
	 * newProcess builds; both lists are required even when empty.
	 */
	public final void process_block(AST _t) throws RecognitionException {
		
		AST process_block_AST_in = _t;
		AST clock = null;
		AST reset = null;
		
		AST __t93 = _t;
		AST tmp58_AST_in = _t;
		match(_t,PROCESS_BLOCK);
		_t = _t.getFirstChild();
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
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The label and the check are both walked as full expressions.
	 */
	public final void generate_check_stmt(AST _t) throws RecognitionException {
		
		AST generate_check_stmt_AST_in = _t;
		AST label = null;
		AST check = null;
		
		AST __t95 = _t;
		AST tmp59_AST_in = _t;
		match(_t,GENERATE_CHECK_STMT);
		_t = _t.getFirstChild();
		label = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		check = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		_t = __t95;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The statements allowed inside process lists, if branches and case arms: signal assignments,
	 * if statements and case statements.
	 */
	public final void sequential_statement(AST _t) throws RecognitionException {
		
		AST sequential_statement_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
	
	/**
	 * Walks the condition, one then-statement and an optional else-statement; a branch with
	 * several statements does not fit this shape.
	 */
	public final void if_statement(AST _t) throws RecognitionException {
		
		AST if_statement_AST_in = _t;
		AST sel = null;
		
		AST __t101 = _t;
		AST tmp60_AST_in = _t;
		match(_t,IF_STMT);
		_t = _t.getFirstChild();
		sel = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		sequential_statement(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case NULL_TREE_LOOKAHEAD:
		{
			break;
		}
		case SIGNAL_ASSIGN:
		case IF_STMT:
		case CASE_STMT:
		{
			sequential_statement(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t101;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks the selector expression, one identifier, then one or more CHOICE and statement pairs;
	 * each CHOICE must be directly followed by its statement.
	 */
	public final void case_statement(AST _t) throws RecognitionException {
		
		AST case_statement_AST_in = _t;
		AST sel = null;
		AST dest = null;
		
		AST __t104 = _t;
		AST tmp61_AST_in = _t;
		match(_t,CASE_STMT);
		_t = _t.getFirstChild();
		sel = _t==ASTNULL ? null : _t;
		expression(_t);
		_t = _retTree;
		dest = _t==ASTNULL ? null : _t;
		identifier(_t);
		_t = _retTree;
		{
		int _cnt106=0;
		_loop106:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==CHOICE)) {
				choice(_t);
				_t = _retTree;
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt106>=1 ) { break _loop106; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt106++;
		} while (true);
		}
		_t = __t104;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Both map aspects hold one or more associations, walked by association_list.
	 */
	public final void generic_map_aspect(AST _t) throws RecognitionException {
		
		AST generic_map_aspect_AST_in = _t;
		AST __t81 = _t;
		AST tmp62_AST_in = _t;
		match(_t,GENERIC_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void port_map_aspect(AST _t) throws RecognitionException {
		
		AST port_map_aspect_AST_in = _t;
		AST __t83 = _t;
		AST tmp63_AST_in = _t;
		match(_t,PORT_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires a first association, then continues while the following nodes are ASSOCIATION.
	 */
	public final void association_list(AST _t) throws RecognitionException {
		
		AST association_list_AST_in = _t;
		association_element(_t);
		_t = _retTree;
		{
		_loop86:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ASSOCIATION)) {
				association_element(_t);
				_t = _retTree;
			}
			else {
				break _loop86;
			}
			
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * Picks the branch from the child count of the node passed in: more than one child means the
	 * named form, formal ID then actual expression; otherwise it is positional, with just the
	 * expression. Example: ASSOCIATION(ID clk, ID sys_clk) has two children and takes the named
	 * branch.
	 */
	public final void association_element(AST _t) throws RecognitionException {
		
		AST association_element_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		if ((_t.getType()==ASSOCIATION)&&(_t.getType()==NULL_TREE_LOOKAHEAD||_t.getType()==ASSOCIATION)&&association_element_AST_in.getNumberOfChildren() > 1) {
			AST __t88 = _t;
			AST tmp64_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t88;
			_t = _t.getNextSibling();
		}
		else if ((_t.getType()==ASSOCIATION)&&(_t.getType()==NULL_TREE_LOOKAHEAD||_t.getType()==ASSOCIATION)) {
			AST __t89 = _t;
			AST tmp65_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t89;
			_t = _t.getNextSibling();
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		_retTree = _t;
	}
	
	/**
	 * Three operand forms: a bare ID; an AGGREGATE with one or more element associations tested
	 * against _tokenSet_2; or a SLICE of a name, a from identifier and an optional to identifier.
	 */
	public final void primary(AST _t) throws RecognitionException {
		
		AST primary_AST_in = _t;
		AST from = null;
		AST to = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		{
			identifier(_t);
			_t = _retTree;
			break;
		}
		case AGGREGATE:
		{
			AST __t148 = _t;
			AST tmp67_AST_in = _t;
			match(_t,AGGREGATE);
			_t = _t.getFirstChild();
			{
			int _cnt150=0;
			_loop150:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					element_association(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt150>=1 ) { break _loop150; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt150++;
			} while (true);
			}
			_t = __t148;
			_t = _t.getNextSibling();
			break;
		}
		case SLICE:
		{
			AST __t146 = _t;
			AST tmp66_AST_in = _t;
			match(_t,SLICE);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			from = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case ID:
			{
				to = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t146;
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
	
	/**
	 * Walks zero or more sequential statements, so an empty list such as newProcess creates is
	 * valid.
	 */
	public final void sequential_list(AST _t) throws RecognitionException {
		
		AST sequential_list_AST_in = _t;
		AST __t97 = _t;
		AST tmp68_AST_in = _t;
		match(_t,SEQUENTIAL_LIST);
		_t = _t.getFirstChild();
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SIGNAL_ASSIGN||_t.getType()==IF_STMT||_t.getType()==CASE_STMT)) {
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop99;
			}
			
		} while (true);
		}
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Either an expression choice, as built by newChoice or addCaseAlternative, or a bare OTHERS
	 * leaf, as newAggregate adds.
	 */
	public final void choice(AST _t) throws RecognitionException {
		
		AST choice_AST_in = _t;
		AST __t154 = _t;
		AST tmp69_AST_in = _t;
		match(_t,CHOICE);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case OTHERS:
		{
			AST tmp70_AST_in = _t;
			match(_t,OTHERS);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t154;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A CHOICE node is walked first and then the expression that follows it as a sibling, so a
	 * choice and its value count as one element; any other expression type is walked alone. The
	 * empty arm only checks the type before expression is called.
	 */
	public final void element_association(AST _t) throws RecognitionException {
		
		AST element_association_AST_in = _t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case CHOICE:
		{
			choice(_t);
			_t = _retTree;
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		expression(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Matches a single INT leaf and steps to its sibling.
	 */
	public final void numeric_literal(AST _t) throws RecognitionException {
		
		AST numeric_literal_AST_in = _t;
		AST tmp71_AST_in = _t;
		match(_t,INT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Display names for token types in type-number order, beginning with the reserved entries; the
	 * constructor installs this array as tokenNames.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FILE",
		"DU",
		"RAW_TEXT",
		"LIBRARY",
		"USE",
		"ENTITY_DECL",
		"GENERIC_CLAUSE",
		"PORT_CLAUSE",
		"COMMENT_CLAUSE",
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
		"GENERATE_CHECK_STMT",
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
	 * Each BitSet is built from an array of 64-bit words, and member tests whether a token type's
	 * bit is set. _tokenSet_0 is the operand lookahead for the n-ary operators and for comment
	 * clauses.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -824633720832L, 319L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * _tokenSet_1 decides whether architecture_statement_part goes on to another concurrent
	 * statement.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 24117312L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * _tokenSet_2 is the lookahead for the elements of an AGGREGATE in primary.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { -824633720832L, 831L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}

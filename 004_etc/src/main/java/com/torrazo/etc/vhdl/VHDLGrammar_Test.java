/*
 * Checks the shape of VHDL syntax trees made of typed nodes such as FILE, DU and
 * ARCHITECTURE_BODY, and also builds sample trees of that shape. Each rule method takes the
 * current node, matches its type, steps into its children and calls sub-rules in a fixed order. It
 * then returns to the saved node and stores that node's next sibling in the inherited _retTree
 * field, which the caller reads straight after the call. A tree that does not fit raises
 * RecognitionException, either MismatchedTokenException from match or NoViableAltException when no
 * branch fits. The get methods use the inherited astFactory to build FILE-rooted trees laid out
 * the way file() and its sub-rules read them.
 */
package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/**
 * Tree parser whose rules all use one cursor protocol: the argument _t is the node to match, and
 * on return _retTree holds the node after it. A caller must copy _retTree before making the next
 * rule call, because every rule overwrites it.
 */
public class VHDLGrammar_Test extends TreeParser       implements VHDLGrammar_TestTokenTypes
 {
/**
 * Smallest tree here: FILE over one DU over an ENTITY_DECL whose only child is the entity ID, so
 * entity_header finds no clauses and returns at once.
 */
public AST getSimpleEntity() {
// In each make call the first ASTArray element becomes the parent and the remaining elements
// become its children, in order. Each array is sized to that count, for example ASTArray(2) for
// FILE plus one DU.
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ENTITY_DECL,"ENTITY_DECL")).add(
	  astFactory.create(ID,"entity_name"))))))
	);
}

/**
 * Two design units under one FILE, with the unit named by AnotherName placed first, so the loop in
 * file() calls design_unit twice. ASTArray(3) holds FILE plus both DU subtrees.
 */
public AST getSimpleEntityAtHead() {
// This name labels the first DU, which comes ahead of the entity_name unit in the child list.
String AnotherName = "entity_name2";

return astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ENTITY_DECL,"ENTITY_DECL")).add(
	  astFactory.create(ID,AnotherName)))))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ENTITY_DECL,"ENTITY_DECL")).add(
	  astFactory.create(ID,"entity_name"))))))
	);
}

/**
 * ARCHITECTURE_BODY with the four children architecture_body reads in order: entity ID,
 * architecture ID, ARCHITECTURE_DECL and ARCHITECTURE_STMTS. The last two have no children, which
 * both list rules accept because their loops allow zero items.
 */
public AST getSimpleArchitecture() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")))).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS"))))))))
	);
}

/**
 * Two instantiations. The first has only a label and a unit, so the optional architecture, generic
 * map and port map all see ASTNULL. The second has a PORT_MAP of five associations that mix the
 * one-child positional form with the two-child named form and use JOIN and SLICE values. Numbers
 * such as 30 are ID nodes, which is what the SLICE branch of primary reads through identifier().
 */
public AST getComponentInst() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i1")).add(
	  astFactory.create(ID,"component_c1")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i2")).add(
	  astFactory.create(ID,"component_c2")).add(
	  astFactory.make(
	  (new ASTArray(6)).add(
	  astFactory.create(PORT_MAP,"PORT_MAP")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal1")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"signal3")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(JOIN,"&")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal3")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"30")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0"))))))))))))))))
	);
}

/**
 * Same port map as getComponentInst, but each COMPONENT_INST carries a third ID.
 * component_instantiation_statement takes that ID as arch before it looks for maps, so each
 * ASTArray is one slot larger to hold it.
 */
public AST getComponentInstArch() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i1")).add(
	  astFactory.create(ID,"component_c1")).add(
	  astFactory.create(ID,"component1_arch")))).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i2")).add(
	  astFactory.create(ID,"component_c2")).add(
	  astFactory.create(ID,"component2_arch")).add(
	  astFactory.make(
	  (new ASTArray(6)).add(
	  astFactory.create(PORT_MAP,"PORT_MAP")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal1")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"signal3")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(JOIN,"&")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal3")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"30")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0"))))))))))))))))
	);
}

/**
 * The second instantiation holds a GENERIC_MAP instead of a PORT_MAP, so the port-map switch sees
 * ASTNULL and takes its empty branch. The map has one positional and one named association.
 */
public AST getComponentInstGeneric() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i1")).add(
	  astFactory.create(ID,"component_c1")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(COMPONENT_INST,"COMPONENT_INST")).add(
	  astFactory.create(ID,"instance_i2")).add(
	  astFactory.create(ID,"component_c2")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(GENERIC_MAP,"GENERIC_MAP")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal1")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ASSOCIATION,"ASSOCIATION")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"signal3"))))))))))))))
	);
}

/**
 * Declares signal1 in ARCHITECTURE_DECL and assigns it twice in ARCHITECTURE_STMTS. The first
 * value is an AND with three operands (MINUS, MULT, GTE), which exercises the extra-operand loop
 * in expression. The second value wraps the same AND in NOT, which takes exactly one child. NEGATE
 * is the one-child node here, separate from the two-child MINUS, even though both carry the text
 * "-".
 */
public AST getSignalAssign() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_DECL,"SIGNAL_DECL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MULT,"*")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"30")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(GTE,">=")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(NEGATE,"-")).add(
	  astFactory.create(ID,"signal1")))))))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(NOT,"not")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MULT,"*")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"30")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(GTE,">=")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(NEGATE,"-")).add(
	  astFactory.create(ID,"signal1"))))))))))))))))))
	);
}

/**
 * Assignment whose value is an AGGREGATE of five children, which element_association reads in
 * three steps. The first step is CHOICE(MINUS) with the following "1" ID, the second is the SLICE
 * on its own, and the third is CHOICE(OTHERS) with the "0" ID. Quoted literals are ID nodes whose
 * text includes the quote marks.
 */
public AST getAggregate() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_DECL,"SIGNAL_DECL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_ASSIGN,"SIGNAL_ASSIGN")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(6)).add(
	  astFactory.create(AGGREGATE,"AGGREGATE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(CHOICE,"CHOICE")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))))).add(
	  astFactory.create(ID,"\"1\"")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(CHOICE,"CHOICE")).add(
	  astFactory.create(OTHERS,"OTHERS")))).add(
	  astFactory.create(ID,"\"0\""))))))))))))
	);
}

/**
 * Two COMPONENT_DECL items that have GENERIC_CLAUSE children but no PORT_CLAUSE, so the port
 * switch in component_declaration takes its ASTNULL branch. The INTERFACE_SIGNAL entries carry a
 * mode leaf. The INTERFACE_CONSTANT entries have no mode and end with a default value: a quoted
 * string in the first component and an AND expression in the second.
 */
public AST getArchitectureWithComponentWithGeneric() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_DECL,"COMPONENT_DECL")).add(
	  astFactory.create(ID,"component_c1")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(GENERIC_CLAUSE,"GENERIC_CLAUSE")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(IN,"IN")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(OUT,"OUT")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type2")).add(
	  astFactory.create(ID,"10")).add(
	  astFactory.create(ID,"20")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_CONSTANT,"INTERFACE_CONSTANT")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))).add(
	  astFactory.create(ID,"\"A String\"")))))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_DECL,"COMPONENT_DECL")).add(
	  astFactory.create(ID,"component_c2")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(GENERIC_CLAUSE,"GENERIC_CLAUSE")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_CONSTANT,"INTERFACE_CONSTANT")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MULT,"*")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(ID,"30")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SLICE,"SLICE")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(GTE,">=")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(AND,"and")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(NEGATE,"-")).add(
	  astFactory.create(ID,"signal1")))))))))))))))).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS"))))))))
	);
}

/**
 * A component whose PORT_CLAUSE has three signals in IN, OUT and INOUT modes, followed by two
 * SIGNAL_DECL items. SUBTYPE nodes here have either one type ID or a type ID plus a pair such as
 * 10 and 20, the only two child counts that subtype_indication accepts.
 */
public AST getArchitectureWithComponentSignals() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_DECL,"COMPONENT_DECL")).add(
	  astFactory.create(ID,"component_c1")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(PORT_CLAUSE,"PORT_CLAUSE")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(IN,"IN")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(OUT,"OUT")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type2")).add(
	  astFactory.create(ID,"10")).add(
	  astFactory.create(ID,"20")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(INOUT,"INOUT")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0")))))))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_DECL,"SIGNAL_DECL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(SIGNAL_DECL,"SIGNAL_DECL")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type2")).add(
	  astFactory.create(ID,"10")).add(
	  astFactory.create(ID,"20")))))))).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS"))))))))
	);
}

/**
 * Both the port signal and the SIGNAL_DECL end in a MINUS value after their SUBTYPE.
 * interface_signal_declaration reads that optional expression. signal_declaration stops after
 * subtype_indication, so the extra child on SIGNAL_DECL is left unread when that rule returns to
 * its root.
 */
public AST getArchitectureWithComponentSignalsAssigned() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(ARCHITECTURE_BODY,"ARCHITECTURE_BODY")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.create(ID,"architecture_name_rtl")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ARCHITECTURE_DECL,"ARCHITECTURE_DECL")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(COMPONENT_DECL,"COMPONENT_DECL")).add(
	  astFactory.create(ID,"component_c1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(PORT_CLAUSE,"PORT_CLAUSE")).add(
	  astFactory.make(
	  (new ASTArray(5)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(IN,"IN")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))))))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SIGNAL_DECL,"SIGNAL_DECL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(MINUS,"-")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(ID,"signal2")))))))).add(
	  astFactory.make(
	  (new ASTArray(1)).add(
	  astFactory.create(ARCHITECTURE_STMTS,"ARCHITECTURE_STMTS"))))))))
	);
}

/**
 * A DU whose context clauses come before the library unit: LIBRARY with two IDs and USE with three
 * dotted names. Each dotted name is a single ID node. design_unit loops over the two clauses and
 * then dispatches ENTITY_DECL.
 */
public AST getLibraryAndUseEntity() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(LIBRARY,"LIBRARY")).add(
	  astFactory.create(ID,"lib1")).add(
	  astFactory.create(ID,"lib2")))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(USE,"USE")).add(
	  astFactory.create(ID,"lib1.X.Y")).add(
	  astFactory.create(ID,"lib2.a.b")).add(
	  astFactory.create(ID,"work.aa.bb")))).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(ENTITY_DECL,"ENTITY_DECL")).add(
	  astFactory.create(ID,"entity_name"))))))
	);
}

/**
 * Entity with a PORT_CLAUSE after its name, which entity_header matches before stopping at
 * ASTNULL. The three INTERFACE_SIGNAL children have no default value, so each takes the ASTNULL
 * branch after its SUBTYPE.
 */
public AST getEntityWithSignals() {
return astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(FILE,"FILE")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(DU,"DU")).add(
	  astFactory.make(
	  (new ASTArray(3)).add(
	  astFactory.create(ENTITY_DECL,"ENTITY_DECL")).add(
	  astFactory.create(ID,"entity_name")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(PORT_CLAUSE,"PORT_CLAUSE")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal1")).add(
	  astFactory.create(IN,"IN")).add(
	  astFactory.make(
	  (new ASTArray(2)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type1")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal2")).add(
	  astFactory.create(OUT,"OUT")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type2")).add(
	  astFactory.create(ID,"10")).add(
	  astFactory.create(ID,"20")))))).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(INTERFACE_SIGNAL,"INTERFACE_SIGNAL")).add(
	  astFactory.create(ID,"signal3")).add(
	  astFactory.create(INOUT,"INOUT")).add(
	  astFactory.make(
	  (new ASTArray(4)).add(
	  astFactory.create(SUBTYPE,"SUBTYPE")).add(
	  astFactory.create(ID,"type3")).add(
	  astFactory.create(ID,"30")).add(
	  astFactory.create(ID,"0"))))))))))))
	);
}

/**
 * Installs the token-name table so that TreeParser can show names instead of numbers in messages.
 * No tree is checked until a rule such as file() is called with a root node.
 */
public VHDLGrammar_Test() {
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule that requires a FILE root with one or more DU children. With
	 * getSimpleEntityAtHead the loop calls design_unit twice and then meets ASTNULL, leaving _cnt4
	 * at 2.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		AST file_AST_in = _t;
		
		// __t2 keeps the FILE node so the rule can climb back to it after consuming the children.
		AST __t2 = _t;
		AST tmp1_AST_in = (AST)_t;
		match(_t,FILE);
		// From here _t walks FILE's children from left to right.
		_t = _t.getFirstChild();
		{
		int _cnt4=0;
		_loop4:
		do {
			// getFirstChild and getNextSibling return null at the end of a child list. Swapping in
			// ASTNULL lets getType() run without a null check.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==DU)) {
				design_unit(_t);
				_t = _retTree;
			}
			else {
				// A FILE with no DU child fails here with NoViableAltException. After at least one
				// DU, any other node ends the loop.
				if ( _cnt4>=1 ) { break _loop4; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt4++;
		} while (true);
		}
		// Return to the saved root and report its next sibling. Nodes after the last matched child
		// are not inspected.
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A DU holds zero or more LIBRARY or USE clauses followed by exactly one library unit. A DU
	 * with no children reaches library_unit with ASTNULL and throws.
	 */
	public final void design_unit(AST _t) throws RecognitionException {
		
		AST design_unit_AST_in = _t;
		
		AST __t6 = _t;
		AST tmp2_AST_in = (AST)_t;
		match(_t,DU);
		_t = _t.getFirstChild();
		{
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			// Context clauses must come first. The first node that is neither LIBRARY nor USE ends
			// the loop and must be a library unit.
			if ((_t.getType()==LIBRARY||_t.getType()==USE)) {
				context_clause(_t);
				_t = _retTree;
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
		library_unit(_t);
		_t = _retTree;
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends a LIBRARY or USE node to its clause rule. design_unit checks for one of these two
	 * types before calling, so from that path the default branch is not reached.
	 */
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
	
	/**
	 * Picks the unit rule by node type: entity, architecture, configuration, package declaration
	 * or package body. Any other type, ASTNULL included, throws.
	 */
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
	 * RAW_TEXT wraps exactly one expression child. concurrent_statement is the caller.
	 */
	public final void raw_text(AST _t) throws RecognitionException {
		
		AST raw_text_AST_in = _t;
		
		AST __t11 = _t;
		AST tmp3_AST_in = (AST)_t;
		match(_t,RAW_TEXT);
		_t = _t.getFirstChild();
		expression(_t);
		_t = _retTree;
		_t = __t11;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Recursive check of expression trees. ID, AGGREGATE and SLICE go to primary, and every
	 * operator node is matched with its children checked as expressions. AND, OR, XOR and XNOR
	 * take two or more operands, the other binary operators take exactly two, and NOT, ABS and
	 * NEGATE take one. A missing operand arrives as ASTNULL and reaches the default branch.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = _t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// The rule does not step into these nodes here; primary matches the node itself and
		// handles its children.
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
			// Saving the AND node lets the rule step past the whole subtree once all operands are
			// read.
			AST __t106 = _t;
			AST tmp4_AST_in = (AST)_t;
			match(_t,AND);
			_t = _t.getFirstChild();
			// The first operand is required, and the loop that follows demands at least one more.
			expression(_t);
			_t = _retTree;
			{
			int _cnt108=0;
			_loop108:
			do {
				if (_t==null) _t=ASTNULL;
				// Example: the AND in getSignalAssign has MINUS, MULT and GTE children. The call
				// above takes MINUS and this loop then reads MULT and GTE, leaving _cnt108 at 2.
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					// With no second operand _cnt108 is still 0 and the rule throws, so a
					// one-operand AND is rejected.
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
		// Same shape as AND: one required operand plus a loop that needs at least one more.
		case OR:
		{
			{
			AST __t109 = _t;
			AST tmp5_AST_in = (AST)_t;
			match(_t,OR);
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
		// XOR and XNOR below repeat the same two-or-more operand pattern.
		case XOR:
		{
			{
			AST __t112 = _t;
			AST tmp6_AST_in = (AST)_t;
			match(_t,XOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt114=0;
			_loop114:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt114>=1 ) { break _loop114; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt114++;
			} while (true);
			}
			_t = __t112;
			_t = _t.getNextSibling();
			}
			break;
		}
		case XNOR:
		{
			{
			AST __t115 = _t;
			AST tmp7_AST_in = (AST)_t;
			match(_t,XNOR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			int _cnt117=0;
			_loop117:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					expression(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt117>=1 ) { break _loop117; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt117++;
			} while (true);
			}
			_t = __t115;
			_t = _t.getNextSibling();
			}
			break;
		}
		// NAND and each operator down to GTE make exactly two operand calls. A third child is not
		// read before the rule returns to the saved node.
		case NAND:
		{
			{
			AST __t118 = _t;
			AST tmp8_AST_in = (AST)_t;
			match(_t,NAND);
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
		case NOR:
		{
			{
			AST __t119 = _t;
			AST tmp9_AST_in = (AST)_t;
			match(_t,NOR);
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
		case SLL:
		{
			{
			AST __t120 = _t;
			AST tmp10_AST_in = (AST)_t;
			match(_t,SLL);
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
		case SRL:
		{
			{
			AST __t121 = _t;
			AST tmp11_AST_in = (AST)_t;
			match(_t,SRL);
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
		case SLA:
		{
			{
			AST __t122 = _t;
			AST tmp12_AST_in = (AST)_t;
			match(_t,SLA);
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
		case SRA:
		{
			{
			AST __t123 = _t;
			AST tmp13_AST_in = (AST)_t;
			match(_t,SRA);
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
		case ROL:
		{
			{
			AST __t124 = _t;
			AST tmp14_AST_in = (AST)_t;
			match(_t,ROL);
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
		case ROR:
		{
			{
			AST __t125 = _t;
			AST tmp15_AST_in = (AST)_t;
			match(_t,ROR);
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
		case PLUS:
		{
			{
			AST __t126 = _t;
			AST tmp16_AST_in = (AST)_t;
			match(_t,PLUS);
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
		// This is the two-operand MINUS, for example MINUS(signal1, signal2) in the fixtures.
		case MINUS:
		{
			{
			AST __t127 = _t;
			AST tmp17_AST_in = (AST)_t;
			match(_t,MINUS);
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
		case JOIN:
		{
			{
			AST __t128 = _t;
			AST tmp18_AST_in = (AST)_t;
			match(_t,JOIN);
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
		case MULT:
		{
			{
			AST __t129 = _t;
			AST tmp19_AST_in = (AST)_t;
			match(_t,MULT);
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
		case DIV:
		{
			{
			AST __t130 = _t;
			AST tmp20_AST_in = (AST)_t;
			match(_t,DIV);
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
		case MOD:
		{
			{
			AST __t131 = _t;
			AST tmp21_AST_in = (AST)_t;
			match(_t,MOD);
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
		case REM:
		{
			{
			AST __t132 = _t;
			AST tmp22_AST_in = (AST)_t;
			match(_t,REM);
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
		case POW:
		{
			{
			AST __t133 = _t;
			AST tmp23_AST_in = (AST)_t;
			match(_t,POW);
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
		case EQ:
		{
			{
			AST __t134 = _t;
			AST tmp24_AST_in = (AST)_t;
			match(_t,EQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t134;
			_t = _t.getNextSibling();
			}
			break;
		}
		case NEQ:
		{
			{
			AST __t135 = _t;
			AST tmp25_AST_in = (AST)_t;
			match(_t,NEQ);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t135;
			_t = _t.getNextSibling();
			}
			break;
		}
		case LT:
		{
			{
			AST __t136 = _t;
			AST tmp26_AST_in = (AST)_t;
			match(_t,LT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t136;
			_t = _t.getNextSibling();
			}
			break;
		}
		case LTE:
		{
			{
			AST __t137 = _t;
			AST tmp27_AST_in = (AST)_t;
			match(_t,LTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t137;
			_t = _t.getNextSibling();
			}
			break;
		}
		case GT:
		{
			{
			AST __t138 = _t;
			AST tmp28_AST_in = (AST)_t;
			match(_t,GT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t138;
			_t = _t.getNextSibling();
			}
			break;
		}
		case GTE:
		{
			{
			AST __t139 = _t;
			AST tmp29_AST_in = (AST)_t;
			match(_t,GTE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t139;
			_t = _t.getNextSibling();
			}
			break;
		}
		// Unary operator: NOT, like ABS and NEGATE below, checks a single child.
		case NOT:
		{
			{
			AST __t140 = _t;
			AST tmp30_AST_in = (AST)_t;
			match(_t,NOT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t140;
			_t = _t.getNextSibling();
			}
			break;
		}
		case ABS:
		{
			{
			AST __t141 = _t;
			AST tmp31_AST_in = (AST)_t;
			match(_t,ABS);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t141;
			_t = _t.getNextSibling();
			}
			break;
		}
		// NEGATE is the one-child minus; the fixtures build it with the same "-" text as MINUS.
		case NEGATE:
		{
			{
			AST __t142 = _t;
			AST tmp32_AST_in = (AST)_t;
			match(_t,NEGATE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t142;
			_t = _t.getNextSibling();
			}
			break;
		}
		// Any other type, including ASTNULL for a missing operand, ends in NoViableAltException.
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * LIBRARY lists one or more ID leaves. getLibraryAndUseEntity passes lib1 and lib2, so
	 * identifier runs twice.
	 */
	public final void library_clause(AST _t) throws RecognitionException {
		
		AST library_clause_AST_in = _t;
		
		AST __t14 = _t;
		AST tmp35_AST_in = (AST)_t;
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
				// An empty LIBRARY node throws here because _cnt16 is still 0.
				if ( _cnt16>=1 ) { break _loop16; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt16++;
		} while (true);
		}
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as library_clause under a USE root. A name such as lib1.X.Y arrives as one ID
	 * node and is not split.
	 */
	public final void use_clause(AST _t) throws RecognitionException {
		
		AST use_clause_AST_in = _t;
		
		AST __t18 = _t;
		AST tmp36_AST_in = (AST)_t;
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
				if ( _cnt20>=1 ) { break _loop20; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt20++;
		} while (true);
		}
		_t = __t18;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches one ID leaf and steps to its sibling without looking at any children. Most rules use
	 * it for names, and for numbers that are stored as ID nodes.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = _t;
		
		AST tmp37_AST_in = (AST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * ENTITY_DECL holds an ID, followed by whatever clauses entity_header accepts from the
	 * remaining siblings.
	 */
	public final void entity_declaration(AST _t) throws RecognitionException {
		
		AST entity_declaration_AST_in = _t;
		
		AST __t23 = _t;
		AST tmp38_AST_in = (AST)_t;
		match(_t,ENTITY_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		// entity_header has no root node of its own; it carries on over the same child list.
		entity_header(_t);
		_t = _retTree;
		_t = __t23;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks only the first child, an ID, then returns to the saved node without looking at any
	 * later children.
	 */
	public final void configuration_declaration(AST _t) throws RecognitionException {
		
		AST configuration_declaration_AST_in = _t;
		
		AST __t50 = _t;
		AST tmp39_AST_in = (AST)_t;
		match(_t,CONFIG_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t50;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same single-ID check as configuration_declaration, under a PACKAGE_DECL root.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST package_declaration_AST_in = _t;
		
		AST __t52 = _t;
		AST tmp40_AST_in = (AST)_t;
		match(_t,PACKAGE_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * ARCHITECTURE_BODY children are read in this order: entity ID, architecture ID,
	 * ARCHITECTURE_DECL, ARCHITECTURE_STMTS. Each part is required, so a missing one throws from
	 * match.
	 */
	public final void architecture_body(AST _t) throws RecognitionException {
		
		AST architecture_body_AST_in = _t;
		AST entity = null;
		AST architecture = null;
		
		AST __t54 = _t;
		AST tmp41_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_BODY);
		_t = _t.getFirstChild();
		// Holds the entity name node, or null when the slot is ASTNULL; in that case the
		// identifier call that follows throws.
		entity = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		architecture = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		architecture_declarative_part(_t);
		_t = _retTree;
		architecture_statement_part(_t);
		_t = _retTree;
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same single-ID check as package_declaration, under a PACKAGE_BODY root.
	 */
	public final void package_body(AST _t) throws RecognitionException {
		
		AST package_body_AST_in = _t;
		
		AST __t155 = _t;
		AST tmp42_AST_in = (AST)_t;
		match(_t,PACKAGE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t155;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Reads sibling clauses of three kinds in any order and any number, including none and
	 * repeats. The first node of any other type, such as ASTNULL, stops the loop and is returned
	 * in _retTree.
	 */
	public final void entity_header(AST _t) throws RecognitionException {
		
		AST entity_header_AST_in = _t;
		
		{
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
				break _loop30;
			}
			}
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * GENERIC_CLAUSE needs at least one INTERFACE_SIGNAL or INTERFACE_CONSTANT child, and an empty
	 * clause throws. getArchitectureWithComponentWithGeneric mixes both kinds in one clause.
	 */
	public final void generic_clause(AST _t) throws RecognitionException {
		
		AST generic_clause_AST_in = _t;
		
		AST __t28 = _t;
		AST tmp43_AST_in = (AST)_t;
		match(_t,GENERIC_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt30=0;
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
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
	
	/**
	 * Same rule as generic_clause under a PORT_CLAUSE root, including the requirement of at least
	 * one entry.
	 */
	public final void port_clause(AST _t) throws RecognitionException {
		
		AST port_clause_AST_in = _t;
		
		AST __t32 = _t;
		AST tmp44_AST_in = (AST)_t;
		match(_t,PORT_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt34=0;
		_loop34:
		do {
			if (_t==null) _t=ASTNULL;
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
	
	/**
	 * COMMENT_CLAUSE holds one or more expressions. Whether a child is read as another expression
	 * is decided by _tokenSet_0, as in the operand loops of expression.
	 */
	public final void comment_clause(AST _t) throws RecognitionException {
		
		AST comment_clause_AST_in = _t;
		
		AST __t36 = _t;
		AST tmp45_AST_in = (AST)_t;
		match(_t,COMMENT_CLAUSE);
		_t = _t.getFirstChild();
		{
		int _cnt38=0;
		_loop38:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				expression(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt38>=1 ) { break _loop38; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt38++;
		} while (true);
		}
		_t = __t36;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends each interface entry to the signal or constant rule by its root type; any other type
	 * throws.
	 */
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
	
	/**
	 * INTERFACE_SIGNAL children, in order: name ID, mode leaf, SUBTYPE subtree, then an optional
	 * default expression.
	 */
	public final void interface_signal_declaration(AST _t) throws RecognitionException {
		
		AST interface_signal_declaration_AST_in = _t;
		
		AST __t41 = _t;
		AST tmp46_AST_in = (AST)_t;
		match(_t,INTERFACE_SIGNAL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		mode(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		{
		// The next node's type decides whether a default value follows. Any listed expression type
		// calls expression, ASTNULL means the child list has ended, and anything else throws.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case OR:
		case NAND:
		case NOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case XOR:
		case XNOR:
		case EQ:
		case MULT:
		case AND:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case NEGATE:
		case JOIN:
		case DIV:
		case MOD:
		case REM:
		case POW:
		case ABS:
		case NOT:
		case AGGREGATE:
		case PLUS:
		case MINUS:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		// Type 3 is NULL_TREE_LOOKAHEAD in _tokenNames, the type of the ASTNULL that replaced the
		// null end of the child list.
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t41;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Like the signal form but with no mode: name, SUBTYPE, then an optional default. In
	 * getArchitectureWithComponentWithGeneric the first constant's default is the ID "\"A
	 * String\"", which takes the ID case.
	 */
	public final void interface_constant_declaration(AST _t) throws RecognitionException {
		
		AST interface_constant_declaration_AST_in = _t;
		
		AST __t44 = _t;
		AST tmp47_AST_in = (AST)_t;
		match(_t,INTERFACE_CONSTANT);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case OR:
		case NAND:
		case NOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case XOR:
		case XNOR:
		case EQ:
		case MULT:
		case AND:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case NEGATE:
		case JOIN:
		case DIV:
		case MOD:
		case REM:
		case POW:
		case ABS:
		case NOT:
		case AGGREGATE:
		case PLUS:
		case MINUS:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		// End of the children, so the constant has no default value.
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t44;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts exactly one mode leaf (IN, OUT, INOUT, BUFFER or LINKAGE) and moves past it without
	 * examining children.
	 */
	public final void mode(AST _t) throws RecognitionException {
		
		AST mode_AST_in = _t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IN:
		{
			AST tmp48_AST_in = (AST)_t;
			match(_t,IN);
			_t = _t.getNextSibling();
			break;
		}
		case OUT:
		{
			AST tmp49_AST_in = (AST)_t;
			match(_t,OUT);
			_t = _t.getNextSibling();
			break;
		}
		case INOUT:
		{
			AST tmp50_AST_in = (AST)_t;
			match(_t,INOUT);
			_t = _t.getNextSibling();
			break;
		}
		case BUFFER:
		{
			AST tmp51_AST_in = (AST)_t;
			match(_t,BUFFER);
			_t = _t.getNextSibling();
			break;
		}
		case LINKAGE:
		{
			AST tmp52_AST_in = (AST)_t;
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
	 * SUBTYPE holds a type ID, optionally followed by two more IDs. SUBTYPE(type2, 10, 20) takes
	 * the ID branch and reads both extra IDs, while SUBTYPE(type1) meets ASTNULL and stops. With
	 * exactly one extra ID, the second identifier call receives null and match throws
	 * MismatchedTokenException.
	 */
	public final void subtype_indication(AST _t) throws RecognitionException {
		
		AST subtype_indication_AST_in = _t;
		
		AST __t47 = _t;
		AST tmp53_AST_in = (AST)_t;
		match(_t,SUBTYPE);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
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
		}
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * ARCHITECTURE_DECL holds zero or more COMPONENT_DECL or SIGNAL_DECL children in any order. An
	 * empty node is accepted, as in getSimpleArchitecture.
	 */
	public final void architecture_declarative_part(AST _t) throws RecognitionException {
		
		AST architecture_declarative_part_AST_in = _t;
		
		AST __t56 = _t;
		AST tmp55_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_DECL);
		_t = _t.getFirstChild();
		{
		_loop58:
		do {
			if (_t==null) _t=ASTNULL;
			// The first child of any other type ends the loop without error, and the rule returns
			// to its root without checking the rest.
			if ((_t.getType()==COMPONENT_DECL||_t.getType()==SIGNAL_DECL)) {
				block_declarative_item(_t);
				_t = _retTree;
			}
			else {
				break _loop58;
			}
			
		} while (true);
		}
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * ARCHITECTURE_STMTS holds zero or more concurrent statements. Membership in _tokenSet_1
	 * decides whether the next child goes to concurrent_statement.
	 */
	public final void architecture_statement_part(AST _t) throws RecognitionException {
		
		AST architecture_statement_part_AST_in = _t;
		
		AST __t68 = _t;
		AST tmp56_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_STMTS);
		_t = _t.getFirstChild();
		{
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				concurrent_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop70;
			}
			
		} while (true);
		}
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends a declaration item to the component or signal rule by its root type; any other type
	 * throws.
	 */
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
	
	/**
	 * COMPONENT_DECL holds a name ID, then an optional GENERIC_CLAUSE, then an optional
	 * PORT_CLAUSE, in that order.
	 */
	public final void component_declaration(AST _t) throws RecognitionException {
		
		AST component_declaration_AST_in = _t;
		
		AST __t62 = _t;
		AST tmp57_AST_in = (AST)_t;
		match(_t,COMPONENT_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		// A PORT_CLAUSE or the end marker here means there are no generics, and the port switch
		// below handles it.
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
		}
		{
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
		}
		_t = __t62;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * SIGNAL_DECL checks the name and then the SUBTYPE only. Any child after the SUBTYPE, such as
	 * a default value, is not visited before the rule returns to __t66.
	 */
	public final void signal_declaration(AST _t) throws RecognitionException {
		
		AST signal_declaration_AST_in = _t;
		
		AST __t66 = _t;
		AST tmp58_AST_in = (AST)_t;
		match(_t,SIGNAL_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		subtype_indication(_t);
		_t = _retTree;
		_t = __t66;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Handles one statement chosen by root type: raw text, component instantiation, signal
	 * assignment, process block or generate check. Any other type throws.
	 */
	public final void concurrent_statement(AST _t) throws RecognitionException {
		
		AST concurrent_statement_AST_in = _t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case RAW_TEXT:
		{
			raw_text(_t);
			_t = _retTree;
			break;
		}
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * COMPONENT_INST holds a label ID and a unit ID, then an optional architecture ID, GENERIC_MAP
	 * and PORT_MAP. Whether each optional part is present is decided by peeking at the next
	 * child's type.
	 */
	public final void component_instantiation_statement(AST _t) throws RecognitionException {
		
		AST component_instantiation_statement_AST_in = _t;
		AST label = null;
		AST unit = null;
		AST arch = null;
		
		AST __t74 = _t;
		AST tmp59_AST_in = (AST)_t;
		match(_t,COMPONENT_INST);
		_t = _t.getFirstChild();
		label = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		unit = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		// An ID here is the architecture name, while a map node or ASTNULL means it was left out.
		// For example, getComponentInstArch sets arch to component1_arch, and getComponentInst
		// leaves arch null.
		switch ( _t.getType()) {
		case ID:
		{
			arch = (_t == ASTNULL) ? null : (AST)_t;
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
		}
		{
		if (_t==null) _t=ASTNULL;
		// The order is fixed, generics before ports. ASTNULL or a PORT_MAP here means there is no
		// generic map.
		switch ( _t.getType()) {
		case GENERIC_MAP:
		{
			generic_map_aspect(_t);
			_t = _retTree;
			break;
		}
		case 3:
		case PORT_MAP:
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
		}
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * SIGNAL_ASSIGN holds the target, read through primary (so an ID, SLICE or AGGREGATE),
	 * followed by the value as one expression. concurrent_statement and sequential_statement both
	 * use it.
	 */
	public final void component_signal_assignment_statement(AST _t) throws RecognitionException {
		
		AST component_signal_assignment_statement_AST_in = _t;
		AST waveform = null;
		
		AST __t89 = _t;
		AST tmp60_AST_in = (AST)_t;
		match(_t,SIGNAL_ASSIGN);
		_t = _t.getFirstChild();
		primary(_t);
		_t = _retTree;
		waveform = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		_t = __t89;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * PROCESS_BLOCK holds two IDs and then two SEQUENTIAL_LIST subtrees, all four required and in
	 * this order.
	 */
	public final void process_block(AST _t) throws RecognitionException {
		
		AST process_block_AST_in = _t;
		AST clock = null;
		AST reset = null;
		
		AST __t91 = _t;
		AST tmp61_AST_in = (AST)_t;
		match(_t,PROCESS_BLOCK);
		_t = _t.getFirstChild();
		clock = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		reset = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		sequential_list(_t);
		_t = _retTree;
		sequential_list(_t);
		_t = _retTree;
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * GENERATE_CHECK_STMT holds exactly two expressions, read as label and then check.
	 */
	public final void generate_check_stmt(AST _t) throws RecognitionException {
		
		AST generate_check_stmt_AST_in = _t;
		AST label = null;
		AST check = null;
		
		AST __t93 = _t;
		AST tmp62_AST_in = (AST)_t;
		match(_t,GENERATE_CHECK_STMT);
		_t = _t.getFirstChild();
		label = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		check = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends a sequential statement to the assignment, if or case rule by its root type; any other
	 * type throws.
	 */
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
	
	/**
	 * IF_STMT holds a condition expression, one required sequential statement, then an optional
	 * second one. A missing second child shows up as ASTNULL, which is case 3.
	 */
	public final void if_statement(AST _t) throws RecognitionException {
		
		AST if_statement_AST_in = _t;
		AST sel = null;
		
		AST __t99 = _t;
		AST tmp63_AST_in = (AST)_t;
		match(_t,IF_STMT);
		_t = _t.getFirstChild();
		sel = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		sequential_statement(_t);
		_t = _retTree;
		{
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
		}
		_t = __t99;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * CASE_STMT holds a selector expression and an ID, then one or more CHOICE-and-statement
	 * pairs. Each pass reads a CHOICE and the statement right after it, so a CHOICE with no
	 * following statement throws.
	 */
	public final void case_statement(AST _t) throws RecognitionException {
		
		AST case_statement_AST_in = _t;
		AST sel = null;
		AST dest = null;
		
		AST __t102 = _t;
		AST tmp64_AST_in = (AST)_t;
		match(_t,CASE_STMT);
		_t = _t.getFirstChild();
		sel = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		dest = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		{
		int _cnt104=0;
		_loop104:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==CHOICE)) {
				choice(_t);
				_t = _retTree;
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				// A case with no CHOICE at all fails. After the first pair, any non-CHOICE child
				// ends the loop.
				if ( _cnt104>=1 ) { break _loop104; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt104++;
		} while (true);
		}
		_t = __t102;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * GENERIC_MAP wraps an association list; an empty map fails inside association_list.
	 */
	public final void generic_map_aspect(AST _t) throws RecognitionException {
		
		AST generic_map_aspect_AST_in = _t;
		
		AST __t79 = _t;
		AST tmp65_AST_in = (AST)_t;
		match(_t,GENERIC_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as generic_map_aspect under a PORT_MAP root.
	 */
	public final void port_map_aspect(AST _t) throws RecognitionException {
		
		AST port_map_aspect_AST_in = _t;
		
		AST __t81 = _t;
		AST tmp66_AST_in = (AST)_t;
		match(_t,PORT_MAP);
		_t = _t.getFirstChild();
		association_list(_t);
		_t = _retTree;
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first association is read without any check, so an empty map throws inside
	 * association_element. Later children are read for as long as they are ASSOCIATION nodes.
	 */
	public final void association_list(AST _t) throws RecognitionException {
		
		AST association_list_AST_in = _t;
		
		association_element(_t);
		_t = _retTree;
		{
		_loop83:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ASSOCIATION)) {
				association_element(_t);
				_t = _retTree;
			}
			else {
				break _loop83;
			}
			
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * Chooses between the named form, ASSOCIATION(formal ID, actual expression), and the
	 * positional form, ASSOCIATION(expression).
	 */
	public final void association_element(AST _t) throws RecognitionException {
		
		AST association_element_AST_in = _t;
		
		if (_t==null) _t=ASTNULL;
		// The child count of the original node decides the form. ASSOCIATION(signal2, signal3) has
		// two children and takes this branch, with identifier reading signal2 and expression
		// reading signal3. ASSOCIATION(signal1) has one child and falls to the next branch.
		if ((_t.getType()==ASSOCIATION) && (_t.getType()==3||_t.getType()==ASSOCIATION) && (association_element_AST_in.getNumberOfChildren()>1)) {
			AST __t86 = _t;
			AST tmp67_AST_in = (AST)_t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t86;
			_t = _t.getNextSibling();
		}
		else if ((_t.getType()==ASSOCIATION) && (_t.getType()==3||_t.getType()==ASSOCIATION)) {
			AST __t87 = _t;
			AST tmp68_AST_in = (AST)_t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t87;
			_t = _t.getNextSibling();
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		_retTree = _t;
	}
	
	/**
	 * Handles the three operand forms: a plain ID, a SLICE over a name, or an AGGREGATE of element
	 * associations.
	 */
	public final void primary(AST _t) throws RecognitionException {
		
		AST primary_AST_in = _t;
		AST from = null;
		AST to = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			identifier(_t);
			_t = _retTree;
			break;
		}
		case SLICE:
		{
			{
			AST __t144 = _t;
			AST tmp69_AST_in = (AST)_t;
			match(_t,SLICE);
			_t = _t.getFirstChild();
			// A SLICE holds a name ID, a from ID and an optional to ID. SLICE(signal2, 30) leaves
			// to null, and SLICE(signal3, 30, 0) sets it to the 0 node.
			identifier(_t);
			_t = _retTree;
			from = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				to = (_t == ASTNULL) ? null : (AST)_t;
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
			}
			_t = __t144;
			_t = _t.getNextSibling();
			}
			break;
		}
		case AGGREGATE:
		{
			{
			AST __t146 = _t;
			AST tmp70_AST_in = (AST)_t;
			match(_t,AGGREGATE);
			_t = _t.getFirstChild();
			{
			int _cnt148=0;
			_loop148:
			do {
				if (_t==null) _t=ASTNULL;
				// Each pass consumes one element association, which spans two children when it
				// starts with a CHOICE. At least one association is required.
				if ((_tokenSet_2.member(_t.getType()))) {
					element_association(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt148>=1 ) { break _loop148; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt148++;
			} while (true);
			}
			_t = __t146;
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
	
	/**
	 * SEQUENTIAL_LIST holds zero or more sequential statements. The loop tests the three statement
	 * types directly, and any other child ends it.
	 */
	public final void sequential_list(AST _t) throws RecognitionException {
		
		AST sequential_list_AST_in = _t;
		
		AST __t95 = _t;
		AST tmp71_AST_in = (AST)_t;
		match(_t,SEQUENTIAL_LIST);
		_t = _t.getFirstChild();
		{
		_loop97:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SIGNAL_ASSIGN||_t.getType()==IF_STMT||_t.getType()==CASE_STMT)) {
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop97;
			}
			
		} while (true);
		}
		_t = __t95;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * CHOICE wraps either one expression or the OTHERS leaf. getAggregate uses both: MINUS in the
	 * first choice and OTHERS in the second.
	 */
	public final void choice(AST _t) throws RecognitionException {
		
		AST choice_AST_in = _t;
		
		AST __t152 = _t;
		AST tmp72_AST_in = (AST)_t;
		match(_t,CHOICE);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case OR:
		case NAND:
		case NOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case XOR:
		case XNOR:
		case EQ:
		case MULT:
		case AND:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case NEGATE:
		case JOIN:
		case DIV:
		case MOD:
		case REM:
		case POW:
		case ABS:
		case NOT:
		case AGGREGATE:
		case PLUS:
		case MINUS:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case OTHERS:
		{
			AST tmp73_AST_in = (AST)_t;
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
		_t = __t152;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An optional CHOICE followed by one required expression. When the current node is already an
	 * expression type, the empty branch goes straight on to expression.
	 */
	public final void element_association(AST _t) throws RecognitionException {
		
		AST element_association_AST_in = _t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		case OR:
		case NAND:
		case NOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case XOR:
		case XNOR:
		case EQ:
		case MULT:
		case AND:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case NEGATE:
		case JOIN:
		case DIV:
		case MOD:
		case REM:
		case POW:
		case ABS:
		case NOT:
		case AGGREGATE:
		case PLUS:
		case MINUS:
		case SLICE:
		{
			break;
		}
		case CHOICE:
		{
			choice(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Runs on both paths. In getAggregate, CHOICE(MINUS) and "1" form the first association,
		// the SLICE alone forms the second, and CHOICE(OTHERS) with "0" forms the third.
		expression(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Matches a single INT leaf and moves to its sibling. ID nodes with numeric text, as in the
	 * sample trees, are matched by identifier instead.
	 */
	public final void numeric_literal(AST _t) throws RecognitionException {
		
		AST numeric_literal_AST_in = _t;
		
		AST tmp74_AST_in = (AST)_t;
		match(_t,INT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type, and read through tokenNames when TreeParser builds error messages.
	 * Entries 0 to 3 are reserved types, and index 3 names the type of ASTNULL that the case 3
	 * branches test for.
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
	 * Word array for _tokenSet_0. BitSet treats each long as 64 membership flags. Both the operand
	 * loops in expression and comment_clause apply this set before calling expression.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -824633720832L, 319L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Word array for _tokenSet_1, the set architecture_statement_part checks before each call to
	 * concurrent_statement.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 24117312L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Word array for _tokenSet_2, the set that the AGGREGATE loop in primary checks before each
	 * call to element_association.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { -824633720832L, 831L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}

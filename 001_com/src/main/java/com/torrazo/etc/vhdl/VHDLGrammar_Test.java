/*
 * Checks the shape of VHDL syntax trees made of antlr.collections.AST nodes, and also builds
 * hand-made trees in that shape. Each get method assembles one tree with the inherited astFactory.
 * The integer types it uses agree with positions in _tokenNames, such as 4 for FILE and 35 for ID.
 * The rule methods walk a tree from its FILE root, one method per node kind, moving a cursor _t
 * along each child list and handing the next position back through the inherited _retTree field. A
 * node of an unexpected type makes a rule throw a RecognitionException; the walk builds nothing
 * and returns nothing.
 */
package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/**
 * A tree parser that only recognises: every rule is void, and its single output is the next cursor
 * position it leaves in _retTree. The rules name token types by constants from
 * VHDLGrammar_TestTokenTypes, while the get methods write the numbers out; those numbers match the
 * positions of the same names in _tokenNames.
 */
public class VHDLGrammar_Test extends TreeParser       implements VHDLGrammar_TestTokenTypes
 {

	/**
	 * Builds the smallest tree: FILE over one DU over an ENTITY_DECL whose only child is the ID
	 * node entity_name. astFactory.make treats the first ASTArray entry as the root and the
	 * remaining entries as its children, so each nested make call forms one subtree.
	 */
	public AST getSimpleEntity () {
        // Traced through file: FILE holds one DU, design_unit finds no LIBRARY or USE, and
        // library_unit sends ENTITY_DECL to entity_declaration. There identifier consumes
        // entity_name, and entity_header receives null, turns it into ASTNULL of type 3 and takes
        // the empty branch of both its switches, so the walk ends without an exception.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(2))
                .add(astFactory.create(8,"ENTITY_DECL"))
                .add(astFactory.create(35,"entity_name"))
            ))
        )));
        // The FILE node has no sibling, so after file walks this tree it leaves null in _retTree.
        return _AST_FILE;
	}

	/**
	 * Builds a FILE with two DU children, the entity named by Entity2044 first and entity_name
	 * second, so the one-or-more loop in file walks more than one design unit.
	 */
	public AST getSimpleEntityAtHead () {
        // Becomes the text of the first ENTITY_DECL's ID node; identifier checks only the node
        // type, so no rule inspects this text.
        String Entity2044 = "entity_name2";
        // The size 3 matches the FILE root plus the two DU subtrees added below. ASTArray keeps
        // its entries in an array of the given size, so a size smaller than the number of add
        // calls fails at run time.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(3))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(2))
                .add(astFactory.create(8,"ENTITY_DECL"))
                .add(astFactory.create(35,Entity2044))
            ))
        ))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(2))
                .add(astFactory.create(8,"ENTITY_DECL"))
                .add(astFactory.create(35,"entity_name"))
            ))
        )));
        return _AST_FILE;
	}

	/**
	 * Builds an ARCHITECTURE_BODY with the entity name, the architecture name, an empty
	 * ARCHITECTURE_DECL and an empty ARCHITECTURE_STMTS: the four children architecture_body
	 * reads, in the order it reads them.
	 */
	public AST getSimpleArchitecture () {
        // The parentheses, not the indentation, decide the nesting. ARCHITECTURE_STMTS is added to
        // the same ASTArray(5) as ARCHITECTURE_DECL, making it the fifth entry and so the last
        // child of ARCHITECTURE_BODY. Both part nodes have no children, which their zero-or-more
        // loops accept.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                )
            )
            .add(astFactory.make((new ASTArray(1))
                .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
            ))
        ))
        )));
        return _AST_FILE;
	}

	/**
	 * Builds an architecture with two component instances. instance_i1 has only a label and a unit
	 * name, while instance_i2 adds a PORT_MAP of five ASSOCIATION nodes that cover each form
	 * association_element and primary accept.
	 */
	public AST getComponentInst () {
        // Walking the PORT_MAP: the first ASSOCIATION has one child, so association_element reads
        // signal1 as the actual. The second has two children and reads signal2 as the formal and
        // signal3 as the actual. The third pairs signal3 with a JOIN node (type 47, text "&") of
        // two operands. The last two pair a name with a SLICE of one bound (30) and of two bounds
        // (30 and 0).
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                ))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i1"))
                        .add(astFactory.create(35,"component_c1"))
                    ))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i2"))
                        .add(astFactory.create(35,"component_c2"))
                        .add(astFactory.make((new ASTArray(6))
                            .add(astFactory.create(25,"PORT_MAP"))
                            .add(astFactory.make((new ASTArray(2))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal1"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.create(35,"signal3"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(47,"&"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal3"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal2"))
                                    .add(astFactory.create(35,"30"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                            ))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Same tree as getComponentInst, except that each COMPONENT_INST carries a third ID, the
	 * architecture name, between the unit name and any map.
	 */
	public AST getComponentInstArch () {
        // For instance_i1 the first switch in component_instantiation_statement sees
        // component1_arch as an ID and consumes it as arch, and the next two switches see type 3
        // and skip. For instance_i2 it consumes component2_arch, the generic switch sees PORT_MAP
        // and skips, and the port switch walks the map.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                ))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i1"))
                        .add(astFactory.create(35,"component_c1"))
                        .add(astFactory.create(35,"component1_arch"))
                    ))
                    .add(astFactory.make((new ASTArray(5))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i2"))
                        .add(astFactory.create(35,"component_c2"))
                        .add(astFactory.create(35,"component2_arch"))
                        .add(astFactory.make((new ASTArray(6))
                            .add(astFactory.create(25,"PORT_MAP"))
                            .add(astFactory.make((new ASTArray(2))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal1"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.create(35,"signal3"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(47,"&"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal3"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal2"))
                                    .add(astFactory.create(35,"30"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                            ))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Variant in which instance_i2 carries a GENERIC_MAP instead of a PORT_MAP, holding one
	 * single-child ASSOCIATION and one two-child ASSOCIATION.
	 */
	public AST getComponentInstGeneric () {
        // After generic_map_aspect the cursor is null, so the port switch in
        // component_instantiation_statement reads type 3 and skips the port map.
        // generic_map_aspect and port_map_aspect both use association_list, so a GENERIC_MAP
        // accepts the same ASSOCIATION shapes as a PORT_MAP.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                ))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i1"))
                        .add(astFactory.create(35,"component_c1"))
                    ))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(18,"COMPONENT_INST"))
                        .add(astFactory.create(35,"instance_i2"))
                        .add(astFactory.create(35,"component_c2"))
                        .add(astFactory.make((new ASTArray(3))
                            .add(astFactory.create(24,"GENERIC_MAP"))
                            .add(astFactory.make((new ASTArray(2))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal1"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(68,"ASSOCIATION"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.create(35,"signal3"))
                            ))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds a signal signal1 declared with type1 and two SIGNAL_ASSIGN statements to it. The
	 * second wraps the first one's value in a NOT, so expression recurses through nested
	 * operators.
	 */
	public AST getSignalAssign () {
        // The "and" node (type 37) has three operands, which the one-or-more loop in expression
        // allows for AND, OR, XOR and XNOR; the other two-operand operators read exactly two. Two
        // types carry the text "-": 51 (MINUS) with two operands and 56 (NEGATE) with one. The
        // rules choose by type, never by text.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(2))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(16,"SIGNAL_DECL"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type1"))
                        ))
                    ))
                ))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(19,"SIGNAL_ASSIGN"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(37,"and"))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(51,"-"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.create(35,"signal2"))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(52,"*"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal2"))
                                    .add(astFactory.create(35,"30"))
                                ))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(69,"SLICE"))
                                    .add(astFactory.create(35,"signal3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(3))
                                .add(astFactory.create(63,">="))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(37,"and"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal2"))
                                ))
                                .add(astFactory.make((new ASTArray(2))
                                    .add(astFactory.create(56,"-"))
                                    .add(astFactory.create(35,"signal1"))
                                ))
                            ))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(19,"SIGNAL_ASSIGN"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(65,"not"))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(37,"and"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(51,"-"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal2"))
                                ))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(52,"*"))
                                    .add(astFactory.make((new ASTArray(3))
                                        .add(astFactory.create(69,"SLICE"))
                                        .add(astFactory.create(35,"signal2"))
                                        .add(astFactory.create(35,"30"))
                                    ))
                                    .add(astFactory.make((new ASTArray(4))
                                        .add(astFactory.create(69,"SLICE"))
                                        .add(astFactory.create(35,"signal3"))
                                        .add(astFactory.create(35,"30"))
                                        .add(astFactory.create(35,"0"))
                                    ))
                                ))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(63,">="))
                                    .add(astFactory.make((new ASTArray(3))
                                        .add(astFactory.create(37,"and"))
                                        .add(astFactory.create(35,"signal1"))
                                        .add(astFactory.create(35,"signal2"))
                                    ))
                                    .add(astFactory.make((new ASTArray(2))
                                        .add(astFactory.create(56,"-"))
                                        .add(astFactory.create(35,"signal1"))
                                    ))
                                ))
                            ))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds a SIGNAL_ASSIGN whose value is an AGGREGATE that mixes elements with and without a
	 * CHOICE, including an OTHERS choice.
	 */
	public AST getAggregate () {
        // Traced through the AGGREGATE loop in primary: element_association sees CHOICE, runs
        // choice over its MINUS child, then reads the next sibling, the quoted 1, as the element's
        // value. Next it sees SLICE, reads no choice and reads the slice. Then it takes CHOICE
        // with OTHERS and the quoted 0. So a CHOICE node is the sibling of its value, not its
        // parent, and these five children make three elements.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(2))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(16,"SIGNAL_DECL"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type1"))
                        ))
                    ))
                ))
                .add(astFactory.make((new ASTArray(2))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(19,"SIGNAL_ASSIGN"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(6))
                            .add(astFactory.create(66,"AGGREGATE"))
                            .add(astFactory.make((new ASTArray(2))
                                .add(astFactory.create(70,"CHOICE"))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(51,"-"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal2"))
                                ))
                            ))
                            .add(astFactory.create(35,"\"1\""))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(69,"SLICE"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.create(35,"30"))
                                .add(astFactory.create(35,"0"))
                            ))
                            .add(astFactory.make((new ASTArray(2))
                                .add(astFactory.create(70,"CHOICE"))
                                .add(astFactory.create(67,"OTHERS"))
                            ))
                            .add(astFactory.create(35,"\"0\""))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds two COMPONENT_DECL entries that have a GENERIC_CLAUSE and no PORT_CLAUSE.
	 * component_c1 mixes two INTERFACE_SIGNAL entries with an INTERFACE_CONSTANT that has a quoted
	 * default, and component_c2 has one INTERFACE_CONSTANT whose default is the compound "and"
	 * expression also used in getSignalAssign. ARCHITECTURE_STMTS is empty.
	 */
	public AST getArchitectureWithComponentWithGeneric () {
        // Each SUBTYPE holds a type name followed by nothing or by two more ID nodes, such as
        // type2 with 10 and 20, and subtype_indication reads that pair as two identifiers.
        // interface_constant_declaration reads no mode, so an INTERFACE_CONSTANT's second child
        // has to be its SUBTYPE.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(15,"COMPONENT_DECL"))
                        .add(astFactory.create(35,"component_c1"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(9,"GENERIC_CLAUSE"))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.create(30,"IN"))
                                .add(astFactory.make((new ASTArray(2))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type1"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.create(31,"OUT"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type2"))
                                    .add(astFactory.create(35,"10"))
                                    .add(astFactory.create(35,"20"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(12,"INTERFACE_CONSTANT"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                                .add(astFactory.create(35,"\"A String\""))
                            ))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(15,"COMPONENT_DECL"))
                        .add(astFactory.create(35,"component_c2"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(9,"GENERIC_CLAUSE"))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(12,"INTERFACE_CONSTANT"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(37,"and"))
                                    .add(astFactory.make((new ASTArray(3))
                                        .add(astFactory.create(51,"-"))
                                        .add(astFactory.create(35,"signal1"))
                                        .add(astFactory.create(35,"signal2"))
                                    ))
                                    .add(astFactory.make((new ASTArray(3))
                                        .add(astFactory.create(52,"*"))
                                        .add(astFactory.make((new ASTArray(3))
                                            .add(astFactory.create(69,"SLICE"))
                                            .add(astFactory.create(35,"signal2"))
                                            .add(astFactory.create(35,"30"))
                                        ))
                                        .add(astFactory.make((new ASTArray(4))
                                            .add(astFactory.create(69,"SLICE"))
                                            .add(astFactory.create(35,"signal3"))
                                            .add(astFactory.create(35,"30"))
                                            .add(astFactory.create(35,"0"))
                                        ))
                                    ))
                                    .add(astFactory.make((new ASTArray(3))
                                        .add(astFactory.create(63,">="))
                                        .add(astFactory.make((new ASTArray(3))
                                            .add(astFactory.create(37,"and"))
                                            .add(astFactory.create(35,"signal1"))
                                            .add(astFactory.create(35,"signal2"))
                                        ))
                                        .add(astFactory.make((new ASTArray(2))
                                            .add(astFactory.create(56,"-"))
                                            .add(astFactory.create(35,"signal1"))
                                        ))
                                    ))
                                ))
                            ))
                        ))
                    ))
                ))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds an ARCHITECTURE_DECL with one COMPONENT_DECL, whose PORT_CLAUSE has three
	 * INTERFACE_SIGNAL ports (IN, OUT, INOUT), followed by two SIGNAL_DECL entries.
	 * architecture_declarative_part accepts the two declaration kinds in any order.
	 */
	public AST getArchitectureWithComponentSignals () {
        // component_declaration reaches this PORT_CLAUSE through its second switch: the first
        // switch sees PORT_CLAUSE where a GENERIC_CLAUSE could be and skips it.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(4))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(15,"COMPONENT_DECL"))
                        .add(astFactory.create(35,"component_c1"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(10,"PORT_CLAUSE"))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.create(30,"IN"))
                                .add(astFactory.make((new ASTArray(2))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type1"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal2"))
                                .add(astFactory.create(31,"OUT"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type2"))
                                    .add(astFactory.create(35,"10"))
                                    .add(astFactory.create(35,"20"))
                                ))
                            ))
                            .add(astFactory.make((new ASTArray(4))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal3"))
                                .add(astFactory.create(32,"INOUT"))
                                .add(astFactory.make((new ASTArray(4))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type3"))
                                    .add(astFactory.create(35,"30"))
                                    .add(astFactory.create(35,"0"))
                                ))
                            ))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(16,"SIGNAL_DECL"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type1"))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(16,"SIGNAL_DECL"))
                        .add(astFactory.create(35,"signal2"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type2"))
                            .add(astFactory.create(35,"10"))
                            .add(astFactory.create(35,"20"))
                        ))
                    ))
                ))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds declarations that carry a default value: the INTERFACE_SIGNAL has a fifth child, a
	 * MINUS expression, and the SIGNAL_DECL has a third child holding the same expression.
	 */
	public AST getArchitectureWithComponentSignalsAssigned () {
        // interface_signal_declaration reads the INTERFACE_SIGNAL default through its optional
        // expression switch. signal_declaration reads only the identifier and the SUBTYPE before
        // returning to the SIGNAL_DECL node, so the third child of SIGNAL_DECL is passed over
        // unchecked.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(5))
                .add(astFactory.create(28,"ARCHITECTURE_BODY"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.create(35,"architecture_name_rtl"))
                .add(astFactory.make((new ASTArray(3))
                    .add(astFactory.create(14,"ARCHITECTURE_DECL"))
                    .add(astFactory.make((new ASTArray(3))
                        .add(astFactory.create(15,"COMPONENT_DECL"))
                        .add(astFactory.create(35,"component_c1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(10,"PORT_CLAUSE"))
                            .add(astFactory.make((new ASTArray(5))
                                .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                                .add(astFactory.create(35,"signal1"))
                                .add(astFactory.create(30,"IN"))
                                .add(astFactory.make((new ASTArray(2))
                                    .add(astFactory.create(13,"SUBTYPE"))
                                    .add(astFactory.create(35,"type1"))
                                ))
                                .add(astFactory.make((new ASTArray(3))
                                    .add(astFactory.create(51,"-"))
                                    .add(astFactory.create(35,"signal1"))
                                    .add(astFactory.create(35,"signal2"))
                                ))
                            ))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(16,"SIGNAL_DECL"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type1"))
                        ))
                        .add(astFactory.make((new ASTArray(3))
                            .add(astFactory.create(51,"-"))
                            .add(astFactory.create(35,"signal1"))
                            .add(astFactory.create(35,"signal2"))
                        ))
                    ))
                ))
                .add(astFactory.make((new ASTArray(1))
                    .add(astFactory.create(17,"ARCHITECTURE_STMTS"))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds one DU with a LIBRARY clause naming lib1 and lib2, a USE clause with three dotted
	 * names, and an entity declaration. This is the order design_unit reads: context clauses
	 * first, then exactly one library unit.
	 */
	public AST getLibraryAndUseEntity () {
        // Each dotted name, such as lib1.X.Y, is one ID node, so use_clause matches it with a
        // single identifier call and does not split it.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(4))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(3))
                .add(astFactory.create(6,"LIBRARY"))
                .add(astFactory.create(35,"lib1"))
                .add(astFactory.create(35,"lib2"))
            ))
            .add(astFactory.make((new ASTArray(4))
                .add(astFactory.create(7,"USE"))
                .add(astFactory.create(35,"lib1.X.Y"))
                .add(astFactory.create(35,"lib2.a.b"))
                .add(astFactory.create(35,"work.aa.bb"))
            ))
            .add(astFactory.make((new ASTArray(2))
                .add(astFactory.create(8,"ENTITY_DECL"))
                .add(astFactory.create(35,"entity_name"))
            ))
        ))
        );
        return _AST_FILE;
	}

	/**
	 * Builds an entity whose PORT_CLAUSE lists three INTERFACE_SIGNAL ports, one each for IN, OUT
	 * and INOUT, the last two with two-bound subtypes.
	 */
	public AST getEntityWithSignals () {
        // The first switch in entity_header sees PORT_CLAUSE where a GENERIC_CLAUSE could be, so
        // it reads nothing; the second switch then runs port_clause. Any children after the
        // PORT_CLAUSE would come back in _retTree, and entity_declaration does not look at them.
        AST _AST_FILE =
            astFactory.make( (new ASTArray(2))
        .add(astFactory.create(4,"FILE"))
        .add(astFactory.make((new ASTArray(2))
            .add(astFactory.create(5,"DU"))
            .add(astFactory.make((new ASTArray(3))
                .add(astFactory.create(8,"ENTITY_DECL"))
                .add(astFactory.create(35,"entity_name"))
                .add(astFactory.make((new ASTArray(4))
                    .add(astFactory.create(10,"PORT_CLAUSE"))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                        .add(astFactory.create(35,"signal1"))
                        .add(astFactory.create(30,"IN"))
                        .add(astFactory.make((new ASTArray(2))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type1"))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                        .add(astFactory.create(35,"signal2"))
                        .add(astFactory.create(31,"OUT"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type2"))
                            .add(astFactory.create(35,"10"))
                            .add(astFactory.create(35,"20"))
                        ))
                    ))
                    .add(astFactory.make((new ASTArray(4))
                        .add(astFactory.create(11,"INTERFACE_SIGNAL"))
                        .add(astFactory.create(35,"signal3"))
                        .add(astFactory.create(32,"INOUT"))
                        .add(astFactory.make((new ASTArray(4))
                            .add(astFactory.create(13,"SUBTYPE"))
                            .add(astFactory.create(35,"type3"))
                            .add(astFactory.create(35,"30"))
                            .add(astFactory.create(35,"0"))
                        ))
                    ))
                ))
            ))
        ))
        );
        return _AST_FILE;
	}

    /**
     * Installs the name table so that the inherited matching and error-reporting code can show
     * token names instead of bare numbers.
     */
    public VHDLGrammar_Test() {
        tokenNames = _tokenNames;
    }

    /**
     * Entry rule: expects a FILE node with one or more DU children and walks each of them with
     * design_unit. On return _retTree holds the FILE node's next sibling.
     */
    public final void file(AST _t) throws RecognitionException {

      AST file_AST_in = _t;

      // __t2 keeps the FILE node so the cursor can climb back to it once the children have been
      // walked.
      AST __t2 = _t;
      AST tmp1_AST_in = _t;
      match(_t,FILE);
      // Descends into the children. From here _t moves along one sibling list, and null marks its
      // end.
      _t = _t.getFirstChild();
      {
        int _cnt4=0;
        _loop4 : do {
          // A null cursor becomes ASTNULL, the inherited placeholder whose type is 3
          // (NULL_TREE_LOOKAHEAD in _tokenNames), so getType can be called past the last child
          // without a NullPointerException.
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==DU)) {
              design_unit(_t);
              _t = _retTree;
            }
            else  {
              // _cnt4 counts the DU children seen so far. An empty FILE, or one whose first child
              // is not DU, throws NoViableAltException. A non-DU node after at least one DU just
              // ends the loop, and that node and any later children are left unchecked.
              if (_cnt4>=1) break _loop4; else throw new NoViableAltException(_t);
            }

          _cnt4++;
        } while (true);
      }
      // Restoring the saved root and stepping to its sibling is the exit step of every rule that
      // descends: children the rule did not read are skipped, and the caller carries on from the
      // node after FILE.
      _t = __t2;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Walks one DU node: zero or more LIBRARY or USE clauses, then exactly one library unit.
     */
    public final void design_unit(AST _t) throws RecognitionException {

      AST design_unit_AST_in = _t;

      AST __t6 = _t;
      AST tmp2_AST_in = _t;
      match(_t,DU);
      _t = _t.getFirstChild();
      {
        // Loops while the child is LIBRARY or USE. Any other type, including the end marker 3,
        // ends the context part without an error and leaves that node to library_unit.
        _loop8 : do {
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==LIBRARY||_t.getType()==USE)) {
              context_clause(_t);
              _t = _retTree;
            }
            else  {
              break _loop8;
            }

        } while (true);
      }
      // Exactly one library unit is required. With no child left, library_unit receives ASTNULL
      // and throws NoViableAltException; children after the unit are not examined.
      library_unit(_t);
      _t = _retTree;
      _t = __t6;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Sends a context clause to library_clause or use_clause by node type, and throws
     * NoViableAltException for any other type.
     */
    public final void context_clause(AST _t) throws RecognitionException {

      AST context_clause_AST_in = _t;

      if (_t == null) _t=ASTNULL;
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
     * Chooses among the five library-unit kinds by the type of the current node and passes the
     * next sibling back through _retTree.
     */
    public final void library_unit(AST _t) throws RecognitionException {

      AST library_unit_AST_in = _t;

      if (_t == null) _t=ASTNULL;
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
      // Configuration and package nodes are checked only for a leading identifier; their remaining
      // children are not walked.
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
     * A LIBRARY node needs one or more ID children, each a library name. A LIBRARY node with no
     * children throws NoViableAltException from the counted loop.
     */
    public final void library_clause(AST _t) throws RecognitionException {

      AST library_clause_AST_in = _t;

      AST __t12 = _t;
      AST tmp3_AST_in = _t;
      match(_t,LIBRARY);
      _t = _t.getFirstChild();
      {
        int _cnt14=0;
        _loop14 : do {
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==ID)) {
              identifier(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt14>=1) break _loop14; else throw new NoViableAltException(_t);
            }

          _cnt14++;
        } while (true);
      }
      _t = __t12;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * The same shape as library_clause under a USE root: one or more ID children, each holding a
     * whole selected name.
     */
    public final void use_clause(AST _t) throws RecognitionException {

      AST use_clause_AST_in = _t;

      AST __t16 = _t;
      AST tmp4_AST_in = _t;
      match(_t,USE);
      _t = _t.getFirstChild();
      {
        int _cnt18=0;
        _loop18 : do {
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==ID)) {
              identifier(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt18>=1) break _loop18; else throw new NoViableAltException(_t);
            }

          _cnt18++;
        } while (true);
      }
      _t = __t16;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Matches one ID node, whatever its text, and returns its next sibling. match throws a
     * RecognitionException for a null node, ASTNULL or a node of another type. The get methods
     * store numbers and quoted literals as ID nodes, so those pass here as well.
     */
    public final void identifier(AST _t) throws RecognitionException {

      AST identifier_AST_in = _t;

      AST tmp5_AST_in = _t;
      match(_t,ID);
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * An ENTITY_DECL holds the entity's name, then the optional generic clause and optional port
     * clause that entity_header reads.
     */
    public final void entity_declaration(AST _t) throws RecognitionException {

      AST entity_declaration_AST_in = _t;

      AST __t21 = _t;
      AST tmp6_AST_in = _t;
      match(_t,ENTITY_DECL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      entity_header(_t);
      _t = _retTree;
      _t = __t21;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Matches CONFIG_DECL and its first child as a name; the restore step skips any later
     * children.
     */
    public final void configuration_declaration(AST _t) throws RecognitionException {

      AST configuration_declaration_AST_in = _t;

      AST __t44 = _t;
      AST tmp7_AST_in = _t;
      match(_t,CONFIG_DECL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      _t = __t44;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Matches PACKAGE_DECL and its first child as a name; as in configuration_declaration, later
     * children are not read.
     */
    public final void package_declaration(AST _t) throws RecognitionException {

      AST package_declaration_AST_in = _t;

      AST __t46 = _t;
      AST tmp8_AST_in = _t;
      match(_t,PACKAGE_DECL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      _t = __t46;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * An ARCHITECTURE_BODY needs, in order, the entity name, the architecture name, an
     * ARCHITECTURE_DECL node and an ARCHITECTURE_STMTS node. Either part node may have no
     * children, but both must be present, since their rules begin with match.
     */
    public final void architecture_body(AST _t) throws RecognitionException {

      AST architecture_body_AST_in = _t;
      AST entity = null;
      AST architecture = null;

      AST __t48 = _t;
      AST tmp9_AST_in = _t;
      match(_t,ARCHITECTURE_BODY);
      _t = _t.getFirstChild();
      // Captures the node about to be matched as the entity name, or null when the cursor is
      // ASTNULL. The same capture-then-match step comes before the architecture name.
      entity = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      architecture = (_t==ASTNULL) ? null :_t;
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

    /**
     * Matches PACKAGE_BODY and its first child as a name; the body's other children are not
     * walked.
     */
    public final void package_body(AST _t) throws RecognitionException {

      AST package_body_AST_in = _t;

      AST __t147 = _t;
      AST tmp10_AST_in = _t;
      match(_t,PACKAGE_BODY);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      _t = __t147;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Reads an optional GENERIC_CLAUSE and then an optional PORT_CLAUSE, each with a switch that
     * lists what may come next. With only the entity name, both switches see type 3 and do
     * nothing. With just a PORT_CLAUSE, the first switch skips and the second walks it.
     */
    public final void entity_header(AST _t) throws RecognitionException {

      AST entity_header_AST_in = _t;

      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case GENERIC_CLAUSE:
      {
        generic_clause(_t);
        _t = _retTree;
        break;
      }
      // Type 3 is ASTNULL, meaning no children are left. PORT_CLAUSE means the generic clause is
      // absent. Any other type, such as a second ID, throws.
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
      if (_t == null) _t=ASTNULL;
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
      _retTree = _t;
    }

    /**
     * A GENERIC_CLAUSE needs one or more interface declarations, signals or constants. The first
     * child of another type ends the loop, or throws when no declaration has been read yet.
     */
    public final void generic_clause(AST _t) throws RecognitionException {

      AST generic_clause_AST_in = _t;

      AST __t26 = _t;
      AST tmp11_AST_in = _t;
      match(_t,GENERIC_CLAUSE);
      _t = _t.getFirstChild();
      {
        int _cnt28=0;
        _loop28 : do {
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
              interface_declaration(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt28>=1) break _loop28; else throw new NoViableAltException(_t);
            }

          _cnt28++;
        } while (true);
      }
      _t = __t26;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * The same counted loop as generic_clause under a PORT_CLAUSE root, accepting the same two
     * child kinds.
     */
    public final void port_clause(AST _t) throws RecognitionException {

      AST port_clause_AST_in = _t;

      AST __t30 = _t;
      AST tmp12_AST_in = _t;
      match(_t,PORT_CLAUSE);
      _t = _t.getFirstChild();
      {
        int _cnt32=0;
        _loop32 : do {
          if (_t==null) _t=ASTNULL;
            if ((_t.getType()==INTERFACE_SIGNAL||_t.getType()==INTERFACE_CONSTANT)) {
              interface_declaration(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt32>=1) break _loop32; else throw new NoViableAltException(_t);
            }

          _cnt32++;
        } while (true);
      }
      _t = __t30;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Sends an interface entry to the signal or constant rule by node type. The loops that call
     * this rule test for those two types first, so the default branch only catches other callers'
     * input.
     */
    public final void interface_declaration(AST _t) throws RecognitionException {

      AST interface_declaration_AST_in = _t;

      if (_t == null) _t=ASTNULL;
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
     * An INTERFACE_SIGNAL holds a name, a mode node, a SUBTYPE and an optional default expression,
     * in that order.
     */
    public final void interface_signal_declaration(AST _t) throws RecognitionException {

      AST interface_signal_declaration_AST_in = _t;

      AST __t35 = _t;
      AST tmp13_AST_in = _t;
      match(_t,INTERFACE_SIGNAL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      mode(_t);
      _t = _retTree;
      subtype_indication(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Type 3 after the SUBTYPE means there is no default. The other labels are the types
      // expression handles, so a default may be any operator node, an ID, a SLICE or an AGGREGATE;
      // anything else throws.
      case 3:
      {
        break;
      }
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
      case NEGATE:
      case ID:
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
      _t = __t35;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Like interface_signal_declaration but with no mode: a name, a SUBTYPE and an optional
     * default. An INTERFACE_CONSTANT whose second child is a mode node fails in
     * subtype_indication, which matches only SUBTYPE.
     */
    public final void interface_constant_declaration(AST _t) throws RecognitionException {

      AST interface_constant_declaration_AST_in = _t;

      AST __t38 = _t;
      AST tmp14_AST_in = _t;
      match(_t,INTERFACE_CONSTANT);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      subtype_indication(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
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
      case NEGATE:
      case ID:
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
      _t = __t38;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Accepts exactly one of the five mode nodes and moves to its sibling. Any children of a mode
     * node are not read.
     */
    public final void mode(AST _t) throws RecognitionException {

      AST mode_AST_in = _t;

      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case IN:
      {
        AST tmp15_AST_in = _t;
        match(_t,IN);
        _t = _t.getNextSibling();
        break;
      }
      case OUT:
      {
        AST tmp16_AST_in = _t;
        match(_t,OUT);
        _t = _t.getNextSibling();
        break;
      }
      case INOUT:
      {
        AST tmp17_AST_in = _t;
        match(_t,INOUT);
        _t = _t.getNextSibling();
        break;
      }
      case BUFFER:
      {
        AST tmp18_AST_in = _t;
        match(_t,BUFFER);
        _t = _t.getNextSibling();
        break;
      }
      case LINKAGE:
      {
        AST tmp19_AST_in = _t;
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
     * A SUBTYPE holds a type name and, optionally, two more ID nodes that bound a range, as in
     * type2 with 10 and 20.
     */
    public final void subtype_indication(AST _t) throws RecognitionException {

      AST subtype_indication_AST_in = _t;

      AST __t41 = _t;
      AST tmp20_AST_in = _t;
      match(_t,SUBTYPE);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      // A second ID starts the range, so two identifiers are read. A SUBTYPE with only one extra
      // child reaches the second identifier call with null, and match throws.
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
      _t = __t41;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Walks one expression node recursively. ID, SLICE and AGGREGATE go to primary. Every operator
     * node is matched, its operands are walked left to right, and the cursor moves past the
     * operator. AND, OR, XOR and XNOR take two or more operands, NOT, ABS and NEGATE take one, and
     * the rest take exactly two; extra children of a fixed-arity node are not read.
     */
    public final void expression(AST _t) throws RecognitionException {

      AST expression_AST_in = _t;

      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case AGGREGATE:
      case SLICE:
      case ID:
      {
        primary(_t);
        _t = _retTree;
        break;
      }
      case AND:
      {
        {
        AST __t98 = _t;
        AST tmp21_AST_in = _t;
        match(_t,AND);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        {
        int _cnt100=0;
        // After the first operand, the loop reads more operands while the next node's type is in
        // _tokenSet_0, and it needs at least one, so an "and" node with a single child throws.
        // With the three operands in getSignalAssign, the loop runs twice.
        _loop100 : do {
          if (_t==null) _t=ASTNULL;
            if ((_tokenSet_0.member(_t.getType()))) {
              expression(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt100>=1) break _loop100; else throw new NoViableAltException(_t);
            }

          _cnt100++;
        } while (true);
        }
         _t = __t98;
        _t = _t.getNextSibling();
        }
        break;
      }
      case OR:
      {
        {
        AST __t101 = _t;
        AST tmp22_AST_in = _t;
        match(_t,OR);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        {
        int _cnt103=0;
        _loop103 : do {
          if (_t==null) _t=ASTNULL;
            if ((_tokenSet_0.member(_t.getType()))) {
              expression(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt103>=1) break _loop103; else throw new NoViableAltException(_t);
            }

          _cnt103++;
        } while (true);
        }
         _t = __t101;
        _t = _t.getNextSibling();
        }
        break;
      }
      case XOR:
      {
        {
        AST __t104 = _t;
        AST tmp23_AST_in = _t;
        match(_t,XOR);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        {
        int _cnt106=0;
        _loop106 : do {
          if (_t==null) _t=ASTNULL;
            if ((_tokenSet_0.member(_t.getType()))) {
              expression(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt106>=1) break _loop106; else throw new NoViableAltException(_t);
            }

          _cnt106++;
        } while (true);
        }
         _t = __t104;
        _t = _t.getNextSibling();
        }
        break;
      }
      case XNOR:
      {
        {
        AST __t107 = _t;
        AST tmp24_AST_in = _t;
        match(_t,XNOR);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        {
        int _cnt109=0;
        _loop109 : do {
          if (_t==null) _t=ASTNULL;
            if ((_tokenSet_0.member(_t.getType()))) {
              expression(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt109>=1) break _loop109; else throw new NoViableAltException(_t);
            }

          _cnt109++;
        } while (true);
        }
         _t = __t107;
        _t = _t.getNextSibling();
        }
        break;
      }
      // Exactly two operands are read. A third child is skipped when the cursor returns to the
      // NAND node, and a missing second operand makes the nested expression call throw on ASTNULL.
      case NAND:
      {
        {
        AST __t113 = _t;
        AST tmp28_AST_in = _t;
        match(_t,NAND);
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
      case NOR:
      {
        {
        AST __t115 = _t;
        AST tmp30_AST_in = _t;
        match(_t,NOR);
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
      case SRL:
      {
        {
        AST __t112 = _t;
        AST tmp27_AST_in = _t;
        match(_t,SRL);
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
      case SRA:
      {
        {
        AST __t114 = _t;
        AST tmp29_AST_in = _t;
        match(_t,SRA);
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
      case ROR:
      {
        {
        AST __t117 = _t;
        AST tmp32_AST_in = _t;
        match(_t,ROR);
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
      case ROL:
      {
        {
        AST __t116 = _t;
        AST tmp31_AST_in = _t;
        match(_t,ROL);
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
      case SLL:
      {
        {
        AST __t120 = _t;
        AST tmp35_AST_in = _t;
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
      case SLA:
      {
        {
        AST __t108 = _t;
        AST tmp25_AST_in = _t;
        match(_t,SLA);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        expression(_t);
        _t = _retTree;
         _t = __t108;
        _t = _t.getNextSibling();
        }
        break;
      }
      case JOIN:
      {
        {
        AST __t109 = _t;
        AST tmp26_AST_in = _t;
        match(_t,JOIN);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        expression(_t);
        _t = _retTree;
         _t = __t109;
        _t = _t.getNextSibling();
        }
        break;
      }
      case EQ:
      {
        {
        AST __t118 = _t;
        AST tmp33_AST_in = _t;
        match(_t,EQ);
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
      case NEQ:
      {
        {
        AST __t121 = _t;
        AST tmp36_AST_in = _t;
        match(_t,NEQ);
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
      case LT:
      {
        {
        AST __t122 = _t;
        AST tmp37_AST_in = _t;
        match(_t,LT);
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
      case LTE:
      {
        {
        AST __t123 = _t;
        AST tmp38_AST_in = _t;
        match(_t,LTE);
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
      case GT:
      {
        {
        AST __t124 = _t;
        AST tmp39_AST_in = _t;
        match(_t,GT);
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
      case GTE:
      {
        {
        AST __t125 = _t;
        AST tmp40_AST_in = _t;
        match(_t,GTE);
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
        AST tmp41_AST_in = _t;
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
      case MINUS:
      {
        {
        AST __t127 = _t;
        AST tmp42_AST_in = _t;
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
      case MULT:
      {
        {
        AST __t130 = _t;
        AST tmp45_AST_in = _t;
        match(_t,MULT);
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
      case DIV:
      {
        {
        AST __t131 = _t;
        AST tmp46_AST_in = _t;
        match(_t,DIV);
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
      // NOT takes one operand; in the second statement of getSignalAssign that operand is the
      // whole three-operand "and" tree.
      case NOT:
      {
        {
        AST __t132 = _t;
        AST tmp47_AST_in = _t;
        match(_t,NOT);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
         _t = __t132;
        _t = _t.getNextSibling();
        }
        break;
      }
      case ABS:
      {
        {
        AST __t133 = _t;
        AST tmp48_AST_in = _t;
        match(_t,ABS);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
         _t = __t133;
        _t = _t.getNextSibling();
        }
        break;
      }
      // Each case body has its own braces, so locals such as tmp25_AST_in, which SLA also
      // declares, live in separate scopes and do not clash.
      case MOD:
      {
        {
        AST __t110 = _t;
        AST tmp25_AST_in = _t;
        match(_t,MOD);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        expression(_t);
        _t = _retTree;
         _t = __t110;
        _t = _t.getNextSibling();
        }
        break;
      }
      case REM:
      {
        {
        AST __t111 = _t;
        AST tmp26_AST_in = _t;
        match(_t,REM);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        expression(_t);
        _t = _retTree;
         _t = __t111;
        _t = _t.getNextSibling();
        }
        break;
      }
      case NEGATE:
      {
        {
        AST __t134 = _t;
        AST tmp49_AST_in = _t;
        match(_t,NEGATE);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
         _t = __t134;
        _t = _t.getNextSibling();
        }
        break;
      }
      case POW:
      {
        {
        AST __t135 = _t;
        AST tmp50_AST_in = _t;
        match(_t,POW);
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
      // Any other type is rejected here, including ASTNULL when an operand is missing, and INT and
      // CHOICE nodes.
      default:
      {
        throw new NoViableAltException(_t);
      }
      }
      _retTree = _t;
    }

    /**
     * An ARCHITECTURE_DECL holds zero or more COMPONENT_DECL and SIGNAL_DECL children in any
     * order. The first child of another kind ends the loop without an error.
     */
    public final void architecture_declarative_part(AST _t) throws RecognitionException {

      AST architecture_declarative_part_AST_in = _t;

      AST __t50 = _t;
      AST tmp51_AST_in = _t;
      match(_t,ARCHITECTURE_DECL);
      _t = _t.getFirstChild();
      {
      _loop52:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_t.getType()==COMPONENT_DECL||_t.getType()==SIGNAL_DECL)) {
          block_declarative_item(_t);
          _t = _retTree;
        }
        else {
          break _loop52;
        }

      } while (true);
      }
      _t = __t50;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * An ARCHITECTURE_STMTS node holds zero or more concurrent statements, read one after another
     * until a child of another kind or the end.
     */
    public final void architecture_statement_part(AST _t) throws RecognitionException {

      AST architecture_statement_part_AST_in = _t;

      AST __t62 = _t;
      AST tmp52_AST_in = _t;
      match(_t,ARCHITECTURE_STMTS);
      _t = _t.getFirstChild();
      {
      _loop63:
      do {
        if (_t==null) _t=ASTNULL;
        // A range test instead of a list: in _tokenNames the only name between COMPONENT_INST and
        // PROCESS_BLOCK is SIGNAL_ASSIGN, so the range covers the three types concurrent_statement
        // handles. A change to the order of token types would change what this loop accepts.
        if (((_t.getType() >= COMPONENT_INST && _t.getType() <= PROCESS_BLOCK))) {
          concurrent_statement(_t);
          _t = _retTree;
        }
        else {
          break _loop63;
        }

      } while (true);
      }
      _t = __t62;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Sends a declaration item to signal_declaration or component_declaration by type; the
     * caller's loop has already limited the type to these two.
     */
    public final void block_declarative_item(AST _t) throws RecognitionException {

      AST block_declarative_item_AST_in = _t;

      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case SIGNAL_DECL:
      {
        signal_declaration(_t);
        _t = _retTree;
        break;
      }
      case COMPONENT_DECL:
      {
        component_declaration(_t);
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
     * A COMPONENT_DECL holds a name, then the same optional generic clause and optional port
     * clause as an entity, read with the same pair of switches as entity_header.
     */
    public final void component_declaration(AST _t) throws RecognitionException {

      AST component_declaration_AST_in = _t;

      AST __t56 = _t;
      AST tmp53_AST_in = _t;
      match(_t,COMPONENT_DECL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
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
      }
      {
      if (_t == null) _t=ASTNULL;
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
      _t = __t56;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * A SIGNAL_DECL holds a name and a SUBTYPE. Any further children, such as the default
     * expression in getArchitectureWithComponentSignalsAssigned, are passed over by the restore
     * step.
     */
    public final void signal_declaration(AST _t) throws RecognitionException {

      AST signal_declaration_AST_in = _t;

      AST __t60 = _t;
      AST tmp54_AST_in = _t;
      match(_t,SIGNAL_DECL);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      subtype_indication(_t);
      _t = _retTree;
      _t = __t60;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Sends a concurrent statement to its rule by type. SIGNAL_ASSIGN uses the same rule here as
     * inside a sequential list.
     */
    public final void concurrent_statement(AST _t) throws RecognitionException {

      AST concurrent_statement_AST_in = _t;

      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case SIGNAL_ASSIGN:
      {
        component_signal_assignment_statement(_t);
        _t = _retTree;
        break;
      }
      case COMPONENT_INST:
      {
        component_instantiation_statement(_t);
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

    /**
     * A COMPONENT_INST holds an instance label and a unit name, then optionally an architecture
     * name, a GENERIC_MAP and a PORT_MAP, in that order. Each optional part has its own switch
     * that also lists what may follow it. A PORT_MAP placed before a GENERIC_MAP is read as the
     * port map, and the later GENERIC_MAP is left unread.
     */
    public final void component_instantiation_statement(AST _t) throws RecognitionException {

      AST component_instantiation_statement_AST_in = _t;
      AST label = null;
      AST unit = null;
      AST arch = null;

      AST __t68 = _t;
      AST tmp55_AST_in = _t;
      match(_t,COMPONENT_INST);
      _t = _t.getFirstChild();
      label = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      unit = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
      // An ID here is the architecture name. Type 3, GENERIC_MAP or PORT_MAP mean it was left out,
      // and any other type throws.
      switch ( _t.getType()) {
      case ID:
      {
        arch = (_t==ASTNULL) ? null :_t;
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
      // The generic switch lets PORT_MAP and the end marker pass, which makes both maps optional
      // while keeping the generic map first.
      if (_t == null) _t=ASTNULL;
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
      if (_t == null) _t=ASTNULL;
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
      _t = __t68;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * A SIGNAL_ASSIGN holds a target, read by primary and so limited to an ID, a SLICE or an
     * AGGREGATE, followed by a value read by expression.
     */
    public final void component_signal_assignment_statement(AST _t) throws RecognitionException {

      AST component_signal_assignment_statement_AST_in = _t;
      AST waveform = null;

      AST __t83 = _t;
      AST tmp56_AST_in = _t;
      match(_t,SIGNAL_ASSIGN);
      _t = _t.getFirstChild();
      primary(_t);
      _t = _retTree;
      waveform = (_t==ASTNULL) ? null :_t;
      expression(_t);
      _t = _retTree;
      _t = __t83;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * A PROCESS_BLOCK holds two ID nodes, captured as clock and reset, then two SEQUENTIAL_LIST
     * nodes. Both lists must be present, though either may have no children.
     */
    public final void process_block(AST _t) throws RecognitionException {

      AST process_block_AST_in = _t;
      AST clock = null;
      AST reset = null;

      AST __t85 = _t;
      AST tmp57_AST_in = _t;
      match(_t,PROCESS_BLOCK);
      _t = _t.getFirstChild();
      clock = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      reset = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      sequential_list(_t);
      _t = _retTree;
      sequential_list(_t);
      _t = _retTree;
      _t = __t85;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Reads zero or more statements of type SIGNAL_ASSIGN, IF_STMT or CASE_STMT. The first child
     * of another type ends the list without an error.
     */
    public final void sequential_list(AST _t) throws RecognitionException {

      AST sequential_list_AST_in = _t;

      AST __t87 = _t;
      AST tmp58_AST_in = _t;
      match(_t,SEQUENTIAL_LIST);
      _t = _t.getFirstChild();
      {
      _loop88:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_t.getType()==SIGNAL_ASSIGN||_t.getType()==IF_STMT||_t.getType()==CASE_STMT)) {
          sequential_statement(_t);
          _t = _retTree;
        }
        else {
          break _loop88;
        }

      } while (true);
      }
      _t = __t87;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Sends a sequential statement to its rule by type, and throws for anything else, including
     * ASTNULL when an expected statement is missing.
     */
    public final void sequential_statement(AST _t) throws RecognitionException {

      AST sequential_statement_AST_in = _t;

      if (_t == null) _t=ASTNULL;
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
     * An IF_STMT holds a condition expression, one statement and an optional second statement; a
     * third statement is not read.
     */
    public final void if_statement(AST _t) throws RecognitionException {

      AST if_statement_AST_in = _t;
      AST sel = null;

      AST __t91 = _t;
      AST tmp59_AST_in = _t;
      match(_t,IF_STMT);
      _t = _t.getFirstChild();
      sel = (_t==ASTNULL) ? null :_t;
      expression(_t);
      _t = _retTree;
      sequential_statement(_t);
      _t = _retTree;
      {
      if (_t == null) _t=ASTNULL;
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
      _t = __t91;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * A CASE_STMT holds a selector expression, an ID, then one or more pairs of a CHOICE node and
     * the statement for it, as siblings. For example, selector, ID, CHOICE, SIGNAL_ASSIGN,
     * CHOICE(OTHERS), SIGNAL_ASSIGN runs the loop twice. A CHOICE with no statement after it
     * throws in sequential_statement.
     */
    public final void case_statement(AST _t) throws RecognitionException {

      AST case_statement_AST_in = _t;
      AST sel = null;
      AST dest = null;

      AST __t94 = _t;
      AST tmp60_AST_in = _t;
      match(_t,CASE_STMT);
      _t = _t.getFirstChild();
      sel = (_t==ASTNULL) ? null :_t;
      expression(_t);
      _t = _retTree;
      dest = (_t==ASTNULL) ? null :_t;
      identifier(_t);
      _t = _retTree;
      {
      int _cnt96=0;
      _loop96 : do {
        if (_t==null) _t=ASTNULL;
          if ((_t.getType()==CHOICE)) {
            choice(_t);
            _t = _retTree;
            sequential_statement(_t);
            _t = _retTree;
          }
          else  {
            if (_cnt96>=1) break _loop96; else throw new NoViableAltException(_t);
          }

        _cnt96++;
      } while (true);
      }
      _t = __t94;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * A CHOICE node wraps either one expression or an OTHERS node. The value that goes with the
     * choice is not inside it; it is the next sibling, which the caller reads.
     */
    public final void choice(AST _t) throws RecognitionException {

      AST choice_AST_in = _t;

      {
      AST __t146 = _t;
      AST tmp61_AST_in = _t;
      match(_t,CHOICE);
      _t = _t.getFirstChild();
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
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
      case NEGATE:
      case ID:
      case SLICE:
      {
        expression(_t);
        _t = _retTree;
        break;
      }
      case OTHERS:
      {
        AST tmp62_AST_in = _t;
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
      _t = __t146;
      _t = _t.getNextSibling();
      }
      _retTree = _t;
    }

    /**
     * A GENERIC_MAP wraps one association list; port_map_aspect does the same for PORT_MAP.
     */
    public final void generic_map_aspect(AST _t) throws RecognitionException {

      AST generic_map_aspect_AST_in = _t;

      AST __t73 = _t;
      AST tmp63_AST_in = _t;
      match(_t,GENERIC_MAP);
      _t = _t.getFirstChild();
      association_list(_t);
      _t = _retTree;
      _t = __t73;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Same as generic_map_aspect for a PORT_MAP root, sharing association_list.
     */
    public final void port_map_aspect(AST _t) throws RecognitionException {

      AST port_map_aspect_AST_in = _t;

      AST __t75 = _t;
      AST tmp64_AST_in = _t;
      match(_t,PORT_MAP);
      _t = _t.getFirstChild();
      association_list(_t);
      _t = _retTree;
      _t = __t75;
      _t = _t.getNextSibling();
      _retTree = _t;
    }

    /**
     * Reads one ASSOCIATION node and then more while the next node is ASSOCIATION. The first
     * element is read without a type check, so a map node with no children reaches
     * association_element with null and throws.
     */
    public final void association_list(AST _t) throws RecognitionException {

      AST association_list_AST_in = _t;

      association_element(_t);
      _t = _retTree;
      {
      _loop78:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_t.getType()==ASSOCIATION)) {
          association_element(_t);
          _t = _retTree;
        }
        else {
          break _loop78;
        }

      } while (true);
      }
      _retTree = _t;
    }

    /**
     * An ASSOCIATION node holds either a formal name and an actual expression, or just the actual.
     * Both forms can begin with an ID, so the branch is chosen by counting the children of the
     * input node rather than by type.
     */
    public final void association_element(AST _t) throws RecognitionException {

      AST association_element_AST_in = _t;

      {
      // If the cursor is null, _t becomes ASTNULL and the type test fails first. Because && stops
      // there, getNumberOfChildren is never called on the null input; both branches fail and
      // NoViableAltException is thrown.
      if (_t == null) _t=ASTNULL;
      // more than one child: the formal identifier precedes the actual expression
      if ((_t.getType()==ASSOCIATION) && ((_t.getType()==3||_t.getType()==ASSOCIATION)) && (association_element_AST_in.getNumberOfChildren() > 1)) {
        AST __t80 = _t;
        AST tmp65_AST_in = _t;
        match(_t,ASSOCIATION);
        _t = _t.getFirstChild();
        identifier(_t);
        _t = _retTree;
        expression(_t);
        _t = _retTree;
        _t = __t80;
        _t = _t.getNextSibling();
      }
      else if ((_t.getType()==ASSOCIATION) && ((_t.getType()==3||_t.getType()==ASSOCIATION))) {
        // Only one child, so it is the actual expression. For example, ASSOCIATION(signal1) in
        // getComponentInst has one child and comes here, while ASSOCIATION(signal2, signal3) has
        // two and takes the branch above.
        AST __t81 = _t;
        AST tmp66_AST_in = _t;
        match(_t,ASSOCIATION);
        _t = _t.getFirstChild();
        expression(_t);
        _t = _retTree;
        _t = __t81;
        _t = _t.getNextSibling();
      }
      else {
        throw new NoViableAltException(_t);
      }

      }
      _retTree = _t;
    }

    /**
     * Reads a name, a slice or an aggregate. from and to capture the slice bounds, and to stays
     * null when the second bound is absent.
     */
    public final void primary(AST _t) throws RecognitionException {

      AST primary_AST_in = _t;
      AST from = null;
      AST to = null;

      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case ID:
      {
        identifier(_t);
        _t = _retTree;
        break;
      }
      // A SLICE holds a name, a first bound and an optional second bound, each an ID node.
      // SLICE(signal2, 30) sees type 3 after 30 and stops; SLICE(signal3, 30, 0) reads 0 as well.
      case SLICE:
      {
        {
        AST __t136 = _t;
        AST tmp67_AST_in = _t;
        match(_t,SLICE);
        _t = _t.getFirstChild();
        identifier(_t);
        _t = _retTree;
        from = (_t==ASTNULL) ? null :_t;
        identifier(_t);
        _t = _retTree;
        {
        if (_t == null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 3:
        {
          break;
        }
        case ID:
        {
          to = (_t==ASTNULL) ? null :_t;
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
         _t = __t136;
        _t = _t.getNextSibling();
        }
        break;
      }
      // An AGGREGATE holds one or more elements. The loop continues while the next child's type is
      // in _tokenSet_1, and it throws if the first child's type is not.
      case AGGREGATE:
      {
        {
        AST __t138 = _t;
        AST tmp68_AST_in = _t;
        match(_t,AGGREGATE);
        _t = _t.getFirstChild();
        {
        int _cnt140=0;
        _loop140 : do {
          if (_t==null) _t=ASTNULL;
            if ((_tokenSet_1.member(_t.getType()))) {
              element_association(_t);
              _t = _retTree;
            }
            else  {
              if (_cnt140>=1) break _loop140; else throw new NoViableAltException(_t);
            }

          _cnt140++;
        } while (true);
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

    /**
     * Reads one aggregate element: an optional CHOICE node, then the expression that follows it as
     * a sibling.
     */
    public final void element_association(AST _t) throws RecognitionException {

      AST element_association_AST_in = _t;

      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case CHOICE:
      {
        choice(_t);
        _t = _retTree;
        break;
      }
      // A bare element with no CHOICE: nothing is read here, and the expression call below takes
      // the node. Types outside both lists, such as an OTHERS node with no CHOICE around it,
      // throw.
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
      case NEGATE:
      case ID:
      case SLICE:
      {
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
      }
      }
      // Reads the element's value, which is the node after the CHOICE when one was read, or the
      // current node when none was.
      expression(_t);
      _t = _retTree;
      _retTree = _t;
    }

    /**
     * Matches one INT node and moves to its sibling.
     */
    public final void numeric_literal(AST _t) throws RecognitionException {

      AST numeric_literal_AST_in = _t;

      AST tmp69_AST_in = _t;
      match(_t,INT);
      _t = _t.getNextSibling();
      _retTree = _t;
    }


    /**
     * Token names indexed by type. Entries 0 to 3 are the reserved ANTLR slots, 3 being the type
     * of ASTNULL. The numbers given to create in the get methods index this table, for example 35
     * for ID and 68 for ASSOCIATION.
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
     * Raw words for _tokenSet_0. The BitSet holds 64 token types per long, and member(t) tests bit
     * t, so the first long covers types 0 to 63 and the second starts at type 64.
     */
    private static final long[] mk_tokenSet_0() {
      long[] data = { -103079215104L, 39L, 0L, 0L};
      return data;
    }
    /**
     * Decides in expression whether another operand of AND, OR, XOR or XNOR follows.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
    /**
     * Raw words for _tokenSet_1. The first long is the same as in _tokenSet_0 and the second long
     * differs.
     */
    private static final long[] mk_tokenSet_1() {
      long[] data = { -103079215104L, 103L, 0L, 0L};
      return data;
    }
    /**
     * Decides in primary whether another aggregate element follows, and so whether the AGGREGATE
     * loop continues.
     */
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
  
  }

package com.torrazo.etc.cusp.analysis.attrib;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

/**
 *  Scan for ALT_ATTRIB and INIT_FILE calls and delete their statements
 */
public class AttributeScan  extends ErrorCollectedPass {

    public AttributeScan() {
        super("com.torrazo.etc.cusp.analysis");
    }

    /**
     *  Scan a Cdfg pulling out all the ALT_ATTRIB instructions
     */
    public void scan(ICdfg cdfg) {

        // Counters are reset per scan so reportState covers only this CDFG.
        resetCounters();
        log.fine("Starting Attribute Scanning");

        _FindAltAttribVisitor altLoopVis = new _FindAltAttribVisitor();

        altLoopVis.visitCdfg(cdfg);

        log.fine("Finished Attribute Scanning");
        reportState("Attribute Scanning");
    }


    /**
     * Visitor class used to scan the CDFG for ALT_ATTRIB
     */
    private class _FindAltAttribVisitor extends DefaultCdfgVisitor {

        /**
         * Visit a Node
         *
         * @param op - The ICdfgOp Node to visit
         */
        public Object visitCdfgOp(ICdfgOp op) {
            // 11 is the function call op type
            if ( op.getType() == 11 ) {
                findAltAttrib(op);
            }
            // Ops of any type with a bound unit are checked for INIT_FILE, independent of the
            // function call test above.
            if ( op.getBoundFU() != null ) {
                findAltRFInit(op);
            }

            return null;
        }

        /**
         * Delete ALT_ATTRIB Statement and set the Node Attribute
         *
         * @param op - Op to delete
         */
        public void findAltAttrib(ICdfgOp op) {

            // The node is fetched before the name check, so every function call op needs a
            // statement and node, not only ALT_ATTRIB.
            ICfgNode node = op.getStmt().getNode();

            if (op.getString().equals("ALT_ATTRIB")) {
                // Check that the op is in the Stmt
                if (op.getStmt().getRootOp() != op) {
                    severe("ALT_ATTRIB function must be in a statement of its own",
                            op.getLocation());
                }

                // Check that it has two inputs
                ICdfgEdge inEdges []= op.getInEdges();
                // severe() does not leave the method, so return here before a missing or
                // wrong-sized edge array reaches the indexing below.
                if ((inEdges == null )|| (inEdges.length != 2)) {
                    severe("ALT_ATTRIB function must have two arguments ", op.getLocation());
                    return;
                }

                // First input is the Attribute Type
                int type = -1;
                ICdfgEdge typeEdge = inEdges[0];
                if ( (typeEdge.getValue() != null) && (typeEdge.getValue().getValue() != null) ) {
                    // We have a constant in CDFG
                    if ((typeEdge.getValue().getVarType() instanceof
                            SymbolTableBasicTypeEntry) &&
                            ((SymbolTableBasicTypeEntry)
                             typeEdge.getValue().getVarType()).getBasicType().isInteger()) {
                        // Only the low 32 bits of the constant are kept by the int cast.
                        type = (int) typeEdge.getValue().getValue().longValue();
                    } else {
                        severe("ALT_ATTRIB first argument must be constant", op.getLocation());
                    }
                } else {
                    severe("ALT_ATTRIB first argument must be constant", op.getLocation());
                }

                // Second input is the Attribute value
                int value = -1;
                ICdfgEdge valueEdge = inEdges[1];
                if ((valueEdge.getValue() != null) && (valueEdge.getValue().getValue() != null) ) {
                    // We have a constant in CDFG
                    if ((valueEdge.getValue().getVarType() instanceof
                            SymbolTableBasicTypeEntry) &&
                            ((SymbolTableBasicTypeEntry)
                            valueEdge.getValue().getVarType()).getBasicType().isInteger()) {
                        value = (int) valueEdge.getValue().getValue().longValue();
                    } else {
                        severe("ALT_ATTRIB second argument must be constant", op.getLocation());
                    }
                } else {
                    severe("ALT_ATTRIB second argument must be constant", op.getLocation());
                }

                // Set the Attribute
                if (node.validAttribute(type, value)) {
                    node.setAttribute(type, value);
                } else {
                    severe("Invalid arguments to ALT_ATTRIB", op.getLocation());
                }

                // Delete the statement from the Cdfg
                op.getStmt().getNode().removeStmt(op.getStmt());
            }
        }

        /**
         * Find and delete INIT_FILE method used to specify contents for a Register File
         *
         * @param op - Op to delete
         */
        public void findAltRFInit(ICdfgOp op) {

            if (op.getString().equals("INIT_FILE")) {
                // Check that the op is in the Stmt
                if (op.getStmt().getRootOp() != op ) {
                    severe("INIT_FILE method must be in a statement of its own", op.getLocation());
                }

                // Check that it has one input
                ICdfgEdge inEdges []= op.getInEdges();
                if ((inEdges == null )|| (inEdges.length != 1)) {
                    severe("INIT_FILE method must have one argument ", op.getLocation());
                    return;
                }

                // Filename
                ICdfgEdge filenameEdge = inEdges[0];
                // After this error the method returns, since the edge's type and array cannot be
                // read when the value is null.
                if ((filenameEdge.getValue() == null) || (filenameEdge.getValue().getValue() == null)) {
                    severe("INIT_FILE first argument must be constant", op.getLocation());
                    return;
                }

                // Basic type 1 is a character
                SymbolTableTypeEntry varType = filenameEdge.getValue().getVarType();
                if ((varType instanceof SymbolTableArrayTypeEntry ) &&
                        (((SymbolTableArrayTypeEntry) varType).getSubType() instanceof SymbolTableBasicTypeEntry) &&
                        (((SymbolTableBasicTypeEntry) ((SymbolTableArrayTypeEntry) varType).getSubType()).getBasicType().getType() == 1 )) {
                    // Ok - It's a Character array
                } else {
                    severe("INIT_FILE first argument must be an array of characters", op.getLocation());
                }

                // The name is stored with its surrounding double quotes, matching the quoted form
                // the parameter name is looked up by.
                StringBuffer fn = new StringBuffer("\"");
                VariantNumber chars[] = filenameEdge.getValue().getValue().getArray();
                // The last array element is skipped, so the array is taken to end in a terminator;
                // a three-element array yields a two-character name, and an empty array leaves
                // just the two quote marks.
                for (int i = 0 ; i < chars.length - 1 ; i++ ) {
                    fn.append(Character.toString((char)chars[i].longValue()));
                }
                fn.append('"');

                log.fine("Setting RF Init file for " + op.getBoundFU().getEntryName() +
                        " to '" + fn +"'");

                FunctionUnit fu = op.getBoundFU().getFU();
                // The file name goes into the unit's parameter named "UNUSED" (quotes included),
                // not one named for init files.
                FUParameter ifile = fu.findParameter("\"UNUSED\"");
                if (ifile == null) {
                    severe("Couldn't find \"UNUSED\" parameter to set init file for Register file", op.getLocation());
                } else {
                    ifile.setString(fn.toString());
                }

                // Delete the statement from the Cdfg
                op.getStmt().getNode().removeStmt(op.getStmt());
            }
        }
    }
}

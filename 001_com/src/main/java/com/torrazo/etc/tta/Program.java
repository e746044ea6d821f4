package com.torrazo.etc.tta;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.parse.AddressedASTNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * <p>
 * A Program records information about a Machine Program. Each Program can have
 * more than one subProgram. Each subProgram can have more than one overlay.
 * </p>
 * 
 */
public class Program {
    /**
     * Per-subprogram record, keyed by subprogram name in _programNameToInfo.
     */
    private static class _SubProgramInfo {
        public long numberOfInstructions;

        public String name;

        public String pcName;

        public String decoderName;
    }

    private AST _parseAST;

    private AST _immedAST;

    private AST _BBAST;

    private HashSet<String> _programs; // of subProgram names

    private Hashtable<String, _SubProgramInfo> _programNameToInfo; // of
    // _SubProgramInfo

    private IMachine _machine;

    // A map of all the labels, this maps a label's symbol to the basic
    // block's AST
    private LinkedHashMap<String, AST> _labeltoBB = new LinkedHashMap<String, AST>();

    // A set of the labels found parsing
    private Set _parseLabelSet = new HashSet();

    /**
     * Gets the address of the first instruction of the basic block with the
     * given label.
     * 
     * @param label
     * @return the address, or null if the label has no basic block
     */
    public Long getAddressOfLabel(String label) {
        Long address = null;

        // A label with no basic block in the map gives a null address rather than an exception.
        AST bb = _labeltoBB.get(label);
        if (bb != null) {
            // E.g.
            //
            // label3 (bb)
            // -lineno
            // -loc label1
            // -loc label2
            // |-instruction (blockLabel)
            // -instruction
            //
            AST blockLabel = bb.getFirstChild();
            // The block's first child is taken as its first instruction; it must be an
            // AddressedASTNode, or the cast throws ClassCastException.
            address = new Long(((AddressedASTNode) blockLabel).address);
        }
        return address;
    }

    public Program() {
        _programNameToInfo = new Hashtable<String, _SubProgramInfo>();
        _programs = new HashSet<String>();
    }

    public LinkedHashMap getSymbolToBBMap() {
        return _labeltoBB;
    }

    public AST getBBAST() {
        return _BBAST;
    }

    public void setBBAST(AST ast) {
        _BBAST = ast;
    }

    public AST getImmedAST() {
        return _immedAST;
    }

    public AST getParseAST() {
        return _parseAST;
    }

    public void setImmedAST(AST ast) {
        _immedAST = ast;
    }

    public void setParseAST(AST ast) {
        _parseAST = ast;
    }

    public IMachine getMachine() {
        return _machine;
    }

    public Set getParseLabelSet() {
        return _parseLabelSet;
    }

    public void setMachine(IMachine machine) {
        _machine = machine;
    }

    // Sub program Api

    public String getPcName(String subProgramName) {
        // The subprogram must first be registered with addSubProgram; an unknown name yields null
        // here and the field access throws NullPointerException.
        _SubProgramInfo programInfo = (_SubProgramInfo) _programNameToInfo
                .get(subProgramName);

        return programInfo.pcName;
    }

    public String getDecoderName(String subProgramName) {
        _SubProgramInfo programInfo = (_SubProgramInfo) _programNameToInfo
                .get(subProgramName);

        return programInfo.decoderName;
    }

    public long getNumberOfInstructions(String subProgramName) {
        _SubProgramInfo programInfo = (_SubProgramInfo) _programNameToInfo
                .get(subProgramName);

        return programInfo.numberOfInstructions;
    }

    public void setNumberOfInstructions(String subProgramName,
            long instructionCount) {
        _SubProgramInfo programInfo = (_SubProgramInfo) _programNameToInfo
                .get(subProgramName);

        programInfo.numberOfInstructions = instructionCount;
    }

    public void addSubProgram(String name, String pcName, String decoderName) {
        _SubProgramInfo programInfo = new _SubProgramInfo();

        programInfo.name = name;
        programInfo.pcName = pcName;
        programInfo.decoderName = decoderName;
        // -1 marks the count as not yet known until setNumberOfInstructions is called.
        programInfo.numberOfInstructions = -1; // to be changed later

        // Adding an existing name replaces its info; the name set still holds it once.
        _programNameToInfo.put(name, programInfo);
        _programs.add(name);

        // The machine learns of the subprogram only if it was set before this call; setMachine
        // does not replay earlier subprograms.
        if (_machine != null)
            _machine.setSubProgram(name, pcName, decoderName);
    }

    /**
     * Overlays are held only by the machine, so without one this does nothing and getOverlays
     * returns null.
     */
    public void addOverlay(String subProgram, String name) {
        if (_machine != null)
            _machine.setOverlay(subProgram, name);
    }

    public String[] getOverlays(String subProgram) {
        if (_machine != null)
            return _machine.getOverlays(subProgram);
        return null;
    }

    public String[] getSubPrograms() {
        // Order comes from a HashSet, so it is not the order in which subprograms were added.
        String[] programs = (String[]) _programs
                .toArray(new String[_programs.size()]);

        return programs;
    }
}

package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.ArrayList;

/**
 * A named jump target: records the CFG node the label marks and every edge that refers to it, so
 * later passes can find all sources of a jump.
 */
public class SymbolTableLabelEntry extends SymbolTableEntry {

   /**
    * Construct a symbol table label entry
    * 
    * @param name
    *           the name of the label
    * @param block
    *           the cfg node targetted by the label
    */
   public SymbolTableLabelEntry(String name, ICfgNode block) {
      setEntryName(name);
      setTarget(block);
   }

   /**
    * sets the target of the entry
    */
   public void setTarget(ICfgNode node) {
      _target = node;
   }

   /**
    * @return the target of the label entry
    */
   public ICfgNode getTarget() {
      return _target;
   }

   /**
    * @return number of edges referencing a label entry
    */
   public int getSources() {
      return _sources.size();
   }

   /**
    * @param index
    * @return the source at index
    */
   public ICfgEdge getSource(int index) {
      // Cast is needed because the list is untyped; only ICfgEdge objects are ever added through
      // addSource.
      return (ICfgEdge) _sources.get(index);
   }

   /**
    * add a new source to the label entry
    * 
    * @param source
    */
   public void addSource(ICfgEdge source) {
      _sources.add(source);
   }

   public String getString() {
      return "Label " + getEntryName();
   }

   public Object visit(ISymbolTableVisitor visitor) {
      return visitor.visitSymbolTableLabelEntry(this);
   }

   private ICfgNode _target;

   private ArrayList _sources = new ArrayList();
}

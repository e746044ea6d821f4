package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This analysis pass runs on the overlays of each thread in the cdfg. It groups SSA variables into
 * equivalence classes (joined through PHI ops and DFA helper edges) and gives every class a
 * common original variable.
 */
public class OriginalVariableMerger extends ErrorCollectedPass implements ICdfgPass {

  /** maps each SSA variable to its equivalence class */
  private Map<CdfgVariable, Set<CdfgVariable>> ssaToEqVars;

  public OriginalVariableMerger() {

  }

  /*
   * (non-Javadoc)
   *
   * @see com.torrazo.etc.cusp.analysis.ICdfgPass#runPass(com.torrazo.etc.cusp.cdfg.model.ICdfg)
   */
  @Override
  public boolean runPass(final ICdfg cdfg) {
    log.fine("Starting Orginal Variable Merger");
    
    for (ICdfgModule mod : cdfg.getModules()) {
      for (ICdfgThread thread : mod.getThreads()) {
        for (ICdfgFunc func : thread.getOverlays()) {
          // Classes are kept per overlay, so variables from different functions are never merged.
          ssaToEqVars = new LinkedHashMap<CdfgVariable, Set<CdfgVariable>>();
          findEquivalentVariable(func);
        }
      }
    }

    log.fine("Finished Orginal Variable Merger");

    return false;
  }

  /**
   * Build the equivalence classes of the function's SSA variables and attach a merged original
   * variable to each of them.
   *
   * @param func
   *          The function to process.
   */
  public void findEquivalentVariable(final ICdfgFunc func) {
    for (ICfgNode node : func.getCfgNodes()) {
      for (ICdfgStmt stmt : node.getStmts()) {
        for (ICdfgOp op : stmt.getOpsInOrder()) {
          visitCdfgOp(op);
        }
      }
    }

    // Classes are shared by all their members, so the same set appears once per member in the
    // values; identity of the set decides if it was handled.
    Set<Set<CdfgVariable>> processed = new HashSet<Set<CdfgVariable>>();

    for (Set<CdfgVariable> eqClass : ssaToEqVars.values()) {

      // HashSet membership uses set equality, so two distinct classes with equal contents are also
      // treated as done.
      if (processed.contains(eqClass)) {
        continue;
      }

      processed.add(eqClass);

      // find the common prefix, that will be the ORG-var's label
      String name = findName(eqClass);
      // One fresh non-SSA variable stands for the whole class.
      CdfgVariable eqVar = new CdfgVariable();

      if (!name.equals("")) {
        // The suffix marks the merged name; with no usable common prefix the variable keeps its
        // default name.
        eqVar.setEntryName(name + "@[orgvar]");
      }

      // find out if any of the variables in the equivalence class have a fuID binding.
      FunctionUnit fu = null;
      for (CdfgVariable var : eqClass) {

        // Attributes are copied from each member in turn, so the last member iterated wins where
        // they differ.
        eqVar.copyAttributes(var);
        eqVar.setSSAVar(false);

        FunctionUnit varFU = var.getBoundFU();

        // Keeps the first non-null binding seen; later different bindings are ignored.
        if (varFU != null && varFU != fu && fu == null)
          fu = varFU;

      }

      // the first binding found is used for the whole class
      eqVar.setBoundFU(fu);

      for (CdfgVariable var : eqClass) {
        // replace the original variable
        var.replaceOriginalVariable(eqVar);
        // Every member gets the class binding, overwriting a binding of its own that differed.
        var.setBoundFU(fu);
        // add vars to original variable
        eqVar.addSSA(var);
      }
    }

    // Iterate through all the nodes and reassign each op's targets as a fresh array.
    for (ICfgNode node : func.getCfgNodes()) {

      for (ICdfgStmt stmt : node.getStmts()) {
        for (ICdfgOp op : stmt.getOpsInOrder()) {
          // Gives every op a new targets array holding the same variables.
          replaceOriginalTargets(op);
        }
      }

    }
  }

  /**
   * Calls helper methods for PHI node and operation node.
   *
   * @param op
   *          The operation node that is checked
   */
  private void visitCdfgOp(final ICdfgOp op) {
    if (op.getClangOp() == ClangOpKind.PHI) {
      visitPhiOp(op);
    } else {
      visitNormalOp(op);
    }
  }

  /**
   * Add targets and edge variables of the DFG to a Hash Table.
   *
   * @param op
   *          operation node that the edges belong to
   */
  private void visitNormalOp(final ICdfgOp op) {
    Set<CdfgVariable> dfaEqClass = null;

    // for in-edges, build up the equivalence class for each
    for (ICdfgEdge edge : op.getInEdgesIterable()) {

      CdfgVariable var = edge.getVariable();

      if (var != null && !var.isConstant() && !var.isVolatile() && var.isSSAVar()) {
        // Constants, volatiles and non-SSA variables get no class here, but a DFA helper edge
        // below still makes one for its variable.
        createEqClass(var);
      }

      // special case: dfa alias edges
      if (edge.getKind() == ICdfgEdgeKind.DFA_HELPER)
        dfaEqClass = createEqClass(var);

    }

    for (CdfgVariable target : op.getTargets()) {
      if (!target.isConstant() && !target.isVolatile() && target.isSSAVar()) {
        createEqClass(target);
      }
    }

    // A DFA helper edge joins its variable's class with the classes of all op targets.
    if (dfaEqClass != null) {

      Set<CdfgVariable> mergeSet = new HashSet<CdfgVariable>();
      mergeSet.addAll(dfaEqClass);

      for (CdfgVariable target : op.getTargets())
        mergeSet.addAll(createEqClass(target));

      // Every member is pointed at the merged set so later lookups return the joined class.
      for (CdfgVariable ssa : mergeSet)
        ssaToEqVars.put(ssa, mergeSet);
    }
  }

  /**
   * Return the equivalence class of the variable, creating a single-element one if it has none yet.
   */
  private Set<CdfgVariable> createEqClass(CdfgVariable var) {

    Set<CdfgVariable> eqClass = null;

    // Returning the existing set keeps members sharing one set object.
    if (ssaToEqVars.containsKey(var))
      return ssaToEqVars.get(var);

    eqClass = new HashSet<CdfgVariable>();
    eqClass.add(var);
    ssaToEqVars.put(var, eqClass);

    return eqClass;
  }

  /**
   * Merge the equivalence classes of the PHI op's edge variables and targets into one class.
   *
   * @param op
   *          operation node that the edges belong to
   */
  private void visitPhiOp(final ICdfgOp op) {

    // Unlike normal ops, all PHI edge variables and targets are merged with no constant, volatile
    // or SSA check.
    Set<CdfgVariable> mergedSet = new LinkedHashSet<CdfgVariable>();

    for (ICdfgEdge edge : op.getInEdgesIterable()) {
      CdfgVariable var = edge.getVariable();
      // Merging whole classes, not just the variables, keeps earlier joins when a PHI links them.
      // For example, {a1,a2} with a PHI a3 = phi(a2, a4) gives {a1,a2,a3,a4}.
      mergedSet.addAll(createEqClass(var));
    }

    for (CdfgVariable target : op.getTargets())
      mergedSet.addAll(createEqClass(target));

    for (CdfgVariable ssa : mergedSet)
      ssaToEqVars.put(ssa, mergedSet);

  }

  /**
   * Finds the equivalent variables common prefix to find the original variables name.
   *
   * @return Equivalent variable common name prefix, or "" if it contains '['
   */

  private String findName(Set<CdfgVariable> varSet) {
    String name = "";

    for (CdfgVariable var : varSet) {

      if (!name.equals("")) {
        name = getCommonSubString(var.getEntryName(), name);
      } else {
        // An empty entry name restarts the prefix from the next variable, so empty names do not
        // force an empty result.
        name = var.getEntryName();
      }
    }

    // A prefix with '[' is dropped and the merged variable gets no entry name.
    if (name.contains("[")) {
      name = "";
    }

    return name;
  }

  /**
   * Find the common prefix of the two strings.
   *
   * @param s1
   *          The first string
   * @param s2
   *          The second string
   * @return The common prefix of the two. If there is none "" is returned.
   */
  private String getCommonSubString(String s1, String s2) {
    StringBuffer comm = new StringBuffer("");
    if (s1.equals("") || s2.equals("")) {
      return comm.toString();
    }
    int lenS1 = s1.length();
    int lenS2 = s2.length();
    // Stops at the shorter string or the first mismatch; for example "x_1" and "x_2" give "x_".
    for (int i = 0; i < lenS1; i++) {
      if (i == lenS2) {
        return comm.toString();
      }
      if (s1.charAt(i) == s2.charAt(i)) {
        comm.append(s1.charAt(i));
      } else {
        return comm.toString();
      }
    }
    return comm.toString();
  }

  private void replaceOriginalTargets(ICdfgOp op) {
    CdfgVariable[] ssaTargets = op.getTargets();
    CdfgVariable[] eqTargets = new CdfgVariable[ssaTargets.length];

    for (int i = 0; i < ssaTargets.length; i++) {
      eqTargets[i] = ssaTargets[i];
    }
    op.setTargets(eqTargets);
  }

}

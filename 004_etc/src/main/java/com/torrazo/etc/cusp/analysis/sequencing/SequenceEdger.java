/*
 * Adds ordering edges between operations in each CFG node so later steps keep the order of memory,
 * I/O and volatile accesses. Each op is sorted into a mode, then mapped to a sequencing space
 * object; ops sharing a space are chained by edges from the last op seen in that space. Array ops
 * get RAW, WAW and WAR edges that track still-open reads, while I/O and volatile ops get SEQ
 * edges. State is reset per CFG node, and nodes whose innermost loop has a positive mod-target
 * attribute are walked twice, the second walk adding loop-carried edges from the state the first
 * walk left.
 */
package com.torrazo.etc.cusp.analysis.sequencing;

import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.controlflow.LoopGenerator;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceEdger implements ICdfgPass {

  @Override
  public boolean runPass(ICdfg cdfg) {
    CuspLogger.getLogger().fine("Starting adding sequencing edges");
    // A fresh visitor per run means named sequencing spaces are shared across all nodes of this
    // CDFG but not between runs.
    Visitor seqEdgeVistor = new Visitor();
    seqEdgeVistor.visitCdfg(cdfg);
    CuspLogger.getLogger().fine("Finished adding sequencing edges");
    return false;
  }

  private static class Visitor extends DefaultCdfgVisitor implements ICdfgVisitor {

    /**
     * Shared key used for every I/O op when separate I/O spaces are off, and for every volatile op
     * in that same setting.
     */
    private static final Object DEFAULT_SEQ_SPACE = new Object();

    private static final String PER_RESOURCE = "per-resource";

    private final boolean createSeparateSeqSpaceForEachIOFU =
      CuspProperties.getBool(AnalFlow.class, "createSeparateSeqSpaceForEachIOFU", false);

    /**
     * True only during the second walk of a node inside a qualifying loop; it switches edge
     * distances and how last-op state is updated.
     */
    private boolean isLoopPass = false;

    private enum Mode {
      NONE, ARRAY, IO, VOLATILE,
    };

    ////////////////////////////////////////////////////////////////////////////////
    // Settings
    //
    private final EnumMap<Mode, Boolean> applyAltSeqSpace = new EnumMap<Mode, Boolean>(Mode.class);

    ////////////////////////////////////////////////////////////////////////////////
    // State
    //
    private final Map<Object, List<ICdfgOp>> memToOpenReads = new HashMap<Object, List<ICdfgOp>>();
    /**
     * Keys are space objects and may be null, for example an array op with no MEM in-edge; all
     * such ops then share the null key.
     */
    private final Map<Object, ICdfgOp> seqSpaceToLastOp = new HashMap<Object, ICdfgOp>();
    /**
     * Not cleared per node, so one name maps to one object for the whole run.
     */
    private final Map<String, Object> stringToSeqSpace = new HashMap<String, Object>();

    public Visitor()
    {
      // NONE has no entry; visitCdfgOp returns before looking it up, so no null Boolean is
      // unboxed.
      applyAltSeqSpace.put(Mode.ARRAY, CuspProperties.getBool(AnalFlow.class, "applyAltSeqSpaceToArrayAccessOps", true));
      applyAltSeqSpace.put(Mode.IO, CuspProperties.getBool(AnalFlow.class, "applyAltSeqSpaceToIOOps", true));
      applyAltSeqSpace.put(Mode.VOLATILE, true);
    }

    @Override
    public Object visitCfgNode(ICfgNode node) {
      // reset state - will be no state between cdfg nodes
      seqSpaceToLastOp.clear();
      // With both maps cleared, no edge ever links ops of different CFG nodes.
      memToOpenReads.clear();

      isLoopPass = false;
      super.visitCfgNode(node);

      // The second walk starts with the last ops left by the first, so the first access in each
      // space gets an edge back from the last access of the previous iteration.
      ICdfgLoop loop = LoopGenerator.findTightMostLoop(node);
      if ((loop != null) && (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) > 0)) {
        isLoopPass = true;
        super.visitCfgNode(node);
      }
      return null;
    }

    @Override
    public Object visitCdfgStmt(ICdfgStmt node) {
      // Visiting in statement order matters because each edge comes from the op seen last in the
      // same space.
      for (ICdfgOp op : node.getOpsInOrder()) {
        visitCdfgOp(op);
      }
      return null;
    }

    @Override
    public Object visitCdfgOp(ICdfgOp op) {
      // noop if property set on the call to the op
      if ("1".equals(op.getAttrib(ICdfgAttributed.Kind.NOSEQUENCE))) return null;

      Mode mode = getMode(op);
      if (mode == Mode.NONE) return null;

      Object seqSpace = null;

      // generate name of sequencing space based on property setting, attribute setting, or resource
      if (applyAltSeqSpace.get(mode)) {
        // The op's own SEQ_SPACE attribute wins over the bound FU's space name; an empty name is
        // ignored and falls through to the per-mode choice.
        String seqSpaceName = op.getAttrib(ICdfgAttributed.Kind.SEQ_SPACE);
        if (seqSpaceName == null) {
          FunctionUnit boundFU = op.getBoundFU();
          if (boundFU != null)
            seqSpaceName = boundFU.getSeqSpace();
        }
        // reuse seqSpace object - created if necessary
        if (seqSpaceName != null && !seqSpaceName.isEmpty()) {
          seqSpace = stringToSeqSpace.get(seqSpaceName);
          if (seqSpace == null) {
            seqSpace = new Object();
            stringToSeqSpace.put(seqSpaceName, seqSpace);
          }
        }
      }

      if (seqSpace == null) {
        switch (mode) {
        case ARRAY:
          for (ICdfgEdge edge : op.getInEdgesIterable()) {
            if (edge.getKind() == ICdfgEdgeKind.MEM) {
              // The first MEM in-edge's original variable names the array, so accesses to
              // different arrays are not ordered against each other.
              seqSpace = edge.getOriginalVariable();
              break;
            }
          }
          break;
        case IO:
          if (!createSeparateSeqSpaceForEachIOFU) {
            seqSpace = DEFAULT_SEQ_SPACE;
          } else {
            FunctionUnit boundFU = op.getBoundFU();
            // With the per-resource flag, the key is the FU paired with the method's first usable
            // resource; without a method or FU method the space stays null and the error below is
            // thrown.
            if ((boundFU != null) && (boundFU.getSeqSpaceFlag() != null) && boundFU.getSeqSpaceFlag().equals(PER_RESOURCE)) {
              SymbolTableFunctionEntry method = op.getMethod();
              if (method != null) {
                FUMethod fuMethod = method.getMethod();
                if (fuMethod != null)
                  seqSpace = new Pair<FunctionUnit, com.torrazo.etc.cusp.functionunit.FUResource>(op.getBoundFU(), fuMethod.findUsableResources()[0]);
              }
            } else {
              // A null bound FU also leaves the space null here and so ends in the error.
              seqSpace = boundFU;
            }
            if (seqSpace == null)
              throw new CuspInternalError("All operations in I/O FUs should have resources assigned, as otherwise they " +
                                          "might not get properly sequenced.");
          }
          break;
        case VOLATILE:
          if (createSeparateSeqSpaceForEachIOFU) {
            // The first volatile target becomes the space; with none, the null key is used.
            for (CdfgVariable target : op.getTargets()) {
              if (target.isVolatile()) {
                seqSpace = target;
                break;
              }
            }
          }  else {
            seqSpace = DEFAULT_SEQ_SPACE;
          }
          break;
        }
      }

      // could be a null last op
      ICdfgOp lastOp = seqSpaceToLastOp.get(seqSpace);
      ICdfgEdge fromLastOp = (lastOp == null) ? null : new CdfgEdge(lastOp, op, op.getLocation());

      // array ops get RAW/WAW/WAR edges; all other ops get a SEQ edge
      if (mode == Mode.ARRAY) {
        List<ICdfgOp> memReads = memToOpenReads.get(seqSpace);
        if (memReads == null) {
          memReads = new ArrayList<ICdfgOp>();
          memToOpenReads.put(seqSpace, memReads);
        }

        if (fromLastOp != null) {
          // edge as entry to loop (outside of loop) - all edges from last access...
          fromLastOp.setMinIniDist(isLoopPass ? 0 : 1);
          fromLastOp.setMaxIterDist(isLoopPass ? 1 : 0);
        }

        switch (op.getClangOp()) {
        case ARRAY_READ:
          if (fromLastOp != null) // always maps to last write because WAW closes the RAWs...
            fromLastOp.setKind(ICdfgEdgeKind.RAW);
          // Reads from the loop walk are not recorded, so WAR edges in that walk come only from
          // reads left open by the first walk.
          if (!isLoopPass) // only need edges to outside loop during first pass, not internal
            memReads.add(op);
          break;
        case ARRAY_ASSIGN:
          if (fromLastOp != null) // edge from last write - closes open reads...
            fromLastOp.setKind(ICdfgEdgeKind.WAW);
          // add edges from all open reads to this and close
          for (ICdfgOp readOp : memReads) {
            ICdfgEdge edge = new CdfgEdge(readOp, op, op.getLocation());
            edge.setKind(ICdfgEdgeKind.WAR);
            edge.setMinIniDist(isLoopPass ? 0 : 1);
            edge.setMaxIterDist(isLoopPass ? 1 : 0);
          }
          memReads.clear();
          break;
        }
      } else { // not array op
        // edge from last sequenced op
        if (fromLastOp != null) {
          fromLastOp.setKind(ICdfgEdgeKind.SEQ);
          // The minimum distance comes from the method's in-sequence distance, when the op has
          // a method and an FU method; otherwise the edge keeps its default minimum distance.
          SymbolTableFunctionEntry seqMethod = op.getMethod();
          // Without a method and FU method the edge keeps its default minimum distance; the
          // iteration distance is set in both cases.
          if (seqMethod != null && seqMethod.getMethod() != null)
            fromLastOp.setMinIniDist(seqMethod.getMethod().getInSeqDist());
          fromLastOp.setMaxIterDist(isLoopPass ? 1 : 0);
        }
      }

      // mark op as latest op - only if not an array read
      if (op.getClangOp() != ClangOpKind.ARRAY_READ) {
        // only replace last op in non-loop pass
        if (isLoopPass)
          seqSpaceToLastOp.remove(seqSpace);
        else
          seqSpaceToLastOp.put(seqSpace, op);
      }

      return null;
    }

    /**
     * Checks run in order array, I/O, volatile, so an array access to a volatile variable stays
     * ARRAY.
     */
    private static Mode getMode(ICdfgOp op)
    {
      ClangOpKind clangOp = op.getClangOp();
      if (clangOp == ClangOpKind.ARRAY_READ || clangOp == ClangOpKind.ARRAY_ASSIGN) {
        return Mode.ARRAY;
      }

      FunctionUnit boundFU = op.getBoundFU();
      if (null != boundFU && boundFU.isIO()) {
        // Methods with a single resource that is not sequenced are not treated as IO.
        FUMethod method = boundFU.findMethod(op.getString());
        if (method == null)
          return Mode.IO;
        FUMethodResource[] mrl = method.getMethodResourceList();
        // An I/O method is exempt only when it has exactly one resource and that resource is not
        // sequenced; a method not found on the FU counts as I/O.
        if (null == mrl || 1 != mrl.length || mrl[0].getTemplate().getResource().isSequenced()) {
          return Mode.IO;
        }
      }

      if (CdfgHelper.accessesVolatileVariable(op)) {
        return Mode.VOLATILE;
      }

      return Mode.NONE;
    }
  }

}

package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines multiple predicates into a single predicate.
 */
public class PredicateCombiner extends ErrorCollectedPass implements ICdfgPass {

  @Override
  public boolean runPass(ICdfg cdfg) {
    log.fine("Starting predicate combining");
    CombineVisitor cv = new CombineVisitor(cdfg);
    cv.visitCdfg(cdfg);
    log.fine("Finished predicate combining");
    return cv.changed;
  }
  
  class CombineVisitor extends DefaultCdfgVisitor {

    /** List of TCOND edges */
    private List<ICdfgEdge> tcondEdges = new ArrayList<ICdfgEdge>();

    private CdfgTyper typer;

    /** Did we actually do any combining? */
    boolean changed;
    
    CombineVisitor(ICdfg cdfg) {
      super(true);
      typer = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());
      changed = false;
    }

    @Override
    public Object visitCdfgOp(ICdfgOp op) {

      // The list is reused across ops, so it must be emptied before collecting this op's edges.
      tcondEdges.clear();

      for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
        if (inEdge.getKind() == ICdfgEdgeKind.TCOND)
          tcondEdges.add(inEdge);
      }

      // With zero or one TCOND input there is nothing to combine, so the op is left untouched and
      // changed stays as it was.
      if (tcondEdges.size() <= 1)
        return null;
      else
        changed = true;

      // reset kind of all these edges to TDATA before messing with them.
      for (ICdfgEdge tcEdge : tcondEdges) {
        // Edges are detached from the op first so mergeEdges can hand each one to a new AND op;
        // the op gets a single combined edge back at the end.
        tcEdge.changeConsumer(null);
        tcEdge.setKind(ICdfgEdgeKind.TDATA);
      }

      ICdfgStmt stmt = op.getStmt();

      // recursively join in tree fashion
      ICdfgEdge mergedTcEdge = mergeEdges(stmt, tcondEdges, 0, tcondEdges.size());

      // Only the final merged edge is TCOND again; every intermediate edge inside the AND tree
      // stays TDATA.
      mergedTcEdge.setKind(ICdfgEdgeKind.TCOND);
      mergedTcEdge.changeConsumer(op);

      // New AND ops carry no type yet, so the whole tree under the merged edge is typed after it
      // is built.
      typer.applyTypeToTree(mergedTcEdge.getProducer());

      return null;
    }

    /**
     * Merge a subset of the list of edges together (recursively).
     * This is done using associativity to merge in tree-form.
     * If the subset size is 1, we just return that edge
     * If the subset size is 2, the two edges are connected to a new &
     * If the subset size is more than 2, left half and right half get recursively merged and the results combined
     * with a &
     * @param stmt CDFG statement
     * @param edges CDFG edges
     * @param start First edge
     * @param end Last edge + 1
     * @return Returns an edge equivalent to the edges merged together
     */
    private ICdfgEdge mergeEdges(ICdfgStmt stmt, List<ICdfgEdge> edges, int start, int end) {

      int size = end - start;

      if (size == 1) {
        return edges.get(start);
      }

      // For five edges this splits into two and three, giving a balanced tree of four AND ops
      // instead of a chain.
      int halfWay = start + size / 2;
      ICdfgEdge left = mergeEdges(stmt, edges, start, halfWay);
      ICdfgEdge right = mergeEdges(stmt, edges, halfWay, end);

      ICdfgOp andOp = stmt.newOp();
      andOp.setClangOp(ClangOpKind.BAND);
      left.changeConsumer(andOp);
      right.changeConsumer(andOp);

      // The output edge has no consumer yet; the caller or the next level of recursion attaches
      // it.
      return new CdfgEdge(andOp, null, ICdfgEdgeKind.TDATA);
    }
    
    
  }

}

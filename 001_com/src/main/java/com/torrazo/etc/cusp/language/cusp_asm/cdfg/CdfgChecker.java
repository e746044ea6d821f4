package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Checks a CDFG to make sure it is correct. If the CDFG
 * is corrupted in some way (sanity checks as well), flag
 * an error.
 *
 */
public class CdfgChecker
{

  private CuspLogger _log;
  public CdfgChecker()
  {
    _log = CuspLogger.getLogger(CLANG.CLANG_PKG);
  }

  // Make sure all statements have types on all nodes (and edges)
  private class _CheckTypedVisitor
    extends DefaultCdfgVisitor
    implements ICdfgVisitor
  {
    public boolean allTyped;

    public Object visitCdfgStmt(ICdfgStmt node)
    {
      // Once one statement fails, allTyped stays false. The caller must set it to true before
      // visiting.
      allTyped &= checkTreeTyped(node, node.getRootOp());

      return null;
    } // visitCdfgStmt

  } // class _CheckTypedVisitor

  // Make sure all statements have a root method that do something
  private class _CheckPureVisitor
    extends DefaultCdfgVisitor
    implements ICdfgVisitor
  {
    public int pureRoots;

    public Object visitCdfgStmt(ICdfgStmt node)
    {
      ICdfgOp rootOp = node.getRootOp();

      if (rootOp != null)
      {
        SymbolTableFunctionEntry method = rootOp.getMethod();
        // This assumes every root op has a method. A root with no method would throw here.
        SymbolTableFunctionTypeEntry functionType = method.getType();
        if (functionType.isPure())
        {
          _log.severe("Statement " + node.getId() +
                      " performs no function (" + rootOp.getString()+")!",
                      rootOp.getLocation());

          // The count is used so that the caller can report success only when it is still zero.
          pureRoots++;
        }
      }
      return null;
    } // visitCdfgStmt

  } // class _CheckPureVisitor



  // Make sure all methods have an associated FUMethod, and that FU variable
  // parameters are bound to the same function unit as the operation itself
  private class _CheckMethods
    extends DefaultCdfgVisitor
    implements ICdfgVisitor
  {
    public int methodProblems;

    private void _severe(String s, ICdfgOp node)
    {
      _log.severe(s, node.getLocation());
      methodProblems++;
    }

    public Object visitCdfgOp(ICdfgOp node)
    {
      // No method to check
      SymbolTableFunctionEntry method = node.getMethod();
      // Ops without a method, and ops of type 11, are not matched against an FUMethod.
      if (method == null || node.getType() == 11)
      {
        return null;
      }
      else
      {
        // n is an index into the input edges. It is advanced before each use, so it starts one
        // position before the first edge.
        int n = -1;

        // No method type
        FUMethod fuMethod = method.getType().getMethod();
        if (fuMethod == null)
        {
          _severe("No FUMethod associated with FunctionEntry in Op "+node.getString(), node);
        }
        else
        {
          ICdfgEdge[] inEdges = node.getInEdges();

          // Walk all method parameters and match them to the input edges
          for (int i = 0; i < fuMethod.getMethodParams(); i++)
          {
            FUMethodParam p = fuMethod.getMethodParam(i);
            // The "result" parameter is an output and has no input edge, so it does not consume an
            // edge index.
            if (p.getParamName().equals("result"))
            {
              // skip result, as that is not in the inputs
            }
            else
            {
              n++;
              // Edges of other types are skipped, so the parameters line up only with edges of
              // type 0 or 7, in order.
              while (n < inEdges.length)
              {
                // stop at the next edge of type 0 or 7, which carries a parameter
                if (inEdges[n].getType() == 0 ||
                    inEdges[n].getType() == 7)
                {
                  break;
                }

                n++;
              } // while n

              // more parameters than input edges (we're done)
              if (n >= inEdges.length)
              {
                _severe("Too many parameters for method '" + node.getString() + "'", node);
                return null;
              } // if n >= inEdges.length

              // now we get to the producer of the argument of input n. This
              // is either the parameter edge, or further up in the tree past
              // casts that don't change the contents.

              ICdfgEdge edg = inEdges[n];

              // Casts that keep the contents are walked past, so the binding check looks at the
              // real source value. Only the first input of each cast is followed.
              while (edg.getProducer() != null &&
                     edg.getProducer().getString().equals(CLANG.CAST_OP_NAME) && 
                     !HardwareTyper.doesCastChangeContents(edg.getProducer()))
              {
                edg = edg.getProducer().getInEdges()[0];
              } // while content-preserving casts


              // FU variable parameters must be bound to the same function unit
              // as the operation itself. If the argument comes from an array
              // read, the array it reads from is checked instead.

              if (p.isFuVar() && edg.getValue() == null &&
                  edg.getProducer() != null && CLANG.isArrayReadOp(edg.getProducer().getString()))
              {
                // For array reads, the FU binding belongs to the array. That array is carried on
                // the producer's type 7 input edge, and the last such edge wins.
                ICdfgOp prod = edg.getProducer();
                ICdfgEdge[] prodEdge = prod.getInEdges();
                ICdfgEdge mem = null;
                for (int pe=0;pe<prodEdge.length;pe++)
                {
                  if(prodEdge[pe].getType() == 7)
                  {
                    mem = prodEdge[pe];
                  }
                }

                // plausability checks: the edge should carry a value of an array type
                // that is bound to the operation's function unit.
                if (mem == null ||
                    mem.getValue() == null ||
                    !(mem.getValue().getVarType() instanceof SymbolTableArrayTypeEntry) ||
                    mem.getValue().getBoundFU() == null ||
                    mem.getValue().getBoundFU() != node.getBoundFU())
                {
                  _severe("This method's parameter " + (i+1) + " "+
                          "(" + p.getParamName() + ") must be bound to the same function unit as the method (array)", node);
                  return null;
                }
              }
              else
              {
                // For a direct argument, the value itself must exist and be bound to the same FU
                // object as the op. The FUs are compared by identity.
                if (p.isFuVar() &&
                    (edg.getValue() == null || edg.getValue().getBoundFU() != node.getBoundFU()))
                {
                  _severe("This method's parameter " + (i+1) + " " +
                          "(" + p.getParamName() + ") must be bound to the same function unit as the method", node);
                  return null;
                } // if
              } // if checking FU variable

            } // if not result

          } // for all method parms

        } // if method with fumethod

      } // if method

      return null;
    } // visitCdfgOp

  } // class _CheckMethods



  /**
   * Check whether the whole CDFG is typed.
   *
   * @param cdfg CDFG to check
   * @return true if all statements are typed
   */
  public boolean checkCdfgTyped(ICdfg cdfg)
  {
    _CheckTypedVisitor cdfgVisitor = new _CheckTypedVisitor();

    // This reset is required, because the visitor only ANDs results into the flag.
    cdfgVisitor.allTyped = true;
    cdfgVisitor.visitCdfg(cdfg);

    return cdfgVisitor.allTyped;
  }


  /**
   * Check whether the CDFG consists only of statements that cause some kind of hardware
   * to be claimed for its execution.
   *
   * @param cdfg CDFG to check
   * @return true if no statement has a pure root operation and false otherwise
   */
  public boolean checkCdfgPurity(ICdfg cdfg)
  {
    // Check to make sure that no statement nodes ask for nothing
    // to be done as the result
    _CheckPureVisitor cdfgVisitor = new _CheckPureVisitor();

    cdfgVisitor.pureRoots = 0;
    cdfgVisitor.visitCdfg(cdfg);

    return cdfgVisitor.pureRoots == 0;
  }



  public boolean checkCdfgMethodsOk(ICdfg cdfg)
  {
    // Make sure all methods have an associated FUMethod and correctly bound parameters
    _CheckMethods cdfgVisitor = new _CheckMethods();

    cdfgVisitor.methodProblems = 0;
    cdfgVisitor.visitCdfg(cdfg);

    return cdfgVisitor.methodProblems == 0;
  }


  /**
   * Check the tree whose root is given for missing types and casts.
   *
   * @param stmt statement the tree belongs to
   * @param root root operation of the tree
   * @return true if the tree is completely typed
   */
  public boolean checkTreeTyped(ICdfgStmt stmt, ICdfgOp root)
  {
    if (root == null)
    {
      return true;
    }

    // The statement's ops are collected so that edges from producers outside this statement can be
    // recognized.
    HashSet opsInStmt = new HashSet(Arrays.asList(stmt.getOps()));
    HashSet visited = new HashSet();
    // The visited set stops the walk from revisiting shared producers and from looping on cycles.
    // An op reached again counts as typed.
    boolean typesDefined = _checkTreeTyped(opsInStmt, visited, root);

    return typesDefined;
  }

  /**
   * Check the tree whose root is given for missing types and casts.
   *
   * @param opsInStmt operations of the statement
   * @param visited operations already checked
   * @param node operation to check
   * @return true if the tree is completely typed
   */
  private boolean _checkTreeTyped(HashSet opsInStmt, HashSet visited, ICdfgOp node)
  {
    // if we've been here - we're done
    if (!visited.add(node))
    {
      return true;
    }

    // Recurse the nodes down (DFS), and determine whether the building/casting
    // is done without any type causing issues.

    // and set whether this ICdfgOp is all typed
    boolean typesDefined = true;

    boolean operationTyped = (node.getMethod() != null);
    if (!operationTyped)
    {
      _log.severe("Operation " + node.getString() + " does not have its type defined",node.getLocation());
      typesDefined = false;
    }

    // walk the input edges to the operation
    ICdfgEdge[] inEdges = node.getInEdges();
    // n counts only the checked edges, so it indexes the method's arguments, while i indexes all
    // of the edges.
    for(int i = 0, n = 0; i < inEdges.length; i++)
    {
      // only edges of type 0, 9 and 7 are checked
      if (inEdges[i].getType() == 0 ||
          inEdges[i].getType() == 9 ||
          inEdges[i].getType() == 7)
      {
        ICdfgEdge childEdge = inEdges[i];

        // node might have defined type (or not)
        SymbolTableVarEntry edgeValue = childEdge.getValue();

        // a value coming straight from an operation in another
        // statement should go through a variable
        ICdfgOp producer = childEdge.getProducer();
        // A value from another statement with no variable on the edge only raises a warning. It
        // does not fail the check.
        if (producer != null && !opsInStmt.contains(producer) && edgeValue == null)
        {
          _log.upset("Value produced in foreign statment feeds an operation here directly",
                     node.getLocation());
        }

        // rec - find producer node and make sure that its all defined
        boolean producerTyped = false;
        if (producer != null)
        {
          producerTyped = _checkTreeTyped(opsInStmt, visited, producer);
          typesDefined &= producerTyped;
        }

        // type checking - only check if both sides are defined
        if (operationTyped && (edgeValue != null || (producerTyped && producer.getMethod() != null)))
        {
          // producedType and argType (as produced by producer or by variable)
          SymbolTableTypeEntry edgeType = (edgeValue != null) ? edgeValue.getVarType() : producer.getMethod().getType().getSubType();
          SymbolTableTypeEntry argType = null;

          // argType - edges of type 9 take a basic type, others the method's argument type
          if (childEdge.getType() == 9)
          {
            // Edges of type 9 are always compared against a fresh basic type built from 0, so they
            // pass only when equals() holds.
            argType = new SymbolTableBasicTypeEntry(new BasicType(0));
          }
          else
          {
            argType = node.getMethod().getType().getArg(n);
          }

          // An identity check is done first as a shortcut. Otherwise the types must be equal, or a
          // missing cast is reported.
          if (edgeType != argType && !edgeType.equals(argType))
          {
            _log.severe("Input edge " + n + " into operation " + node.getString()+
                        " is missing a cast ("+edgeType.getString()+"->"+argType.getString()+")", node.getLocation());

            typesDefined &= false;
          } // if
        } // if
        n++;
      } // if legal edge in
    } // for input edges


    return typesDefined;
  }

} // CdfgChecker

package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides some helpful functions for dealing with types in the Cdfg
 */
public class TypeHelper extends CdfgHelper
{
    public static ICdfgEdge makeCast(ICdfgStmt cStmt, ICdfgEdge edge, CdfgType fromType, CdfgType toType)
    {
        return makeCast(cStmt, edge, fromType, toType, false, true);
    }

    public static ICdfgEdge makeMaskCast(ICdfgStmt cStmt, ICdfgEdge edge,
                                    CdfgType fromType, CdfgType toType)
    {
        return makeCast(cStmt, edge, fromType, toType, true, true);
    }

    /**
     * makeMask forces a mask op even when widths match; collapse is false when called from
     * collapseCasts so its rebuilt casts are not collapsed again.
     */
    private static ICdfgEdge makeCast(ICdfgStmt cStmt, ICdfgEdge edge,
                                      CdfgType fromType, CdfgType toType,
                                      boolean makeMask, boolean collapse)
    {
        // Only data or condition edges can carry a cast.
        if (edge.getKind() != ICdfgEdgeKind.TDATA && (edge.getKind() != ICdfgEdgeKind.TCOND))
            throw new CuspInternalError("Edge being cast was not a data style edge at " + edge.getLocation());

        /*
         * String values are passed through without a cast.
         */
        if (fromType instanceof BasicType)
        {
            BasicType basicType = ((BasicType)fromType);

            if (basicType.getKind() == BasicType.Kind.STRING)
            {
                // A string source skips all casting and returns the same edge, even when the
                // target is not basic.
                return edge;
            }
        }

        if (!(fromType instanceof BasicType) || !(toType instanceof BasicType))
            throw new CuspInternalError("The only casts we can store in the cdfg are between basic types");
        BasicType from = (BasicType)fromType;
        BasicType to = (BasicType)toType;
        ICdfgEdge replacedEdge = edge;
        ClangOpKind clangOp = ClangOpKind.CAST_OP_NAME;
        int arg = -1;

        // Casts to bool test for non-zero instead of truncating.
        if (to.getKind() == BasicType.Kind.BOOL)
        {
            /* to is non-zero */
            clangOp = ClangOpKind.CAST_NOTZERO;
        }
        else if (to.getKind().isFloating() || from.getKind().isFloating())
        {
            /* Its floating point */
        } else if (to.getKind().isFixed() || from.getKind().isFixed())
        {
            /* Its fixed point */
        } else if (to.getFracWidth() != from.getFracWidth())
        {
            /* If this changes any fractional bits its no longer just a cast operation */
        } else
        {
            /* Its ok, you can do a mask or silent cast */
            int increase = to.getBitWidth() - from.getBitWidth();
            // Narrowing masks to the target width, e.g. 16 to 8 bits masks to 8, sign-extending if
            // the target is signed.
            if (increase < 0)
            {
                clangOp = to.getKind().isSigned()
                    ? ClangOpKind.CAST_SIGNMASK : ClangOpKind.CAST_ZEROMASK;
                arg = to.getBitWidth();
            } else if ((increase > 0) || makeMask)
            {
                // Widening masks to the source width so the top bits follow the source's
                // signedness, e.g. an 8-bit signed source widened to 16 masks at 8 with sign.
                clangOp = from.getKind().isSigned()
                    ? ClangOpKind.CAST_SIGNMASK : ClangOpKind.CAST_ZEROMASK;
                arg = from.getBitWidth();
            } else
                clangOp = ClangOpKind.CAST_SILENT;
        }

        ICdfgOp castOp = cStmt.newOp();
        castOp.copyAttribs(edge.getAttribs());

        castOp.setClangOp(clangOp);
        castOp.setLocation(edge.getLocation());
        VariantNumber argN = null;
        CdfgType[] types;
        if (arg >= 0)
        {
            argN = VariantNumber.fromLong(arg);
            types = new CdfgType[] { fromType, toType, argN.getType() };
        }
        else
            types = new CdfgType[] { fromType, toType };

        FunctionUnit builtinFU = cStmt.getNode().getFunc().getModule()
                        .getCdfg().getSymbolTable().getBuiltinFu();

        builtinFU.updateMethod(castOp, types);

        ICdfgEdge castEdge = new CdfgEdge();
        castEdge.copyAttribs(edge.getAttribs());
        castEdge.setLocation(edge.getLocation());
        castEdge.setKind(edge.getKind());
        castEdge.changeProducer(castOp);
        // The new cast edge takes the old edge's place at its consumer before the old edge is
        // moved onto the cast; swapping these would detach the consumer.
        castEdge.replaceAtConsumer(replacedEdge);
        edge.changeConsumer(castOp);
        // The cast's input is always data; only its output keeps the condition kind.
        if (edge.getKind() == ICdfgEdgeKind.TCOND)
        {
            edge.setKind(ICdfgEdgeKind.TDATA);
        }
        if (arg >= 0)
        {
            ICdfgEdge e = new CdfgEdge(argN, castOp, edge.getLocation());
            e.copyAttribs(edge.getAttribs());
        }

        if (collapse)
            castEdge = collapseCasts(castEdge);
        return castEdge;
    }


    /**
     * Go through a set of casts and see if we can collapse to get rid of extra
     * ones. 
     * 
     * @param edgeFromA An edge from the expected start of the cast chain.
     * @return An edge which has had all parent cast edge removed and the
     *     casts recreated to ideally be one cast on the edge. The only
     *     exception is in the case where precision is lost. 
     */
    public static ICdfgEdge collapseCasts(ICdfgEdge edgeFromA)
    {
        // Walks backwards from the last cast toward the original source, so castChain runs from
        // the final target to the first input.
        ICdfgEdge edge = edgeFromA;
        List<BasicType> castChain = new ArrayList<BasicType>();
        BasicType castInputType = null;
        for(;;)
        {
            ICdfgOp op = edge.getProducer();
            if(op == null || !op.getClangOp().isCast())
            {
                break;
            }
            // A non-zero test is not a width change and ends the chain.
            if(op.getClangOp() == ClangOpKind.CAST_NOTZERO)
            {
                break;
            }
            // A cast whose result has more than one user cannot be removed without changing those
            // users.
            if(op.getInEdgeCount() < 1 || op.getOutEdgeCount() != 1)
            {
                break;
            }

            //capture the to type
            CdfgType toType1 = op.getMethod().getReturnType();
            if(!(toType1 instanceof BasicType))
            {
                break;
            }
            BasicType toBasicType = (BasicType)toType1;
            BasicType.Kind toKind = toBasicType.getKind();
            // Only integer, fixed and bit types are merged; floating casts stop the walk.
            if(!(toKind.isInteger() || toKind.isFixed() || toKind.isBitType()))
            {
                break;
            }

            //capture the from type
            CdfgType argType = op.getMethod().getArgType(0);
            if(!(argType instanceof BasicType))
            {
                break;
            }
            BasicType fromBasicType = (BasicType)argType;
            BasicType.Kind fromKind = fromBasicType.getKind();
            if(!(fromKind.isInteger() || fromKind.isFixed() || fromKind.isBitType()))
            {
                break;
            }
            // The to type is recorded only once the from type shows that this cast can go too.
            castChain.add(toBasicType);
            castInputType = fromBasicType;

            edge = op.getInEdgesIterable().iterator().next();
        }
        if(castInputType != null)
        {
            castChain.add(castInputType);
        }
        // A single cast gives a chain of two types, which cannot be shortened.
        if(castChain.size() <= 2)
        {
            return edgeFromA;
        }

        List<BasicType> bestCastChain = new ArrayList<BasicType>(castChain.size());

        //the working cast chain
        List<BasicType> workingCastChain = new ArrayList<BasicType>(castChain);

        int lastEntry = workingCastChain.size() - 1;

        //calculate the minimum fractional width
        int minFracWidth = Integer.MAX_VALUE;
        // Bits dropped anywhere in the chain are lost for good, so every type is narrowed to the
        // smallest widths seen, e.g. int widths 16, 8, 12 give 8 for all later middle entries.
        for(BasicType type : castChain)
        {
            minFracWidth = Math.min(minFracWidth, type.getFracWidth());
        }

        // The running minimum starts at the final target, so middle types never exceed its integer
        // width.
        int minIntWidth = workingCastChain.get(0).getIntWidth();
        //factor the middle entries into the working cast chain
        for(int i = 1; i < lastEntry; i++)
        {
            BasicType type = workingCastChain.get(i);
            minIntWidth = Math.min(minIntWidth, type.getIntWidth());
            workingCastChain.set(i, makeType(type.getKind().isSigned(), minIntWidth, minFracWidth));
        }

        BasicType toType = castChain.get(0);
        bestCastChain.add(toType);

        for(int i = 1; i < lastEntry; i++)
        {
            BasicType type = workingCastChain.get(i);
            // A middle step with the same widths as the previous kept type adds nothing and is
            // dropped.
            if(type.getIntWidth() == toType.getIntWidth()
               && type.getFracWidth() == toType.getFracWidth())
            {
                //skip this
                continue;
            }
            bestCastChain.add(type);
            toType = type;
        }
        BasicType fromType = castChain.get(lastEntry);
        if(fromType != toType)
        {
            bestCastChain.add(fromType);
        }

        //now check if these cast chains are the same
        boolean same = castChain.size() == bestCastChain.size();
        // Chains that match entry for entry are left as they are, avoiding needless rewriting.
        for(int i = 1; i < lastEntry && same; i++)
        {
            if(castChain.get(i) != bestCastChain.get(i))
            {
                same = false;
            }
        }
        if(same)
        {
            return edgeFromA;
        }
        ICdfgStmt cStmt = edgeFromA.getProducer().getStmt();
        
        //if min int width and frac width are both zero then this is the zero value
        if(minIntWidth == 0 && minFracWidth == 0)
        {
            //return the zero value as a constant edge
            VariantNumber zero = VariantNumber.fromFixed(BigInteger.ZERO, 0);
            // The edge is detached from the casts but the cast ops stay in the graph.
            edgeFromA.changeProducer(null);
            edgeFromA.setConstantValue(zero);
            return edgeFromA;
        }

        /*
         * First remove all the casts in the chain.
         */
        int castsToRemove = castChain.size() - 1;
        // Each pass removes the op nearest the end and pulls the edge one step back toward the
        // source.
        for(int i = 0; i < castsToRemove; i++)
        {
            ICdfgOp opA = edgeFromA.getProducer();
            ICdfgEdge edgeAB = opA.getInEdgesIterable().iterator().next();
            ICdfgOp opB = edgeAB.getProducer();

            //copy stuff over
            edgeFromA.setConstantValue(edgeAB.getConstantValue());
            edgeFromA.setVariable(edgeAB.getVariable());
            edgeFromA.setStageNumForValue(edgeAB.getStageNumForValue());

            //check for liveness issues
            ICfgNode node = opA.getStmt().getNode();
            // Liveness moves to the surviving edge so the node keeps the same live input.
            if(node.isLiveAtStart(edgeAB))
            {
                node.removeLiveInEdge(edgeAB);
                node.addLiveInEdge(edgeFromA);
            }

            //remove the ab edge
            edgeAB.remove();

            //replace the a edge
            edgeFromA.changeProducer(opB);

            //remove the now unused cast
            CdfgHelper.removeOp(opA);

            opA = opB;
        }

        //now build back up the cast chain

        VariantNumber constant = edgeFromA.getConstantValue();
        // Rebuilt from the source outward, each step a forced mask so narrowing is explicit.
        for(int i = bestCastChain.size() - 2; i >= 0; i--)
        {
            BasicType type = bestCastChain.get(i);
            edgeFromA = makeCast(cStmt, edgeFromA, fromType, type, true, false);
            fromType = type;
            if(constant != null)
            {
                // A known constant is cast through the same steps so it stays equal to what the
                // rebuilt casts yield.
                constant = constant.cast(type);
            }
        }
        edgeFromA.setConstantValue(constant);

        return edgeFromA;
    }

    /**
     * Creates an integer type, or a fixed point type when there are fractional bits.
     */
    private static BasicType makeType(boolean signed, int intWidth, int fracWidth)
    {
        // No fractional bits gives a plain integer, e.g. signed 8.0 is SINT 8; otherwise 8.4 is
        // SC_FIXED of total 12 with 8 integer bits.
        if(fracWidth == 0)
        {
            return BasicType.create(signed ? BasicType.Kind.SINT : BasicType.Kind.UINT, intWidth);
        }

        return BasicType.create(signed ? BasicType.Kind.SC_FIXED : BasicType.Kind.SC_UFIXED,
                                intWidth + fracWidth, intWidth);
    }
}

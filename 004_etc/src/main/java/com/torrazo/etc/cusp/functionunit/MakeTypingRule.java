package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.language.helper.IOpHelper;
import com.torrazo.etc.cusp.language.helper.IOpHelperFactory;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgMultiType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.ArrayList;
import java.util.List;

public class MakeTypingRule implements IOpHelperFactory {
    public MakeTypingRule() {
    }

    @Override
    public IOpHelper getHelper(String anchor) {
        // Splits on ';' and trims whitespace around it. The first part is the return type and the
        // rest are argument types, e.g. "int(8);int(8);int(8)".
        final String[] parts = anchor.split("\\s*\\;\\s*");
        // An anchor with no usable parts, or with an unknown type name, yields no helper.
        if (parts.length == 0)
            return null;
        try {
            return new StringBasedHelper(parts);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // If the type spec contains '$[' we must use mini-eval
    private static boolean useMiniEval(String string) {
        return string.contains("$["); 
    }
    
    // Parses a type spec of the form KIND(bitWidth,intWidth) or a builtin type
    // name. Returns null for ANY and for specs that need mini-eval.
    private static CdfgType typeFromString(String string) { // throws IllegalArgumentException
        if (useMiniEval(string))
            return null;
        // "int(16,8)" splits into {"INT","16","8"}, giving bitWidth 16 and intWidth 8. "int" alone
        // gives 32/32, and "int(12)" gives 12/12.
        final String uString = string.toUpperCase();
        final String[] parts = uString.split("[\\(\\)\\,]");
        try {
            final BasicType.Kind kind = BasicType.Kind.valueOf(parts[0]);
            final int bitWidth = parts.length >= 2 ? Integer.parseInt(parts[1]) : 32;
            final int intWidth = parts.length >= 3 ? Integer.parseInt(parts[2]) : bitWidth;
            return BasicType.create(kind, bitWidth, intWidth);
        } catch (NumberFormatException e) {
        } catch (IllegalArgumentException e) {
        }
        // parse failed so try for builtin types
        try {
            // Reached when the first part is not a BasicType kind, or when its widths fail to
            // parse.
            final CdfgSpecialType.Kind kind = CdfgSpecialType.Kind.valueOf(parts[0]);
            return CdfgSpecialType.create(kind);
        } catch (IllegalArgumentException e) {
            if (uString.equals("MULTI"))
                return CdfgMultiType.MULTI;
            if (uString.equals("ANY"))
                return null;
        }
        throw new IllegalArgumentException("Unrecognised type: " + string);
    }

    private static class StringBasedHelper implements IOpHelper {
        private CdfgFunctionType functionType = null;
        private boolean postponedEvaluation = false;
        private String[] parts = null;

        /**
         * A null return or argument type comes from ANY or a mini-eval spec. It marks the helper
         * for evaluation per call, so the raw parts are kept for that.
         */
        private StringBasedHelper(String[] theParts) {
            final CdfgType retType = typeFromString(theParts[0]);
            postponedEvaluation = (retType == null);
            final List<CdfgType> args = new ArrayList<CdfgType>(theParts.length - 1);
            for (int i = 1; i < theParts.length; ++i) {
                final CdfgType type = typeFromString(theParts[i]);
                args.add(type);
                // A null argument type, like a null return type, triggers postponed
                // evaluation.
                postponedEvaluation |= (type == null);
            }
            functionType = CdfgFunctionType.create(retType, args);
            if (postponedEvaluation)
                this.parts = theParts;
        }

        public StringBasedHelper(Object functionType2) {
        }

        @Override
        public CdfgFunctionType makeFunctionType(FUMethod fum, ICdfgOp op, CdfgType[] args, String name) {
            if (!postponedEvaluation)
                return functionType;
            // A postponed helper only matches calls with exactly as many arguments as the spec
            // declares.
            if (args.length != parts.length - 1)
                return null;
            final List<CdfgType> ftArgs = new ArrayList<CdfgType>(args.length);
            for (int argIndex = 0; argIndex < args.length; ++argIndex) {
                ftArgs.add(getType(fum, argIndex + 1, args[argIndex]));
            }
            // A return type that is null resolves against args[0], or against nothing when there
            // are no arguments.
            final CdfgType returnType = getType(fum, 0, args.length > 0 ? args[0] : null);
            return CdfgFunctionType.create(returnType, ftArgs);
        }

        private CdfgType getType(FUMethod fum, int partIndex, CdfgType anyType) {
            // Types resolved when the helper was built are used as-is. Only the null slots are
            // evaluated now.
            final CdfgType type = partIndex == 0 ? functionType.getReturnType()
                    : functionType.getArgs().get(partIndex - 1);
            if (type != null)
                return type;
            final String part = CuspMiniEval.replace(parts[partIndex], fum.getParent(), null, null);
            // After substitution, "any" (in lower case only) takes the caller's actual argument
            // type. Anything else is parsed as a type spec again.
            return part.equals("any") ? anyType : typeFromString(part);
        }
    }
}

/*
 * Supplies Cusp builtin functions to the MiniEval2 evaluator. getFunction upper-cases the
 * requested name and looks it up in the CuspBuiltin enum. Each constant creates its function class
 * by reflection on first use and caches the instance behind a SoftReference, so the garbage
 * collector may drop it and a later lookup builds it again. The one builtin, VHDLCONST, turns a
 * string argument into the integer value of the matching AllEntities.PackageConstant.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;

import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.util.List;

public class CuspMiniEvalLibrary implements IMiniEval2Library {
   private enum CuspBuiltin {
      VHDLCONST(VhdlConstant.class),;

      private SoftReference<IMiniEvalSimpleFunction> simpleFunc;
      private Class<? extends IMiniEvalSimpleFunction> clazz;

      CuspBuiltin(Class<? extends IMiniEvalSimpleFunction> clazz) {
         this.clazz = clazz;
      }

      /**
       * The function is created again when nothing is cached yet or when the soft reference has
       * been cleared.
       */
      private IMiniEvalSimpleFunction getFunction() throws MiniEvalException {
         IMiniEvalSimpleFunction func = null;
         if (simpleFunc != null) {
            func = simpleFunc.get();
         }
         if (func == null) {
            try {
               // Reflection needs a public no-argument constructor. Any failure is rethrown as a
               // MiniEvalException that carries the enum constant's name.
               func = clazz.newInstance();
            } catch (Exception e) {
               throw new MiniEvalException("Unable to load function "
                     + toString() + ":" + e.getMessage());
            }
            simpleFunc = new SoftReference<IMiniEvalSimpleFunction>(func);
         }
         return func;
      }

   };

   @Override
   public IMiniEvalSimpleFunction getFunction(String name)
         throws MiniEvalException {
      IMiniEvalSimpleFunction function = null;
      try {
         // Matching ignores case: "vhdlconst" finds VHDLCONST. A name with no constant makes
         // valueOf throw, which is caught so the method returns null.
         CuspBuiltin func = CuspBuiltin.valueOf(name.toUpperCase());
         function = func.getFunction();
      } catch (IllegalArgumentException e) {
         // Not a Cusp builtin
      }

      return function;
   }

   /**
    * Function call that takes a string constant and converts it to an int by
    * looking it up in the cusp package.
    */
   public static class VhdlConstant implements IMiniEvalSimpleFunction {
      @Override
      public MiniEvalValue eval(IMiniEval2SymbolTable symbols,
            List<MiniEvalValue> argList) throws MiniEvalException {
         if (argList.size() != 1)
            throw new MiniEvalException(
                  "Function VHDLCONST takes exactly one argument");

         // The argument is upper-cased, so "foo" and "FOO" look up the same constant. A name with
         // no constant raises a MiniEvalException.
         String arg = argList.get(0).getStringValue().toUpperCase();
         try {
            int value = AllEntities.PackageConstant.valueOf(arg).getValue();
            return MiniEvalValue.createValue(BigInteger.valueOf(value));
         } catch (IllegalArgumentException e) {
            throw new MiniEvalException("VHDLCONST(\"" + arg
                  + "\") does not reference constant from alt_cusp_package.vhd");
         }
      }
   }

}

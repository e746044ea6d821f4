/*
 * Binds a shared method template to one function unit. Most queries pass straight through to the
 * template, but the resource entries are objects owned by this unit, so their lengths and
 * usability are evaluated against it. findUsableResources depends on locateResources having run
 * first, because an entry's resource is unset until then. doTyping finds a static typing routine
 * named by the template's rule string and calls it by reflection with this method, the symbol
 * table and the argument types. Failures become internal errors, except user-level CuspErrors,
 * which yield null.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class FUMethod
{
   private FUMethodTemplate _template;
   private FunctionUnit     _fu;
   /**
    * Holds one FUMethodResource per template resource, in template order, so index i here matches
    * index i in the template.
    */
   private Vector           _resources = new Vector ();
   /**
    * Starts false and changes only through setIsUsed.
    */
   private boolean          _isUsed = false;

   FUMethod (FUMethodTemplate template, FunctionUnit fu)
   {
      _template = template;
      _fu       = fu;
      for (int i = 0; i < template.getMethodResources (); i++)
      {
         _resources.add (new FUMethodResource 
                             (template.getMethodResource (i), fu));
      }      
   }

   /**
    * Resolves each entry by name through the function unit and stores the result without checking
    * it.
    */
   void locateResources ()
   {
      for (int i = 0; i < _resources.size (); i++)
      {
         FUMethodResource fuMR = getMethodResource (i);
         fuMR.setResource (_fu.findResource (fuMR.getName ()));
      }
   }
   
   public String   getMethodName    ()           { return _template.getMethodName ();    }
   public String   getOp            ()           { return _template.getOp ();            }
   public int      getMethodParams  ()           { return _template.getMethodParams ();  }
   public FUMethodParam getMethodParam (int x)   { return _template.getMethodParam (x);  }
   public int      getMethodInputs  ()           { return _template.getMethodInputs ();  }
   public FUMethodParam getMethodInput (int i)   { return _template.getMethodInput (i);  }
   public int      getMethodOutputs ()           { return _template.getMethodOutputs (); }
   public int      getMethodResources ()         { return _resources.size (); }
   public FUMethodResource getMethodResource (int x)
   {
      return (FUMethodResource) _resources.get (x);
   }
   /**
    * Matches by name, not by identity: returns the first entry whose name equals the resource's
    * name, or null if there is none.
    */
   public FUMethodResource getMethodResource (FUResource R)
   {
      for (int i = 0; i < _resources.size (); i++)
         if (getMethodResource (i).getName ().equals (R.getResourceName ()))
            return getMethodResource (i);
      return null;
   }

   public FUSetParam[] getMethodSetups  ()       { return _template.getMethodSetups ();  }

   /**
    * Keeps the entries whose template condition holds for this unit and collects their located
    * resources in entry order; if none is usable, the result is an empty array.
    */
   public FUResource[] findUsableResources ()
   {
      LinkedList fur = new LinkedList ();
      Iterator itr = _resources.iterator ();
      while (itr.hasNext ())
      {
         FUMethodResource fumr = (FUMethodResource) itr.next ();
         if (fumr.isUsable ())
         {
            fur.add (fumr.getResource ());
         }
      }
      return (FUResource[]) fur.toArray (new FUResource[fur.size ()]);
   }

   public boolean  isEnabled        ()           { return _template.isEnabled ();        }
   public String   getNotation      ()           { return _template.getNotation ();      }
   public FunctionUnit getParent    ()           { return _fu;                           }

   public String   getTypeRule         ()           { return _template.getTypeRule ();         }

   private boolean isPure              ()           { return _template.isPure ();              }
   public boolean  supportsConditional ()           { return _template.supportsConditional (); }
   public boolean  isUsed              ()           { return _isUsed;                          }
   public void     setIsUsed           (boolean isUsed)
                   {
                      _isUsed = isUsed;
                   }
   
   /**
    * Returns the function type produced by the rule routine, with its purity set from the
    * template, or null when the routine returns null or throws a CuspError that is not internal.
    */
   public SymbolTableFunctionTypeEntry doTyping (SymbolTable st, SymbolTableTypeEntry args[]) 
   {
      Object methodResult = null;
      
      String rule = getTypeRule ();
      // A null or empty rule falls to the else branch and throws.
      if ((rule != null) && (rule.length() != 0))
      {                  
         // The rule names a static method as className?methodName
         int colonPos = rule.indexOf ("?");
         // A rule such as "pkg.Rules?typeAdd" splits at the first question mark into the class
         // "pkg.Rules" and the method "typeAdd"; a rule with no question mark throws here.
         if (colonPos < 0)
         {
            throw new CuspInternalError ("Expected className?methodName in XML for method "
                                         + getMethodName () + " on " + _fu.getTypeName ()
                                         + " but got: #" + rule + "'");
         }
         
         String n_class  = rule.substring (0, colonPos);
         String n_method = rule.substring (colonPos + 1, rule.length ());
         try
         {
            Class ruleClass = Class.forName (n_class);
            // getMethod needs exact parameter types, so the routine must be public and declared as
            // (FUMethod, SymbolTable, SymbolTableTypeEntry[]). args.getClass() yields the array
            // class and throws NullPointerException if args is null.
            Class methodArgClass[] = { FUMethod.class, SymbolTable.class, args.getClass () };
            Method ruleMethod = ruleClass.getMethod (n_method, methodArgClass);
            Object methodArgs[] = { this, st, args };
            // With null as the target, only a static method can run; for an instance method,
            // invoke throws NullPointerException.
            methodResult = ruleMethod.invoke (null, methodArgs);
         }
         catch (ClassNotFoundException e)
         {
            CuspInternalError cuspError = new CuspInternalError
                ("Failed in typing method for " + getMethodName () + 
                 " on " + _fu.getTypeName () + " (ClassNotFoundException:" + e.getMessage () + ")");
            // Copying the original stack trace keeps the report pointing at where the reflection
            // failure arose, not at this method.
            cuspError.setStackTrace (e.getStackTrace ());
            throw cuspError;
         }
         catch (NoSuchMethodException e)
         {
            CuspInternalError cuspError = new CuspInternalError
                ("Failed in typing method for " + getMethodName () + 
                 " on " + _fu.getTypeName () + " (NoSuchMethodException:" + e.getMessage () + ")");
            cuspError.setStackTrace (e.getStackTrace ());
            throw cuspError;
         }
         catch (IllegalAccessException e)
         {
            CuspInternalError cuspError = new CuspInternalError
                ("Failed in typing method for " + getMethodName () + 
                 " on " + _fu.getTypeName () + " (IllegalAccessException:" + e.getMessage () + ")");
            cuspError.setStackTrace (e.getStackTrace ());
            throw cuspError;
         }
         catch (InvocationTargetException e)
         {
            // Unwraps the routine's own exception. A CuspError that is not internal counts as a
            // rejected typing and yields null; anything else is rethrown as internal.
            Throwable ex = e.getTargetException ();
            if (ex instanceof CuspError && !(ex instanceof CuspInternalError))
            {
               return null;
            }
            else
            {
               CuspInternalError cuspError = new CuspInternalError
                   ("Failed in typing method for " + getMethodName () + 
                    " on " + _fu.getTypeName () + " (InvocationTargetException:" + 
                    ex.toString () + ")");
               cuspError.setStackTrace (ex.getStackTrace ());
               throw cuspError;
            }
         }
      }
      else
      {
         throw new CuspInternalError ("No typing rule for method " + getMethodName ()
                                      + " on " + _fu.getTypeName ());
      }

      // A non-null result of the wrong class is an error, but a null result passes through, so
      // callers must handle null.
      if ((methodResult != null) && 
          !(methodResult instanceof SymbolTableFunctionTypeEntry))
      {
         throw new CuspInternalError ("No typing rule for method " 
                                      + getMethodName () + " on " + _fu.getTypeName ()
                                      + " was supposed to return a function type entry but returned " 
                                      + methodResult.getClass ().getName ());
      }

      SymbolTableFunctionTypeEntry methodType = (SymbolTableFunctionTypeEntry) methodResult;
      // Purity always comes from the template and replaces whatever the routine set.
      if (methodType != null)
         methodType.setPure (isPure ());
      return methodType; // May be null
   }
}

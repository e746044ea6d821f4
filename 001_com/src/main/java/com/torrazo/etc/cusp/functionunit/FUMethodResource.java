/*
 * Gives one unit's view of a resource template. The name, C simulation text, socket and moves come
 * straight from the template, while length, restart interval and usability are worked out against
 * the owning unit. The resource field stays null until setResource runs, which
 * FUMethod.locateResources does.
 */
package com.torrazo.etc.cusp.functionunit;

public class FUMethodResource
{
   FUMethodResourceTemplate _template;
   FunctionUnit             _fu;
   FUResource               _resource;
   
   FUMethodResource (FUMethodResourceTemplate template, FunctionUnit fu)
   {
      _template = template;
      _fu       = fu;
   }

   void              setResource       (FUResource fur) { _resource = fur; }
   public FUResource getResource       ()               { return _resource; }
   public String     getName           ()               { return _template.getName ();            }
   public String     getCSim           ()               { return _template.getCSim ();            }
   public String     getOutputSocket   ()               { return _template.getOutputSocket ();    }
   /**
    * Each call reruns the template's parameter substitution for this unit; the result is not
    * cached.
    */
   public int        getLength         ()               { return _template.getLength (_fu);       }
   public int        getRestartInterval()               { return _template.getRestartInterval (_fu);}
   public FUMethodMov[] getMovs        ()               { return _template.getMovs ();            }
   public boolean    isUsable          ()               { return _template.isUsable (_fu);        }
}

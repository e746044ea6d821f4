/*
 * Reads one action element's attributes and matches its trigger conditions against other sets of
 * trigger strings. The constructor rewrites each comma-separated "when" entry into a canonical
 * string: "a = b" becomes "a=b", "go" becomes "go`trigger=1", and "!err" becomes "err`trigger=0",
 * so equal conditions compare equal as strings. match, condMatch and idleMatch compare these
 * strings with another set. findTriggerUse decides how a trigger missing from that set is to be
 * treated.
 */
package com.torrazo.etc.cusp.functionunit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

// Cusp-specific actions
public class FUAction {
   public enum ActionClass { STANDARD, NOOP, EXIT };
   
   private boolean noop;
   private String name;
   private String[] triggers;
   private String[] inputs;
   private String length;
   private String restart;
   private ActionClass ac;
   
   public boolean isNoop() {
      return noop;
   }
   
   public String getName() {
      return name;
   }
   
   public String getLength() {
      return length;
   }
   
   public String getRestart() {
      return restart;
   }
   
   public ActionClass getActionClass() {
      return ac;
   }
   
   public String[] getTriggers() {
      return triggers;
   }
   
   public String[] getInputs() {
      return inputs;
   }

   public FUAction(Element child) {
      // DOM getAttribute returns an empty string for a missing attribute, so a missing noop
      // attribute reads as false.
      noop = child.getAttribute("noop").equals("true");
      name = child.getAttribute("name");
      // A TreeSet sorts the entries and drops duplicates, so "go, go" yields one entry and equal
      // sets give equal arrays.
      Set<String> trigSet = new TreeSet<String>();
      String triggerString = child.getAttribute("when");
      if (triggerString.trim().length() > 0) {
         for (String trigger: triggerString.split(",")) {
            trigger = trigger.trim();
            int equals = trigger.indexOf('=');
            if (equals >= 0) 
               trigger = trigger.substring(0, equals).trim() + "=" + trigger.substring(equals + 1).trim();
            else if (! trigger.startsWith("!")) 
               // Add explicit trigger check for non-commands for canonical comparison
               trigger = trigger + "`trigger=1";
            else 
               // Make exceptions canonical
               trigger = trigger.substring(1) + "`trigger=0";
            trigSet.add(trigger);
         }
      }
      triggers = trigSet.toArray(new String[trigSet.size()]);
      String inputList = child.getAttribute("inputs");
      // Splitting "" would yield one empty entry, so an empty attribute gives an empty array
      // instead. Entries are not trimmed.
      inputs = inputList.length() > 0 ? inputList.split(",") : new String[0];
      length = child.getAttribute("length");
      restart = child.getAttribute("restartInterval");
      if (restart == null || restart.length() == 0)
         restart = "1";
      try {
         // The value is upper-cased before the lookup. A missing or unknown class leaves ac null.
         ac = ActionClass.valueOf(child.getAttribute("class").toUpperCase());
      } catch (IllegalArgumentException e) {
         ac = null;
      }
   }
   
   /**
    * Every own trigger must appear in otherTriggers, with one exception. A "`trigger=0" entry
    * whose name never appears there is tolerated: own "err`trigger=0" still matches
    * {"go`trigger=1"}. An empty trigger list matches any set.
    */
   public boolean match(Set<String> otherTriggers) {
      for (String trigger: triggers)
         if (! otherTriggers.contains(trigger)) {
            // Special case for exceptions: an unused trigger may be absent
            if (! trigger.endsWith("`trigger=0") || 
               findTriggerUse(trigger, otherTriggers) != TriggerUse.UNUSED) 
               return false;
         }
      
      return true;
   }
   
   /**
    * Returns null when the action is ruled out. Otherwise it returns the triggers left open for
    * runtime: own "go`trigger=1" against a set holding the bare "go`trigger" adds "go`trigger=1"
    * to the result.
    */
   public Collection<String> condMatch(Set<String> otherTriggers) {
      // Tests for matching triggers, but using runtime triggers as selection criteria.
      // If a trigger is RUNTIME, it can be a condition. Otherwise it must be ruled out
      // if this trigger says UNUSED or 1, and must match in all other cases
      
      Collection<String> conditions = new ArrayList<String>(triggers.length);
      for (String trigger: triggers) {
         if (! otherTriggers.contains(trigger)) {
            TriggerUse use = findTriggerUse(trigger, otherTriggers);
            switch (use) {
            case UNUSED:
               if (! trigger.endsWith("`trigger=0")) 
                  return null;
               break;
            case RUNTIME:
               conditions.add(trigger);
               break;
            case KNOWN:
               return null;
            default:
               break;
            }
         }
      }
      
      return conditions;
   }
   
   enum TriggerUse {
      UNUSED, RUNTIME, KNOWN
   } 
   
   /**
    * possTrigger is the text before '=', which every canonical trigger contains. A bare entry
    * equal to that name gives RUNTIME, and an entry that continues with '=' gives KNOWN. The first
    * such entry in iteration order decides the result.
    */
   private TriggerUse findTriggerUse(String trigger, Set<String> otherTriggers)
   {
      int equalsIndex = trigger.indexOf('=');
      String possTrigger = trigger.substring(0, equalsIndex);
      
      for (String otherTrigger: otherTriggers) {
         if (otherTrigger.startsWith(possTrigger)) {
            if (otherTrigger.length() == equalsIndex) 
               return TriggerUse.RUNTIME;
            else if (otherTrigger.length() > equalsIndex && otherTrigger.charAt(equalsIndex) == '=') 
               // Found a matching trigger with a different value
               return TriggerUse.KNOWN;
         }
      }
      
      return TriggerUse.UNUSED;
   }

   public boolean idleMatch(Set<String> otherTriggers) {
      for (String trigger: triggers) {
         // Only operate on !trigger and x`trigger matches
         int equalsIndex = trigger.indexOf('=');
         // The eight characters before '=' must be "`trigger", with a non-empty name before them.
         // For "go`trigger=1", the base "go`trigger" must be in the set, and entries such as
         // "mode=2" are skipped.
         if (equalsIndex > 8 && trigger.substring(equalsIndex - 8, equalsIndex).equals("`trigger")) {
            String triggerBase = trigger.substring(0, equalsIndex);
            if (! otherTriggers.contains(triggerBase))
               return false;
         }
      }
      
      return true;
   }

   @Override
   public String toString() {
      if (isNoop())
         return "<noop>";
      else
         return name;
   }

}

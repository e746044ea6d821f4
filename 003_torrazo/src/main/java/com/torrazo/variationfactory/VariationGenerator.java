/*
 * Provides the file-set generation extension for a VariationModule. It asks the wrapped child
 * module for its own file sets and keeps only the VHDL and Verilog synthesis purposes it finds. If
 * the child offers neither, it offers both. Each returned SopcFileSet, when generated, calls back
 * into the outer generator. The generator then writes the variation for the child through
 * EntityHDLWriter, using options built from that set's purpose. Any exception during writing is
 * reported to the logger as Error messages attributed to the system module.
 */
package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the sopc generation view for a System.
 */
public class VariationGenerator implements IModuleGenerateFileSets
{
   private VariationModule system;
   private List<IFileSet> filesets;

   public VariationGenerator (VariationModule system)
   {
      this.system = system;
   }
   
   public List<IFileSet> getAvailableFilesets ()
   {
      // The list is built on the first call and cached, so later calls return the same
      // unmodifiable list even if the child's file sets change afterwards.
      if (filesets == null)
      {
         List<IFileSet> values;
         
         // The LinkedHashMap keeps each purpose once, in the order first seen; for example, child
         // sets [SYNTH_VERILOG] and [SYNTH_VHDL, SYNTH_VERILOG] yield a Verilog set followed by a
         // VHDL set.
         Map<EFilesetPurpose, IFileSet> sets = new LinkedHashMap<EFilesetPurpose, IFileSet>();
         IModule child = this.system.getChild();
         List<IFileSet> childFilesets;
         IModuleGenerateFileSets filesetExt = child.getExtension(IModuleGenerateFileSets.class);
         // A child without the extension, or one returning null, is treated as offering no file
         // sets, which leads to the two default sets below.
         childFilesets = filesetExt != null ? filesetExt.getAvailableFilesets() : null;
         if (childFilesets == null)
            childFilesets = Collections.emptyList();
         for (IFileSet childFileset: childFilesets)
         {
            Collection<EFilesetPurpose> purposes = childFileset.getPurpose();
            if (purposes == null) continue;
            for (EFilesetPurpose purpose: purposes)
            {
               // Only the two synthesis purposes are mirrored; with no default branch, every other
               // purpose is skipped.
               switch (purpose)
               {
                  case SYNTH_VHDL:
                  case SYNTH_VERILOG:
                     if (!sets.containsKey(purpose))
                     {
                        sets.put(purpose, new SopcFileSet(purpose));
                     }
                     break;
               }
            }
         }
         // Use the filesets we found.
         if (!sets.isEmpty())
         {
            values = new ArrayList<IFileSet>(sets.values());
         }
         // If no filesets found, create our own.
         else
         {
            values = new ArrayList<IFileSet>(2);
            values.add(new SopcFileSet(EFilesetPurpose.SYNTH_VHDL));
            values.add(new SopcFileSet(EFilesetPurpose.SYNTH_VERILOG));
         }
         filesets = Collections.unmodifiableList(values);
      }
      return filesets;
   }

   public class SopcFileSet implements IFileSet
   {
      private EFilesetPurpose purpose;

      public SopcFileSet (EFilesetPurpose purpose)
      {
         this.purpose = purpose;
      }

      public String getDisplayName ()
      {
         return null;
      }

      public Collection<EFilesetPurpose> getPurpose ()
      {
         return Collections.singletonList(purpose);
      }

      /**
       * Generation is delegated to the enclosing generator together with this set's single
       * purpose.
       */
      public void generate (String baseName, IMessageLogger logger, 
                            IGenerateCallbacks link)
      {
         VariationGenerator.this.generateSet(baseName, logger, link, purpose);
      }

      @Override
      public String toString ()
      {
         return "Fileset for " + purpose.toString();
      }
   }
   
   private void generateSet (String baseName, IMessageLogger logger, 
                             IGenerateCallbacks link, EFilesetPurpose purpose)
   {
      try
      {
         // The purpose selects the HDL language the writer produces, so each set writes only its
         // own language.
         EntityHdlOptions options = new EntityHdlOptions(purpose);
         EntityHDLWriter.writeVariation(baseName, system.getChild(), options, 
                                             link, logger, null);
      }
      catch (Exception e)
      {
         logException (logger, e);
      }
   }

   private void logException (IMessageLogger logger, Exception e)
   {
      // The exception's toString gives its class name and message as the summary line; each stack
      // frame follows as its own Error message.
      String description = String.format("Exception during generation: %s",
                                         e.toString());
      logGenerationMessage (logger, EMessageLevel.Error, description);
      StackTraceElement[] stack = e.getStackTrace();
      for (StackTraceElement element: stack)
      {
         logGenerationMessage (logger, EMessageLevel.Error, element.toString());  
      }
   }

   private void logGenerationMessage (IMessageLogger logger, EMessageLevel level, String description)
   {
      // Every message is tagged with the system module and the name of its element class, so the
      // logger can attribute it.
      String systemName = system.getElementClass().getName();
      Message m = new Message(level, description, system, systemName, null, 0);
      logger.receiveMessage(m);
   }

}

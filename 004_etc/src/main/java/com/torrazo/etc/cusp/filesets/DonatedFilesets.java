/*
 * Builds the filesets that a Cusp module offers and writes each one out from a text template.
 * addFilesets creates a short-lived helper bound to the module and the caller's list, and
 * newFileset appends a Fileset to that list. Each Fileset keeps its module, and in generate it
 * pushes a fresh CuspFlowState, routes logging to the given logger, and renders each named file.
 * It fills the template's MODNAME and SRCNAME with the element class's name and source file name.
 * The finally block pops the state, so the caller's state and logger come back even when
 * generation fails.
 */
package com.torrazo.etc.cusp.filesets;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.synth.output.c.FileCopier;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DonatedFilesets {
   private CuspModule module;
   private List<IModuleGenerateFileSets.IFileSet> filesets;
   
   public static void addFilesets(CuspModule module, List<IModuleGenerateFileSets.IFileSet> filesets) {
      DonatedFilesets df = new DonatedFilesets(module, filesets);

      // Passing false means this set is left out for modules whose element class is encrypted.
      df.newFileset(false, "Host execution files", "Makefile");
   }
   
   private DonatedFilesets(CuspModule module, List<IModuleGenerateFileSets.IFileSet> filesets) {
      this.module = module;
      this.filesets = filesets;
   }
   
   private void newFileset(boolean onEncrypted, String setName, String... fileNames) {
      // A set is added when it is allowed on encrypted modules, or when the module's element class
      // is not encrypted.
      if (onEncrypted || ! module.getCuspElementClass().isEncrypted()) 
         filesets.add(new Fileset(module, setName, fileNames));
   }
   
   public static class Fileset implements IModuleGenerateFileSets.IFileSet {
      private CuspModule module;
      private String displayName;
      private String[] fileNames;

      public Fileset(CuspModule module, String displayName, String... names) {
         this.module = module;
         this.displayName = displayName;
         this.fileNames = names;
      }

      @Override
      public String getDisplayName() {
         return displayName;
      }

      @Override
      public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
         // No purposes are declared, so callers get an empty collection.
         return Collections.emptyList();
      }

      @Override
      public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks link) {
         try {
            // pushState must run first, because setLogger writes into the current state, and this
            // keeps the caller's state untouched until popState restores it.
            CuspFlowState.pushState();
            CuspFlowState.setLogger(logger, null, EMessageLevel.Debug);

            for (String fileName: this.fileNames) {
               // The template name puts ".template" before the extension: "run.sh" becomes
               // "run.template.sh". With no dot, or only a leading dot, ".template.txt" is
               // appended instead: "Makefile" becomes "Makefile.template.txt".
               int lastDot = fileName.lastIndexOf('.');
               String templateName;
               if (lastDot <= 0) 
                  templateName = fileName + ".template.txt";
               else
                  templateName = fileName.substring(0, lastDot) + ".template" + fileName.substring(lastDot);
               
               OutputStream os = link.getOutputStream(fileName, FileType.OTHER, IGenerateCallbacks.FileCategory.FILESET);
               PrintWriter pw = new PrintWriter(os);

               Map<String, String> nameMap = new HashMap<String, String>();
               CuspElementClass ec = module.getCuspElementClass();
               nameMap.put("MODNAME", ec.getName());
               nameMap.put("SRCNAME", ec.getSourceFile().getName());
                        
               FileCopier.copyWithReplace(pw, DonatedFilesets.class, templateName, nameMap);
               
               // Flushing pushes the buffered text into the stream from link, which is left open
               // here.
               pw.flush();
            }
         } catch(IOException e) {
            // Generation stops silently on I/O failure
         } finally {
            CuspFlowState.popState();
         }
      }

   }

}

package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.EdgParser;
import com.torrazo.etc.cusp.edg.IParserLink;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.parse.ParseHelper;
import com.torrazo.etc.tta.fulib.vhd.AllFunctionUnits;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.INullCatalogEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CuspFactory implements ICatalogCardFactory
{
  /**
   * Set through setLibrarian; analyseFile needs it for the extra test file, for the librarian
   * proxy and for any factory loaded from another version.
   */
  private ILibrarian librarian;

  public CuspFactory()
  {
  }

  @Override
  public void setLibrarian(ILibrarian newLibrarian)
  {
    librarian = newLibrarian;
  }

  public ILibrarian getLibrarian()
  {
    return librarian;
  }

  @Override
  public Collection<ICatalogCard> analyseFile(final File file, final IMessageLogger logger)
  {
    // Files that fail the quick scan are never parsed, and flow state is not touched; they get one
    // NullCatalogCard naming just the file.
    if (!isWorthAnalysing(file))
      return Collections.singleton((ICatalogCard)new NullCatalogCard(Collections.singleton(file)));
    Collection<ICatalogCard> cards = null;
    try
    {
      // The push is paired with popState in the finally block, so the flow state stack stays
      // balanced even when analysis throws.
      CuspFlowState.pushState();
      CuspFlowState.setLogger(logger, null, EMessageLevel.Error);

      CuspProperties.resetToDefault();

      cards = analyseFileInternal(file, false);

      // For testing - if the property is set, cards are also generated for this additional file.

      final String analyseExtra = CuspProperties.getProperty(Main.class, "analyseAdditionalTestFile", "none");

      // The extra name is resolved against the analysed file's directory. For example, a value of
      // extra.cpp for /src/a.cpp gives /src/extra.cpp.
      if (!analyseExtra.equals("none"))
      {
        final File extraFile = new File(file.getParent(), analyseExtra);
        try
        {
          // This step is best effort: any Throwable is swallowed by the catch below, and the main
          // file's cards are still returned.
          Collection<ICatalogCard> extraCards = librarian.analyse(extraFile, false, logger);

          if (extraCards!=null && !extraCards.isEmpty())
          {
            // Do this to remove the null catalog entry
            if (cards.size()==1 && cards.iterator().next().getType()== INullCatalogEntry.class)
              cards.clear();
            // Each extra card is wrapped together with the analysed file, so every returned card
            // is tied to the file that was asked for.
            for (ICatalogCard extraCard : extraCards)
              cards.add(new AdditionalCatalogCard(extraCard, file));
          }
        }
        catch (Throwable ignored)
        {
        }
      }
    }
    finally
    {
      CuspFlowState.popState();
    }
    // Callers get a read-only view of the cards.
    return Collections.unmodifiableCollection(cards);
  }

  /**
   * Unlike analyseFile, this neither pushes flow state nor resets properties. With allCards true,
   * every module gets a returned card, whether or not it is marked for synthesis.
   */
  public Collection<ICatalogCard> analyseFileForTest(File file, boolean allCards)
  {
    if (!isWorthAnalysing(file))
      return Collections.singleton((ICatalogCard)new NullCatalogCard(Collections.singleton(file)));
    return analyseFileInternal(file, allCards);
  }

  private Collection<ICatalogCard> analyseFileInternal(File file, boolean allCards)
  {
    EdgParser edgParser = new EdgParser();
    ParseHelper.addIncludesFromProperties(edgParser);
    // Parsing runs even when it fails part way, because the source file list is still needed below
    // to build the null card.
    boolean parsedOk = edgParser.parseFile(file, null, IParserLink.Mode.ANALYSE);

    Collection<ICatalogCard> cards = new ArrayList<ICatalogCard>();

    ParsedFile parsedFile = edgParser.getParsedFile();
    // The whole result counts as encrypted when any one of its source files is encrypted.
    boolean encrypted = !parsedFile.getEncryptedSourceFiles().isEmpty();
    Collection<File> sourceFiles = parsedFile.getSourceFiles();
    // A single read-only copy of the list is shared by every card built from this file.
    sourceFiles = Collections.unmodifiableList(new ArrayList<File>(sourceFiles));

    if (parsedOk)
    {
      final Map<String,String> pragmas = parsedFile.getPragmas();

      ParseHelper.setPragmaProperties(pragmas);

      final Collection<ICatalogCard> oldVersionCards = analyseWithOldVersion(file);

      // A non-null result means another version did the whole analysis, and its cards are returned
      // unchanged.
      if (oldVersionCards!=null)
        return oldVersionCards;

      List<ParseHelper.ParsedModule> modules = ParseHelper.getAvailableModules(parsedFile);

      if (!modules.isEmpty())
      {
        CuspLibrarianProxy librarianProxy = new CuspLibrarianProxy(librarian);

        // The function unit list is shared between all elements/catalog cards created here

        FunctionUnitList fuList = new FunctionUnitList();
        fuList.registerAutoLoadResource(AllFunctionUnits.class);
        fuList.setLibrarian(librarianProxy);

        Collection<ICatalogCard> localCards = new ArrayList<ICatalogCard>();

        // Every module becomes a card in localCards, but only marked modules (or all of them with
        // allCards) are returned. For example, with module A marked and B unmarked, only A is
        // returned, yet the proxy still knows about both.
        for (ParseHelper.ParsedModule module : modules)
        {
          CuspElementClass card = new CuspElementClass(librarianProxy, file, encrypted, pragmas, module, sourceFiles, fuList);
          localCards.add(card);
          if (module.isMarkedSynthesise() || allCards)
            cards.add(card);
        }
        if (cards.isEmpty())
          // If nothing is marked synthesisable, then add them all to the returned card list
          // as a separate operation after the loop.
          cards.addAll(localCards);

        // The librarian isn't populated with these cards yet but may analyse
        // dependencies of the returned cards.
        librarianProxy.addLocalCards(localCards);
      }
    }

    // Reached when parsing failed or no modules were found; the null card then lists every source
    // file of the parse.
    if (cards.size() == 0)
      cards.add(new NullCatalogCard(sourceFiles)); // i.e. no modules to synthesise

    return cards;

  }

  /**
   * Returns null to mean "analyse with this version". Otherwise it returns the cards produced by
   * the factory from the jar that useVersion selects.
   */
  private Collection<ICatalogCard> analyseWithOldVersion(File file)
  {
    final String useVersion = CuspProperties.getProperty(Main.class, "useVersion", "auto");

    if (useVersion==null || useVersion.equals("auto"))
      return null;

    final CuspLogger logger = CuspLogger.getLogger();
    final File quartusRootdir = CuspEnvironment.getQuartusHome();
    // For example, useVersion 10.1 gives 101 and the jar path <Quartus
    // home>/cusp/101/bin/cusp-engine.jar.
    final String versionNoDot = useVersion.replace(".", "");
    final String cuspEnginePath = "cusp" + File.separator + versionNoDot + File.separator + "bin" + File.separator + "cusp-engine.jar";
    final File oldVersionJar = new File(quartusRootdir, cuspEnginePath);

    // Version 9.0 is not analysed through a separate factory.
    if (versionNoDot.equals("90"))
      return null;
    
    // When the jar is missing, a warning is logged and analysis falls back to this version.
    if (!oldVersionJar.exists())
    {
      logger.warning("Unable to analyse with version " + useVersion + " (jar file not available)");
      return null;
    }

    try
    {
      // Load the old version's factory through an entity class loader created for its jar.

      ClassLoader thisLoader = getClass().getClassLoader();
      Class<?> loaderClass = thisLoader.getClass();

      // A debug loader is replaced by the real entity class loader
      if (loaderClass.getName().endsWith(".DebugEntityClassLoader"))
      {
        String name = loaderClass.getName();
        // The 22 removed characters are exactly "DebugEntityClassLoader". For example,
        // x.y.DebugEntityClassLoader becomes x.y.EntityClassLoader, loaded through the debug
        // loader class's own class loader.
        name = name.substring(0,name.length()-22) + "EntityClassLoader";
        loaderClass = loaderClass.getClassLoader().loadClass(name);
      }

      if (!loaderClass.getName().endsWith(".EntityClassLoader"))
      {
        logger.warning("Unable to analyse with version " + useVersion + " (unknown ClassLoader " + loaderClass.getName() + ")");
        return null;
      }

      // The loader class's static create(File) is called reflectively, so this code needs no
      // compile-time link to that class.
      Method create = loaderClass.getMethod("create", File.class);

      ClassLoader oldVersionLoader = (ClassLoader)create.invoke(null, oldVersionJar);

      // If create returns this class's own loader, loading the factory through it would give this
      // very class back; in that case null makes the caller analyse here.
      if (oldVersionLoader==thisLoader)
        return null;

      Class<?> oldFactoryClass = oldVersionLoader.loadClass(getClass().getName());
      // The cast works only when ICatalogCardFactory is the same Class object in both loaders,
      // which means it must come from a shared parent loader.
      ICatalogCardFactory oldFactory = (ICatalogCardFactory)oldFactoryClass.newInstance();
      oldFactory.setLibrarian(librarian);

      return oldFactory.analyseFile(file, logger);
    }
    catch (Exception ex)
    {
      // Any reflection, loading or analysis exception is logged and leads to analysis with this
      // version.
      logger.warning("Unable to analyse with version " + useVersion + " (exception " + ex.getMessage() + ")");
      return null;
    }
  }

  private boolean isWorthAnalysing(final File file)
  {
    if (file==null || !file.isFile())
      return false;

    boolean isEncrypted = false;
    boolean hasCuspInclude = false;
    // The patterns are used with matches(), so the whole line must fit. For example, #include
    // "alt_cusp.h" passes, but the same line with a trailing // comment does not.
    Pattern includeCuspH = Pattern.compile("\\s*#include\\s+[<\"]alt_cusp.h[>\"]\\s*");
    Pattern cuspPragma = Pattern.compile("\\s*#pragma\\s+cusp_config\\s+.*");
    Pattern cuspIgnore = Pattern.compile("\\s*//\\s*#pragma\\s+cusp_config\\s+allowAnalyseFile\\s*=\\s*no\\s*");

    FileInputStream istream = null;

    try
    {
      istream = new FileInputStream(file);
      final byte[] magic = new byte[4];
      // When fewer than four bytes are read, the signature check is skipped and the file is
      // scanned as text.
      if (istream.read(magic) == 4)
      {
        if (magic[0] == 0x04 && magic[1] == 0x6b && magic[2] == 0x13) // Cusp encrypted RTL file
          isEncrypted = true;
        else if (((magic[0] & 0xff) == 0x8b) && magic[1] == 0x13 && ((magic[2] & 0xff) == 0x9c) && magic[3] == 0x2f) // Q3 encrypted file
          isEncrypted = true;
      }
      // The channel is rewound before the reader is created, so the text scan starts at the first
      // byte and not after the four signature bytes.
      if (!isEncrypted)
      {
        // Rewind back.
        istream.getChannel().position(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(istream));
        String line;
        // The first deciding line settles the result and ends the scan; lines that match no
        // pattern are skipped.
        while ((line = in.readLine()) != null)
        {
          // The file counts if it includes alt_cusp.h or has a cusp_config pragma, unless it opts out first.
          if (includeCuspH.matcher(line).matches() || cuspPragma.matcher(line).matches())
          {
            hasCuspInclude = true;
            break;
          }
          else if (cuspIgnore.matcher(line).matches())
          {
            hasCuspInclude = false;
            break;
          }
        }
        in.close();
      }
      else
      {
        istream.close();
      }

    }
    catch (IOException e)
    {
      // Ignored; the flags gathered so far decide the result
    }

    // This close covers the case where an IOException skipped the closes above; closing a
    // FileInputStream again has no effect.
    if (istream!=null)
      try
      {
        istream.close();
      }
      catch (IOException ignored) { }

    return isEncrypted || hasCuspInclude;
  }

}

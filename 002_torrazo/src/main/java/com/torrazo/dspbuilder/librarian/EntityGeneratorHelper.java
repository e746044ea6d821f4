package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBuilderCommandNotFoundException;
import com.torrazo.dspbuilder.externalcommands.ExecuteCommand;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.instancegenerator.VariationGenerator;
import com.torrazo.etc.util.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains helper static methods that can be used to generate simgenC VO files for entities.
 *
 */
public final class EntityGeneratorHelper {
	private EntityGeneratorHelper() { }
	/**
	 * Generate the simgenC VO file for the given module.
	 *
	 * @param module The module to generate the VO for.
	 *
	 * @param outputDir the output directory to generate into.
	 *
	 * @param childName the base to name to use for the vo file.
	 *
	 * @param family a String represent the name of the family to be used in the
	 * generate.
	 *
	 * @param logger receives the output and messages.
	 *
	 * @throws DSPBuilderCommandNotFoundException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void generateSimgenVO(IModule module, File outputDir, String childName, String family, IMessageLogger logger)
	throws DSPBuilderCommandNotFoundException, IOException, InterruptedException

	{
		// The variation file must be written first, since quartus_map reads the project named by
		// childName.
		createVariationFile(module, outputDir, childName, logger);
		PrintStream output = new PrintStream(new MessageLoggerStreamWrapper(logger));
		// Any old db directory is deleted so the run does not reuse earlier compilation results.
		File dbDir = new File(outputDir, "db");
		if(dbDir.exists())
		{
			FileUtilities.recursiveDeleteDir(dbDir);
		}
		List<String> command = getSimgenCommand(childName, family);

		// Command output goes to the logger through the wrapping stream.
		ExecuteCommand.executeCommand(command, outputDir, output);


		/*
		 * clear up the intermediate files for simgenC.
		 */
		File vofile = new File(outputDir,  childName + ".vo");

		// Intermediate files are deleted only when the .vo exists, so after a failed run they
		// remain for inspection.
		if(vofile.exists()) {
			logger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "SimgenC Model Created", ""));
			deleteIfExist(new File(outputDir,  childName+ ".qpf"));
			deleteIfExist(new File(outputDir,  childName+ ".qsf"));
			deleteIfExist(new File(outputDir,  childName+ ".var"));
			deleteIfExist(new File(outputDir,  childName+ ".cpp"));
		}
	}

	/**
	 * The result of delete is ignored; a file that cannot be removed is left in place.
	 */
	private static void deleteIfExist(File f) { if (f.exists()) f.delete(); }

	private static void createVariationFile(IModule module, File outputDir, String childName, IMessageLogger logger)
	{
		VariationGenerator gen = new VariationGenerator(module);
		gen.generateHDL(outputDir, childName, logger);
	}

	private static List<String> getSimgenCommand(String entityName, String family)
	{
		List<String> command = new ArrayList<String>();
		command.add("quartus_map");
		command.add(entityName);
		// Spaces are removed and letters made upper case, e.g. "Stratix II" gives "STRATIXII"; a
		// null family throws.
		String parsedFamily = family.replaceAll(" ", "").toUpperCase();
		command.add("--family=" + parsedFamily);
		command.add("--simgen");
		// The quotes are part of the argument string itself.
		command.add("--simgen_parameter=\"SIMGEN_C_NETLIST=ON,SIMGEN_OPTIMIZATION=ALL\"");
		return command;
	}
}

/*
 * Builds the messages of the model factory flow. Each static method fills a fixed problem template
 * with names read from the given modules, blocks, ports, connections, files or exceptions. It
 * pairs that text with a suggestion and passes both, with a severity level, to
 * ErrorMessages.createMessage. The methods share no state and can be called in any order. Most
 * messages are at Error level and four are Warnings; progressMessage and debugMessage wrap caller
 * text at Progress and Debug level.
 */
package com.torrazo.dspbuilder.errormessages;

import com.torrazo.dspbuilder.app.flow.FlowStage;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.IOException;

public final class MdlFactoryErrorMessages
{

    /**
     * Private, so the class is used only through its static methods.
     */
    private MdlFactoryErrorMessages() {
    }


    /**
     * Only the module name is used. The empty suggestion passes through String.format unchanged
     * because it holds no format specifiers.
     */
    public static IMessage errorOutputOrReportDirNull(IModule module) {
        String problem = "Error generating HDL for %s.  The output and report directory has not been set.";
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, module.getName()), String.format(
                suggestion));
    }

    /**
     * The entity name comes from the module's element class, not the module's own name, so the
     * text names the type the port was expected on.
     */
    public static IMessage errorSimulinkPortMismatch(ISimulinkPort port,
            ISimulinkBlock block, IModule module)
    {
        String problem =
                "Connection Point '%s' on Simulink block '%s' not found on IEntity '%s'.";
        String suggestion = "";
        return ErrorMessages.createMessage(
                EMessageLevel.Error,
                String.format(problem, port.getName(), block.getName(),
                        module.getElementClass().getName()),
                String.format(suggestion));
    }


    /**
     * Reported at Warning level, unlike the port mismatch above.
     */
    public static IMessage errorSimulinkGenericMismatch(String param,
            ISimulinkBlock block, IModule module)
    {
        String problem =
                "Parameter '%s' on Simulink block '%s' not found on IEntity '%s'.";
        String suggestion = "";
        return ErrorMessages.createMessage(
                EMessageLevel.Warning,
                String.format(problem, param, block.getName(),
                        module.getElementClass().getName()),
                String.format(suggestion));
    }

    /**
     * Reads both ends of the connection and their parent blocks to show the signal as start
     * block:port -> end block:port. The connection, its ends and their parents must all be
     * non-null.
     */
    public static IMessage errorConnectingModuleNotFound(String module,
            String system, ISimulinkConnection c)
    {
        String problem = "Unable to find module '%s' in system '%s' referenced in " +
                "signal (%s:%s -> %s:%s).";
        String suggestion = "";
        String startmodule = c.getStart().getParent().getName();
        String startport = c.getStart().getName();
        String endmodule = c.getEnd().getParent().getName();
        String endport = c.getEnd().getName();
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, module, system, startmodule, startport, endmodule, endport),
                String.format(suggestion));
    }


    /**
     * Shows the port name together with both the module's instance name and its element class name
     * in brackets.
     */
    public static IMessage errorConnectingPointNotFound(IModule module,
            String portname, ISimulinkConnection c)
    {
        String problem =
                "Unable to find Connection Point '%s'" +
                        " on IModule '%s' (%s) referenced in signal.";
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, portname, module.getName(), module
                        .getElementClass().getName()), String
                .format(suggestion));
    }

    /**
     * A null version is shown as "latest"; otherwise its short version string is used.
     */
    public static IMessage errorEntityNotFoundinLibrary(String entityname,
            IVersion version)
    {
        String problem = "Entity '%s' (Version %s) not found in librarian.";
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, entityname, (version == null) ? "latest" : version
                .getShortString()), String.format(suggestion));
    }


    /**
     * Uses the cause's getMessage, so a cause without a message appears as "null" in the text.
     */
    public static IMessage errorUnableToCreateFlow(FlowStage stage,
            Exception cause)
    {
        String problem = "Error instantiating subflow %s : %s";
        String suggestion = "Check your installation";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, stage.toString(), cause.getMessage()),
                String.format(suggestion));
    }


    /**
     * Each end is shown as block:port, followed by its type and, from isStart, whether it is a
     * start or an end point.
     */
    public static IMessage errorConnectingIncompatible(
            IConnectionPoint startConnectionPoint,
            IConnectionPoint endConnectionPoint)
    {
        String problem = "Unable to connect %s:%s (Type: %s %s) to " +
                "%s:%s (Type: %s %s) incompatible connection points.";
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, startConnectionPoint.getModule()
                        .getName(), startConnectionPoint.getName(),
                        startConnectionPoint.getType(),
                        startConnectionPoint.isStart() ? "start" : "end",
                        endConnectionPoint.getModule().getName(),
                        endConnectionPoint.getName(),
                        endConnectionPoint.getType(),
                        endConnectionPoint.isStart() ? "start" : "end"),
                String.format(suggestion));
    }

    /**
     * The caller's text is used as-is rather than as a format template, so percent signs in it
     * stay literal. The suggestion passed on is always empty.
     */
    public static IMessage progressMessage(String message)
    {
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Progress, message, "");
    }

    /**
     * Same as progressMessage, at Debug level.
     */
    public static IMessage debugMessage(String message)
    {
        String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Debug, message, "");
    }


    /**
     * The direction is printed with its toString. The suggestion asks for an input or output port
     * instead.
     */
    public static IMessage errorUnexpectedPortType(String name,
            IPort.Direction dir)
    {
        String problem = "Unable to export port %s of type %s.  Not currently supported.";
        String suggestion = "Change to input or output type.";
        return ErrorMessages
                .createMessage(EMessageLevel.Error,
                        String.format(problem, name, dir.toString()),
                        String.format(suggestion));
    }


    /**
     * Shows the file's absolute path.
     */
    public static IMessage errorXmlFileNotFound(File file)
    {
        String problem = "The file %s required by signal compiler can not be read.";
        String suggestion = "This file is generated using Simulink during update diagram. Try simulating the model in Simulink. to recreate the file";
        String filename = file.getAbsolutePath();
        return ErrorMessages
                .createMessage(EMessageLevel.Error,
                        String.format(problem, filename),
                        String.format(suggestion));
    }

    /**
     * Shows only the file's name, without its directory.
     */
    public static IMessage errorXmlOutOfDate(File file)
    {
        String problem = "Signal Compiler's XML needs to be refreshed (%s)";
        String suggestion = "Run Matlab to refresh the XML file.";
        return ErrorMessages
                .createMessage(EMessageLevel.Error, String.format(problem, file
                        .getName()), String.format(suggestion));
    }

    /**
     * Only the exception's message appears, not its type.
     */
    public static IMessage errorReadingInputFiles(IOException e)
    {
        String problem = "Signal Compiler was not able to read one of the files needed: %s";
        String suggestion = "Check that both MDL and XML files are accessable.";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, e.getMessage()), String
                .format(suggestion));
    }

    /**
     * Takes no arguments; both texts are fixed and pass through String.format unchanged.
     */
    public static IMessage errorNoLibrarian()
    {
        String problem =
                "The IP Librarian has can not be initialised or has not been set.";
        String suggestion = "Reinstall the IP Librarian";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(problem),
                String.format(suggestion));
    }

    public static IMessage errorNoInputFiles()
    {
        String problem = "No input xml or mdl file specified";
        String suggestion =
                "This file is generated using Simulink during update diagram. Try simulating the model in Simulink to recreate the file";
        return ErrorMessages
                .createMessage(EMessageLevel.Error, String.format(problem),
                        String.format(suggestion));
    }


    /**
     * The problem text gets the file name, its parent directory and the exception message.
     * getParent returns null for a bare file name, which then appears as "null". The suggestion's
     * own placeholder is filled with the same file name.
     */
    public static IMessage errorCorruptedXmlFile(File simulinkXML, Exception e)
    {
        String problem =
                "The file %s in the directory %s can not be read. It may " +
                        "be corrupted.(%s)";
        String suggestion =
                "This file is generated using Simulink from %s during update diagram. Try simulating the model in Simulink to recreate the file";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, simulinkXML.getName(), simulinkXML
                        .getParent(), e.getMessage()), String.format(
                suggestion, simulinkXML.getName()));
    }

    /**
     * Names the module instance, not its element class.
     */
    public static IMessage errorNonSynthesizableBlockInDesign(IModule module)
    {
        final String problem = "The block %s cannot be synthesized.";
        final String suggestion =
                "Remove the block or place it outside of the synthesizable system.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, module.getName()), String.format(suggestion));
    }

    /**
     * The expected extension is a fixed ".mdl" filled into both texts; only the given file's name
     * comes from the argument.
     */
    public static IMessage errorExpectedMdlFile(File file) {
        String problem =
                "DSPBuilder factory expected file with %s extension, given %s";
        String suggestion = "DSPBuilder factory should be called on %s files";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, ".mdl", file
                .getName()), String.format(suggestion,
                ".mdl"));
    }

    /**
     * Warning level, showing only the model file's name.
     */
    public static IMessage warningNoCatalogCards(File mdl) {
        final String problem = "No CatalogCards published from model %s";
        final String suggestion = "Check model file contains a DSPBuilder system.";
        return ErrorMessages.createMessage(EMessageLevel.Warning, String
                .format(problem, mdl.getName()), String.format(suggestion));
    }

    /**
     * Warning level, naming the top-level system by its element class name.
     */
    public static IMessage warningCantSetTestbench(IModule toplevel) {
        final String problem =
                "Unable to add testbench to toplevel system (%s), system is not " +
                        "owned by DSPBuilder.";
        final String suggestion =
                "Check model file contains a DSPBuilder system.";
        return ErrorMessages.createMessage(EMessageLevel.Warning, String
                .format(problem, toplevel.getElementClass().getName()),
                String.format(suggestion));
    }

    /**
     * Arguments arrive as block name then port name, but the text prints the port first, so the
     * format call passes them in swapped order.
     */
    public static IMessage errorSimulinkPortNotFound(String blockname,
            String portname) {
        final String problem =
                "Unable to find expected Simulink Port %s on Block %s.  MdlXml " +
                        "file may be corrupt.";
        final String suggestion =
                "Try updating the diagram and running Signal Compiler.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, portname, blockname), String.format(suggestion));
    }

    /**
     * Uses toString, so the text carries the exception's class name as well as its message, unlike
     * the other exception-based messages here.
     */
    public static IMessage errorExceptionThrown(Exception e) {
        final String problem =
                "Unexpected exception thrown by MDLFactory: %s";
        final String suggestion =
                "Contact customer support.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, e.toString()), String.format(suggestion));
    }

    /**
     * The exception's message is appended after the fixed explanation.
     */
    public static IMessage errorRunningMdlXml(DSPBuilderException e) {
        final String problem =
                "The mdl file has been modified since last generation.  " +
                        "Regeneration requires a valid DSPBuilder installation and " +
                        "license.  %s";
        final String suggestion =
                "Check your DSPBuilder installation.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, e.getMessage()), String.format(suggestion));
    }


    public static IMessage errorCreatingFacade(String name) {
        final String problem =
                "The DSPBuilder system '%s' cannot be created.  Please open " +
                        "the design in DSPBuilder to check for errors.";
        final String suggestion =
                "Check the design in DSPBuilder";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, name), String.format(suggestion));
    }

    /**
     * The type text fills in which kind of connection could not be retrieved.
     */
    public static IMessage errorConnectionNotFound(String type) {
        final String problem =
                "Unable to retrieve %s connection from the Librarian.";
        final String suggestion =
                "Check the DSPBuilder installation.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, type), String.format(suggestion));
    }

    /**
     * The role comes first in the text, then the module name, matching the argument order.
     */
    public static IMessage errorPrimitiveRoleNotFound(String role,
            String moduleName) {
        final String problem =
                "The primitive role for port %s on module %s cannot be found.";
        final String suggestion =
                "Check the DSPBuilder installation.";
        return ErrorMessages.createMessage(EMessageLevel.Error, String.format(
                problem, role, moduleName), String.format(suggestion));
    }

    /**
     * Warning level, naming the model file by its absolute path.
     */
    public static IMessage missingMdlXml(File mdlfile) {
        final String problem =
                "The MDL file %s has not been analyzed by DSPBuilder. If this is " +
                        "a DSPBuilder 7.1 or later design then it needs to be analyzed " +
                        "using Signal Compiler from within DSPBuilder.";
        final String suggestion =
                "Analyze the design using Signal Compiler from within DSPBuilder.";
        return ErrorMessages.createMessage(EMessageLevel.Warning,
                String.format(problem, mdlfile.getAbsolutePath()),
                String.format(suggestion));
    }

}

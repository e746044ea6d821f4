package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort.VhdlType;
import com.torrazo.etc.util.NameDecorator;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Set;

/**
 * Language back end of the entity HDL writer: writes the pieces of one design file in the order
 * header, entity declaration, architecture start, component and signal declarations, body begin,
 * body statements (assignments, instances), architecture end.
 */
interface IWriterTool {
    /** File extension of the language, e.g. ".vhd". */
    String getDefaultExtension();

    /** Prefix of a one-line comment. */
    String getCommentPrefix();

    /**
     * The language this tool writes, FileType.VHDL or FileType.VERILOG.
     */
    FileType getLanguage();

    /** Identifiers generated names must avoid. */
    String[] getReservedWords();

    /** Whether an output port may be read inside the body. */
    boolean canReadFromOutputs();

    /** Library and use clauses (VHDL). */
    void writeHeader(Set<String> vhdlLibraries, Set<String> vhdlPackages, PrintStream out);

    /** The entity (module header) key.getName() with module's generics and ports. */
    void writeEntityDeclaration(ComponentKey key, IModule module, PrintStream out);

    /** Whether instantiated entities must be declared as components first. */
    boolean needComponentDeclaration();

    /**
     * Declaration of component key.getName() with module's generics and ports. It is needed before
     * instantiation when needComponentDeclaration is true.
     */
    void writeComponentDeclaration(ComponentKey key, IModule module, PrintStream out);

    /**
     * Follows the entity declaration and precedes the component and signal declarations.
     */
    void startArchitecture(String name, PrintStream out);

    /** Ends the declarations and starts the statements, with checks of the supplied generics. */
    void startBeginBody(IModule module, NameDecorator nameDec, PrintStream out);

    /**
     * The last piece of the file.
     */
    void endArchitecture(String name, PrintStream out);

    /** An instance of componentName with module's generic values and the given port wiring. */
    void writeInstantiation(IModule module, String instanceName, String componentName,
                            ISignalAssignmentMap wiring, PrintStream out);

    /**
     * Written with getCommentPrefix.
     */
    void writeComment(String comment, PrintStream out);

    /**
     * An internal signal of sourcePort's type, with an optional comment. It belongs among the
     * declarations, before startBeginBody.
     */
    void writeSignalDeclaration(String name, HDLType sourcePort, String comment, PrintStream out);

    /** The statement signal := constant (a literal or another signal). */
    void writeSignalConstantAssignment(String signal, String constant, PrintStream out);

    /** Literal for constant as a value of the given type and width. */
    String getConstantValue(BigInteger constant, VhdlType vhdlType, int width);
}

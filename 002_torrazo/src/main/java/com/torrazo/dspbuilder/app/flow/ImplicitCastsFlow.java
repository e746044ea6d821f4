/*
 * Inserts type-conversion blocks on connections whose annotated start and end types differ. The
 * visitConnection callback inherited from AbstractBlockFlow reads both type annotations and, when
 * both are present and unequal, rewrites the connection inside the parent's mutable system. A
 * plain mismatch gets one cast block spliced into the wire through insertCast and breakConnection.
 * A mismatch between two complex types is first split into real and imaginary wires by
 * insertComplexCast, which then splices a cast onto each of them. New blocks are named from a
 * static counter that every instance shares.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.dspbuilder.knownblocks.CastBlockType;
import com.torrazo.dspbuilder.knownblocks.Complex2RealImag;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.dspbuilder.knownblocks.RealImag2Complex;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.IVersion;

/**
 * A flow to insert {@link CastBlockType} components into
 * the design where the start and end types annotated
 * on a connection differ.
 */
class ImplicitCastsFlow extends AbstractBlockFlow
{
    /**
     * Annotation used to indicate the start type.
     */
    public final static IAnnotation<DSPBuilderType> START_TYPE_ANNOTATION = new Annotation<DSPBuilderType>(DSPBuilderType.class);


    /**
     * Annotation used to indicate the end type.
     */
    public final static IAnnotation<DSPBuilderType> END_TYPE_ANNOTATION = new Annotation<DSPBuilderType>(DSPBuilderType.class);

    @Override
    protected void startFlow(IModule start)
    {
        // Nothing to do
    }

    /**
     * The graph is edited in place during visitConnection, so the input module is handed on
     * unchanged as the result.
     */
    @Override
    protected IModule endFlow(IModule result)
    {
        return result;
    }

    @Override
    protected void visitBlock(IModule child, IModule parent)
    {
        // Nothing to do
    }

    /**
     * A connection missing either annotation is left as it is, as is one whose two types are
     * equal, so only annotated mismatches are rewritten.
     */
    @Override
    protected void visitConnection(IConnection connection, IModule parent) throws FlowInterruptedException
    {
        DSPBuilderType startType = AnnotationManager.getAnnotationMap(connection).getAnnotation(START_TYPE_ANNOTATION);
        DSPBuilderType endType = AnnotationManager.getAnnotationMap(connection).getAnnotation(END_TYPE_ANNOTATION);
        if(startType != null && endType != null)
        {
            // Check if the two types are different - if so, then there
            // is an implicit cast required.
            if(!startType.equals(endType))
            {
                // Edits go through the parent's mutable extension because the connection and any
                // new blocks belong to the parent system.
                IMutableModuleSystem system = parent.getExtension(IMutableModuleSystem.class);
                // Check if this is a complex cast
                if(startType.isComplex() && endType.isComplex())
                {
                    insertComplexCast(system,connection,startType,endType);
                }
                else
                {
                    insertCast(system,connection,startType,endType);
                }
            }
        }
    }

    /**
     * Replaces the connection with the chain start, Complex2RealImag, real and imaginary wires,
     * RealImag2Complex, end, and then puts a cast on each of the two inner wires. The splitter is
     * typed with the start type and the combiner with the end type, so each side matches the port
     * it faces. The original connection is removed only after its start and end points have been
     * read and all four new wires have been added.
     */
    private void insertComplexCast(IMutableModuleSystem system, IConnection connection,
                                   DSPBuilderType startType, DSPBuilderType endType) throws FlowInterruptedException
    {
        IConnectionPoint startPoint = connection.getStart();
        IConnectionPoint endPoint   = connection.getEnd();

        // Each block is fetched from the librarian, named uniquely and then wrapped, so its type
        // and ports can be set before it joins the system.
        IModule complex2realImag = KnownBlocks.getFromLibrarian(Complex2RealImag.class,getLibrarian(),getLogger());
        complex2realImag.setName(getUniqueName());
        Complex2RealImag complex2realImagWrapper = KnownBlocks.createWrapper(Complex2RealImag.class,complex2realImag);
        complex2realImagWrapper.setType(startType);
        system.addModule(complex2realImag);

        IModule realImag2complex = KnownBlocks.getFromLibrarian(RealImag2Complex.class,getLibrarian(),getLogger());
        realImag2complex.setName(getUniqueName());
        RealImag2Complex realImag2complexWrapper = KnownBlocks.createWrapper(RealImag2Complex.class,realImag2complex);
        realImag2complexWrapper.setType(endType);
        system.addModule(realImag2complex);

        // All four new wires come from one wire connection class built for a QuartusVersion,
        // rather than from the class of the original connection.
        IVersion qVersion = new QuartusVersion();
        IElementClass<IConnection> connectionClass = GraphComponentFactory.instance()
                      .createWireConnection(getLibrarian(),qVersion,getLogger());

        IConnection inputConnection = connectionClass.newInstance();
        inputConnection.setStart(startPoint);
        inputConnection.setEnd(complex2realImagWrapper.getInputPoint());
        system.addConnection(inputConnection);

        IConnection outputConnection = connectionClass.newInstance();
        outputConnection.setStart(realImag2complexWrapper.getOutputPoint());
        outputConnection.setEnd(endPoint);
        system.addConnection(outputConnection);

        // The imaginary and real wires are kept in local variables because insertCast later breaks
        // each of them and removes it from the system.
        IConnection imagConnection = connectionClass.newInstance();
        imagConnection.setStart(complex2realImagWrapper.getOutputImagPoint());
        imagConnection.setEnd(realImag2complexWrapper.getInputImagPoint());
        system.addConnection(imagConnection);

        IConnection realConnection = connectionClass.newInstance();
        realConnection.setStart(complex2realImagWrapper.getOutputRealPoint());
        realConnection.setEnd(realImag2complexWrapper.getInputRealPoint());
        system.addConnection(realConnection);

        // Remove the old connection
        system.removeConnection(connection);

        // Insert a cast on the imaginary channel
        insertCast(system,imagConnection,startType,endType);

        // Insert a cast on the real channel.
        insertCast(system,realConnection,startType,endType);
    }

    /**
     * Adds one cast block converting startType to endType and splits the given connection around
     * it. The start side of the connection feeds the cast input, and the cast output drives the
     * original end. The old connection is removed only after both replacement connections have
     * been added.
     */
    private void insertCast(IMutableModuleSystem system, IConnection connection, DSPBuilderType startType, DSPBuilderType endType) throws FlowInterruptedException
    {
        IModule castmodule = KnownBlocks.getFromLibrarian(CastBlockType.class,getLibrarian(),getLogger());
        castmodule.setName(getUniqueName());
        CastBlockType castwrapper = KnownBlocks.createWrapper(CastBlockType.class,castmodule);
        castwrapper.setInputType(startType);
        castwrapper.setOutputType(endType);
        system.addModule(castmodule);

        // Insert this module into the existing connection
        IConnectionPoint castInput = castwrapper.getInputPoint();
        IConnectionPoint castOutput = castwrapper.getOutputPoint();
        // breakConnection builds the two new connections but does not add them, so the two calls
        // below are what put them into the system.
        Pair<IConnection,IConnection> newConnections = breakConnection(connection,castInput,castOutput);
        system.addConnection(newConnections.getFirst());
        system.addConnection(newConnections.getSecond());

        system.removeConnection(connection);
    }

    /**
     * Builds, without adding to any system, two connections of the same element class as c: one
     * from c's start to insertInput, and one from insertOutput to c's end. When c's type is
     * "primitive" (compared without regard to case), the outer roles are copied from c and the
     * roles on the inserted block's side are set to "wire". For any other type, no role values are
     * set.
     */
    private Pair<IConnection,IConnection>
        breakConnection(IConnection c, IConnectionPoint insertInput,
                                       IConnectionPoint insertOutput) throws FlowInterruptedException
        {

            IElementClass<IConnection> connectionClass  = c.getElementClass();
            IConnection inputConnection = connectionClass.newInstance();
            IConnection outputConnection =connectionClass.newInstance();
            if(c.getType().equalsIgnoreCase("primitive"))
            {
                String startRole =c.getValueString("startrole");
                String insertStartRole ="wire";
                inputConnection.setValueString("startrole", startRole);
                inputConnection.setValueString("endrole",insertStartRole);
                String insertEndRole="wire";
                String endRole = c.getValueString("endrole");
                outputConnection.setValueString("startrole", insertEndRole);
                outputConnection.setValueString("endrole", endRole );
            }

            inputConnection.setStart(c.getStart());
            inputConnection.setEnd(insertInput);
            outputConnection.setStart(insertOutput);
            outputConnection.setEnd(c.getEnd());
            return new Pair<IConnection,IConnection>(inputConnection,outputConnection);
        }

    /**
     * Static, so numbering continues across every ImplicitCastsFlow instance for as long as the
     * class stays loaded.
     */
    private static int uid =0;

    /**
     * An unique naming scheme for cast blocks.
     * @return String containing the next unique name.
     */
    private String getUniqueName()
    {
        // Post-increment returns the current value before advancing it: the first call gives
        // "cast0", the next "cast1", and so on.
        return String.format("cast%d",uid++);
    }
}

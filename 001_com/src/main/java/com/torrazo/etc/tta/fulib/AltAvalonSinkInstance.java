/*
 * Defines a configurable functional unit for an Avalon slave sink, built on a FIFO as its
 * functional description states. The machine side has rdata, size and empty output sockets plus
 * read and read_nb triggered inputs. The WIDTH, DEPTH and LOG2_DEPTH parameters are tied to some
 * of those sockets. The VHDL adapter instantiates the component through the superclass, then
 * exports the Avalon write-side signals as component inputs and av_readyfordata as an output. All
 * exported signals are prefixed by the instance name.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAvalonSinkInstance 
extends ParameterisedFUInstance 
{
    public static final String ALT_AVALON_SINK      = "alt_avalon_sink"; //$NON-NLS-1$
    public static final String RDATA                = "rdata"; //$NON-NLS-1$
    public static final String SIZE                 = "size"; //$NON-NLS-1$
    public static final String EMPTY                = "empty"; //$NON-NLS-1$
    /**
     * Not added as a socket; it is only the name returned by getSignalNamesForStall.
     */
    public static final String STALL                = "stall"; //$NON-NLS-1$
    public static final String READ                 = "read"; //$NON-NLS-1$
    public static final String READ_NB              = "read_nb"; //$NON-NLS-1$

    public static final String WIDTH                = "WIDTH"; //$NON-NLS-1$
    public static final String DEPTH                = "DEPTH"; //$NON-NLS-1$
    public static final String LOG2_DEPTH           = "LOG2_DEPTH"; //$NON-NLS-1$

    /**
     * Avalon-side signal names, exported as VHDL ports rather than as machine sockets.
     */
    public static final String AV_CLOCK             = "av_clock"; //$NON-NLS-1$
    public static final String AV_RESET             = "av_reset"; //$NON-NLS-1$
    public static final String AV_CHIPSELECT        = "av_chipselect"; //$NON-NLS-1$
    public static final String AV_WRITE             = "av_write"; //$NON-NLS-1$
    public static final String AV_WRITEDATA         = "av_writedata"; //$NON-NLS-1$
    public static final String AV_READYFORDATA      = "av_readyfordata"; //$NON-NLS-1$

    public AltAvalonSinkInstance () {
        this.setTypeName( ALT_AVALON_SINK );
        this.setFunctionalDescription(
                "Avalon Slave Sink (fifo slave with ready_for_data_line). "+
                "NB The fifo may not always have HEADROOM words available - "+
                "see the definition of usedw in dcfifo for more background."); //$NON-NLS-1$

        // No width is set here; rdata's width comes through the WIDTH parameterisation, which
        // lists this socket.
        ISocketInstance rdata = new DefaultOutputSocketInstance();
        rdata.setName( RDATA );
        rdata.setUseThinVector( true );
        this.addSocket( rdata );

        // Tied to LOG2_DEPTH rather than DEPTH in the parameterisation below.
        ISocketInstance size = new DefaultOutputSocketInstance();
        size.setName( SIZE );
        size.setUseThinVector( true );
        this.addSocket( size );

        // Fixed at width 1 and not tied to any parameter.
        ISocketInstance empty = new DefaultOutputSocketInstance();
        empty.setWidth( 1 );
        empty.setName( EMPTY );
        this.addSocket( empty );

        // read and read_nb are both 1-bit triggered inputs.
        ISocketInstance read = new TriggeredInputSocketInstance();
        read.setWidth( 1 );
        read.setName( READ );
        this.addSocket( read );
        
        ISocketInstance read_nb = new TriggeredInputSocketInstance();
        read_nb.setWidth( 1 );
        read_nb.setName( READ_NB );
        this.addSocket( read_nb );

        // data width params
        IParameterisation paramAWidth = new DefaultParameterisation(
                0, 
                new String[]{ WIDTH },
                new String[]{ WIDTH }, 
                new Long(16),
                new ISocketInstance[] { rdata } );

        // depth params
        IParameterisation paramDWidth = new DefaultParameterisation(
                2, 
                new String[]{ DEPTH },
                new String[]{ DEPTH }, 
                new Long(16),
                new ISocketInstance[] { } );

        // log2 depth params
        IParameterisation paramL2DWidth = new DefaultParameterisation(
                3, 
                new String[]{ LOG2_DEPTH },
                new String[]{ LOG2_DEPTH }, 
                new Long(2), 
                new ISocketInstance[] { size } );

        this.setParameterisation( new IParameterisation[]{
                paramAWidth,
                paramDWidth,
                paramL2DWidth
        });
    }

    @Override
    public Object newAdapter(
            Class<?>  aAdapterKind, 
            Object    aAdaptableObject) 
    { 
        // Exact class match, so only a request for IFUInstance_VHDL itself returns FU_VHDL.
        if ( aAdapterKind == IFUInstance_VHDL.class ) {
            return new FU_VHDL( this );
        }
        return super.newAdapter( aAdapterKind, aAdaptableObject );
    }

    protected class FU_VHDL
    extends ParameterisedFUInstance.FU_VHDL 
    {
        public FU_VHDL( IFUInstance fu ) {
            super( fu );
        }

        @Override
        protected String getVHDLComponentName() {
            return "ALT_AVALON_SINK"; //$NON-NLS-1$
        }

        @Override
        public String[] getResources() {
            return new String[] {
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", //$NON-NLS-1$
                    "com.torrazo.etc.tta.fulib.vhd/ALT_AVALON_SINK.vhd" //$NON-NLS-1$
            };
        }

        @Override
        public AST instantiateComponent(
                IMachine_VHDL   aMachine, 
                AST             aFile, 
                AST             aEntity, 
                AST             aBody,
                AST             aTB, 
                AST             aTBDecl, 
                AST             aTBBody ) {
            // The superclass instantiation must come first, because its result ci receives the
            // extra ports.
            AST ci = super.instantiateComponent( 
                    aMachine, aFile, 
                    aEntity, aBody,
                    aTB, aTBDecl, aTBBody );

            _addPortsToVHDL( ci, aEntity, aBody, aTBDecl );

            return ci;
        }

        private void _addPortsToVHDL( 
                AST         ci, 
                AST         aEntity, 
                AST         aBody, 
                AST         aTBDecl )
        {
            // Read at generation time, so the current WIDTH value is the one used.
            int     dataWidth = _getDataWidth();

            // av_writedata is WIDTH bits wide. The four control signals are passed width 0, the
            // value used here for single wires.
            exportComponentInputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_WRITEDATA, AV_CLOCK, AV_WRITE, AV_CHIPSELECT, AV_RESET }, 
                    new int[]    { dataWidth, 0, 0, 0, 0 }, 
                    AltAvalonSinkInstance.this.getName() + "_" ); //$NON-NLS-1$

            // The only Avalon signal this unit drives outward.
            exportComponentOutputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_READYFORDATA }, 
                    new int[]    { 0 }, 
                    AltAvalonSinkInstance.this.getName() + "_" ); //$NON-NLS-1$

        }

        @Override
        public String[] getSignalNamesForStall( 
                ISocketInstance socket ) {
            // Returns the same single name whatever socket is passed.
            return new String[] { STALL }; 
        }
    }

    private int _getDataWidth() { return getParameterIntValue( WIDTH ); }
}

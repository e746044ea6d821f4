/*
 * Defines a configurable functional unit for an Avalon slave source, built on a FIFO as its
 * functional description states. It is the mirror of the sink: the machine writes through the
 * wdata input socket and the write and write_nb triggers, and reads the size and full output
 * sockets. The VHDL adapter instantiates the component through the superclass and then adds the
 * Avalon read side. That side has clock, read, chipselect and reset as component inputs, and
 * av_dataavailable and a WIDTH-bit av_readdata as outputs, all prefixed by the instance name.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAvalonSourceInstance 
extends ParameterisedFUInstance 
{
    public static final String ALT_AVALON_SOURCE    = "alt_avalon_source"; //$NON-NLS-1$
    public static final String WDATA                = "wdata"; //$NON-NLS-1$
    public static final String SIZE                 = "size"; //$NON-NLS-1$
    public static final String FULL                 = "full"; //$NON-NLS-1$
    /**
     * Not added as a socket; it is only the name returned by getSignalNamesForStall.
     */
    public static final String STALL                = "stall"; //$NON-NLS-1$
    public static final String WRITE                = "write"; //$NON-NLS-1$
    public static final String WRITE_NB             = "write_nb"; //$NON-NLS-1$

    public static final String WIDTH                = "WIDTH"; //$NON-NLS-1$
    public static final String DEPTH                = "DEPTH"; //$NON-NLS-1$
    public static final String LOG2_DEPTH           = "LOG2_DEPTH"; //$NON-NLS-1$

    /**
     * Avalon-side signal names, exported as VHDL ports rather than as machine sockets.
     */
    public static final String AV_READ              = "av_read"; //$NON-NLS-1$
    public static final String AV_CLOCK             = "av_clock"; //$NON-NLS-1$
    public static final String AV_RESET             = "av_reset"; //$NON-NLS-1$
    public static final String AV_CHIPSELECT        = "av_chipselect"; //$NON-NLS-1$
    public static final String AV_READDATA          = "av_readdata"; //$NON-NLS-1$
    public static final String AV_DATAAVAILABLE     = "av_dataavailable"; //$NON-NLS-1$

    public AltAvalonSourceInstance () {
        this.setTypeName( ALT_AVALON_SOURCE );
        this.setFunctionalDescription(
                "Avalon Slave Source (fifo slave with data_available line). "+
                "NB The fifo may not always have HEADROOM words of data - "+
                "see the definition of usedw in dcfifo for more background."); //$NON-NLS-1$

        // An untriggered input with no width set here. Its width comes through the WIDTH
        // parameterisation, which lists it.
        ISocketInstance wdata = new DefaultInputSocketInstance();
        wdata.setName( WDATA );
        wdata.setUseThinVector( true );
        this.addSocket( wdata );

        // Tied to LOG2_DEPTH in the parameterisation below, not to DEPTH.
        ISocketInstance size = new DefaultOutputSocketInstance();
        size.setName( SIZE );
        size.setUseThinVector( true );
        this.addSocket( size );

        // Fixed at width 1 and not tied to any parameter.
        ISocketInstance full = new DefaultOutputSocketInstance();
        full.setWidth( 1 );
        full.setName( FULL );
        this.addSocket( full );

        // write and write_nb are both 1-bit triggered inputs.
        ISocketInstance write = new TriggeredInputSocketInstance();
        write.setWidth( 1 );
        write.setName( WRITE );
        this.addSocket( write );
        
        ISocketInstance write_nb = new TriggeredInputSocketInstance();
        write_nb.setWidth( 1 );
        write_nb.setName( WRITE_NB );
        this.addSocket( write_nb );

        // data width params
        IParameterisation paramAWidth = new DefaultParameterisation(
                0, 
                new String[]{ WIDTH },
                new String[]{ WIDTH }, 
                new Long(16),
                new ISocketInstance[] { wdata } );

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
            return "ALT_AVALON_SOURCE"; //$NON-NLS-1$
        }

        @Override
        public String[] getResources() {
            return new String[] {
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", //$NON-NLS-1$
                    "com.torrazo.etc.tta.fulib.vhd/ALT_AVALON_SOURCE.vhd" //$NON-NLS-1$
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
            // Runs the superclass instantiation first, because the Avalon ports are attached to
            // the ci it returns.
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
            // Read at generation time, so WIDTH changes made after construction are reflected.
            int     dataWidth = _getDataWidth();

            // All four inputs are single wires and are passed width 0.
            exportComponentInputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_CLOCK, AV_READ, AV_CHIPSELECT, AV_RESET }, 
                    new int[]    { 0, 0, 0, 0 }, 
                    AltAvalonSourceInstance.this.getName() + "_" ); //$NON-NLS-1$

            // Output order pairs each name with its width: av_dataavailable gets 0 and av_readdata
            // gets WIDTH. With the default WIDTH of 16, av_readdata is 16 bits.
            exportComponentOutputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_DATAAVAILABLE, AV_READDATA }, 
                    new int[]    { 0, dataWidth }, 
                    AltAvalonSourceInstance.this.getName() + "_" ); //$NON-NLS-1$

        }

        @Override
        public String[] getSignalNamesForStall( 
                ISocketInstance socket ) {
            // Returns the same single name for every socket.
            return new String[] { STALL }; 
        }
    }

    private int _getDataWidth() { return getParameterIntValue( WIDTH ); }
}

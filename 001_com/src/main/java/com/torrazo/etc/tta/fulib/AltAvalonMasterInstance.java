/*
 * Defines a configurable functional unit that acts as an Avalon bus master. The constructor
 * registers three triggered input sockets (addr, wdata, byteenable), one triggered output socket
 * (rdata) and seven parameters with their defaults. A request for an IFUInstance_VHDL adapter
 * returns the inner FU_VHDL. FU_VHDL first instantiates the component through the superclass and
 * then exports the Avalon-side signals as thin ports, prefixed by the instance name. The
 * READ_USED, WRITE_USED and BYTEENABLE_WIDTH values, read at generation time, decide which of
 * those signals appear.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAvalonMasterInstance extends ParameterisedFUInstance{
    /**
     * Socket names */
    public static final String ALT_AVALON_MASTER    = "alt_avalon_master"; //$NON-NLS-1$
    public static final String WDATA                = "wdata"; //$NON-NLS-1$
    public static final String BYTEENABLE           = "byteenable"; //$NON-NLS-1$
    public static final String ADDR                 = "addr"; //$NON-NLS-1$
    public static final String RDATA                = "rdata"; //$NON-NLS-1$
    /**
     * Not added as a socket by the constructor; it is only the name that getSignalNamesForStall
     * returns for every socket.
     */
    public static final String STALL                = "stall"; //$NON-NLS-1$

    /**
     * Parameter names */
    public static final String ADDRESS_WIDTH              = "ADDR_WIDTH"; //$NON-NLS-1$
    public static final String DATA_WIDTH                 = "DATA_WIDTH"; //$NON-NLS-1$
    public static final String BYTEENABLE_WIDTH           = "BYTEENABLE_WIDTH"; //$NON-NLS-1$
    public static final String REGISTER_AV_INCOMING_SIGNALS = "REGISTER_AV_INCOMING_SIGNALS"; //$NON-NLS-1$
    private static final String BYTEENABLE_USED            = "BYTEENABLE_USED"; //$NON-NLS-1$
    /**
     * WRITE_USED and READ_USED are read back as booleans, where any non-zero value means true.
     */
    private static final String WRITE_USED                 = "WRITE_USED"; //$NON-NLS-1$
    private static final String READ_USED                  = "READ_USED"; //$NON-NLS-1$

    /**
     * Avalon Signal names */
    public static final String AV_ADDRESS                 = "av_address"; //$NON-NLS-1$
    public static final String AV_WRITEDATA               = "av_writedata"; //$NON-NLS-1$
    public static final String AV_READDATA                = "av_readdata"; //$NON-NLS-1$
    /**
     * Exported only when writes are enabled and BYTEENABLE_WIDTH is greater than 1.
     */
    public static final String AV_BYTEENABE               = "av_byteenable"; //$NON-NLS-1$
    public static final String AV_CLOCK                   = "av_clock"; //$NON-NLS-1$
    public static final String AV_WRITE                   = "av_write"; //$NON-NLS-1$
    public static final String AV_READ                    = "av_read"; //$NON-NLS-1$
    public static final String AV_WAITREQUEST             = "av_waitrequest"; //$NON-NLS-1$
    public static final String AV_RESET                   = "av_reset"; //$NON-NLS-1$

    /**
     * Sockets are created before the parameterisations because each parameterisation holds
     * references to the sockets it is tied to.
     */
    public AltAvalonMasterInstance () {
        this.setTypeName( ALT_AVALON_MASTER );
        this.setFunctionalDescription(
            "Registered Avalon master. Machine stalls if transaction stalls. Allow 1 delay slots before reading data. "+ //$NON-NLS-1$
            "Pipelined reads are dangerous as data returning from Avalon cannot be stalled. Address is a "+ //$NON-NLS-1$
            "byte address. Byte enables, address and write data values are held across operations" ); //$NON-NLS-1$

        // No width is set on these sockets here. Each one is instead listed in exactly one
        // parameterisation below: addr in ADDR_WIDTH, wdata and rdata in DATA_WIDTH, and
        // byteenable in BYTEENABLE_WIDTH.
        ISocketInstance addr = new TriggeredInputSocketInstance();
        addr.setName( ADDR );
        this.addSocket( addr );
        ISocketInstance wdata = new TriggeredInputSocketInstance();
        wdata.setName( WDATA );
        this.addSocket( wdata );
        ISocketInstance byteEnable = new TriggeredInputSocketInstance();
        byteEnable.setName( BYTEENABLE );
        this.addSocket( byteEnable );
        ISocketInstance rdata = new TriggeredOutputSocketInstance();
        rdata.setName( RDATA );
        this.addSocket( rdata );

        // address params
        IParameterisation paramAWidth = new DefaultParameterisation(
                0, 
                new String[]{ ADDRESS_WIDTH },
                new String[]{ ADDRESS_WIDTH }, 
                new Long(16),
                new ISocketInstance[] { addr } );

        // data params
        IParameterisation paramDWidth = new DefaultParameterisation(
                1, 
                new String[]{ DATA_WIDTH },
                new String[]{ DATA_WIDTH }, 
                new Long(16),
                new ISocketInstance[] { rdata, wdata } );

        // byteenable params
        IParameterisation paramBEWidth = new DefaultParameterisation(
                2, 
                new String[]{ BYTEENABLE_WIDTH },
                new String[]{ BYTEENABLE_WIDTH }, 
                new Long(2),
                new ISocketInstance[] { byteEnable } );

        // register params
        IParameterisation paramReg = new DefaultParameterisation(
                2, 
                new String[]{ REGISTER_AV_INCOMING_SIGNALS },
                new String[]{ REGISTER_AV_INCOMING_SIGNALS }, 
                new Long(0),
                new ISocketInstance[] { } );

        // bytesenable param
        IParameterisation byteenableUsed = new DefaultParameterisation(
                2, 
                new String[]{ BYTEENABLE_USED },
                new String[]{ BYTEENABLE_USED }, 
                new Long(1),
                new ISocketInstance[] { } );
        // write param 
        IParameterisation writeUsed = new DefaultParameterisation(
                2, 
                new String[]{ WRITE_USED },
                new String[]{ WRITE_USED }, 
                new Long(1),
                new ISocketInstance[] { } );

        // read param 
        IParameterisation readUsed = new DefaultParameterisation(
                2, 
                new String[]{ READ_USED },
                new String[]{ READ_USED }, 
                new Long(1),
                new ISocketInstance[] { } );

        
        
        // Registers all seven parameterisations as one array, in the order they were built above.
        this.setParameterisation( new IParameterisation[]{ 
                paramAWidth, 
                paramDWidth, 
                paramBEWidth, 
                paramReg ,
                byteenableUsed,
                writeUsed,
                readUsed
                } );
    }

    @Override
    public Object newAdapter(
            Class<?>  aAdapterKind, 
            Object    aAdaptableObject) 
    { 
        // This is an exact class match. Only a request for IFUInstance_VHDL itself gets FU_VHDL,
        // and any other kind goes to the superclass.
        if ( aAdapterKind == IFUInstance_VHDL.class ) {
            return new FU_VHDL( this );
        }
        return super.newAdapter( aAdapterKind, aAdaptableObject );
    }

    /**
     * Non-static inner class, so it reaches the outer instance's name and parameter getters.
     */
    protected class FU_VHDL
    extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL( IFUInstance fu ) {
            super( fu );
        }

        @Override
        protected String getVHDLComponentName() {
            return "ALT_AVALON_MASTER"; //$NON-NLS-1$
        }

        @Override
        public String[] getResources() {
            return new String[] {
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", //$NON-NLS-1$
                    "com.torrazo.etc.tta.fulib.vhd/ALT_AVALON_MASTER.vhd" //$NON-NLS-1$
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
            // The superclass call must run first because it produces ci, the component instance
            // that the Avalon ports are then attached to.
            AST ci = super.instantiateComponent( 
                    aMachine, aFile, 
                    aEntity, aBody,
                    aTB, aTBDecl, aTBBody );

            // Argument order here is entity then ci, matching this class's own _addPortsToVHDL
            // signature.
            _addPortsToVHDL( aEntity, ci, aBody, aTBDecl );

            return ci;
        }

        private void _addPortsToVHDL( 
                AST         aEntity, 
                AST         ci, 
                AST         aBody, 
                AST         aTBDecl )
        {
            // Widths and flags are read when the VHDL is generated, so parameter values set after
            // construction are the ones used.
            String  prefix        = AltAvalonMasterInstance.this.getName() + "_"; //$NON-NLS-1$
            int     addrWidth     = getAddressWidth();
            int     dataWidth     = getDataWidth();
            int     BEWidth       = getBEWidth();
            boolean writeUsed     = getWriteUsed();
            boolean readUsed      = getReadUsed();

            // Single-wire signals are passed width 0 throughout this class, while vector signals
            // get a parameter width.
            exportComponentInputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_CLOCK, 
                                   AV_RESET,
                                   AV_WAITREQUEST }, 
                    new int[]    { 0, 
                                   0,
                                   0, }, 
                    prefix );
            
            // The address port is exported in every configuration, whatever the read and write
            // flags say.
            exportComponentOutputsThin( 
                    ci, 
                    aEntity, 
                    aBody, 
                    aTBDecl, 
                    new String[] { AV_ADDRESS }, 
                    new int[]    { addrWidth }, 
                    prefix );
            
            // With READ_USED at 0 neither av_read nor av_readdata is exported.
            if  (readUsed) {
                exportComponentOutputsThin( 
                        ci, 
                        aEntity, 
                        aBody, 
                        aTBDecl, 
                        new String[] { AV_READ }, 
                        new int[]    { 0 }, 
                        prefix );
                
                exportComponentInputsThin( 
                        ci, 
                        aEntity, 
                        aBody, 
                        aTBDecl, 
                        new String[] { AV_READDATA }, 
                        new int[]    { dataWidth }, 
                        prefix );
            }
            
            if  (writeUsed) {
                exportComponentOutputsThin( 
                        ci, 
                        aEntity, 
                        aBody, 
                        aTBDecl, 
                        new String[] { AV_WRITEDATA,
                                       AV_WRITE  }, 
                        new int[]    { dataWidth, 
                                       0 }, 
                        prefix );
                
                // With the default BYTEENABLE_WIDTH of 2 the port is exported. A width of 1 leaves
                // it out even when writes are enabled.
                if  (BEWidth > 1) {
                    exportComponentOutputsThin( 
                            ci, 
                            aEntity, 
                            aBody, 
                            aTBDecl, 
                            new String[] { AV_BYTEENABE }, 
                            new int[]    { BEWidth }, 
                            prefix );
                }
            }
        }

        @Override
        public String[] getSignalNamesForStall( 
                ISocketInstance aSocket ) 
        {
            // Ignores the socket argument and returns the same single name for all sockets.
            return new String[] { STALL }; 
        }
    };

    private int getAddressWidth() {
        return getParameterIntValue( ADDRESS_WIDTH );
    }

    private int  getDataWidth() { return getParameterIntValue( DATA_WIDTH ); }
    private int  getBEWidth()   { return getParameterIntValue( BYTEENABLE_WIDTH ); }
    
    /**
     * For example, WRITE_USED set to 0 gives false, which suppresses the av_writedata, av_write
     * and av_byteenable ports.
     */
    private boolean getWriteUsed()  { return getParameterIntValue( WRITE_USED )    != 0; }
    private boolean getReadUsed()   { return getParameterIntValue( READ_USED )     != 0; }
}

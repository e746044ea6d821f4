/*
 * Defines a comparator functional unit. Inputs a and b are thin vectors whose shared width comes
 * from the WIDTH parameter, and sign is a 1-bit input. Six 1-bit outputs (e, ne, gt, lt, gte, lte)
 * each have a combinatorial path declared from every input. Unlike the Avalon units, its VHDL
 * adapter reports no clock, reset or enable signal, and its description comes from a
 * functionalDescription override.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

public class AltCmpInstance extends ParameterisedFUInstance{
    /**
     * Socket names */
    public static final String ALT_CMP              = "alt_cmp"; //$NON-NLS-1$
    public static final String A                    = "a"; //$NON-NLS-1$
    public static final String B                    = "b"; //$NON-NLS-1$
    public static final String SIGN                 = "sign"; //$NON-NLS-1$
    public static final String E                    = "e"; //$NON-NLS-1$
    public static final String NE                   = "ne"; //$NON-NLS-1$
    public static final String GT                   = "gt"; //$NON-NLS-1$
    public static final String LT                   = "lt"; //$NON-NLS-1$
    public static final String GTE                  = "gte"; //$NON-NLS-1$
    public static final String LTE                  = "lte"; //$NON-NLS-1$

    /**
     * Parameter names */
    public static final String WIDTH                = "WIDTH"; //$NON-NLS-1$
    /**
     * LATENCY and RESTART are declared as names, but only WIDTH is registered as a parameter in
     * the constructor.
     */
    public static final String LATENCY              = "latency"; //$NON-NLS-1$
    public static final String RESTART              = "restart" ; //$NON-NLS-1$

    public AltCmpInstance() {
        setTypeName( ALT_CMP );

        ISocketInstance a = new DefaultInputSocketInstance();
        a.setName( A );
        a.setUseThinVector( true );
        this.addSocket(a);

        ISocketInstance b = new DefaultInputSocketInstance();
        b.setName( B );
        b.setUseThinVector( true );
        this.addSocket(b);

        ISocketInstance sign = new DefaultInputSocketInstance();
        sign.setName( SIGN );
        sign.setWidth( 1 );
        this.addSocket(sign);

        ISocketInstance e = new DefaultOutputSocketInstance();
        e.setName( E );
        e.setWidth( 1 );
        this.addSocket(e);

        ISocketInstance ne = new DefaultOutputSocketInstance();
        ne.setName( NE );
        ne.setWidth( 1 );
        this.addSocket(ne);

        ISocketInstance gt = new DefaultOutputSocketInstance();
        gt.setName( GT );
        gt.setWidth( 1 );
        this.addSocket(gt);

        ISocketInstance lt = new DefaultOutputSocketInstance();
        lt.setName( LT );
        lt.setWidth( 1 );
        this.addSocket(lt);

        ISocketInstance gte = new DefaultOutputSocketInstance();
        gte.setName( GTE );
        gte.setWidth( 1 );
        this.addSocket(gte);

        ISocketInstance lte = new DefaultOutputSocketInstance();
        lte.setName( LTE );
        lte.setWidth( 1 );
        this.addSocket(lte);

        // Declares every input-to-output pair: 3 inputs times 6 outputs gives 18 calls. Any pair
        // left out would be missing from the paths the model knows about.
        this.addCombinatorialPath( a, ne );
        this.addCombinatorialPath( b, ne );
        this.addCombinatorialPath( sign, ne );
        this.addCombinatorialPath( a, e );
        this.addCombinatorialPath( b, e );
        this.addCombinatorialPath( sign, e );
        this.addCombinatorialPath( a, lte );
        this.addCombinatorialPath( b, lte );
        this.addCombinatorialPath( sign, lte );
        this.addCombinatorialPath( a, gte );
        this.addCombinatorialPath( b, gte );
        this.addCombinatorialPath( sign, gte );
        this.addCombinatorialPath( a, lt );
        this.addCombinatorialPath( b, lt );
        this.addCombinatorialPath( sign, lt );
        this.addCombinatorialPath( a, gt );
        this.addCombinatorialPath( b, gt );
        this.addCombinatorialPath( sign, gt );

        // A single WIDTH value (default 16) is shared by a and b. The sign input and the outputs
        // are not tied to it.
        IParameterisation widthParam = new DefaultParameterisation( 0, 
                new String[]{ WIDTH },
                new String[]{ WIDTH }, new Long(16), new ISocketInstance[] { a, b } );

        
        this.setParameterisation( new IParameterisation[]{ widthParam });
    }

    @Override
    public Object newAdapter( Class<?> aAdapterKind, Object aAdaptableObject ) { 
        // Matches when the requested kind is FU_VHDL or any class or interface it extends or
        // implements, which is broader than the exact match the Avalon units use.
        if ( aAdapterKind.isAssignableFrom( FU_VHDL.class ) ) {
            return new FU_VHDL( this );
        }
        return super.newAdapter( aAdapterKind, aAdaptableObject );
    }




    @Override
    protected String functionalDescription() {
        return "DESCRIPTION: Comparator.\n"; //$NON-NLS-1$
    }


    private class FU_VHDL
    extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL( IFUInstance fu ) {
            super( fu );
        }

        @Override
        protected String getVHDLComponentName() {
            return "ALT_CMP"; //$NON-NLS-1$
        }

        /**
         * Returns null for the clock, the reset and the per-socket enable alike, so the component
         * is given none of these signals.
         */
        @Override
        public String getSignalNameForClock() {
            return null;
        }

        @Override
        public String getSignalNameForReset() {
            return null;
        }

        @Override
        public String getSignalNameForEnable(ISocketInstance socket) {
            return null;
        }

        @Override
        public String[] getResources() {
            // The shared package file is listed before the comparator's own file, as in the other
            // units.
            return new String[] {
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", //$NON-NLS-1$
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CMP.vhd" //$NON-NLS-1$
            };
        }
    }
}

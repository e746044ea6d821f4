/*
 * Describes an add/subtract unit with carry-in, synchronous load and clear, and gives it three
 * views: a C simulation clock function, a VHDL component, and a Java cycle model. The constructor
 * builds the sockets and attaches the width and latency parameters. newAdapter hands out one of
 * the three inner adapters depending on the class requested. The generated C code and the Java
 * model both give clear priority over load, and load priority over arithmetic. Both consume the
 * triggered inputs once per clock, so each operation needs fresh socket writes.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

public class AUInstance extends ParameterisedFUInstance
{
	/**
	 * Socket names. The C code builds field names from these, so A, C and L also form the enable
	 * flags a_en, c_en and l_en that it reads.
	 */
	public static final String AU="au";
	public static final String A="a";
	public static final String B="b";
	public static final String L="l";
	public static final String Q="q";
	public static final String S="s";
	public static final String nS="ns";
	public static final String CC="CC";
	public static final String nCC="nCC";
	public static final String SCLR="sclr";
	public static final String SUBNADD="subNadd";
	public static final String C="c";
	
	/**
	 * Parameter names, read through getParameterIntValue by both the C and Java simulation paths.
	 */
	public static final String WIDTH="width";
	public static final String LATENCY="latency";
	
    private class CSim extends DefaultFU_CSim
    {
        public CSim( IFUInstance fu ) 
        {
            super( fu ); 
        }
        
        /**
         * Emits a C function that runs one clock of this unit on the struct named after fu.
         * Arithmetic runs in 64-bit and is then cut to the width parameter, so the width must stay
         * below 64 for carryBit to fit in _u64.
         */
        public String getFUClockFunction( IFUInstance fu )
        {
            StringBuffer sb = new StringBuffer();
            int _width = AUInstance.this.getParameterIntValue( WIDTH );
            String fuName = fu.getName();
            

            sb.append( "void " + getClockFunName(fu) + "() {   //" + fu.getTypeName() + CR );
            sb.append( "  _u64 tmpQ;" + CR );
            sb.append( "  _u64 A,B;" + CR );
            sb.append( "  int subNadd = " + fuName + "." + SUBNADD + ".uval;" + CR );
            // Carry-in counts only when c was written this cycle (c_en set); otherwise 0 is used.
            sb.append( "  _u64 carry = " + fuName + "." + C  + "_en.uval == 1 ? " 
                + fuName + "." + C + ".sval : 0;" + CR );
            // With width 16, carryBit is 0x10000, mask is 0xFFFF and signBit is 0x8000.
            sb.append( "  _u64 carryBit = ((_u64)1<<" + _width + ");" + CR );
            sb.append( "  _u64 mask = carryBit - 1;" + CR );
            sb.append( "  _u64 signBit  = ((_u64)1<<" + (_width-1) + ");" + CR );
            // Arithmetic runs only when the triggered a socket was written. b is read as whatever
            // it currently holds.
            sb.append( "  if (" + fuName + "." + A + "_en.uval) {" + CR );
            sb.append( "    A  = " + fuName + "." + A + ".uval;" + CR );
            sb.append( "    B  = " + fuName + "." + B + ".uval;" + CR );
            sb.append( "    if ( subNadd ) tmpQ = A - B - carry;" + CR );
            sb.append( "    else tmpQ = A + B + carry;" + CR );
            sb.append( "    " + fuName + "." + Q + ".uval = tmpQ & mask;" + CR );
            // The carry flag is taken from the bit just above the result width. At width 16,
            // 0xFFFF + 1 gives tmpQ 0x10000, so q is 0 and CC is 1.
            sb.append( "    " + fuName + "." + CC + ".uval = (tmpQ & carryBit) != 0 ? 1 : 0;" + CR );
            sb.append( "    " + fuName + "." + nCC + ".uval = (" + fuName + "." + CC + ".uval == 0);" + CR );
            sb.append( "  }" + CR );
            // Load is applied after the arithmetic, so a load in the same cycle replaces the sum.
            // sclr comes after that and wins over both.
            sb.append( "  if (" + fuName + "." + L + "_en.uval) " 
                + fuName + "." + Q + ".uval = " + fuName + "." + L + ".uval;" + CR );
            sb.append( "  if (" + fuName + "." + SCLR + ".sval) " 
                    + fuName + "." + Q + ".uval = 0;" + CR );
            // Sign flags are computed from q after load and clear, so they follow whichever value
            // q finally holds.
            sb.append( "  " + fuName + "." + S + ".sval = (" + fuName + "." + Q 
                    + ".uval & signBit ) == signBit;" + CR );
            sb.append( "  " + fuName + "." + nS + ".sval = (" + fuName + "." + Q + ".uval & signBit )" +
                   " == 0;" + CR );
            // Enables and one-cycle controls are reset so that the next clock does nothing unless
            // new writes arrive.
            sb.append( "  " + fuName + "." + A + "_en.uval = 0;" + CR );
            sb.append( "  " + fuName + "." + C + "_en.uval = 0;" + CR );
            sb.append( "  " + fuName + "." + L + "_en.uval = 0;" + CR );
            sb.append( "  " + fuName + "." + SCLR + ".sval = 0;" + CR );
            sb.append( "  " + fuName + "." + SUBNADD + ".sval = 0;" + CR );
            sb.append( "  " + fuName + "." + C + ".sval = 0;" + CR );
            sb.append( "};" + CR );

            String clockFunction = sb.toString();
            
            return clockFunction;
            
        }
        
        
    }
	
	public AUInstance()
	{
		setTypeName(AU);
		ISocketInstance a = new TriggeredInputSocketInstance();
		a.setName(A);
		addSocket(a);
		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		addSocket(b);
		ISocketInstance c = new TriggeredInputSocketInstance();
		c.setName(C);
		c.setWidth( 1 );
		addSocket(c);
		ISocketInstance subnadd = new DefaultInputSocketInstance();
		subnadd.setName(SUBNADD);
		subnadd.setWidth(1);
		addSocket(subnadd);
		ISocketInstance l = new TriggeredInputSocketInstance();
		l.setName(L);
		addSocket(l);
		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);
		ISocketInstance sclr = new DefaultInputSocketInstance();
		sclr.setName(SCLR);
		sclr.setWidth(1);
		addSocket(sclr);
		ISocketInstance cc = new DefaultOutputSocketInstance();
		cc.setName(CC);
		cc.setWidth(1);
		addSocket(cc);
		ISocketInstance ncc = new DefaultOutputSocketInstance();
		ncc.setName(nCC);
		ncc.setWidth(1);
		addSocket(ncc);
		ISocketInstance s = new DefaultOutputSocketInstance();
		s.setName(S);
		s.setWidth(1);
		addSocket(s);
		ISocketInstance ns = new DefaultOutputSocketInstance();
		ns.setName(nS);
		ns.setWidth(1);
		addSocket(ns);
		
		// Width defaults to 16 and is applied to the data sockets a, b, l and q. The 1-bit control
		// and flag sockets keep their fixed width.
		IParameterisation widthParam = new DefaultParameterisation(0, 
		        new String[]{WIDTH}, new String[]{WIDTH}, 
		        new Long(16), 
		        new ISocketInstance[]{a,b,l,q}
		        );
		// Latency defaults to 1 and sizes no sockets.
		IParameterisation latancyParam = new DefaultParameterisation(1, 
		        new String[]{LATENCY}, new String[]{LATENCY}, 
		        new Long(1), 
		        new ISocketInstance[0]
		        );
		setParameterisation(new IParameterisation[] {widthParam, latancyParam});
	}
    protected String functionalDescription()
    {
        return "DESCRIPTION: Add/Sub block with carry and synchronous load.\n";
    }	

    /**
     * isAssignableFrom is true for the named class and any of its supertypes, so the order of
     * checks decides ties. For example, a request for Object returns the FU_VHDL adapter.
     * Unmatched classes go to the superclass.
     */
    public Object newAdapter(Class<?> c, Object inst)
    {
        if (c.isAssignableFrom(FU_VHDL.class))
        {
            return new FU_VHDL(this);
        } 
        if (c.isAssignableFrom(CSim.class))
        {
            return new CSim(this);
        } 
        if( c.isAssignableFrom( SimModel.class ) )
        {
            return new SimModel();
        }
        return super.newAdapter(c, inst);
    }	

	
    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
    {
        public FU_VHDL( IFUInstance fu) 
        {
            super( fu ); 
        }
        
        protected String getVHDLComponentName() 
        { 
            return "TTA_X_au"; 
        }
        
        public String[] getResources()
        {
            return new String[] {
                "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                "com.torrazo.etc.tta.fulib.vhd/TTA_X_addsubcarry.vhd",
                "com.torrazo.etc.tta.fulib.vhd/TTA_X_au.vhd"
            };
        }
    }
    
    
    /**
     * Java cycle model. Each *_val holds the last converted write. The matching *_obj records
     * whether that socket was written since the last clock, and it is null when it was not.
     */
    private class SimModel extends NullFUInstance_Sim
    {
        int _width;
        long		a_val, 
					b_val,
					c_val, 
					l_val, 
					subnadd_val,
					sclr_val;
        Object		a_obj,
					b_obj,
					c_obj,
					l_obj,
					subnadd_obj,
					sclr_obj;
        long		currentValue;
        int			sign;
        int			carry;
        /**
         * Stores the value for a later doClock. Only input sockets are handled here; other names
         * go to the superclass.
         */
        public void doSocketWrite( String socket, Object value ) throws IMachine_Sim.SimulationException
        {
            if( socket.equals( AUInstance.A ) )
            {
                a_val = convertToLong( value );
                a_obj = value;
            }
            else if( socket.equals( AUInstance.B ) )
            {
                b_val = convertToLong( value );
                b_obj = value;
            }
            else if( socket.equals( AUInstance.C ) )
            {
                c_val = convertToLong( value );
                c_obj = value;
            }
            else if( socket.equals( AUInstance.L ) )
            {
                l_val = convertToLong( value );
                l_obj = value;
            }
            else if( socket.equals( AUInstance.SCLR ) )
            {
                sclr_val = convertToLong( value );
                sclr_obj = value;
            }
            else if( socket.equals( AUInstance.SUBNADD ) )
            {
                subnadd_val = convertToLong( value );
                subnadd_obj = value;
            }
            else
            {
                super.doSocketWrite( socket, value );
            }
        }
        public void doClock() throws IMachine_Sim.SimulationException
        {
            // Priority: a nonzero clear, then a load, then arithmetic. A clear written as 0 leaves
            // sclr_obj set but falls through to the load check. If nothing was written,
            // currentValue and carry keep their old values.
            if( sclr_obj != null && sclr_val != 0 )
            {
                currentValue = 0;
        		carry = 0;
            }
            else if( l_obj != null )
            {
                currentValue = l_val;
        		carry = 0;
            }
            else if( a_obj != null )
            {
                // An arithmetic trigger on a requires b to have been written in the same cycle,
                // otherwise simulation stops with an exception.
                if( b_obj == null )
                {
                    throw new IMachine_Sim.SimulationException( AUInstance.this.getName() 
                    		+ " triggered but no B port value" );
                }
                // Subtraction happens only when subnadd was written this cycle with a nonzero
                // value. A missing write means add.
                boolean isAdd = (subnadd_obj == null) || ((subnadd_obj != null) && (subnadd_val == 0));
                // Drops a stale carry-in from an earlier cycle when c was not written now.
                if( c_obj == null ) c_val = 0;
                carry = 0;
                if( isAdd )
                {
                    currentValue = a_val + b_val + c_val;
                    // At width 16, a=0xFFFF, b=1, c=0 gives 0x10000. That is at least 0x10000, so
                    // carry becomes 1 and the value is masked to 0.
                    if( currentValue >= (1L << _width) )
                    {
                        carry = 1;
                        currentValue &= (1L << _width) - 1;
                    }
					// A negative operand combined with a non-negative result also sets carry.
					if( (a_val < 0 || b_val < 0) && (currentValue >= 0 ) )
                        carry = 1;
                }
                else
                {
                    // At width 16, a=0, b=1 gives -1. That is above -0x10000 and so is not
                    // wrapped, but a is non-negative and the result negative, so carry is 1 and -1
                    // stays in currentValue.
                    currentValue = a_val - b_val - c_val;
                    if( currentValue <= -(1L << _width) )
                    {
                        carry = 1;
                        currentValue += (1L << _width);
                    }
                    if( a_val >= 0 && currentValue < 0 )
                        carry = 1;
                }
            }
            // Sign comes from the Java sign of currentValue, not from bit width-1. A masked add
            // result such as 0x8000 at width 16 therefore reports sign 0.
            sign = (currentValue < 0) ? 1 : 0;
            // Marks every input as consumed so the next clock acts only on new writes.
            a_obj = b_obj = c_obj = l_obj = sclr_obj = subnadd_obj = null;
        }
        public Object doSocketRead( String socket ) throws IMachine_Sim.SimulationException
        {
            if( socket.equals( AUInstance.Q ) )
            {
                return new Long( currentValue );
            }
            if( socket.equals( AUInstance.S ) )
            {
                return new Long( sign );
            }
            if( socket.equals( AUInstance.nS ) )
            {
                return new Long( sign == 1 ? 0 : 1 );
            }
            if( socket.equals( AUInstance.CC ) )
            {
                return new Long( carry );
            }
            if( socket.equals( AUInstance.nCC ) )
            {
                return new Long( carry == 1 ? 0 : 1 );
            }
            // Unknown socket names return null here instead of going to the superclass.
            return null;
        }
        public void doReset() throws IMachine_Sim.SimulationException
        {
            // Width is read again on each reset, so a changed parameter takes effect at the next
            // simulation start.
            _width = AUInstance.this.getParameterIntValue( AUInstance.WIDTH );
            currentValue = 0;
            sign = 0;
            carry = 0;
            a_obj = b_obj = c_obj = l_obj = sclr_obj = subnadd_obj = null;
        }
        public void simStart() throws IMachine_Sim.SimulationException
        {
            doReset();
        }
    }
}

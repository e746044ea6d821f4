/*
 * Function unit that drives a fixed value, parsed from the decimal VALUE parameter, on its output
 * socket q, both in the socket model and as a constant on the generated VHDL port.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.DefaultSocketInstance;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;

import java.math.BigInteger;

public class ConstantFUInstance extends ParameterisedFUInstance
{
    public static final String CONSTANT = "@constant";         
    public static final String BUILTIN_ZERO = "@builtin_zero";
    public static final String BUILTIN_ONE = "@builtin_one";

    public static final String Q = "q";

    public static final String VALUE = "VALUE";
    public static final String WIDTH = "WIDTH";


    
    /**
     * Field initialisers run after the superclass constructor returns, so this is still null
     * during that constructor; the null check in setSocketWidths covers a call made at that stage.
     */
    private DefaultSocketInstance osocket = (DefaultSocketInstance)getSocket(Q);
    
    public ConstantFUInstance(FUEntity entity) {
        super(entity);
        osocket.setUseThinVector(false);
    }

    @Override
    protected void setSocketWidths() {
        super.setSocketWidths();

        if (osocket != null) {
            String value = getParameterValue(VALUE);
            if (value != null) {
                // new BigInteger(String) parses base 10 and throws NumberFormatException on text
                // that is not a decimal integer.
                osocket.setConstantValue(new BigInteger(value));
            }
        }
    }
    
	@Override
    public <T> T newAdapter(Class<T> c, Object inst) {
        if (c.isAssignableFrom(FU_VHDL.class)) {
            return c.cast(new FU_VHDL(this));
        }
        return super.newAdapter(c, inst);
    }    

    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL(IFUInstance fu) {
            super(fu);
        }

        /**
         * Replaces the inherited component step entirely and reports success; a missing q port is
         * skipped.
         */
        @Override
        public boolean createComponent(IMachine_VHDL machine_VHDL, EntityInfo info) {
            // Set the constant value on the output port
            SignalInfo q = info.getPort(Q);
            if(q != null){
                q.setConstantValue(new BigInteger(getParameterValue(VALUE)));
            }
            return true;
        }
    }    
}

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
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.logging.Logger;

public class RealImagMultiplierFUInstance extends ParameterisedFUInstance {

    /**
     * The type name of the real-imaginary multiplier 
     */
    public final static String RIMULT = "rimult";

    /**
     * The name of the `aR` input-only socket of the real-imaginary multiplier.
     */
    public final static String AR = "aR";

    /**
     * The name of the `bR` input-only socket of the real-imaginary multiplier.
     */
    public final static String BR = "bR";

    /**
     * The name of the `aI` input-only socket of the real-imaginary multiplier.
     */
    public final static String AI = "aI";

    /**
     * The name of the `bI` input-only socket of the real-imaginary multiplier.
     */
    public final static String BI = "bI";

    /**
     * The name of the output-only socket `qR` of the real-imaginary multiplier.
     */
    public final static String QR = "qR";

    /**
     * The name of the output-only socket `qR_hi` of the real-imaginary multiplier.
     */
    public final static String QRHI = "qR_hi";

    /**
     * The name of the output-only socket `qR_lo` of the real-imaginary multiplier.
     */
    public final static String QRLO = "qR_lo";

    /**
     * The name of the output-only socket `qsR` of the real-imaginary multiplier.
     */
    public final static String QSR = "qsR";

    /**
     * The name of the output-only socket `qsR_hi` of the real-imaginary multiplier.
     */
    public final static String QSRHI = "qsR_hi";

    /**
     * The name of the output-only socket `qsR_lo` of the real-imaginary multiplier.
     */
    public final static String QSRLO = "qsR_lo";

    /**
     * The name of the output-only socket `qI` of the real-imaginary multiplier.
     */
    public final static String QI = "qI";

    /**
     * The name of the output-only socket `qI_hi` of the real-imaginary multiplier.
     */
    public final static String QIHI = "qI_hi";

    /**
     * The name of the output-only socket `qI_lo` of the real-imaginary multiplier.
     */
    public final static String QILO = "qI_lo";

    /**
     * The name of the output-only socket `qsI` of the real-imaginary multiplier.
     */
    public final static String QSI = "qsI";

    /**
     * The name of the output-only socket `qsI_hi` of the real-imaginary multiplier.
     */
    public final static String QSIHI = "qsI_hi";

    /**
     * The name of the output-only socket `qsI_lo` of the real-imaginary multiplier.
     */
    public final static String QSILO = "qsI_lo";

    public static final int _width = 16;

    /**
     * The name of the `delay_slots` parameter of the real-imaginary multiplier.
     */
    public final static String DELAY_SLOTS = "delay_slots";

    protected Logger _log = Logger.getLogger("com.torrazo.etc.tta");


    /**
     * Builds the complex multiplier with fixed 16-bit inputs. Only aR is triggered, so bR, aI and
     * bI must already hold their values when aR is written. Each result comes in three forms: a
     * full 32-bit socket plus 16-bit hi and lo halves. The "qs" sets hold the product shifted left
     * by one bit.
     */
    public RealImagMultiplierFUInstance () {

        setTypeName (RealImagMultiplierFUInstance.RIMULT);


        ISocketInstance ar = new TriggeredInputSocketInstance();
        ar.setName (RealImagMultiplierFUInstance.AR); addSocket (ar);
        ar.setWidth(_width);

        ISocketInstance br = new DefaultInputSocketInstance();
        br.setName (RealImagMultiplierFUInstance.BR); addSocket (br);
        br.setWidth(_width);
        ISocketInstance ai = new DefaultInputSocketInstance();
        ai.setName (RealImagMultiplierFUInstance.AI); addSocket (ai);
        ai.setWidth(_width);
        ISocketInstance bi = new DefaultInputSocketInstance();
        bi.setName (RealImagMultiplierFUInstance.BI); addSocket (bi);
        bi.setWidth(_width);

        ISocketInstance qr = new DefaultOutputSocketInstance();
        qr.setName (RealImagMultiplierFUInstance.QR); addSocket (qr);
        qr.setWidth(_width*2);
        ISocketInstance qrhi = new DefaultOutputSocketInstance();
        qrhi.setName (RealImagMultiplierFUInstance.QRHI); addSocket (qrhi);
        qrhi.setWidth(_width);
        ISocketInstance qrlo = new DefaultOutputSocketInstance();
        qrlo.setName (RealImagMultiplierFUInstance.QRLO); addSocket (qrlo);
        qrlo.setWidth(_width);

        ISocketInstance qi = new DefaultOutputSocketInstance();
        qi.setName (RealImagMultiplierFUInstance.QI); addSocket (qi);
        qi.setWidth(_width*2);
        ISocketInstance qihi = new DefaultOutputSocketInstance();
        qihi.setName (RealImagMultiplierFUInstance.QIHI); addSocket (qihi);
        qihi.setWidth(_width);
        ISocketInstance qilo = new DefaultOutputSocketInstance();
        qilo.setName (RealImagMultiplierFUInstance.QILO); addSocket (qilo);
        qilo.setWidth(_width);

        ISocketInstance qsr = new DefaultOutputSocketInstance();
        qsr.setName (RealImagMultiplierFUInstance.QSR); addSocket (qsr);
        qsr.setWidth(_width*2);
        ISocketInstance qsrhi = new DefaultOutputSocketInstance();
        qsrhi.setName (RealImagMultiplierFUInstance.QSRHI); addSocket (qsrhi);
        qsrhi.setWidth(_width);
        ISocketInstance qsrlo = new DefaultOutputSocketInstance();
        qsrlo.setName (RealImagMultiplierFUInstance.QSRLO); addSocket (qsrlo);
        qsrlo.setWidth(_width);

        ISocketInstance qsi = new DefaultOutputSocketInstance();
        qsi.setName (RealImagMultiplierFUInstance.QSI); addSocket (qsi);
        qsi.setWidth(_width*2);
        ISocketInstance qsihi = new DefaultOutputSocketInstance();
        qsihi.setName (RealImagMultiplierFUInstance.QSIHI); addSocket (qsihi);
        qsihi.setWidth(_width);
        ISocketInstance qsilo = new DefaultOutputSocketInstance();
        qsilo.setName (RealImagMultiplierFUInstance.QSILO); addSocket (qsilo);
        qsilo.setWidth(_width);



        // The only parameter is delay_slots (default 2), which sets the pipeline depth. It sizes
        // no sockets, which is why the socket list is empty.
        IParameterisation param = new DefaultParameterisation (
            0,
            new String [] { DELAY_SLOTS },
            new String [] { DELAY_SLOTS },
            new Long(2),
            new ISocketInstance [] { }
        );
        setParameterisation (new IParameterisation [] { param });

        setFunctionalDescription ("Real+Imaginary (complex) multiplier that takes Areal,Aimag,Breal,Bimag and gives Qreal,Qimag (+QShifted");
    }

    //---------------------------------------------
    // support for IVHDLBuilder
    //---------------------------------------------
    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL (final IFUInstance fu) {
            super (fu);
        }

        @Override protected String getVHDLComponentName() { return "TTA_X_cmult"; }

        @Override public String [] getResources() {
            return new String[] {
                    // the 2 core components
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                    "com.torrazo.etc.tta.fulib.vhd/TTA_X_cmult.vhd"
            };
        }

        /**
         * Adds the generic USE_COMPLEX_INPUT_PORTS = "FALSE" to the standard instantiation, so the
         * component uses the four separate real and imaginary inputs declared here.
         */
        @Override public AST instantiateComponent (final IMachine_VHDL machine, final AST file, final AST entity, final AST body, final AST tb_body, final AST tb_comp_decl, final AST tb_comp_inst) {
            VHDLGrammar g = VHDLGrammar.getGrammar();

            AST componentInstantiation = super.instantiateComponent (machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
            g.addGenericAssociation (componentInstantiation, "USE_COMPLEX_INPUT_PORTS", "\"FALSE\"");

            return componentInstantiation;
        } // instantiateComponent


    } // FU_VHDL

    //-----------------------------------------------------
    // support for IFU_CSim
    //-----------------------------------------------------
    private class CSim extends DefaultFU_CSim {
        public CSim (final IFUInstance fu) {
            super(fu);
        }

        /**
         * Include the delay slot things *and* the mult enable register
         */
        @Override protected String getAdditionalFUStructure () {
            // Each pipe holds delay_slots+1 entries. New products enter at the top index and are
            // read from index 0, so a result takes delay_slots clocks to reach the bottom. With
            // the default of 2, the arrays have 3 entries.
            int _delay_slots = RealImagMultiplierFUInstance.this.getParameterIntValue (DELAY_SLOTS);
            StringBuffer sb = new StringBuffer();

            sb.append("  _s32  qpipeR[" + (_delay_slots+1) + "];" + CR );
            sb.append("  _s32  qpipeI[" + (_delay_slots+1) + "];" + CR );
            sb.append("  int _mult_res_ena; // used to track second firing in pipelined multiplier" + CR );

            String structureInstantiation = sb.toString();

            return structureInstantiation;
        }


        /**
         * The generated clock function runs these steps in order: shift the pipes down, insert the
         * new product at the top, publish the bottom entry, then clear the trigger and write
         * garbage into the operands.
         */
        @Override public String getFUClockFunction (final IFUInstance fu) {
            int _delay_slots = RealImagMultiplierFUInstance.this.getParameterIntValue (DELAY_SLOTS);

            StringBuffer sb = new StringBuffer();
            String fuName = fu.getName();

            // start the fn
            sb.append("void "+getClockFunName(fu)+"() {   //"+fu.getTypeName()+CR);

            // shuffle the delay_slots down by 1
            sb.append("  int i;" + CR);
            sb.append("  long _newQI;" + CR);
            sb.append("  long _newQR;" + CR);
            sb.append("  int _delay_slots = " + _delay_slots + ";" + CR);
            // The shift must run before the new product goes into index _delay_slots. Otherwise
            // the fresh value would be copied down in the same cycle.
            sb.append("  for (i=0;i<_delay_slots;i++) {" + CR);
            sb.append("    " + fuName + ".qpipeR[i]=" + fuName + ".qpipeR[i+1];" + CR);
            sb.append("    " + fuName + ".qpipeI[i]=" + fuName + ".qpipeI[i+1];" + CR);
            sb.append("  }" + CR);

            sb.append("  if (" + fuName + "." + AR + "_en.uval) {" + CR);
            // This is the complex product. Real part: aR*bR - aI*bI. Imaginary part: aR*bI +
            // aI*bR. Each operand is cast to 32 bits first, so the product is not truncated to 16
            // bits.
            sb.append("    " + fuName + ".qpipeR[_delay_slots] = " + "(((_s32)" + fuName+"."+AR+".sval) * ((_s32)" + fuName+"."+BR+".sval))- (((_s32)" + fuName+"."+AI+".sval) * ((_s32)" + fuName+"."+BI+".sval));" + CR);
            sb.append("    " + fuName + ".qpipeI[_delay_slots] = " + "(((_s32)" + fuName+"."+AR+".sval) * ((_s32)" + fuName+"."+BI+".sval))+ (((_s32)" + fuName+"."+AI+".sval) * ((_s32)" + fuName+"."+BR+".sval));" + CR);
            sb.append("  }" + CR);


            // Outputs update on a trigger, or on any of the _delay_slots cycles after one, which
            // are tracked by _mult_res_ena. In every other cycle the outputs hold their last values.
            sb.append("  if (" + fuName + "._mult_res_ena | " + fuName + "." + AR + "_en.uval) { " + CR);
            sb.append("    _newQR = " + fuName + ".qpipeR[0]; " + CR);
            sb.append("    _newQI = " + fuName + ".qpipeI[0]; " + CR);

            sb.append("    " + fuName + "." + QR + ".sval = _newQR; " + CR);
            // Example with _newQR = 0x00012345: hi = 0x0001, lo = 0x2345.
            sb.append("    " + fuName + "." + QRHI+".sval = (_s16) (_newQR >> 16); " + CR);
            sb.append("    " + fuName + "." + QRLO + ".uval = (_u16) (0x0000FFFF & _newQR); " + CR);
            sb.append("    " + fuName + "." + QI + ".sval = _newQI; " + CR);
            sb.append("    " + fuName + "." + QIHI+".sval = (_s16) (_newQI >> 16); " + CR);
            sb.append("    " + fuName + "." + QILO + ".uval = (_u16) (0x0000FFFF & _newQI); " + CR);

            sb.append("    " + fuName + "." + QSR + ".sval = _newQR << 1; " + CR);
            // Shifting right by 15 gives the hi half of the value shifted left by 1. Example with
            // 0x00012345: the doubled value is 0x0002468A, so hi = 0x0002 and lo = 0x468A.
            sb.append("    " + fuName + "." + QSRHI+".sval = (_s16) (_newQR >> 15); " + CR);
            sb.append("    " + fuName + "." + QSRLO + ".uval = (_u16) (0x0000FFFF & (_newQR<<1)); " + CR);
            sb.append("    " + fuName + "." + QSI + ".sval = _newQI << 1; " + CR);
            sb.append("    " + fuName + "." + QSIHI+".sval = (_s16) (_newQI >> 15); " + CR);
            sb.append("    " + fuName + "." + QSILO + ".uval = (_u16) (0x0000FFFF & (_newQI<<1)); " + CR);

            sb.append("  }" + CR);


            // _mult_res_ena is set to _delay_slots on a trigger and counts down to 0 afterwards, so
            // the product is published once it reaches the bottom of the pipe.
            sb.append("  " + fuName + "._mult_res_ena = " + fuName + "." + AR + "_en.uval ? _delay_slots : (" + fuName + "._mult_res_ena > 0 ? " + fuName + "._mult_res_ena - 1 : 0);" + CR);


            // reset trigger enable bit so pipeline is not abused and
            // alert anyone that the pipeline has been abused by ensuring there is
            // garbage in operands so they can clearly see data has been trounced.
            sb.append("  " + fuName + "." + AR + "_en.uval = 0;" + CR );
            // Overwriting aR and bR makes any reuse without a fresh write produce visibly wrong
            // results. aI and bI are left untouched.
            sb.append("  " + fuName + "." + AR + ".sval = 99; // set to garbage to ensure pipeline is not abused" + CR );
            sb.append("  " + fuName + "." + BR + ".uval = -1; // set to garbage to ensure pipeline is not abused" + CR );

            sb.append("};" + CR);

            String clockFunction = sb.toString();

            return clockFunction;
        }

    } // CSim

    //-----------------------------------------------------
    // adapter factory
    //-----------------------------------------------------
    @Override public Object newAdapter (Class<?> c, Object inst) {
        if (c.isAssignableFrom (FU_VHDL.class)) {
            return new FU_VHDL (this);
        } else if (c.isAssignableFrom (CSim.class)) {
            return new CSim (this);
        } else {
            return super.newAdapter (c,inst);
        }
    }


} // RealImagMultiplierFUInstance

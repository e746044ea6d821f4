package com.torrazo.etc.tta.model;

import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.base.IAdaptable;
import com.torrazo.etc.tta.core.ThreadInfo;

/**
 * IMachine is the internal representation of a machine definition, providing access to machine parameters
 * such as sockets, files, and generics.
 */
public interface IMachine extends IAdaptable {
   
    /**
     * Interface fields are implicitly public, static and final, so these reserved names are
     * constants shared by every implementation and its callers.
     */
    public String DECODER_NAME = "decoder";
    public String PC_NAME  = "pc";
    public String PCW_NAME = "pcw";
    public String PCW_INT_NAME = "pcw_int";
    public String PCF_NAME = "pcf";
    public String STEP_NAME = "step";

    public String getName();

    public TtaModule getModule();

    /**
     * Info is kept per thread. MifProgramWalker reads the decoder input width from it.
     */
    public ThreadInfo getThreadInfo(TtaThread tthread);

}

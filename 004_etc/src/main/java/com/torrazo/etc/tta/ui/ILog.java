package com.torrazo.etc.tta.ui;

public interface ILog {

    /** Root logging context for TTA builder - all classes' logging is assumed to be in this context. */
    String TTA = "com.torrazo.etc.tta";

}

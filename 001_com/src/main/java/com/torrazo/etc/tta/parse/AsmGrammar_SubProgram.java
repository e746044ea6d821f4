/*
 * Subclass of TTAAsmGrammar_SubProgram whose only addition is passing itself to
 * TTAASTFactory.setup.
 */
package com.torrazo.etc.tta.parse;

public class AsmGrammar_SubProgram extends TTAAsmGrammar_SubProgram {

	public AsmGrammar_SubProgram() {
		TTAASTFactory.setup(this);
	}

}

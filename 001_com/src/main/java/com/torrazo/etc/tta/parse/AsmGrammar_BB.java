/*
 * Subclass of TTAAsmGrammar_BB whose only addition is passing itself to TTAASTFactory.setup.
 */
package com.torrazo.etc.tta.parse;

public class AsmGrammar_BB extends TTAAsmGrammar_BB {

	public AsmGrammar_BB() {
		TTAASTFactory.setup(this);
	}

}

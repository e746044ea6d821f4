/*
 * Subclass of TTAAsmGrammar_Immed whose only addition is passing itself to TTAASTFactory.setup.
 */
package com.torrazo.etc.tta.parse;

public class AsmGrammar_Immed extends TTAAsmGrammar_Immed {

	public AsmGrammar_Immed() {
		TTAASTFactory.setup(this);
	}

}

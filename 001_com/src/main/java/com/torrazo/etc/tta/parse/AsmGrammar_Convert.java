/*
 * Subclass of TTAAsmGrammar_Convert whose only addition is passing itself to TTAASTFactory.setup.
 */
package com.torrazo.etc.tta.parse;

public class AsmGrammar_Convert extends TTAAsmGrammar_Convert {

	public AsmGrammar_Convert() {
		TTAASTFactory.setup(this);
	}

}

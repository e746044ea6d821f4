/*
 * Subclass of TTAAsmGrammar_OrderOps whose only addition is passing itself to TTAASTFactory.setup.
 */
package com.torrazo.etc.tta.parse;

public class AsmGrammar_OrderOps extends TTAAsmGrammar_OrderOps {

	public AsmGrammar_OrderOps() {
		TTAASTFactory.setup(this);
	}

}

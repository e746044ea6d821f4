package com.torrazo.etc.cusp.cdfg.model;

/**
 * ((FORINI|BODY (ALWAYS) FORCOND)
 * (FORCOND (CTRLTRUE) FORBODY)
 * (FORCOND (CTRLFALSE) FORSKIP)
 * (FORBODY (ALWAYS) FORACTION)
 * (FORACTION (ALWAYS) FORCOND)
 * 
 * (WHILECOND (CTRLTRUE) WHILEBODY)
 * (WHILEBODY (ALWAYS) WHILECOND)
 * (WHILECOND (CTRLFALSE END))
 * 
 * (IFCOND (TRUE) IFBODY)
 * (IFCOND (FALSE) SOMETHING_ELSE)
 * (IFBODY (ALWAYS) SOMETHING_ELSE)
 * 
 * In general, there is an Always edge from any node to any other node.
 * An example is the code:
 * {
 *  i=0;
 * }
 * myFunc();
 * 
 * In this case, there would be a basic block containing the i=0 loop
 * and a basic block for the myFunc() function call.
 * There would be an always edge between the two.
 *
 */
public interface ICfgNodeType {
		public final static int FORINI = 0;							// for-loop initializer: runs first			
		public final static int FORCOND = 1;						// for-loop condition
		public final static int FORACTION = 2;					// for-loop post-iteration action: always after body
		public final static int FORBODY = 3;						// for-loop inner body of code
		/**
		 * Codes 6 and 7 are unused, so the values are not a dense range.
		 */
		public final static int THREADBODY = 4;
		/**
		 * UNDEF also marks the exit node that ICdfgFunc.insertFunction returns.
		 */
		public final static int UNDEF = 5;
		public final static int WHILECOND = 8;		
		public final static int WHILEBODY = 9;
		public final static int DOWHILECOND = 10;
		public final static int DOWHILEBODY = 11;
		
		/**
		 * Kept apart from the for and while kinds.
		 */
		public final static int MODULO_LOOP = 12;
}

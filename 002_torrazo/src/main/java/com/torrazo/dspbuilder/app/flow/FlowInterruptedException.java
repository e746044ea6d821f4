/*
 * Checked signal that a flow stopped early; AbstractFlow.run catches it.
 */
package com.torrazo.dspbuilder.app.flow;

class FlowInterruptedException extends Exception
{

}

/*
 * Scans the Simulink model's blocks for a knownblock annotation and passes the model through
 * unchanged. Of the recognised names, only a testbench block has an effect: its parameters are
 * handed to the resource holder.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkModel;

import java.util.Map;

class ExtractSystemPropertiesFlow extends AbstractFlow<ISimulinkModel, ISimulinkModel>
{
	private static final String KNOWNBLOCKS = "knownblock";
	
	private enum KNOWN_BLOCK_NAMES { TESTBENCH, PINASSIGNMENT, GLOBALASSIGNMENT }
	

	@Override
	public ISimulinkModel getFlowResult()
	{
		return getPreviousFlowResult();
	}

	@Override
	public void runFlow() throws FlowInterruptedException
	{
		ISimulinkModel model = getPreviousFlowResult();
		for(ISimulinkBlock b: model.getBlocks())
		{
			Map<String, String> annotations = b.getAnnotations();
			if(annotations == null || !annotations.containsKey(KNOWNBLOCKS))
			{
				continue;
			}
			
			// Matching ignores case, so "TestBench" becomes TESTBENCH. Names outside the enum make
			// valueOf throw IllegalArgumentException and are skipped.
			String knownblockname = annotations.get(KNOWNBLOCKS).toUpperCase();
			KNOWN_BLOCK_NAMES block = null;
			try
			{
				block = KNOWN_BLOCK_NAMES.valueOf(knownblockname);
			}
			//if the block matches one of our enums block, then process it according to it's type
			catch(IllegalArgumentException e)
			{
				//not one of our enums
				continue;
			}
			
			switch(block)
			{
			case GLOBALASSIGNMENT:
				break;
			case PINASSIGNMENT:
				break;
			case TESTBENCH:
				getResourceHolder().setTestBenchParameters(b.getParameters());
				break;
			}
			
		}
	}

}

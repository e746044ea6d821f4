package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.librarianinterfaces.ICatalogCard;

/**
 * The SignalCompilerFlow defines the flow of the signal compiler.
 */
public class SignalCompilerFlow extends AbstractFlow<Object, ICatalogCard>
{

    @Override
    public void runFlow() throws FlowInterruptedException
    {
        if(isInterrupted())
        {
            return;
        }

        // Run all the flows in order of the FlowStage class up to the stage requested. Capture the
        // output of the previous flow and use it as input for the current flow.

        FlowStage terminateFlowHere = getResourceHolder().getFlowStage();
        AbstractFlow thisFlow = null;
        AbstractFlow<?,?> previousFlow = null;
        for(FlowStage f : FlowStage.values())
        {
            try
            {
                // Stages run in declaration order; any stage after the requested one, or any
                // interruption, ends the loop.
                if (f.compareTo(terminateFlowHere)> 0 || isInterrupted())
                {
                    return;
                }
                Class< ? extends AbstractFlow <?,?>> flowClass = f.getFlowClass();
                //noinspection unchecked
                thisFlow = flowClass.newInstance();

                thisFlow.setResourceHolder(getResourceHolder());
                if(previousFlow != null)
                {
                    //noinspection unchecked
                    thisFlow.setPreviousFlowResult(previousFlow.getFlowResult());
                }
                thisFlow.run();
                if(thisFlow.isInterrupted())
                {
                    interrupt();
                }

            } catch (IllegalAccessException e)
            {
                // Creation errors are only logged; the loop carries on, reusing the earlier
                // thisFlow as previousFlow (the first stage has none, so the flow stops below).
                IMessage m = MdlFactoryErrorMessages.errorUnableToCreateFlow(f,e);
                getLogger().receiveMessage(m);
            } catch (InstantiationException e)
            {
                IMessage m= MdlFactoryErrorMessages.errorUnableToCreateFlow(f,e);
                getLogger().receiveMessage(m);
            }
            if (thisFlow == null)
            {
                interrupt();
            }
            previousFlow = thisFlow;
            lastSubflowResult = thisFlow.getFlowResult();
        }
    }

    @Override
    public ICatalogCard getFlowResult()
    {
        // Only return a result when running up to the default stage.
        if(getResourceHolder().getFlowStage().equals(FlowStage.getDefault()))
        {
            // An interrupted run yields null even when the last stage produced something.
            if(isInterrupted())
            {
                return null;
            }
            // Return the last flowResult tracked from the last subflow. This depends on the
            // last subflow returning a CatalogCard.
            return (ICatalogCard)lastSubflowResult;
        }
        else
        {
            return null;
        }
    }



    /**
     * @return the result of the last subflow executed, or null if none have executed.
     */
    Object getLastSubflowResult()
    {
        return lastSubflowResult;
    }

    private Object lastSubflowResult = null;

}

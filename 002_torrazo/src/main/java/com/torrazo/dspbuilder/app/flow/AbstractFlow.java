package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;

/**
 * A model for a graph processing. The run method is usually called in another thread
 * and as such we must take care only to alter it's state from within the run thread
 * 
 *
 * @param <F> process from something
 * @param <T> to something
 */
abstract class AbstractFlow<F, T> implements Runnable
{
	private F previousFlowResult= null;
	private boolean interruptSet=false;
	private IMessageLogger logger=null;
	private ILibrarian librarian = null;
	private FactoryResourceHolder resourceHolder;
	
	public AbstractFlow()
	{
	}
	
	public FactoryResourceHolder getResourceHolder()
	{
		return resourceHolder;
	}

	public void setResourceHolder(FactoryResourceHolder resourceHolder)
	{
		this.resourceHolder = resourceHolder;
	}

	/**
	 * The librarian is fetched once and cached; if the holder has none, an error is logged and the
	 * flow is interrupted, so this never returns null.
	 */
	protected ILibrarian getLibrarian() throws FlowInterruptedException
	{
		if(librarian==null)
		{
			librarian=getResourceHolder().getLibrarian();
		
			if(librarian==null)
			{
				IMessage m=MdlFactoryErrorMessages.errorNoLibrarian();
				getLogger().receiveMessage(m);
				
				interrupt();
			}
			
		}
		return librarian; 		
	}

	public void setPreviousFlowResult(F previousFlowResult)
	{
		this.previousFlowResult = previousFlowResult;
	}

	protected F getPreviousFlowResult()
	{
		return previousFlowResult;
	}

	/**
	 * Always throws, so no code after a call to interrupt runs; the flag lets isInterrupted report
	 * the stop once run has returned.
	 */
	public void interrupt() throws FlowInterruptedException
	{
		interruptSet=true;
		throw new FlowInterruptedException();
	}

	public boolean isInterrupted()
	{
		return interruptSet;
	}

	/**
	 * A FlowInterruptedException ends the flow quietly here; callers learn of it only through
	 * isInterrupted, and any other exception still propagates.
	 */
	public final void run()
	{
		try
		{
			runFlow();
		}
		catch (FlowInterruptedException e)
		{
			interruptSet=true;
		}
	}

	public abstract void runFlow() throws FlowInterruptedException;

	public abstract T getFlowResult();

	/**
	 * Cached on first use; getResourceHolder must already be set or this call fails.
	 */
	protected IMessageLogger getLogger()
	{
		if(logger==null)
		{
			logger=getResourceHolder().getMessageLogger();
		}
		return logger;
	}
}

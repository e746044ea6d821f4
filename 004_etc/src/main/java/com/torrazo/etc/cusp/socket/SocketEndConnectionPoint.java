/*
 * Input-side socket connection point: validation runs the shared rules with start set to false, so
 * its data port must be an input.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class SocketEndConnectionPoint extends SocketConnectionPoint
	implements IMutableConnectionPoint, IConnectionPointAssociations
{
	SocketEndConnectionPoint(SocketElementClass ec)
	{
		super(ec);
	}
	
	@Override
	public boolean validate(IMessageLogger logger)
	{
		return super.validate(logger, false);
	}
}

/*
 * Output-side socket connection point: validation runs the shared rules with start set to true, so
 * its data port must be an output.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class SocketStartConnectionPoint extends SocketConnectionPoint
	implements IMutableConnectionPoint, IConnectionPointAssociations
{
	SocketStartConnectionPoint(SocketElementClass ec)
	{
		super(ec);
	}

	@Override
	public boolean validate(IMessageLogger logger)
	{
		return super.validate(logger, true);
	}
}

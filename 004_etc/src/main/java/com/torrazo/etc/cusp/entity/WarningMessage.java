/*
 * Wraps a text message as a CuspMessage at the Warning level.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.message.EMessageLevel;

public class WarningMessage extends CuspMessage
{
	public WarningMessage(String message)
	{
		super(EMessageLevel.Warning, message);
	}	
}

/*
 * Wraps a text message as a CuspMessage at the Error level.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.message.EMessageLevel;

public class ErrorMessage extends CuspMessage
{
	public ErrorMessage(String message)
	{
		super(EMessageLevel.Error, message);
	}
}
